/*
 * Shows a user's profile page for the uid extra: one getUserInfo request fills the header,
 * counters, rank labels, level, follow buttons and the first four medals and islands. The response
 * is kept in userBean, and the medal and island area clicks wait for it before opening
 * PersonalMedalActivity with the full lists. Follow, unfollow and report go through the API behind
 * a login check. Follow and unfollow then switch the three follow views locally without reloading.
 * On the viewer's own page the cover can be changed: the camera or album result arrives in
 * onActivityResult, which uploads the file and then shows it.
 */
package com.syvinix.quanxiaworld.ui.my;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.gyf.barlibrary.ImmersionBar;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.adapter.LabelAdapter;
import com.syvinix.quanxiaworld.adapter.MedalAdapter;
import com.syvinix.quanxiaworld.app.AppConfig;
import com.syvinix.quanxiaworld.bean.ResponseBean;
import com.syvinix.quanxiaworld.bean.UserBean;
import com.syvinix.quanxiaworld.service.APIBusiness;
import com.syvinix.quanxiaworld.service.APIUser;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.base.BaseActivity;
import com.syvinix.quanxiaworld.ui.home.ResListActivity_;
import com.syvinix.quanxiaworld.util.ImageUtil;
import com.syvinix.quanxiaworld.util.IntentUtil;
import com.syvinix.quanxiaworld.util.ListBuilder;
import com.syvinix.quanxiaworld.util.VerifyUtil;
import com.syvinix.quanxiaworld.widget.EasyPopWindow;
import com.syvinix.quanxiaworld.widget.ScrollTextView;
import com.syvinix.quanxiaworld.widget.WrappedLinearLayoutManager;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 个人主页
 */


@EActivity(R.layout.act_personal_page)
public class PersonalPageActivity extends BaseActivity {

    /**
     * The profile being shown. It goes to every API call and every list screen opened from here,
     * and is compared with the logged-in user.
     */
    @Extra
    String uid;

    @ViewById(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @ViewById(R.id.user_certification)
    ImageView certificationView;
    @ViewById(R.id.personal_introduction)
    ScrollTextView introductionText;
    @ViewById(R.id.nick_name)
    TextView nickNameText;
    @ViewById(R.id.signature_text)
    TextView signatureText;
    @ViewById(R.id.following)
    TextView following;
    @ViewById(R.id.follower)
    TextView follower;
    @ViewById(R.id.coin_text)
    TextView coinText;
    @ViewById(R.id.post_num)
    TextView postText;
    @ViewById(R.id.my_res_num)
    TextView resNumText;
    @ViewById(R.id.reply_num)
    TextView replyText;
    @ViewById(R.id.contribution_text)
    TextView contributionText;
    @ViewById(R.id.uid)
    TextView uidText;
    @ViewById(R.id.rank_list)
    RecyclerView titlesList;
    @ViewById(R.id.medal_list)
    RecyclerView medalList;
    @ViewById(R.id.island_list)
    RecyclerView islandList;
    @ViewById(R.id.my_head)
    RoundedImageView myHeadImage;
    @ViewById(R.id.cover_background)
    View coverBackground;
    @ViewById(R.id.vip)
    ImageView vipView;
    @ViewById(R.id.add_follow)
    TextView addFollowView;
    @ViewById(R.id.cancel_follow)
    TextView cancelFollowView;
    @ViewById(R.id.follow_each_other)
    TextView followEachView;
    @ViewById(R.id.level_now)
    ImageView levelNowView;
    @ViewById(R.id.level_next)
    ImageView levelNextView;
    @ViewById(R.id.level_description)
    TextView levelDescriptionView;
    @ViewById(R.id.follow_report_area)
    LinearLayout followReportArea;
    @ViewById(R.id.cover_click_hint)
    View coverClickHint;

    /**
     * The medal strip and the island strip are two separate instances of the same adapter class.
     */
    private MedalAdapter medalAdapter, islandAdapter;
    private LabelAdapter labelAdapter;
    /**
     * Null until getUserInfo delivers onNext, so toMedals and toIslands do nothing when tapped
     * before that.
     */
    private UserBean userBean;

    @AfterViews
    public void setUpView(){
        initAdapters();
        // Own page: follow and report are hidden. Another user's page: the cover hint is made
        // unclickable, so the change-cover popup cannot be opened.
        if (VerifyUtil.isMyself(uid)){
            followReportArea.setVisibility(View.GONE);
        }else {
            coverClickHint.setClickable(false);
        }
        // Must come after initAdapters, because onNext writes straight into the three adapters.
        initData();
    }

    @Override
    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .navigationBarColor(R.color.colorNavigateBar)
                .statusBarDarkFont(true,0.2f)
                .init();
    }

