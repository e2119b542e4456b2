/*
 * Lists downloaded resources and lets each row open its details, re-download, share, open or
 * delete. The list is loaded from APIDownload when views are bound and reloaded on
 * pull-to-refresh. An EventBus subscription registered in onCreate appends single entries as
 * downloads complete, and onDestroy unregisters it and destroys the adapter. Row actions go to
 * operateDownload with a string resource id naming the operation, and the row is removed locally
 * when its file or entry is deleted.
 */
package com.syvinix.quanxiaworld.ui.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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

@EFragment(R.layout.frag_downloaded)
public class DownloadedFrag extends BaseFragment implements OnRefreshListener {

    @ViewById(R.id.refresh_layout)
    SmartRefreshLayout mSmartRefreshLayout;
    @ViewById(R.id.downloaded_list)
    RecyclerView downloadedList;
    private DownloadAdapter downloadedAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy; while registered, onEvent receives
        // MessageEvent posts on the default bus.
        EventBus.getDefault().register(this);
    }

    @AfterViews
    void setUpView() {
        initAdapter();
        // The first load passes 2, the same value used by onRefresh and onEvent, and has no
        // refresh animation to close.
        APIDownload.getInstance().getDownloadList(2,
                new BaseObserver<List<ResourceBean>>() {
                    @Override
                    public void onNext(List<ResourceBean> resources) {
                        downloadedAdapter.setNewData(resources);
                    }
                });
        // The listener is set after the first request has started, so the first list comes from
        // that request and not from a refresh.
        mSmartRefreshLayout.setOnRefreshListener(this);
    }

    private void initAdapter() {
        downloadedAdapter = new DownloadAdapter();
        downloadedList.setLayoutManager(new WrappedLinearLayoutManager(getContext()));
        downloadedList.setAdapter(downloadedAdapter);
        downloadedAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // A null item turns the click into a no-op.
                ResourceBean bean = downloadedAdapter.getItem(position);
                if (bean != null) {
                    switch (view.getId()) {
                        case R.id.icon:
                            ResDetailActivity_.intent(getContext())
                                    .extra("item", bean)
                                    .start();
                            break;
                        // Order matters here: the old file is deleted and its row dropped before
                        // the new download is started.
                        case R.id.re_download:
                            APIDownload.getInstance().operateDownload(R.string.delete_file, bean);
                            downloadedAdapter.remove(position);
                            APIDownload.getInstance().operateDownload(R.string.start_download, bean);
                            break;
                        case R.id.share:
                            APIDownload.getInstance().operateDownload(R.string.share, bean);
                            break;
                        case R.id.open:
                            APIDownload.getInstance().operateDownload(R.string.open, bean);
                            break;
                        // This case uses the delete operation and the next one uses delete_file;
                        // both remove the row locally.
                        case R.id.delete:
                            APIDownload.getInstance().operateDownload(R.string.delete, bean);
                            downloadedAdapter.remove(position);
                            break;
                        case R.id.delete_file:
                            APIDownload.getInstance().operateDownload(R.string.delete_file, bean);
                            downloadedAdapter.remove(position);
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh(final RefreshLayout refreshlayout) {
        APIDownload.getInstance().getDownloadList(2,
                new BaseObserver<List<ResourceBean>>() {
                    @Override
                    public void onNext(List<ResourceBean> resources) {
                        // reCreate is called on the adapter before the fresh list replaces the old
                        // one.
                        downloadedAdapter.reCreate();
                        downloadedAdapter.setNewData(resources);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Error and completion each close the refresh animation, marking it as
                        // failed or as successful.
                        refreshlayout.finishRefresh(false);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        refreshlayout.finishRefresh();
                    }
                });
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        switch (event.getType()) {
            // Only type 2 events are handled. data must be a String id, which is used to fetch
            // that single entry with status 2 and append it; a null result adds nothing.
            case MessageEvent.ACTION_DOWNLOAD_COMPLETE:
                APIDownload.getInstance().getDownload(((String) event.getData()), 2,
                        new BaseObserver<ResourceBean>() {
                            @Override
                            public void onNext(ResourceBean bean) {
                                if (bean != null) {
                                    downloadedAdapter.addData(bean);
                                }
                            }
                        });
                break;
        }
    }

    @Click(R.id.remove_all)
    public void removeAll() {
        // Each entry is deleted through APIDownload with false as the second argument before the
        // shown list is emptied.
        for (ResourceBean bean : downloadedAdapter.getData()) {
            APIDownload.getInstance().deleteDownload(bean, false);
        }
        // setNewData(null) empties the shown list, and reCreate follows it here, the reverse of
        // the order used in onRefresh.
        downloadedAdapter.setNewData(null);
        downloadedAdapter.reCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering before the adapter is destroyed stops further events from reaching
        // onEvent.
        EventBus.getDefault().unregister(this);
        downloadedAdapter.destroy();
    }
}
