/*
 * Shows one post, chosen by the postId extra, above its replies, which come in server-side pages,
 * and offers menus that depend on the viewer's role. setUpViews wires the title-bar menu, then
 * builds a header holding the post body and attaches it to the reply adapter, then fetches the
 * post. Only after the post arrives is the first reply page requested. postBean, currentPage,
 * totalPage and currentIsLz are shared state read by the paging buttons, tabs, page picker and
 * menus, and most handlers do nothing until postBean is set. Edit and reply screens report back
 * through the onActivityResult handlers at the end.
 */
package com.syvinix.quanxiaworld.ui.community;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qqtheme.framework.picker.NumberPicker;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.adapter.LabelAdapter;
import com.syvinix.quanxiaworld.adapter.MultiImageAdapter;
import com.syvinix.quanxiaworld.adapter.ReplyAdapter;
import com.syvinix.quanxiaworld.bean.PostBean;
import com.syvinix.quanxiaworld.bean.ReplyBean;
import com.syvinix.quanxiaworld.bean.ResponseBean;
import com.syvinix.quanxiaworld.bean.wrapper.ReplyListWrapper;
import com.syvinix.quanxiaworld.model.TabItem;
import com.syvinix.quanxiaworld.service.APIBusiness;
import com.syvinix.quanxiaworld.service.APIPost;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.base.BaseActivity;
import com.syvinix.quanxiaworld.ui.my.PersonalPageActivity_;
import com.syvinix.quanxiaworld.util.FileUtil;
import com.syvinix.quanxiaworld.util.ImageUtil;
import com.syvinix.quanxiaworld.util.IntentUtil;
import com.syvinix.quanxiaworld.util.RichTextUtils;
import com.syvinix.quanxiaworld.util.VerifyUtil;
import com.syvinix.quanxiaworld.widget.EasyPopWindow;
import com.syvinix.quanxiaworld.widget.WrappedLinearLayoutManager;
import com.syvinix.quanxiaworld.widget.thumbView.IconCountView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.syvinix.quanxiaworld.app.AppConfig;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

/**
 * 帖子详情页
 */

