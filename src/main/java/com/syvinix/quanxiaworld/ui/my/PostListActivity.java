/*
 * Shows a user's posts in a paged list with pull-to-refresh and load-more, and adds edit and
 * delete on long press when VerifyUtil.isMyself accepts the uid. After the views bind, setUpViews
 * builds the adapter, loads page 0 and then registers the activity as both refresh and load-more
 * listener. Both gestures go through loadPostByUser, which asks the post API for one page and
 * either replaces or appends the adapter's data. currentPage is shared state: a refresh resets it
 * to 0 when it subscribes, each response then sets it, and the next load-more asks for the page
 * after it.
 */
package com.syvinix.quanxiaworld.ui.my;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.adapter.PostAdapter;
import com.syvinix.quanxiaworld.bean.PostBean;
import com.syvinix.quanxiaworld.bean.ResponseBean;
import com.syvinix.quanxiaworld.bean.wrapper.PostListWrapper;
import com.syvinix.quanxiaworld.service.APIPost;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.base.BaseActivity;
import com.syvinix.quanxiaworld.ui.community.SendPostActivity_;
import com.syvinix.quanxiaworld.util.VerifyUtil;
import com.syvinix.quanxiaworld.widget.ChooseDialog;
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

@EActivity(R.layout.act_my_posts)
public class PostListActivity extends BaseActivity implements OnRefreshListener, OnLoadmoreListener {

    @ViewById(R.id.my_posts_refresh)
    SmartRefreshLayout mSmartRefreshLayout;

    @ViewById(R.id.my_posts_list)
    RecyclerView postList;

    /**
     * Taken from the launching intent's "uid" extra; it is passed to the post API and decides both
     * the empty-list text and whether long press is enabled.
     */
    @Extra("uid")
    String uid;

    private PostAdapter postAdapter;

    private int currentPage;

    @AfterViews
    public void setUpViews() {
        setTitleBar("我的帖子");
        initAdapter();

        // Page 0 is loaded by calling onRefresh directly, before the listeners are attached, so
        // this first load does not wait for a gesture.
        onRefresh(mSmartRefreshLayout);
        mSmartRefreshLayout.setOnRefreshListener(this);
        mSmartRefreshLayout.setOnLoadmoreListener(this);
    }

    private void initAdapter() {
        postAdapter = new PostAdapter();
        postList.setLayoutManager(new WrappedLinearLayoutManager(this));
        postList.setAdapter(postAdapter);
        postList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).colorResId(R.color.colorSeparate)
                .size(ConvertUtils.dp2px(1f)).showLastDivider().build());

        TextView emptyView = new TextView(this);
        emptyView.setTextSize(16);
        // The user's own list gets a two-line prompt with 1.5x line spacing; any other user's list
        // gets a single line.
        if (VerifyUtil.isMyself(uid)) {
            emptyView.setLineSpacing(0, 1.5f);
            emptyView.setText("您还没有发表过贴子\n快去世界发表你的帖子吧");
        } else {
            emptyView.setText("TA还没有发过贴哦");
        }
        emptyView.setGravity(Gravity.CENTER);
        postAdapter.setEmptyView(emptyView);

        // Edit and delete are offered only on the user's own list; other lists get no long-click
        // handler at all.
        if (VerifyUtil.isMyself(uid)) {
            postAdapter.setOnItemLongClickListener((adapter, view, position) -> {
                // The pressed position is captured here, so "编辑" opens whatever post sits at that
                // index when the menu item is tapped.
                new ChooseDialog(this).addMenu("编辑", v ->
                        SendPostActivity_.intent(this)
                                .postID(postAdapter.getItem(position).getPostId())
                                .start()
                ).addLastMenu("删除", v -> {
                    PostBean post = postAdapter.getItem(position);
                    // Deletion needs both the section ID and the post ID; the two strings given to
                    // BaseObserver are the success and failure messages.
                    if (post != null)
                        APIPost.getInstance().deletePost(post.getSectionId(), post.getPostId(),
                                new BaseObserver<ResponseBean>("删除成功", "删除失败") {
                                    @Override
                                    public void onComplete() {
                                        super.onComplete();
                                        // The row is removed only after the delete call completes,
                                        // wherever the deleted post stands by then.
                                        int index = postAdapter.getData().indexOf(post);
                                        if (index >= 0) postAdapter.remove(index);
                                    }
                                });
                }).show();
                return false;
            });
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadPostByUser(0, refreshLayout);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        loadPostByUser(currentPage + 1, refreshlayout);
    }

    private void loadPostByUser(int page, RefreshLayout refreshlayout) {
        // Page 0 means a refresh and any higher page means load-more; this flag chooses between
        // replacing and appending data, and which finish call ends the indicator.
        final boolean isLoadMore = page > 0;
        APIPost.getInstance().getPostsByUser(uid, page,
                new BaseObserver<PostListWrapper>(null, "加载失败") {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // A refresh re-enables load-more and resets currentPage as soon as it
                        // subscribes, so a "no more data" state left by an earlier load does not
                        // carry over.
                        if (!isLoadMore) {
                            refreshlayout.setLoadmoreFinished(false);
                            currentPage = 0;
                        }
                    }

                    @Override
                    public void onNext(PostListWrapper listWrapper) {
                        // A null or empty page appends nothing; a refresh that returns nothing
                        // empties the list.
                        if (listWrapper.getPosts() != null && listWrapper.getPosts().size() > 0) {
                            if (isLoadMore) postAdapter.addData(listWrapper.getPosts());
                            else postAdapter.setNewData(listWrapper.getPosts());
                        } else if (!isLoadMore) postAdapter.setNewData(null);
                        // For example, with currentPage 2 and totalPage 3, 2 + 1 >= 3, so
                        // load-more is switched off; a response with totalPage 0 switches it off
                        // too.
                        if (listWrapper.getCurrentPage() + 1 >= listWrapper.getTotalPage())
                            refreshlayout.setLoadmoreFinished(true);
                        // The page comes from the response rather than the request, so the next
                        // onLoadmore asks for the page after the one the server returned.
                        currentPage = listWrapper.getCurrentPage();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failure ends the indicator that matches the request with a failure
                        // flag; onComplete below ends the same indicator as a success.
                        if (isLoadMore) refreshlayout.finishLoadmore(false);
                        else refreshlayout.finishRefresh(false);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        if (isLoadMore) refreshlayout.finishLoadmore();
                        else refreshlayout.finishRefresh();
                    }
                });
    }

}
