/*
 * Shows one sector: a header with the sector's details, its pinned posts and links for filtering,
 * searching and the fame hall, followed by a paged list of its posts. The sector arrives either as
 * a full ForumBean extra or only as sectionID, in which case the bean is fetched before the header
 * is filled. Each request uses the bean's id when the bean is present and sectionID otherwise. A
 * refresh loads page 0 together with the pinned posts, load-more asks for the page after
 * currentPage, and every post request sends the chosen filter. Returning from a successful post
 * send reloads the list.
 */
package com.syvinix.quanxiaworld.ui.community;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.adapter.PostAdapter;
import com.syvinix.quanxiaworld.bean.ForumBean;
import com.syvinix.quanxiaworld.bean.ModeratorBean;
import com.syvinix.quanxiaworld.bean.wrapper.PostListWrapper;
import com.syvinix.quanxiaworld.service.APIPost;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.base.BaseActivity;
import com.syvinix.quanxiaworld.ui.home.SearchActivity_;
import com.syvinix.quanxiaworld.util.ImageUtil;
import com.syvinix.quanxiaworld.util.IntentUtil;
import com.syvinix.quanxiaworld.util.VerifyUtil;
import com.syvinix.quanxiaworld.widget.ChooseDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.syvinix.quanxiaworld.app.AppConfig;
import com.syvinix.quanxiaworld.ui.home.SearchActivity;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.reactivex.disposables.Disposable;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_sector)
public class SectorActivity extends BaseActivity implements OnRefreshListener, OnLoadmoreListener, View.OnClickListener {
    /**
     * Null when the screen is opened with only sectionID; setUpViews then fetches it.
     */
    @Extra
    ForumBean forumBean;
    /**
     * Used in place of forumBean's id while the bean is absent. The fame-hall link prefers it even
     * when the bean is present.
     */
    @Extra
    String sectionID;
    /**
     * Target of the animation shown after a post is sent successfully.
     */
    @ViewById(R.id.anim_text)
    TextView animText;

    @ViewById(R.id.post_list)
    RecyclerView postList;
    @ViewById(R.id.post_refresh)
    SmartRefreshLayout mSmartRefreshLayout;

    /**
     * The header is built in code and added to postAdapter, so it scrolls along with the posts;
     * the view fields below all point into it.
     */
    View headerView;
    /**
     * Pinned-post list nested inside the header, with its own adapter.
     */
    RecyclerView topPostList;
    TextView sectorNameView;
    ImageView sectorIcon;
    TextView hotNumView;
    TextView introductionView;
    TextView topicNumView;
    TextView postTypeView;
    TextView moderatorView;
    TextView fameHallView;
    TextView searchView;

    private PostAdapter postAdapter;
    private PostAdapter topPostAdapter;
    /**
     * Index of the last page received, counted from 0. It is reset to 0 when each refresh
     * subscribes and then set from the server's reply.
     */
    private int currentPage;
    /**
     * Filter code sent with every post request; it starts as post-time order.
     */
    private int currentFilter = APIPost.POST_FILTER_POST_TIME;