@EActivity(R.layout.act_post_detail)
public class PostDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Target of the add animation that sendReplyBack plays after a reply is sent.
     */
    @ViewById(R.id.anim_text) TextView animText;

    /**
     * The paging controls sit in the activity layout, outside the list. Only loadReply's
     * onComplete updates their text and clickability.
     */
    @ViewById(R.id.page_up) TextView pageUpView;
    @ViewById(R.id.page_down) TextView pageDownView;
    @ViewById(R.id.page_tag) TextView pageTagView;
    /**
     * Inflated in initHeader and added as the reply adapter's header, so the post scrolls with its
     * replies. loadReply shows it on page 0 only.
     */
    private View headerView;
    @ViewById(R.id.post_reply_list) RecyclerView replyList;
    CommonTabLayout replyTabView;
    RecyclerView postLabelView;
    RecyclerView senderTitleList;
    TextView replyNumView;
    TextView readNumView;
    ImageView vipView;

    RecyclerView imagesView;
    TextView postTitleView;
    TextView postContentView;

    RoundedImageView senderHeadView;
    TextView senderNicknameView;
    TextView sectorNameView;
    TextView postTimeView;

    /**
     * Bound from the activity layout; its state listener is attached in initHeader.
     */
    @ViewById(R.id.thumb) IconCountView thumbView;

    /**
     * senderLabelAdapter is created once and refilled on each post load. imageAdapter is rebuilt
     * on each load that has images and dropped when there are none.
     */
    private LabelAdapter senderLabelAdapter;
    private MultiImageAdapter imageAdapter;
    private ReplyAdapter replyAdapter;

    //当前页面是否是只看楼主的模式
    private boolean currentIsLz = false;
    //当前的帖子数据
    private PostBean postBean;
    //当前帖子的页码
    private int currentPage,totalPage;

    /**
     * Lets the first finished reply load keep its scroll position; every later load scrolls the
     * list back to the top.
     */
    private boolean firstRefresh = true;

    /**
     * Injected from the launching intent; the post fetch, the management calls and the edit screen
     * all use it.
     */
    @Extra String postId;

    /**
     * Runs after the injected views are bound. initHeader must come before initAdapter, because it
     * creates headerView and senderTitleList, which initAdapter attaches. initData comes last
     * because its callback fills those views.
     */
    @AfterViews
    public void setUpViews() {
        setTitleBar("查看帖子");
        // The menu is rebuilt on every tap, so each label reflects postBean as it stands at that
        // moment.
        setTitleBarIcon(R.id.title_bar_more, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (VerifyUtil.checkLogin(PostDetailActivity.this) && postBean != null) {
                    EasyPopWindow popWindow;
                    // The manager check comes before the sender check, so a manager who also wrote
                    // the post gets the full manager menu.
                    if (VerifyUtil.isManagerOfSection(postBean != null ?
                            postBean.getSectionId() : null)) {
                        //该帖子所在的圈子是我管理的圈子
                        popWindow = new EasyPopWindow(PostDetailActivity.this)
                                .addMenu(postBean.isCanReply() ? "禁止评论" : "取消禁止评论", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Each management toggle sends the negation of the flag as
                                        // it stood when the menu was built. A successful label toggle
                                        // reloads the post, so its labels and the next menu follow.
                                        APIPost.getInstance().forbidReply(!postBean.isCanReply(),
                                                postBean.getSectionId(), postId, new BaseObserver<ResponseBean>("操作成功", null) {
                                                    @Override
                                                    public void onNext(ResponseBean responseBean) {
                                                        // Only this toggle updates postBean in place through
                                                        // setOppositeCanReply instead of re-fetching the
                                                        // post, so the header is not redrawn.
                                                        postBean.setOppositeCanReply();
                                                    }
                                                });
                                    }
                                }).addMenu(postBean.isTop() ? "取消置顶" : "置顶", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        APIPost.getInstance().setTopPost(!postBean.isTop(),
                                                postBean.getSectionId(), postId, new BaseObserver<ResponseBean>("操作成功", null) {
                                                    @Override
                                                    public void onNext(ResponseBean responseBean) {
                                                        // initData(false) redraws only the header, so the
                                                        // current reply page and the sender-only mode stay
                                                        // as they are.
                                                        initData(false);
                                                    }
                                                });
                                    }
                                }).addMenu(postBean.isElite() ? "取消加精" : "加精", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        APIPost.getInstance().elitePost(!postBean.isElite(),
                                                postBean.getSectionId(), postId, new BaseObserver<ResponseBean>("操作成功", null) {
                                                    @Override
                                                    public void onNext(ResponseBean responseBean) {
                                                        initData(false);
                                                    }
                                                });
                                    }
                                }).addMenu(postBean.isHot() ? "取消热门" : "加热门", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        APIPost.getInstance().hotPost(!postBean.isHot(),
                                                postBean.getSectionId(), postId, new BaseObserver<ResponseBean>("操作成功", null) {
                                                    @Override
                                                    public void onNext(ResponseBean responseBean) {
                                                        initData(false);
                                                    }
                                                });
                                    }
                                }).addMenu(postBean.isRecommend() ? "取消推荐" : "加推荐", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        APIPost.getInstance().recommendPost(!postBean.isRecommend(),
                                                postBean.getSectionId(), postId, new BaseObserver<ResponseBean>("操作成功", null) {
                                                    @Override
                                                    public void onNext(ResponseBean responseBean) {
                                                        initData(false);
                                                    }
                                                });
                                    }
                                }).addMenu(postBean.isVerify() ? "取消认证" : "加认证", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        APIPost.getInstance().verifyPost(!postBean.isVerify(),
                                                postBean.getSectionId(), postId, new BaseObserver<ResponseBean>("操作成功", null) {
                                                    @Override
                                                    public void onNext(ResponseBean responseBean) {
                                                        initData(false);
                                                    }
                                                });
                                    }
                                }).addMenu("编辑", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Edit result comes back under REQUEST_EDIT_POST;
                                        // editPostBack reloads the post only if the edit screen
                                        // reports success.
                                        SendPostActivity_.intent(PostDetailActivity.this).postID(postId).startForResult(AppConfig.REQUEST_EDIT_POST);
                                    }
                                }).addMenu("删除", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // An index of -1 stands for the post itself in
                                        // deleteReplyOrPost, report and copyToClipBoard; any index
                                        // of 0 or more is a reply.
                                        deleteReplyOrPost(-1);
                                    }
                                });
                    } else if (VerifyUtil.isMyself(postBean.getSenderID())) {
                        //你是楼主
                        popWindow = new EasyPopWindow(PostDetailActivity.this)
                                .addMenu("编辑", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        SendPostActivity_.intent(PostDetailActivity.this).postID(postId).startForResult(AppConfig.REQUEST_EDIT_POST);
                                    }
                                }).addMenu("删除", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        deleteReplyOrPost(-1);
                                    }
                                });
                    } else {
                        //除此以外是普通人
                        popWindow = new EasyPopWindow(PostDetailActivity.this)
                                .addMenu("举报", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        report(-1);
                                    }
                                });
                    }
                    // Share is appended as the last item of every role's menu and sends the post
                    // content out as plain text.
                    popWindow.addLastMenu("分享", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(IntentUtils.getShareTextIntent(postBean.getContent()));
                        }
                    }).show();
                }
            }
        });
        initHeader();
        initAdapter();
        initData(true);
    }

    private void initHeader() {
        // replyList's parent only supplies layout parameters. With attachToRoot false, the adapter
        // decides where the header is placed.
        headerView = getLayoutInflater().inflate(R.layout.act_post_detail_header, (ViewGroup) replyList.getParent(), false);

        postLabelView = headerView.findViewById(R.id.post_label);
        postTitleView = headerView.findViewById(R.id.post_title);
        readNumView = headerView.findViewById(R.id.read_num);
        replyNumView = headerView.findViewById(R.id.reply_num);
        sectorNameView = headerView.findViewById(R.id.sector_name);
        vipView = headerView.findViewById(R.id.post_sender_vip);
        senderHeadView = headerView.findViewById(R.id.post_sender_head);
        senderNicknameView = headerView.findViewById(R.id.post_sender_nickname);
        postTimeView = headerView.findViewById(R.id.post_time);
        postContentView = headerView.findViewById(R.id.post_content);
        senderTitleList = headerView.findViewById(R.id.post_sender_ranks);
        imagesView = headerView.findViewById(R.id.post_images);
        replyTabView = headerView.findViewById(R.id.reply_type_tab);
        // Tab order must match the switch in onTabSelect below: position 0 is all replies,
        // position 1 is sender only.
        ArrayList<CustomTabEntity> tabs = new ArrayList<>();
        tabs.add(new TabItem("全部回复"));
        tabs.add(new TabItem("只看楼主"));
        replyTabView.setTabData(tabs);

        headerView.findViewById(R.id.origin_post).setOnClickListener(this);
        senderHeadView.setOnClickListener(this);
        sectorNameView.setOnClickListener(this);
        // A tab switch stores the mode in currentIsLz so later page moves keep it, and it restarts
        // the replies from page 0.
        replyTabView.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                switch (position) {
                    case 0://全部回复
                        currentIsLz = false;
                        loadReply(0, false);
                        break;
                    case 1://只看楼主
                        currentIsLz = true;
                        loadReply(0, true);
                        break;
                }
            }

            @Override
            public void onTabReselect(int position) {}
        });
        thumbView.setOnStateChangedListener(new IconCountView.OnSelectedStateChangedListener() {
            @Override
            public void select(boolean isSelected) {
                // The new selected state decides whether a thumb or a cancel request is sent.
                // Nothing is sent for a post that has not loaded.
                if (postBean == null) return;
                if (isSelected)
                    APIPost.getInstance().thumbPost(postBean.getSectionId(), postBean.getPostId(), new BaseObserver<ResponseBean>() {});
                else
                    APIPost.getInstance().cancelThumb(postBean.getSectionId(), postBean.getPostId(), new BaseObserver<ResponseBean>() {});
            }
        });
    }

    /**
     * The header is added before the adapter is set. BaseQuickAdapter reports click positions
     * without the header, so they index the reply data directly.
     */
    private void initAdapter() {
        senderLabelAdapter = new LabelAdapter();
        senderTitleList.setLayoutManager(new WrappedLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        senderTitleList.setAdapter(senderLabelAdapter);

        replyAdapter = new ReplyAdapter(this);
        replyAdapter.addHeaderView(headerView);
        replyList.setLayoutManager(new WrappedLinearLayoutManager(this));
        replyList.setAdapter(replyAdapter);
        // Draws 1dp separators; showLastDivider adds one below the last reply too.
        replyList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .colorResId(R.color.colorSeparate).size(ConvertUtils.dp2px(1)).showLastDivider().build());
        replyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                operateReply(position);
            }
        });
    }

    /**
     * Fetches the post by postId and fills the header. Only the first call, from setUpViews,
     * passes true. Refreshes after a toggle or an edit pass false and leave the reply list
     * untouched.
     */
    private void initData(final boolean loadReplies) {
        APIPost.getInstance().getPostById(postId, new BaseObserver<PostBean>(null, "获取失败") {

            @Override
            public void onNext(PostBean bean) {
                // Stored before anything else, because the handlers that wait for a loaded post
                // test this field.
                postBean = bean;
                // Images go into a 3-column grid, so 4 images fill one full row and one partial
                // row. The adapter is rebuilt on each load.
                if (bean.getImages() != null && bean.getImages().size() > 0) {
                    imageAdapter = new MultiImageAdapter(PostDetailActivity.this);
                    imagesView.setLayoutManager(new GridLayoutManager(PostDetailActivity.this, 3));
                    imagesView.setAdapter(imageAdapter);
                    imagesView.setVisibility(View.VISIBLE);
                    imageAdapter.setPostImageData(bean.getImages());
                } else {
                    // Clearing and dropping the old adapter keeps images from an earlier load from
                    // showing when the post no longer has any.
                    if (imageAdapter != null) {
                        imageAdapter.setNewData(null);
                        imageAdapter = null;
                    }
                    imagesView.setVisibility(View.GONE);
                }
                if (postBean.getLabels() == null)
                    postLabelView.setVisibility(View.GONE);
                else {
                    // A fresh label adapter and layout manager are created on every load that has
                    // labels.
                    LabelAdapter adapter = new LabelAdapter();
                    postLabelView.setLayoutManager(new WrappedLinearLayoutManager(PostDetailActivity.this,
                            LinearLayoutManager.HORIZONTAL, false));
                    postLabelView.setAdapter(adapter);
                    adapter.setNewData(postBean.getLabels());
                }
                readNumView.setText(postBean.getReadNum());
                replyNumView.setText(postBean.getReplyNum());
                sectorNameView.setText(postBean.getSectionName());
                postTimeView.setText(postBean.getTime());
                // The avatar is resolved from the sender's ID, not from an image field of the
                // post.
                ImageUtil.setUserHeadImage(senderHeadView, postBean.getSenderID());
                senderNicknameView.setText(postBean.getSenderName());
                vipView.setImageResource(postBean.isSenderVip() ? R.drawable.ic_vip_on : R.drawable.ic_vip_off);
                RichTextUtils.setText(postTitleView, postBean.getTitle());
                RichTextUtils.setText(postContentView, postBean.getContent());
                // The sender's ranks go into the one adapter created in initAdapter, replacing the
                // previous load's list.
                senderLabelAdapter.setNewData(postBean.getSenderRanks());
                thumbView.setCount(postBean.getThumbNumber());
                thumbView.setState(postBean.isThumb());

                // Replies need postBean's section and post IDs, so they can only be requested from
                // inside this callback.
                if (loadReplies)
                    loadReply(0, currentIsLz);
            }
        });
    }

    /**
     * 加载帖子回复
     */
    private void loadReply(int page, boolean isLz) {
        // Page numbers are zero-based. isLz asks for the sender's replies only. Both the tabs and
        // the paging controls reach the server through this method.
        APIPost.getInstance().getAllReplies(postBean.getSectionId(), postBean.getPostId(),
                page, isLz, new BaseObserver<ReplyListWrapper>(null, "获取回帖失败") {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The list is cleared and a loading indicator shown as soon as the request
                        // subscribes, so the old page does not stay visible while the new one
                        // loads.
                        super.onSubscribe(d);
                        replyAdapter.setNewData(null);
                        setLoading(PostDetailActivity.this, "加载中");
                    }

                    @Override
                    public void onNext(ReplyListWrapper bean) {
                        // A null or empty page leaves the list empty, as cleared in onSubscribe.
                        if (bean.getReplies() != null && bean.getReplies().size() > 0)
                            replyAdapter.setNewData(bean.getReplies());
                        // The page indices come from the response, not from the requested
                        // argument, so currentPage is whatever the server says was returned.
                        currentPage = bean.getCurrentPage();
                        totalPage = bean.getTotalPage();
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // Shows a one-based page over a total floored at 1. With currentPage 0 and
                        // totalPage 0 the values are 1 and 1; with currentPage 2 and totalPage 5
                        // they are 3 and 5.
                        pageTagView.setText(getString(R.string.page_hint, currentPage + 1, totalPage > 0 ? totalPage : 1));
                        if (currentPage == 0) {
                            //不可上翻
                            pageUpView.setClickable(false);
                        } else {
                            //可以上翻
                            pageUpView.setClickable(true);
                        }
                        // Example: currentPage 4 with totalPage 5 gives 5 == 5, so page down
                        // becomes unclickable; at currentPage 3 it stays clickable.
                        if (currentPage + 1 == totalPage) {
                            //不可下翻
                            pageDownView.setClickable(false);
                        } else {
                            //可以下翻
                            pageDownView.setClickable(true);
                        }

                        // The post header belongs to the first page only; on later pages the list
                        // shows replies alone.
                        if (currentPage == 0) {
                            //第一页，需要显示本帖
                            if (headerView.getVisibility() != View.VISIBLE)
                                headerView.setVisibility(View.VISIBLE);
                        } else if (currentPage > 0) {
                            //非第一页，需要回归纯净
                            if (headerView.getVisibility() != View.GONE)
                                headerView.setVisibility(View.GONE);
                        }

                        // After the first load, moving to another page or tab returns to the top
                        // of the list.
                        if (firstRefresh)
                            firstRefresh = false;
                        else
                            replyList.smoothScrollToPosition(0);
                    }
                });
    }

    /**
     * 往上翻一页
     */
    @Click(R.id.page_up) public void pageUp() {
            // The page is clamped at 0, so pageUp never requests a negative page even if the view
            // is still clickable. The replies of a post that has not loaded are not asked for.
            if (postBean == null) return;
            // Example: at currentPage 3 this requests page 2, keeping the current sender-only
            // mode.
            loadReply(currentPage > 0 ? currentPage - 1 : 0, currentIsLz);
    }

    @Click(R.id.reply) public void reply() {
        // The post's sender may reply even when replies are forbidden. Everyone else is stopped
        // with a toast. A post that has not loaded takes no reply.
        if (postBean == null) return;
        if (!postBean.isCanReply() && !VerifyUtil.isMyself(postBean.getSenderID()))
            ToastUtils.showShort("该帖子被禁止回复");
        else
            SendReplyActivity_.intent(this).postBean(postBean).startForResult(AppConfig.REQUEST_SEND_REPLY);
    }

    /**
     * 选择跳转页
     */
    @Click(R.id.page_tag) public void showPageTag() {
        // The picker appears only when there are at least two pages to choose from.
        if (totalPage > 1) {
            NumberPicker picker = new NumberPicker(this);
            picker.setCycleDisable(true);
            picker.setDividerVisible(false);
            picker.setOffset(2);
            // The range is one-based, as shown to the user, so the current zero-based page is
            // selected as currentPage + 1.
            picker.setRange(1, totalPage, 1);
            picker.setSelectedItem(currentPage + 1);
            picker.setLabel("页");
            picker.setOnNumberPickListener(new NumberPicker.OnNumberPickListener() {
                @Override
                public void onNumberPicked(int index, Number item) {
                    // index is the position within the range 1 to totalPage, so it equals the
                    // zero-based page: picking page 3 gives index 2. Picking the current page
                    // sends no request.
                    if (index != currentPage)
                        loadReply(index, currentIsLz);
                }
            });
            picker.show();
        }
    }

    /**
     * 往下翻一页
     */
    @Click(R.id.page_down)
    public void pageDown() {
            if (postBean == null) return;
            // Asks for the page after the current one; the response then sets currentPage and
            // totalPage, which update the buttons.
            loadReply(currentPage + 1, currentIsLz);
    }

    @Override
    public void onClick(View view) {
        // The post's header does nothing until the post has loaded.
        if (postBean == null) return;
        // The three header views registered in initHeader all route here through their IDs.
        switch (view.getId()) {
            case R.id.origin_post:
                operatePost();
                break;
            case R.id.post_sender_head:
                // Opening the sender's profile requires login, while opening the section in the
                // next case does not.
                if (VerifyUtil.checkLogin(this))
                    PersonalPageActivity_.intent(this).uid(postBean.getSenderID()).start();
                break;
            case R.id.sector_name:
                SectorActivity_.intent(this).sectionID(postBean.getSectionId()).start();
                break;
        }
    }

    /**
     * A tap on the post body offers only copying its full text, and only after the login check
     * passes.
     */
    private void operatePost() {
        if (VerifyUtil.checkLogin(this)) {
            new EasyPopWindow(this)
                    .addLastMenu("复制全文", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            copyToClipBoard(-1);
                        }
                    }).show();
        }
    }

    /**
     * Builds the reply menu for the tapped reply: the replier may only delete it; the post's
     * sender or a section manager may reply or delete; anyone else may reply or report. Copy is
     * added last for everyone.
     */
    private void operateReply(final int position) {
        if (VerifyUtil.checkLogin(this)) {
            ReplyBean reply = replyAdapter.getItem(position);
            EasyPopWindow popWindow;
            // A missing reply passes an empty ID, so the check falls through to the other roles.
            if (VerifyUtil.isMyself(reply != null ? reply.getReplierUid() : ""))
                popWindow = new EasyPopWindow(this)
                        .addMenu("删除", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deleteReplyOrPost(position);
                            }
                        });
            else if (VerifyUtil.isMyself(postBean.getSenderID()) || VerifyUtil.isManagerOfSection(postBean != null ?
                    postBean.getSectionId() : null))
                popWindow = new EasyPopWindow(this)
                        .addMenu("回复", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The sender and managers may reply here without the canReply
                                // check that ordinary users face below.
                                SendReplyActivity_.intent(PostDetailActivity.this)
                                        .replyBean(replyAdapter.getItem(position))
                                        .postBean(postBean).startForResult(AppConfig.REQUEST_SEND_REPLY);
                            }
                        }).addMenu("删除", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deleteReplyOrPost(position);
                            }
                        });
            else
                popWindow = new EasyPopWindow(this)
                        .addMenu("回复", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Ordinary users are stopped with a toast once the post's replies
                                // are forbidden.
                                if (postBean.isCanReply())
                                    SendReplyActivity_.intent(PostDetailActivity.this)
                                            .replyBean(replyAdapter.getItem(position))
                                            .postBean(postBean).startForResult(AppConfig.REQUEST_SEND_REPLY);
                                else
                                    ToastUtils.showShort("该帖子被禁止回复");
                            }
                        }).addMenu("举报", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                report(position);
                            }
                        });
            popWindow.addLastMenu("复制全文", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            copyToClipBoard(position);
                        }
                    }).show();
        }
    }

    /**
     * One listener serves all four reasons: the reason sent is the text of the tapped menu entry,
     * which must therefore be a TextView.
     */
    private void report(final int position) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String reason = ((TextView) view).getText().toString();
                // -1 reports the post by its ID; otherwise the reply at that adapter position is
                // reported by its reply ID.
                if (position == -1)
                    APIBusiness.getInstance().reportPost(reason, postBean.getPostId(), new BaseObserver<ResponseBean>("举报成功，处理中", "举报失败") {});
                else
                    APIBusiness.getInstance().reportReply(reason, replyAdapter.getItem(position).getReplyId(),
                            new BaseObserver<ResponseBean>("举报成功，处理中", "举报失败") {});
            }
        };
        new EasyPopWindow(this)
                .addMenu("色情", listener)
                .addMenu("广告", listener)
                .addMenu("人身攻击", listener).addLastMenu("其他", listener).show();
    }

    private void deleteReplyOrPost(final int position) {
        // The confirm menu is the only guard; closing it without tapping confirm deletes nothing.
        new EasyPopWindow(this).addLastMenu("确认", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position >= 0) {
                    ReplyBean reply = replyAdapter.getItem(position);
                    // Removal happens in onComplete, which RxJava does not call after an error, so
                    // the reply leaves the list only when the delete succeeds.
                    if (reply != null)
                        APIPost.getInstance().deleteReply(reply.getPostId(), reply.getReplyId(), new BaseObserver<ResponseBean>("删除成功", "删除失败") {
                            @Override
                            public void onComplete() {
                                super.onComplete();
                                replyAdapter.remove(position);
                            }
                        });
                } else
                    APIPost.getInstance().deletePost(postBean.getSectionId(), postBean.getPostId(), new BaseObserver<ResponseBean>("删除成功", "删除失败") {
                        @Override
                        public void onComplete() {
                            super.onComplete();
                            finish();
                        }
                    });
            }
        }).show();
    }

    private void copyToClipBoard(int position) {
        // -1 copies the post body; otherwise the content of the reply at that position is copied.
        if (position == -1)
            FileUtil.copyToClipboard(this, postBean.getContent());
        else
            FileUtil.copyToClipboard(this, replyAdapter.getItem(position).getReplyContent());
    }

    /**
     * Reloads only the header, and only when the edit screen returned sendPostSuccess as true. A
     * null intent (back pressed) does nothing.
     */
    @OnActivityResult(AppConfig.REQUEST_EDIT_POST)
    public void editPostBack(Intent intent) {
        if (intent != null && intent.getBooleanExtra("sendPostSuccess", false))
            initData(false);
    }

    /**
     * Plays the add animation on animText when a reply was sent and VerifyUtil.sendReplyCanGet
     * allows it. The reply list is not reloaded here.
     */
    @OnActivityResult(AppConfig.REQUEST_SEND_REPLY)
    public void sendReplyBack(Intent intent) {
        if (intent != null && intent.getBooleanExtra("sendReplySuccess", false) &&
                VerifyUtil.sendReplyCanGet())
            IntentUtil.showAddAnimator(this, animText);
    }
}
