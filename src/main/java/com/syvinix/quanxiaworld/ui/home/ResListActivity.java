/*
 * Shows a paged resource list with pull-to-refresh and load-more. It shows weekly picks when the
 * uid extra is empty and that uid's resources otherwise. loadResources serves both gestures: page
 * 0 replaces the list and later pages append to it, with currentPage recording the last page the
 * server returned. Only in picks mode does a title-bar download icon show a badge. Its count is
 * fetched on startup and after each download event received through EventBus, which is registered
 * in onCreate and unregistered in onDestroy.
 */
package com.syvinix.quanxiaworld.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import com.blankj.utilcode.util.ConvertUtils;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.adapter.ResourceAdapter;
import com.syvinix.quanxiaworld.bean.wrapper.ResourceListWrapper;
import com.syvinix.quanxiaworld.model.MessageEvent;
import com.syvinix.quanxiaworld.service.APIDownload;
import com.syvinix.quanxiaworld.service.APIResource;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.base.BaseActivity;
import com.syvinix.quanxiaworld.ui.my.ResManagerActivity_;
import com.syvinix.quanxiaworld.widget.WrappedLinearLayoutManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.reactivex.disposables.Disposable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 每周推荐或者我的资源列表
 */
@EActivity(R.layout.act_picked_res)
public class ResListActivity extends BaseActivity implements OnRefreshListener, OnLoadmoreListener {
    /**
     * Empty or null selects picks mode, which sets the title, the download icon, the query key and
     * the adapter's third flag.
     */
    @Extra
    String uid;

    @ViewById(R.id.pick_allres_list)
    RecyclerView pickedResList;
    @ViewById(R.id.picked_res_refresh)
    SmartRefreshLayout mSmartRefreshLayout;
    @ViewById(R.id.title_bar_download)
    BGABadgeImageView downloadView;

    private ResourceAdapter listAdapter;

    /**
     * Zero-based page index of the last successful load. Load-more asks for the next index.
     */
    private int currentPage = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @AfterViews
    public void setUpViews() {
        if (TextUtils.isEmpty(uid)) {
            setTitleBar("每周推荐");
            setTitleBarIcon(R.id.title_bar_download, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ResManagerActivity_.intent(ResListActivity.this).start();
                }
            });
            // Called directly with an ADD event so the badge shows the current download count
            // before any real event arrives.
            onEvent(new MessageEvent(MessageEvent.ACTION_DOWNLOAD_ADD));
        }else {
            setTitleBar("我的资源");
        }
        initAdapter();
        mSmartRefreshLayout.setOnRefreshListener(this);
        mSmartRefreshLayout.setOnLoadmoreListener(this);
        mSmartRefreshLayout.autoRefresh();
    }

    private void initAdapter() {
        // The third flag is true only in picks mode, mirroring the mode check used for the title
        // and query.
        listAdapter = new ResourceAdapter(this,true, TextUtils.isEmpty(uid));
        listAdapter.openLoadAnimation(3);
        pickedResList.setLayoutManager(new WrappedLinearLayoutManager(this));
        pickedResList.setAdapter(listAdapter);
        pickedResList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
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

    private void loadResources(int page, final RefreshLayout refreshlayout) {
        // Page 0 means a refresh and any higher page means load-more. This flag chooses between
        // replacing and appending the data, and between finishRefresh and finishLoadmore.
        final boolean loadMore = page > 0;
        APIResource.getInstance().getResources(TextUtils.isEmpty(uid) ? "每周推荐" : uid, page,
                new BaseObserver<ResourceListWrapper>(null, "加载失败") {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Runs when the request starts. A refresh re-enables load-more and resets
                        // the page, so a list that reached its last page earlier can page again.
                        super.onSubscribe(d);
                        //如果是刷新将加载更多设置可用
                        if (!loadMore) {
                            refreshlayout.setLoadmoreFinished(false);
                            currentPage = 0;
                        }
                    }

                    @Override
                    public void onNext(ResourceListWrapper listWrapper) {
                        // A null or empty page leaves the shown items unchanged, so a refresh that
                        // returns nothing keeps the old list.
                        if (listWrapper.getResources() != null && listWrapper.getResources().size() > 0) {
                            if (loadMore) {
                                listAdapter.addData(listWrapper.getResources());
                            } else {
                                listAdapter.reCreate();
                                listAdapter.setNewData(listWrapper.getResources());
                            }
                        }
                        // Page numbers are zero-based. Example: with totalPage 3, currentPage 2
                        // gives 3 >= 3 and disables further load-more, and a totalPage of 0
                        // disables it at once.
                        if (listWrapper.getCurrentPage() + 1 >= listWrapper.getTotalPage())
                            refreshlayout.setLoadmoreFinished(true);

                        //保存当前页码
                        currentPage = listWrapper.getCurrentPage();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Ends whichever gesture started this request as failed, keyed by the same
                        // loadMore flag.
                        super.onError(e);
                        if (loadMore) {
                            refreshlayout.finishLoadmore(false);
                        } else {
                            refreshlayout.finishRefresh(false);
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        if (loadMore) {
                            refreshlayout.finishLoadmore();
                        } else {
                            refreshlayout.finishRefresh();
                        }
                    }
                });
    }

    @Subscribe
    public void onEvent(MessageEvent messageEvent) {
        switch (messageEvent.getType()) {
            case MessageEvent.ACTION_DOWNLOAD_ADD:
            case MessageEvent.ACTION_DOWNLOAD_COMPLETE:
                if (TextUtils.isEmpty(uid)) {
                    // Only picks mode has the download icon, so other lists skip the count
                    // request.
                    APIDownload.getInstance().getDownloadingNum(new BaseObserver<Integer>() {
                        @Override
                        public void onNext(Integer num) {
                            // A positive count is shown as the badge text, and zero hides the
                            // badge.
                            if (num > 0) {
                                downloadView.showTextBadge(String.valueOf(num));
                            } else {
                                downloadView.hiddenBadge();
                            }
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Null if the activity is destroyed before setUpViews has created the adapter.
        if (listAdapter != null)
            listAdapter.destroy();
    }
}
