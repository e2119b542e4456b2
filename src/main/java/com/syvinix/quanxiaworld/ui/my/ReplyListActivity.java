/*
 * Shows the replies of the user given by uid as a paged list, with pull-to-refresh and load-more.
 * setUpViews builds the adapter, loads the first page by calling onRefresh directly, and then
 * attaches the refresh listeners. loadReplyByUser fetches one page. Page 0 replaces the list, and
 * any higher page is appended; currentPage tracks the last page the server returned. When
 * VerifyUtil.isMyself(uid) holds, the empty text changes and a long press offers delete. A deleted
 * reply leaves the list only after the server request completes.
 */
package com.syvinix.quanxiaworld.ui.my;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.adapter.ReplyAdapter;
import com.syvinix.quanxiaworld.bean.ReplyBean;
import com.syvinix.quanxiaworld.bean.ResponseBean;
import com.syvinix.quanxiaworld.bean.wrapper.ReplyListWrapper;
import com.syvinix.quanxiaworld.service.APIPost;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.base.BaseActivity;
import com.syvinix.quanxiaworld.ui.community.PostDetailActivity_;
import com.syvinix.quanxiaworld.util.VerifyUtil;
import com.syvinix.quanxiaworld.widget.EasyPopWindow;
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

@EActivity(R.layout.act_my_reply)
public class ReplyListActivity extends BaseActivity implements OnRefreshListener, OnLoadmoreListener {

    @ViewById(R.id.my_replys_list)
    RecyclerView replyList;
    @ViewById(R.id.my_replys_refresh)
    SmartRefreshLayout mSmartRefreshLayout;
    @Extra("uid")
    String uid;  //别人的回复只能查看，自己的回复可以删除

    private ReplyAdapter replyAdapter;
    /**
     * Zero-based index of the last page loaded, copied from the server response. Load-more asks
     * for the page after it.
     */
    private int currentPage;

    @AfterViews
    public void setUpViews() {
        setTitleBar("回复列表");

        initAdapter();

        // Calling onRefresh here loads page 0 before the listeners are attached. The refresh
        // layout is passed in so that the request still closes its refresh state.
        onRefresh(mSmartRefreshLayout);
        mSmartRefreshLayout.setOnRefreshListener(this);
        mSmartRefreshLayout.setOnLoadmoreListener(this);
    }

    private void initAdapter() {
        replyAdapter = new ReplyAdapter();
        replyList.setLayoutManager(new WrappedLinearLayoutManager(this));
        replyList.setAdapter(replyAdapter);
        replyList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .colorResId(R.color.colorSeparate).size(ConvertUtils.dp2px(1)).showLastDivider().build());

        replyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The null check skips clicks on positions that have no reply item.
                if (replyAdapter.getItem(position) != null) {
                    PostDetailActivity_.intent(ReplyListActivity.this)
                            .postId(replyAdapter.getItem(position).getPostId()).start();
                }
            }
        });

        // The adapter shows this view while its data is empty, for example after a refresh that
        // returned no replies.
        TextView emptyView = new TextView(this);
        emptyView.setTextSize(16);
        if (VerifyUtil.isMyself(uid)) {
            emptyView.setLineSpacing(0, 1.5f);
            emptyView.setText("您还没有回复过\n快去世界回复帖子吧");
        } else {
            emptyView.setText("TA还没有回过贴哦");
        }
        emptyView.setGravity(Gravity.CENTER);
        replyAdapter.setEmptyView(emptyView);

        // The delete menu is attached only when viewing your own replies. Other users' replies can
        // only be opened.
        if (VerifyUtil.isMyself(uid)) {
            replyAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(BaseQuickAdapter adapter, View view, final int position) {
                    new EasyPopWindow(ReplyListActivity.this)
                            .addLastMenu("删除", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The position is the one captured at long-press time.
                                    // deleteReply reads the item at that position when the menu is
                                    // tapped.
                                    deleteReply(position);
                                }
                            }).show();
                    return false;
                }
            });
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadReplyByUser(0, refreshLayout);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        loadReplyByUser(currentPage + 1, refreshlayout);
    }

    private void loadReplyByUser(final int page, final RefreshLayout refreshlayout) {
        // Page 0 means a refresh and any higher page means load-more. This one flag picks the data
        // update and which indicator to close.
        final boolean isLoadMore = page > 0;

        APIPost.getInstance().getRepliesByUser(uid, page,
                new BaseObserver<ReplyListWrapper>(null, "加载失败") {

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        //下拉刷新时重置
                        if (!isLoadMore) {
                            // A refresh turns load-more back on, since an earlier response may
                            // have turned it off at the last page. It also resets currentPage
                            // before new data arrives.
                            refreshlayout.setLoadmoreFinished(false);//重新允许上拉加载
                            currentPage = 0;
                        }
                    }

                    @Override
                    public void onNext(ReplyListWrapper listWrapper) {
                        // A non-empty page is either appended or replaces the list. An empty page
                        // on refresh clears the list so the empty view shows. An empty page on
                        // load-more leaves the list as it is.
                        if (listWrapper.getReplies() != null && listWrapper.getReplies().size() > 0) {
                            if (isLoadMore) {
                                replyAdapter.addData(listWrapper.getReplies());
                            } else {
                                replyAdapter.setNewData(listWrapper.getReplies());
                            }
                        } else if (!isLoadMore) {
                            replyAdapter.setNewData(null);
                        }
                        //没有下一页时调用setLoadmoreFinished，不再上拉加载
                        if (listWrapper.getCurrentPage() + 1 >= listWrapper.getTotalPage()) {
                            refreshlayout.setLoadmoreFinished(true);
                        }
                        // Taking the page number from the response, not the request, keeps
                        // load-more in step with what the server actually returned.
                        currentPage = listWrapper.getCurrentPage();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On failure the indicator that matches the request type is closed as
                        // failed. On success onComplete closes the same indicator normally.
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

    private void deleteReply(final int position) {
        final ReplyBean replyBean = replyAdapter.getItem(position);
        if (replyBean != null) {
            // Deleting needs both the post id and the reply id of the stored item.
            APIPost.getInstance().deleteReply(replyBean.getPostId(), replyBean.getReplyId(),
                    new BaseObserver<ResponseBean>("删除成功", "删除失败") {
                        @Override
                        public void onComplete() {
                            super.onComplete();
                            // Runs only after the delete request finished without error, since
                            // onComplete is never called after onError. The reply is looked up
                            // again, as the list may have changed meanwhile.
                            int index = replyAdapter.getData().indexOf(replyBean);
                            if (index >= 0) replyAdapter.remove(index);
                        }
                    });
        }
    }
}
