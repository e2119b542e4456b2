/*
 * Shows one user's paged list of followed users or of followers, chosen by the type extra, with
 * pull-to-refresh and load-more. setUpViews builds the adapter and empty view, wires both gestures
 * to this activity and starts a page-0 load. Every load goes through loadUsers, whose observer
 * replaces or appends adapter data, records the server's current page and stops the matching
 * refresh or load-more indicator. currentPage is the only paging state shared between the
 * callbacks; load-more always requests the page after it.
 */
package com.syvinix.quanxiaworld.ui.my;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.adapter.UsersAdapter;
import com.syvinix.quanxiaworld.bean.wrapper.FollowListWrapper;
import com.syvinix.quanxiaworld.service.APIUser;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.base.BaseActivity;
import com.syvinix.quanxiaworld.util.VerifyUtil;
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

/**
 * 关注/粉丝列表（根据type判别）
 */
@EActivity(R.layout.act_follow_list)
public class FollowListActivity extends BaseActivity implements OnRefreshListener, OnLoadmoreListener {
    /**
     * Owner of the list; passed to the API and compared with the logged-in user to word the empty
     * text as "you" or "TA".
     */
    @Extra
    String uid;
    /**
     * Expected to be USERS_FOLLOWINGS or USERS_FOLLOWERS; any other value leaves the title and
     * empty text unset, and onNext then reads the followers list.
     */
    @Extra
    int type;
    @ViewById(R.id.user_list)
    RecyclerView userList;
    @ViewById(R.id.users_refresh)
    SmartRefreshLayout mSmartRefreshLayout;

    public static final int USERS_FOLLOWINGS = 0;
    public static final int USERS_FOLLOWERS = 1;
    private UsersAdapter usersAdapter;
    /**
     * Page index last reported by the server, not counted locally; it is reset to 0 when a refresh
     * subscribes.
     */
    private int currentPage = 0;

    /**
     * The adapter must exist before the first load, because the observer writes into usersAdapter;
     * the initial page-0 load runs through the refresh path of loadUsers.
     */
    @AfterViews
    public void setUpViews() {
        if (type == USERS_FOLLOWINGS) {
            setTitleBar("关注列表");
        } else if (type == USERS_FOLLOWERS) {
            setTitleBar("粉丝列表");
        }
        initAdapter();
        mSmartRefreshLayout.setOnRefreshListener(this);
        mSmartRefreshLayout.setOnLoadmoreListener(this);
        loadUsers(0, mSmartRefreshLayout);
    }

    /**
     * The empty view is set once here, so changing uid or type later would not update its wording.
     */
    private void initAdapter() {
        usersAdapter = new UsersAdapter();
        userList.setLayoutManager(new WrappedLinearLayoutManager(this));
        userList.setAdapter(usersAdapter);
        userList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .colorResId(R.color.colorSeparate).size(ConvertUtils.dp2px(1)).margin(ConvertUtils.dp2px(10), ConvertUtils.dp2px(5)).showLastDivider().build());
        //处理列表为空的情况
        TextView emptyView = new TextView(this);
        if (type == USERS_FOLLOWINGS) {
            if (VerifyUtil.isMyself(uid)) {
                emptyView.setText("您还没有关注哦");
            } else {
                emptyView.setText("TA还没有关注哦");
            }
        } else if (type == USERS_FOLLOWERS) {
            if (VerifyUtil.isMyself(uid)) {
                emptyView.setText("您还没有粉丝哦");
            } else {
                emptyView.setText("TA还没有粉丝哦");
            }
        }
        emptyView.setGravity(Gravity.CENTER);
        usersAdapter.setEmptyView(emptyView);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        loadUsers(0, refreshlayout);
    }

    @Override
    public void onLoadmore(@NonNull RefreshLayout refreshlayout) {
        loadUsers(currentPage+1, refreshlayout);
    }

    /**
     * Page 0 is treated as a refresh that replaces the data; any positive page is a load-more that
     * appends.
     */
    private void loadUsers(int page, RefreshLayout refreshlayout) {
        boolean isLoadMore = page > 0;
        APIUser.getInstance().getFollows(type, uid, page, new BaseObserver<FollowListWrapper>(null, "加载失败") {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                // On refresh, re-enables load-more (it may have been disabled on the last page)
                // and rewinds paging before results arrive.
                if (!isLoadMore) {
                    refreshlayout.setLoadmoreFinished(false);
                    currentPage = 0;
                }
            }

            @Override
            public void onNext(FollowListWrapper listWrapper) {
                // Only the list matching type is read; the other list in the wrapper is ignored.
                if (type == USERS_FOLLOWINGS) {
                    if(isLoadMore){
                        usersAdapter.addData(listWrapper.getFollowings());
                    }else {
                        usersAdapter.setNewData(listWrapper.getFollowings());
                    }
                } else {
                    if(isLoadMore){
                        usersAdapter.addData(listWrapper.getFollowers());
                    }else {
                        usersAdapter.setNewData(listWrapper.getFollowers());
                    }
                }
                // Pages count from 0, so with currentPage 2 and totalPage 3 the check is 3 >= 3
                // and load-more is turned off; an empty result with totalPage 0 also turns it off.
                if (listWrapper.getCurrentPage() + 1 >= listWrapper.getTotalPage()) {
                    refreshlayout.setLoadmoreFinished(true);
                }
                // Taken from the response so the next load-more requests the page after the one
                // the server actually returned.
                currentPage = listWrapper.getCurrentPage();
            }

            // Stops the indicator with a failure flag; on a failed load-more currentPage stays
            // unchanged, so the next attempt retries the same page.
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (isLoadMore) {
                    refreshlayout.finishLoadmore(false);
                } else {
                    refreshlayout.finishRefresh(false);
                }
            }

            // The indicator is finished here rather than in onNext, so it stops once the stream
            // has completed.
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
}
