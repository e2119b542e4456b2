/*
 * Shows the comments for one resource in a list that pages on pull-to-refresh and load-more, and
 * lets the user open a commenter's profile or reply to a comment. Both gestures go through
 * loadResComments, which asks APIResource for one page. Its observer either replaces or appends
 * the list and closes the matching refresh or load-more spinner. The request flavour is chosen by
 * page number alone, and the fragment keeps currentPage between calls so the next load-more knows
 * which page to ask for. The resource id comes from the fragment arguments set by the hosting
 * activity.
 */
package com.syvinix.quanxiaworld.ui.member;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.adapter.CommentAdapter;
import com.syvinix.quanxiaworld.bean.CommentBean;
import com.syvinix.quanxiaworld.bean.wrapper.CommentListWrapper;
import com.syvinix.quanxiaworld.service.APIResource;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.base.BaseFragment;
import com.syvinix.quanxiaworld.ui.my.PersonalPageActivity_;
import com.syvinix.quanxiaworld.util.VerifyUtil;
import com.syvinix.quanxiaworld.widget.WrappedLinearLayoutManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.reactivex.disposables.Disposable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_res_comment)
public class ResCommentsFrag extends BaseFragment implements OnRefreshListener, OnLoadmoreListener {

    @ViewById(R.id.res_comment_refresh)
    SmartRefreshLayout mSmartRefreshLayout;

    @ViewById(R.id.res_comment_list)
    RecyclerView resCommentList;

    private CommentAdapter commentAdapter;
    private String resId = "";
    /**
     * Index of the last page the server reported; a refresh resets it to 0 as soon as its request
     * subscribes.
     */
    private int currentPage = 0;

    @AfterViews
    public void setUpViews() {
        // Falls back to "" when no resId argument was set, and that value is sent with every page
        // request.
        resId = getArguments().getString("resId", "");
        // The adapter must exist before autoRefresh, because the load callbacks write straight
        // into commentAdapter.
        initCommentAdapter();

        mSmartRefreshLayout.setOnRefreshListener(this);
        mSmartRefreshLayout.setOnLoadmoreListener(this);
        // Starts the first load through onRefresh, so the screen fills with page 0 without any
        // user gesture.
        mSmartRefreshLayout.autoRefresh();
    }

    private void initCommentAdapter() {
        commentAdapter = new CommentAdapter();

        resCommentList.setLayoutManager(new WrappedLinearLayoutManager(getContext()));
        resCommentList.setAdapter(commentAdapter);
        resCommentList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(ContextCompat.getColor(getContext(), R.color.colorSeparate))
                .size(ConvertUtils.dp2px(1))
                .showLastDivider()
                .build());

        // A tap on a child view of a row opens the poster's personal page, and only when the login
        // check passes.
        commentAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                CommentBean item = commentAdapter.getItem(position);
                if (item == null) return;

                if (VerifyUtil.checkLogin(getContext())) {
                    PersonalPageActivity_.intent(ResCommentsFrag.this).uid(item.getUid()).start();
                }
            }
        });

        // A tap on a row opens the reply composer for that comment; the user's own comments are
        // refused with a toast instead.
        commentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                CommentBean item = commentAdapter.getItem(position);
                if (item == null) return;

                if (VerifyUtil.checkLogin(getContext())) {
                    if (VerifyUtil.isMyself(item.getUid())) {
                        ToastUtils.showShort("不能评论自己哦");
                    } else {
                        // Both reCommentId and reComment are set here, which puts
                        // SendCommentActivity into reply mode rather than plain-comment mode.
                        SendCommentActivity_.intent(ResCommentsFrag.this)
                                .resId(resId)
                                .reCommentNickName(item.getNickName())
                                .reCommentId(item.getCommentId())
                                .reComment(item.getComment())
                                .start();
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Page 0 is what marks a request as a refresh in loadResComments.
        loadResComments(0, refreshlayout);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // For example, after page 2 has loaded this requests page 3.
        loadResComments(currentPage + 1, refreshlayout);
    }

    private void loadResComments(int page, RefreshLayout refreshlayout) {
        // Only page 0 counts as a refresh; every higher page appends to the list.
        final boolean isLoadMore = page > 0;
        APIResource.getInstance().getResComments(resId, page,
                new BaseObserver<CommentListWrapper>(null, "加载失败") {

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Resetting at subscribe time lets a refresh turn load-more back on even
                        // after earlier pages had used it up.
                        if (!isLoadMore) {
                            refreshlayout.setLoadmoreFinished(false);
                            currentPage = 0;
                        }
                    }

                    @Override
                    public void onNext(CommentListWrapper listWrapper) {
                        // Null or empty lists are not appended, a refresh with none empties the
                        // list, and the paging state below is still updated.
                        if (listWrapper.getComments() != null && listWrapper.getComments().size() > 0) {
                            if (isLoadMore) {
                                commentAdapter.addData(listWrapper.getComments());
                            } else {
                                commentAdapter.setNewData(listWrapper.getComments());
                            }
                        } else if (!isLoadMore) {
                            commentAdapter.setNewData(null);
                        }

                        // Pages count from 0, so with currentPage 2 and totalPage 3 the check
                        // gives 3 >= 3 and load-more stops.
                        if (listWrapper.getCurrentPage() + 1 >= listWrapper.getTotalPage()) {
                            refreshlayout.setLoadmoreFinished(true);
                        }
                        // Taken from the response rather than from the requested page number, so
                        // the next load-more follows the server's count.
                        currentPage = listWrapper.getCurrentPage();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Passing false marks the operation as failed, and only the spinner that
                        // matches the request type is closed.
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
                }
        );
    }
}
