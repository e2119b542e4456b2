/*
 * Shows the user's in-progress downloads in a pull-to-refresh list and lets each row be opened,
 * controlled or deleted. The list is filled once the views are bound, reloaded on pull-to-refresh,
 * and grown one item at a time when an ACTION_DOWNLOAD_ADD event arrives on the default EventBus.
 * Every download action goes through the APIDownload singleton, and rows are removed from the
 * adapter locally as soon as a delete is requested. Registration happens in onCreate and is undone
 * in onDestroy, which also releases the adapter.
 */
package com.syvinix.quanxiaworld.ui.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.adapter.DownloadAdapter;
import com.syvinix.quanxiaworld.bean.ResourceBean;
import com.syvinix.quanxiaworld.model.MessageEvent;
import com.syvinix.quanxiaworld.service.APIDownload;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.base.BaseFragment;
import com.syvinix.quanxiaworld.ui.member.ResDetailActivity_;
import com.syvinix.quanxiaworld.widget.WrappedLinearLayoutManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@EFragment(R.layout.frag_downloading)
public class DownloadingFrag extends BaseFragment implements OnRefreshListener {

    @ViewById(R.id.downloading_list)
    RecyclerView downloadingList;
    @ViewById(R.id.refresh_layout)
    SmartRefreshLayout mSmartRefreshLayout;
    private DownloadAdapter downloadingAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before the post on the next line, so this fragment receives its own
        // ACTION_DOWNLOAD_COMPLETE event as well, but onEvent only acts on ACTION_DOWNLOAD_ADD and
        // ignores it.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new MessageEvent(MessageEvent.ACTION_DOWNLOAD_COMPLETE));
    }

    @AfterViews
    void setUpView() {
        initAdapter();
        mSmartRefreshLayout.setOnRefreshListener(this);
        // Initial load. Only onNext is overridden, so on an error the list stays empty.
        APIDownload.getInstance().getDownloadList(1, new BaseObserver<List<ResourceBean>>() {
            @Override
            public void onNext(List<ResourceBean> resources) {
                downloadingAdapter.setNewData(resources);
            }
        });
    }

    private void initAdapter() {
        downloadingAdapter = new DownloadAdapter();
        downloadingList.setLayoutManager(new WrappedLinearLayoutManager(getContext()));
        downloadingList.setAdapter(downloadingAdapter);
        downloadingAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // getItem can return null for a position the adapter no longer holds, such as a
                // row removed before the click is handled, so such clicks are dropped.
                final ResourceBean bean = downloadingAdapter.getItem(position);
                if (bean == null) return;
                switch (view.getId()) {
                    case R.id.icon:
                        ResDetailActivity_.intent(getContext()).extra("item", bean).start();
                        break;
                    case R.id.control:
                        // The button's current label is passed as the operation, so the text the
                        // adapter shows on that button decides what APIDownload does.
                        APIDownload.getInstance().operateDownload(((TextView) view).getText().toString(), bean);
                        break;
                    case R.id.delete:
                        APIDownload.getInstance().operateDownload(R.string.delete, bean);
                        // The row is removed at once, without waiting for the delete to finish.
                        downloadingAdapter.remove(position);
                        break;
                    case R.id.re_download:
                        APIDownload.getInstance().operateDownload(R.string.re_download, bean);
                        break;
                    case R.id.delete_file:
                        APIDownload.getInstance().operateDownload(R.string.delete_file, bean);
                        downloadingAdapter.remove(position);
                        break;
                }
            }
        });
    }

    @Override
    public void onRefresh(final RefreshLayout refreshLayout) {
        APIDownload.getInstance().getDownloadList(1, new BaseObserver<List<ResourceBean>>() {
            @Override
            public void onNext(List<ResourceBean> resources) {
                // reCreate runs before the fresh list is installed, so the adapter's old state is
                // reset before setNewData replaces the rows.
                downloadingAdapter.reCreate();
                downloadingAdapter.setNewData(resources);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Passing false tells the refresh layout the refresh failed. The onComplete path
                // below ends it normally.
                refreshLayout.finishRefresh(false);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                refreshLayout.finishRefresh();
            }
        });
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        switch (event.getType()) {
            case MessageEvent.ACTION_DOWNLOAD_ADD:
                // The event payload is cast to String and used as the key to fetch the single new
                // download, which is appended to the end of the list.
                APIDownload.getInstance().getDownload((String) event.getData(), 1, new BaseObserver<ResourceBean>() {
                    @Override
                    public void onNext(ResourceBean bean) {
                        if (bean != null)
                            downloadingAdapter.addData(bean);
                    }
                });
        }
    }

    @Click(R.id.pause_all)
    public void pauseAll() {
        APIDownload.getInstance().pauseAll();
    }

    @Click(R.id.start_all)
    public void startAll() {
        APIDownload.getInstance().startAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Runs after unregistering, so no more events reach the adapter once it is destroyed.
        downloadingAdapter.destroy();
    }
}
