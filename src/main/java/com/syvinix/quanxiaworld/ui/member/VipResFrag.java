/*
 * Shows a paged list of resources of the VIP type inside a pull-to-refresh layout. Once views are
 * bound, the adapter is built and the layout's auto refresh fires onRefresh, which loads page 0.
 * Pulling up calls onLoadmore, which asks for the page after currentPage. Both go through
 * loadResources, whose observer replaces or appends adapter data, stores the page the server
 * reports in currentPage and closes the matching refresh or load-more animation. Load-more is
 * switched back on by each refresh and switched off once the last page has arrived.
 */
package com.syvinix.quanxiaworld.ui.member;

import android.support.v7.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.adapter.ResourceAdapter;
import com.syvinix.quanxiaworld.bean.wrapper.ResourceListWrapper;
import com.syvinix.quanxiaworld.service.APIResource;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.base.BaseFragment;
import com.syvinix.quanxiaworld.widget.WrappedLinearLayoutManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.syvinix.quanxiaworld.app.AppConfig;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.reactivex.disposables.Disposable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_res_vip)
public class VipResFrag extends BaseFragment implements OnRefreshListener, OnLoadmoreListener {

    @ViewById(R.id.vip_res_refresh)
    SmartRefreshLayout mSmartRefreshLayout;
    @ViewById(R.id.vip_res_list)
    RecyclerView resList;
    /**
     * Page most recently returned by the server; a refresh resets it to 0 so the next load-more
     * requests page 1.
     */
    private int currentPage = 0;
    private ResourceAdapter resAdapter;

    @AfterViews
    void setUpView() {
        initResAdapter();
        mSmartRefreshLayout.setOnRefreshListener(this);
        mSmartRefreshLayout.setOnLoadmoreListener(this);
        // Both listeners must be set before this call, because the automatic refresh dispatches to
        // onRefresh for the first load.
        mSmartRefreshLayout.autoRefresh();
    }

    private void initResAdapter() {
        resAdapter = new ResourceAdapter(getActivity(), false, true);
        resList.setLayoutManager(new WrappedLinearLayoutManager(getActivity()));
        resList.setAdapter(resAdapter);
        // The divider is 1dp thick, inset 10dp on each side, and is also drawn after the last
        // item.
        resList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .colorResId(R.color.colorSeparate)
                .margin(ConvertUtils.dp2px(10), ConvertUtils.dp2px(10))
                .size(ConvertUtils.dp2px(1))
                .showLastDivider()
                .build());
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        loadResources(0, refreshlayout);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        loadResources(currentPage + 1, refreshlayout);
    }

    private void loadResources(final int page, final RefreshLayout refreshlayout) {
        // Page 0 is treated as a refresh that replaces the list and any higher page appends; this
        // flag also decides which animation is finished later.
        final boolean isLoadMore = page > 0;
        APIResource.getInstance().getResources(AppConfig.RES_TYPE_VIP, page,
                new BaseObserver<ResourceListWrapper>(null, "加载失败") {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Done at subscription so that a refresh turns load-more back on even if
                        // an earlier page marked the list finished.
                        if (!isLoadMore) {
                            refreshlayout.setLoadmoreFinished(false);
                            currentPage = 0;
                        }
                    }

                    @Override
                    public void onNext(ResourceListWrapper listWrapper) {
                        // A null or empty page changes nothing, so on refresh the previous items
                        // stay visible.
                        if (listWrapper.getResources() != null && listWrapper.getResources().size() > 0) {
                            if (isLoadMore) {
                                resAdapter.addData(listWrapper.getResources());
                            } else {
                                resAdapter.reCreate();
                                resAdapter.setNewData(listWrapper.getResources());
                            }
                        }
                        // Pages count from 0: with currentPage 2 and totalPage 3, 2 + 1 >= 3, so
                        // no further load-more is offered.
                        if (listWrapper.getCurrentPage() + 1 >= listWrapper.getTotalPage()) {
                            refreshlayout.setLoadmoreFinished(true);
                        }
                        // Taken from the response rather than from the requested page, so the next
                        // load-more asks for the server's page plus one.
                        currentPage = listWrapper.getCurrentPage();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failure stops only the animation that was started, leaving the list
                        // and currentPage as they were.
                        if (isLoadMore) {
                            refreshlayout.finishLoadmore(false);
                        } else {
                            refreshlayout.finishRefresh(false);
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        if (isLoadMore) {
                            refreshlayout.finishLoadmore();
                        } else {
                            refreshlayout.finishRefresh();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is created in setUpView, so it is null if the views were never bound.
        if (resAdapter != null) {
            resAdapter.destroy();
        }
    }
}
