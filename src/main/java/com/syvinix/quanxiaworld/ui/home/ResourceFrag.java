/*
 * Shows a paged list of resources of one type, read from the "type" fragment argument and fetched
 * through APIResource. After AndroidAnnotations binds the views, initAdapter configures the
 * adapter and list and then calls refresh. refresh requests page 0 and replaces the list, while
 * onLoadMoreRequested appends later pages. The refresh and load-more observers share currentPage
 * and canLoadMore, and refresh resets both as soon as its request subscribes.
 */
package com.syvinix.quanxiaworld.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.adapter.ResourceAdapter;
import com.syvinix.quanxiaworld.app.AppConfig;
import com.syvinix.quanxiaworld.bean.wrapper.ResourceListWrapper;
import com.syvinix.quanxiaworld.service.APIResource;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.base.BaseFragment;
import com.syvinix.quanxiaworld.widget.CustomLoadMoreView;
import com.syvinix.quanxiaworld.widget.FullyLinearLayoutManager;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.reactivex.disposables.Disposable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_resource)
public class ResourceFrag extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener {

    @ViewById(R.id.resources_list)
    RecyclerView resourcesList;

    private ResourceAdapter listAdapter;
    /**
     * Zero-based page index last reported by the server; a load-more request asks for currentPage
     * + 1.
     */
    private int currentPage = 0;
    private String mType;
    /**
     * Gate for load-more, set false by refresh and by each appended page. While it is false, a
     * load-more request only calls loadMoreFail and flips it to true, so the network is hit on the
     * request after that.
     */
    private boolean canLoadMore = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must have been set on the fragment; if "type" is absent, mType stays null and
        // refresh never requests anything.
        mType = getArguments().getString("type");
    }

    @AfterViews
    public void initAdapter() {
        listAdapter = new ResourceAdapter(getActivity(), false, true);
        listAdapter.setOnLoadMoreListener(this, resourcesList);
        listAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        listAdapter.setLoadMoreView(new CustomLoadMoreView());
        resourcesList.setLayoutManager(new FullyLinearLayoutManager(getActivity()));
        resourcesList.setAdapter(listAdapter);
        // 1dp separator inset 10dp on each side, drawn after the last item as well.
        resourcesList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .colorResId(R.color.colorSeparate).margin(ConvertUtils.dp2px(10), ConvertUtils.dp2px(10)).size(ConvertUtils.dp2px(1)).showLastDivider().build());
        // The first load runs here because refresh uses listAdapter, which only exists from this
        // point on.
        refresh();
    }

    @Override
    public void refresh() {
        if (mType != null) {
            // A refresh always asks for page 0, whatever page the list has reached.
            APIResource.getInstance().getResources(mType, 0, new BaseObserver<ResourceListWrapper>() {
                @Override
                public void onSubscribe(Disposable d) {
                    super.onSubscribe(d);
                    // Load-more is switched off while the reload is in flight; only this callback
                    // checks listAdapter for null.
                    if (listAdapter != null)
                        listAdapter.setEnableLoadMore(false);
                    canLoadMore = false;
                    currentPage = 0;
                }

                @Override
                public void onNext(ResourceListWrapper listWrapper) {
                    // reCreate followed by setNewData replaces the whole list instead of appending
                    // to it.
                    listAdapter.reCreate();
                    listAdapter.setNewData(listWrapper.getResources());
                    currentPage = listWrapper.getCurrentPage();
                    LogUtils.d("data数量after", listAdapter.getData().size() + "");
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    // Load-more is re-enabled only on completion; onError is not overridden here,
                    // so after a failed refresh it stays off.
                    listAdapter.setEnableLoadMore(true);
                }
            });
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // A list shorter than one page means the server had nothing more, so the list is ended
        // without a request. For example, 7 items with a page size of 10 ends it.
        if (listAdapter.getData().size() < AppConfig.PAGE_SIZE) {
            listAdapter.loadMoreEnd(true);

        } else if (!canLoadMore) {
            // With the gate closed, the request is reported as failed and the gate opens, so the
            // next retry performs the actual fetch.
            listAdapter.loadMoreFail();
            canLoadMore = true;
        } else {
            APIResource.getInstance().getResources(mType, currentPage + 1, new BaseObserver<ResourceListWrapper>(null, "加载失败") {
                @Override
                public void onNext(ResourceListWrapper listWrapper) {
                    // Only non-empty pages are appended; the page index and gate below are updated
                    // either way.
                    if (listWrapper.getResources() != null && listWrapper.getResources().size() > 0) {
                        listAdapter.addData(listWrapper.getResources());
                    }
                    // Example: currentPage 2 with totalPage 3 gives 2 + 1 >= 3, so the list is
                    // ended and a toast says there is no more data.
                    if (listWrapper.getCurrentPage() + 1 >= listWrapper.getTotalPage()) {
                        listAdapter.loadMoreEnd(true);
                        ToastUtils.showShort(R.string.loading_no_data);
                    }
                    // Closes the gate again, so the following load-more request goes through the
                    // loadMoreFail step first.
                    canLoadMore = false;
                    currentPage = listWrapper.getCurrentPage();
                    LogUtils.d("data数量after", listAdapter.getData().size() + "");
                }

                @Override
                public void onError(Throwable e) {
                    LogUtils.v(e.getMessage());
                    super.onError(e);
                    // canLoadMore is still true here, so a retry requests the same next page
                    // again.
                    listAdapter.loadMoreFail();
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    // Ends the loading footer after a successful page so further load-more
                    // requests can fire.
                    listAdapter.loadMoreComplete();

                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listAdapter.destroy();
    }

    @Override
    public View getScrollableView() {
        return resourcesList;
    }
}