    private void initAdapters(){
        labelAdapter=new LabelAdapter();
        // Rank labels scroll horizontally inside a wrapped-height list.
        titlesList.setLayoutManager(new WrappedLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        titlesList.setAdapter(labelAdapter);
        medalAdapter=new MedalAdapter();
        // Scrolling is turned off, so the strip shows a fixed row. onNext caps it at four items.
        medalList.setLayoutManager(new WrappedLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false){
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        medalList.setAdapter(medalAdapter);
        islandAdapter=new MedalAdapter();
        islandList.setLayoutManager(new WrappedLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false){
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        islandList.setAdapter(islandAdapter);
    }

    private void initData(){
        // The only load of profile data. Later follow changes update the views without calling
        // this again.
        APIUser.getInstance().getUserInfo(uid, true, new BaseObserver<ResponseBean<UserBean>>() {
            @Override
            public void onNext(ResponseBean<UserBean> responseBean) {
                userBean =responseBean.getData();
                ImageUtil.setUserHeadImage(myHeadImage,userBean.getUid());
                ImageUtil.setPersonalCover(coverBackground,userBean.getUid());
                nickNameText.setText(userBean.getNickname());
                signatureText.setText(userBean.getSignature());
                introductionText.setScrollText(userBean.getIntroduction());
                following.setText(userBean.getFollowingNum());
                follower.setText(userBean.getFollowerNum());
                coinText.setText(userBean.getCoinNum());
                postText.setText(userBean.getPostNum());
                resNumText.setText(userBean.getResourceNum());
                replyText.setText(userBean.getReplyNum());
                contributionText.setText(userBean.getContributionNum());
                uidText.setText(userBean.getUid());

                certificationView.setVisibility(userBean.isCertification()? View.VISIBLE:View.GONE);
                vipView.setImageResource(userBean.isVIP()? R.drawable.ic_vip_on:R.drawable.ic_vip_off);

//                titles
                labelAdapter.setNewData(userBean.getRank());

//                勋章、岛屿
                medalAdapter.setNewData(userBean.getMedal().subList(0,userBean.getMedal().size()>4?4:userBean.getMedal().size()));
                // Like the medal list, the island list is cut to at most four entries: size 6
                // gives subList(0,4) and size 3 gives subList(0,3). An empty list gives an empty
                // strip. A null list would throw here.
                islandAdapter.setNewData(userBean.getIsland().subList(0,userBean.getIsland().size()<=4?userBean.getIsland().size():4));

//                等级系统
                levelNowView.setImageResource(userBean.getLevelNow());
                // getLevelNow and getLevelNext are passed as drawable resource ids, not URLs.
                levelNextView.setImageResource(userBean.getLevelNext());
                levelDescriptionView.setText(userBean.getLevelDescription());

//                关注
//                未关注
                if (userBean.getFocus()==0){
                    // Focus 0 means not followed: only the add-follow button is shown.
                    addFollowView.setVisibility(View.VISIBLE);
                    cancelFollowView.setVisibility(View.GONE);
                    followEachView.setVisibility(View.GONE);
                }
//                关注
                else if (userBean.getFocus()==1){
                    // Focus 1 means followed: only the cancel button is shown.
                    addFollowView.setVisibility(View.GONE);
                    cancelFollowView.setVisibility(View.VISIBLE);
                    followEachView.setVisibility(View.GONE);
                }
//                互关
                else {
                    // Any other value, including unexpected ones, shows the mutual-follow view.
                    addFollowView.setVisibility(View.GONE);
                    cancelFollowView.setVisibility(View.GONE);
                    followEachView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Click(R.id.my_head)
    public void showFullHead(){
        // Opens a full-screen preview of a one-item list built from the head URL plus uid. It
        // starts at index 0 and does not depend on userBean having loaded.
        PictureSelector.create(this)
                .externalPicturePreview(0, true,
                        AppConfig.DEFAULT_IMAGE_FOLDER,
                        new ListBuilder<LocalMedia>().add(new LocalMedia(AppConfig.URL_USER_HEAD + uid)).build());
    }

    @Click(R.id.add_follow)
    public void addFollow(){
        // checkLogin gates the request. When it returns false, nothing is sent.
        if (VerifyUtil.checkLogin(this)){
            // The two strings are the success and failure messages given to BaseObserver.
            // onComplete switches to the focus-1 layout locally, and it does so even if the user
            // was already followed back.
            APIUser.getInstance().addFollow(uid, new BaseObserver<ResponseBean>("关注成功","关注失败") {
                @Override
                public void onComplete() {
                    super.onComplete();
                    addFollowView.setVisibility(View.GONE);
                    cancelFollowView.setVisibility(View.VISIBLE);
                    followEachView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Click({R.id.cancel_follow,R.id.follow_each_other})
    public void cancelFollow(){
        if (VerifyUtil.checkLogin(this)){
            // Reached from both the cancel and the mutual view. Either way, completion restores
            // the focus-0 layout.
            APIUser.getInstance().cancelFollow(uid, new BaseObserver<ResponseBean>("取消关注成功","取消关注失败") {
                @Override
                public void onComplete() {
                    super.onComplete();
                    addFollowView.setVisibility(View.VISIBLE);
                    cancelFollowView.setVisibility(View.GONE);
                    followEachView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Click(R.id.report_contribution)
    public void reportUser(){
        if (VerifyUtil.checkLogin(this)){
            // One listener serves all four menu items. The reason sent is the label text of the
            // tapped item, so renaming a menu label changes what the server receives.
            View.OnClickListener listener= v -> {
                String reason=((TextView)v).getText().toString();
                // No callbacks are overridden, so feedback comes only from the two messages passed
                // to BaseObserver.
                APIBusiness.getInstance().reportUser(reason, uid, new BaseObserver<ResponseBean>("举报成功，处理中","举报失败") {
                });
            };
            new EasyPopWindow(this)
                    .addMenu("色情",listener)
                    .addMenu("广告",listener)
                    .addMenu("人身攻击",listener)
                    .addLastMenu("其他",listener)
                    .show();
        }

    }

    @Click(R.id.following)
    public void toFollowingList(){
        // The type constant decides whether FollowListActivity lists the users this uid follows or
        // its followers.
        FollowListActivity_.intent(this).type(FollowListActivity.USERS_FOLLOWINGS).uid(uid).start();
    }

    @Click(R.id.follower)
    public void toFollowerList(){
        FollowListActivity_.intent(this).type(FollowListActivity.USERS_FOLLOWERS).uid(uid).start();
    }

    @Click(R.id.my_res_num)
    public void toResList(){
        ResListActivity_.intent(this).uid(uid).start();
    }

    @Click(R.id.post_num)
    public void toPostList(){
        PostListActivity_.intent(this).uid(uid).start();
    }

    @Click(R.id.reply_num)
    public void toReplyList(){
        ReplyListActivity_.intent(this).uid(uid).start();
    }

    @Click(R.id.medal_area)
    public void toMedals(){
        // Passes the full medal list, not the four-item subList. The cast needs getMedal to return
        // an ArrayList at runtime, or it throws ClassCastException.
        if (userBean !=null)
            PersonalMedalActivity_.intent(this).type(0).uid(uid).contributions(userBean.getContributionNum()).medals((ArrayList<String>) userBean.getMedal()).start();
    }

    @Click(R.id.island_area)
    public void toIslands(){
        // Same screen as toMedals, with type 1 and the island list, so the title and hint switch
        // to islands.
        if (userBean !=null)
            PersonalMedalActivity_.intent(this).type(1).uid(uid).contributions(userBean.getContributionNum()).medals((ArrayList<String>) userBean.getIsland()).start();
    }

    @Click(R.id.cover_click_hint)
    public void showPopPicture(){
        // Both choices start an external picker with a null second argument. The picked image
        // comes back through onActivityResult.
        new EasyPopWindow(this).addMenu("拍照",v -> IntentUtil.toCameraChangeCover(this,null)).addLastMenu("从相册选择",v -> IntentUtil.toAlbumChangeCover(this,null)).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored. Only the picture-selector request code is
        // handled.
        if (resultCode == RESULT_OK){
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // Only the first selected item is used, even if several come back.
                    if (selectList!=null&&selectList.size()>0){
                        LocalMedia media=selectList.get(0);
                        String path = media.getPath();
                        // Path priority is compressed file, then cropped file, then the original.
                        // A media item that is both compressed and cropped uploads the compressed
                        // file.
                        if (media.isCompressed()) {
                            path = media.getCompressPath();
                        } else if (media.isCut()) {
                            path = media.getCutPath();
                        }
                        uploadCover(path);
                    }else
                        ToastUtils.showShort("没有数据");
                    // Other request codes with RESULT_OK fall through the switch with no action.
                    break;
            }
        }
    }

    private void uploadCover(String path) {
        APIUser.getInstance().uploadCover(path, new BaseObserver<ResponseBean>("更新成功","封面图片上传失败") {
            @Override
            public void onComplete() {
                super.onComplete();
                // On success, the cover view is set from the local file instead of being
                // downloaded again.
                ImageUtil.setPersonalCoverFromFile(coverBackground,path);
                // Saves the current time in the "user" preferences under "cover_signature", so the
                // stored value changes after every successful upload.
                SPUtils.getInstance("user").put("cover_signature", String.valueOf(System.currentTimeMillis()));
            }
        });
    }
}