    @AfterViews
    public void setUpViews() {
        setTitleBarIcon(R.id.title_bar_send_post, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending a post requires login; checkLogin decides, and nothing starts when it
                // fails.
                if (VerifyUtil.checkLogin(SectorActivity.this)) {
                    // Request code 103 is the one matched by sendPostBack.
                    SendPostActivity_.intent(SectorActivity.this).sectionID(forumBean != null ? forumBean.getId() : sectionID).startForResult(AppConfig.REQUEST_SEND_POST);
                }
            }
        });
        // The header must exist before initAdapter, which sets up topPostList inside it and adds
        // it to postAdapter.
        initHeaderView();
        initAdapter();
        mSmartRefreshLayout.setOnRefreshListener(this);
        mSmartRefreshLayout.setOnLoadmoreListener(this);
        if (forumBean == null) {
            APIPost.getInstance().getForum(sectionID, new BaseObserver<ForumBean>() {
                @Override
                public void onNext(ForumBean forumBean) {
                    // Stores the fetched bean so that later requests and clicks use its id.
                    SectorActivity.this.forumBean = forumBean;
                    setTitleBar(forumBean.getName());
                    // initData reads forumBean, so on this path it runs only after the fetch has
                    // returned.
                    initData();
                }
            });
        } else {
            setTitleBar(forumBean.getName());
            initData();
        }
        // Starts the first post load through onRefresh without waiting for the forum fetch; until
        // the fetch returns, the post requests fall back to sectionID.
        mSmartRefreshLayout.autoRefresh();
    }

    private void initHeaderView() {
        // Inflated against the list's parent so that it gets layout params, but not attached
        // there; addHeaderView attaches it later.
        headerView = getLayoutInflater().inflate(R.layout.act_sector_header, (ViewGroup) postList.getParent(), false);
        topPostList = headerView.findViewById(R.id.top_post_list);
        sectorNameView = headerView.findViewById(R.id.sector_name);
        sectorIcon = headerView.findViewById(R.id.sector_icon);
        hotNumView = headerView.findViewById(R.id.hot_num);
        introductionView = headerView.findViewById(R.id.introduction_text);
        topicNumView = headerView.findViewById(R.id.topic_num);
        postTypeView = headerView.findViewById(R.id.post_type_label);
        fameHallView = headerView.findViewById(R.id.fame_hall_hint);
        searchView = headerView.findViewById(R.id.search_hint);
        moderatorView = headerView.findViewById(R.id.moderator_name);

        // All four header taps go to this activity's onClick, which tells them apart by view id.
        postTypeView.setOnClickListener(this);
        headerView.findViewById(R.id.sector_detail_hint).setOnClickListener(this);
        searchView.setOnClickListener(this);
        fameHallView.setOnClickListener(this);
    }

    private void initAdapter() {
        topPostAdapter = new PostAdapter();
        topPostList.setLayoutManager(new LinearLayoutManager(this));
        topPostList.setAdapter(topPostAdapter);
        topPostList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).colorResId(R.color.colorSeparate).size(ConvertUtils.dp2px(1)).build());

        postAdapter = new PostAdapter();
        postList.setLayoutManager(new LinearLayoutManager(this));
        postList.setAdapter(postAdapter);
        postAdapter.addHeaderView(headerView);
        postList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).colorResId(R.color.colorSeparate).size(ConvertUtils.dp2px(1)).showLastDivider().build());
    }

    /**
     * Fills the header from forumBean, so it may only be called once the bean is set.
     */
    public void initData() {
        sectorNameView.setText(forumBean.getName());
        ImageUtil.setImageFromUrl(sectorIcon, forumBean.getIconURL(), true);
        hotNumView.setText(forumBean.getPopularity());
        introductionView.setText(forumBean.getIntroduction());
        topicNumView.setText(forumBean.getTopics());
        // Moderators are loaded separately and stored back into forumBean. SectorDetailActivity
        // then receives them through this same bean.
        APIPost.getInstance().getModerators(forumBean != null
                ? forumBean.getId() : sectionID, new BaseObserver<List<ModeratorBean>>() {
            @Override
            public void onNext(List<ModeratorBean> moderatorBeans) {
                forumBean.setModeratorBeans(moderatorBeans);
                moderatorView.setText(forumBean.getModeratorsName());
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sector_detail_hint: {
                // Passes the bean with whatever moderator list it holds at the moment of the tap.
                SectorDetailActivity_.intent(this).forumBean(forumBean).start();
                break;
            }
            case R.id.post_type_label: {
                changePostType();
                break;
            }
            case R.id.search_hint: {
                SearchActivity_.intent(this).type(SearchActivity.SEARCH_TYPE_POST).sectionId(forumBean != null ? forumBean.getId() : sectionID).start();
                break;
            }
            case R.id.fame_hall_hint: {
                // The id order is reversed compared with the other calls: sectionID is used first,
                // and the bean's id only when it is null.
                FameHallActivity_.intent(this).sectorID(sectionID != null ? sectionID : forumBean.getId()).start();
                break;
            }
            // Taps on any other view are ignored.
            default:
        }
    }

    private void changePostType() {
        // Each choice stores its filter and calls autoRefresh, which reloads from page 0 through
        // onRefresh. The header label changes only when that refresh completes.
        new ChooseDialog(this).addMenu("按发布时间", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentFilter = APIPost.POST_FILTER_POST_TIME;
                mSmartRefreshLayout.autoRefresh();
            }
        }).addMenu("按回复时间", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentFilter = APIPost.POST_FILTER_REPLY_TIME;
                mSmartRefreshLayout.autoRefresh();
            }
        }).addLastMenu("精华", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentFilter = APIPost.POST_FILTER_ELITE;
                mSmartRefreshLayout.autoRefresh();
            }
        }).show();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        // Page 0 is what tells loadPosts that this is a full refresh.
        loadPosts(0, refreshlayout);
    }

    @Override
    public void onLoadmore(@NonNull RefreshLayout refreshlayout) {
        // Asks for the page after the last one received; for example, after page 2 it requests
        // page 3.
        loadPosts(currentPage + 1, refreshlayout);
    }

    private void loadPosts(final int page, final RefreshLayout refreshlayout) {
        // Any page above 0 counts as a load-more; page 0 counts as a refresh.
        final boolean isLoadMore = page > 0;
        if (!isLoadMore) {
            // Pinned posts are reloaded only on refresh, and their observer leaves the refresh
            // indicator alone.
            APIPost.getInstance().getTopPostsBySector(forumBean != null ? forumBean.getId() : sectionID, new BaseObserver<PostListWrapper>() {
                @Override
                public void onNext(PostListWrapper postListWrapper) {
                    topPostAdapter.setNewData(postListWrapper.getPosts());
                }
            });
        }
        APIPost.getInstance().getPostsBySector(forumBean != null ? forumBean.getId() : sectionID,
                page, currentFilter, new BaseObserver<PostListWrapper>(null, "获取帖子失败") {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // On a refresh, load-more is re-enabled and the page is reset as soon as
                        // the request starts. Without this, a "no more data" state left by an
                        // earlier filter or list would block paging.
                        if (!isLoadMore) {
                            refreshlayout.setLoadmoreFinished(false);
                            currentPage = 0;
                        }
                    }

                    @Override
                    public void onNext(PostListWrapper postListWrapper) {
                        if (isLoadMore) {
                            // Load-more appends the new page to the list, while a refresh replaces
                            // the whole list.
                            postAdapter.addData(postListWrapper.getPosts());
                        } else {
                            postAdapter.setNewData(postListWrapper.getPosts());
                        }
                        // Pages count from 0. With getCurrentPage 2 and getTotalPage 3, 2 + 1 >= 3
                        // holds, so load-more is switched off because the last page has arrived.
                        if (postListWrapper.getCurrentPage() + 1 >= postListWrapper.getTotalPage()) {
                            refreshlayout.setLoadmoreFinished(true);
                        }
                        // Saved so that the next onLoadmore asks for this page plus one.
                        currentPage = postListWrapper.getCurrentPage();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Closes whichever indicator this request belongs to, marking it as
                        // failed.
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
                            // Sets the label to the filter this finished refresh used; a filter
                            // code outside these three leaves the text unchanged.
                            if (currentFilter == APIPost.POST_FILTER_POST_TIME) {
                                postTypeView.setText("按发布时间");
                            } else if (currentFilter == APIPost.POST_FILTER_REPLY_TIME){
                                postTypeView.setText("按回复时间");
                            } else if (currentFilter == APIPost.POST_FILTER_ELITE) {
                                postTypeView.setText("精华");
                            }
                        }
                    }
                });
    }

    /**
     * Receives the result of the SendPostActivity started from the title bar with the same request
     * code.
     */
    @OnActivityResult(AppConfig.REQUEST_SEND_POST)
    public void sendPostBack(Intent data) {
        if (data != null) {
            // Only a "sendPostSuccess" extra of true counts; null data or any other result does
            // nothing.
            if (data.getBooleanExtra("sendPostSuccess", false)) {
                // Called directly, so the list reloads from page 0 without going through
                // autoRefresh.
                onRefresh(mSmartRefreshLayout);
                // The animation plays only when sendPostCanGet returns true.
                if (VerifyUtil.sendPostCanGet()) {
                    IntentUtil.showAddAnimator(this, animText);
                }
            }
        }
    }
}
