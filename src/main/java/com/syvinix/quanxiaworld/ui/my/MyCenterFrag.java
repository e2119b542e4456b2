/*
 * Personal-centre tab: on every resume it switches between the logged-out and logged-in layouts
 * and, when logged in, reloads the user's profile by the uid stored in the "user" preferences. The
 * loaded userBean fills the avatar, cover and counters and supplies the uid for the follow,
 * follower, post, reply and personal-page screens. It listens on EventBus from onCreate to
 * onDestroy for avatar updates and new-follower badges, and handles cover changes by taking a
 * camera or album image from onActivityResult and uploading it.
 */
package com.syvinix.quanxiaworld.ui.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeRelativeLayout;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.bean.ResponseBean;
import com.syvinix.quanxiaworld.bean.UserBean;
import com.syvinix.quanxiaworld.model.MessageEvent;
import com.syvinix.quanxiaworld.service.APIBusiness;
import com.syvinix.quanxiaworld.service.APIUser;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.base.BaseFragment;
import com.syvinix.quanxiaworld.ui.home.NoticeActivity_;
import com.syvinix.quanxiaworld.ui.home.ResListActivity_;
import com.syvinix.quanxiaworld.ui.home.WebViewActivity_;
import com.syvinix.quanxiaworld.util.FileUtil;
import com.syvinix.quanxiaworld.util.ImageUtil;
import com.syvinix.quanxiaworld.util.IntentUtil;
import com.syvinix.quanxiaworld.util.VerifyUtil;
import com.syvinix.quanxiaworld.widget.CustomMenu;
import com.syvinix.quanxiaworld.widget.EasyPopWindow;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 个人中心——就是我的菜单列表
 */
@EFragment(R.layout.frag_my)
public class MyCenterFrag extends BaseFragment {
    @ViewById(R.id.after_login_area)
    RelativeLayout afterLoginArea;
    @ViewById(R.id.before_login_area)
    RelativeLayout beforeLoginArea;
    @ViewById(R.id.my_head)
    RoundedImageView myHeadImage;
    @ViewById(R.id.follower_area)
    BGABadgeRelativeLayout followerAreaView;
    @ViewById(R.id.menu_my_post)
    CustomMenu myPostMenu;
    @ViewById(R.id.menu_my_reply)
    CustomMenu myReplyMenu;
    @ViewById(R.id.my_res_num)
    TextView myResNum;
    @ViewById(R.id.post_num)
    TextView myPostNum;
    @ViewById(R.id.reply_num)
    TextView myReplyNum;
    @ViewById(R.id.follower)
    TextView follower;
    @ViewById(R.id.following)
    TextView following;

    /**
     * Null until the first profile response arrives, and set back to null if a response carries no
     * data; click handlers check it and fall back to an empty uid.
     */
    private UserBean userBean;

    /**
     * Registration here is paired with unregister in onDestroy, so events are received even while
     * the fragment is paused.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }


    /**
     * Refreshing on every resume picks up login, logout and profile changes made on other screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        setViewState();
    }

    /**
     * When logged out, only the layout and menu hints change; userBean keeps whatever it last
     * held.
     */
    private void setViewState() {
        if (!VerifyUtil.hasLogin()) {
            beforeLoginArea.setVisibility(View.VISIBLE);
            afterLoginArea.setVisibility(View.GONE);
            myReplyMenu.setHintVisibility(false);
            myPostMenu.setHintVisibility(false);
        } else {
            beforeLoginArea.setVisibility(View.GONE);
            afterLoginArea.setVisibility(View.VISIBLE);
            // The uid comes from the "user" preferences written at login; an empty default is sent
            // if none is stored.
            APIUser.getInstance().getUserInfo(SPUtils.getInstance("user").getString("uid", ""), false,
                    new BaseObserver<ResponseBean<UserBean>>(null, "获取信息失败") {
                        @Override
                        public void onNext(ResponseBean<UserBean> response) {
                            // Assigned before the null check, so a response without data clears
                            // userBean and later clicks use an empty uid.
                            userBean = response.getData();
                            if (response.getData() != null) {
                                ImageUtil.setUserHeadImage(myHeadImage, userBean.getUid());
                                //设置个人封面
                                ImageUtil.setPersonalCover(afterLoginArea, userBean.getUid());
                                //依次设置各项数量
                                following.setText(userBean.getFollowingNum());
                                follower.setText(userBean.getFollowerNum());
                                myResNum.setText(userBean.getResourceNum());
                                myPostNum.setText(userBean.getPostNum());
                                myReplyNum.setText(userBean.getReplyNum());
                                myPostMenu.setHintText(userBean.getPostNum());
                                myReplyMenu.setHintText(userBean.getReplyNum());

                                // Called only after userBean is set and non-null, because
                                // updateState reads it on another thread.
                                updateState();
                            }
                        }
                    });
        }
    }

    /**
     * Runs on a background thread and caches VIP status and section ids in the "user" preferences
     * for other screens.
     */
    @Background
    public void updateState() {
        SPUtils.getInstance("user").put("is_vip", userBean.isVIP());
        SPUtils.getInstance("user").put("sections", userBean.getSectionIds());
    }

    /**
     * 点击关注
     */
    @Click(R.id.following_area)
    public void toFollowingList() {
        // Before the profile loads, the list opens with an empty uid rather than being blocked.
        FollowListActivity_.intent(this).type(FollowListActivity.USERS_FOLLOWINGS).
                uid(userBean != null ? userBean.getUid() : "").start();
    }

    /**
     * 点击粉丝
     */
    @Click(R.id.follower_area)
    public void toFollowerList() {
        // Hiding the badge first means the next new-follower event restarts the count at one.
        followerAreaView.hiddenBadge();
        FollowListActivity_.intent(this).type(FollowListActivity.USERS_FOLLOWERS).
                uid(userBean != null ? userBean.getUid() : "").start();
    }

    /**
     * Unlike the other shortcuts, this one does nothing until the profile has loaded.
     */
    @Click(R.id.my_res_area)
    public void toMyRes() {
        if (userBean != null) {
            ResListActivity_.intent(this).uid(userBean.getUid()).start();
        }
    }

    @Click(R.id.my_post_area)
    public void toMyPostList() {
        PostListActivity_.intent(this).uid(userBean != null ? userBean.getUid() : "").start();
    }

    @Click(R.id.my_reply_area)
    public void toMyReplyList() {
        ReplyListActivity_.intent(this).uid(userBean != null ? userBean.getUid() : "").start();
    }

    @Click(R.id.go_personal_page)
    public void toPersonalPage() {
        // The target opens only when checkLogin returns true.
        if (VerifyUtil.checkLogin(getContext())) {
            PersonalPageActivity_.intent(this).uid(userBean != null ? userBean.getUid() : "").start();
        }
    }

    @Click(R.id.possess_res)
    public void toResManager() {
        ResManagerActivity_.intent(this).start();
    }

    @Click(R.id.menu_my_post)
    public void toMyPost() {
        if (VerifyUtil.checkLogin(getContext())) {
            PostListActivity_.intent(this).uid(userBean != null ? userBean.getUid() : "").start();
        }
    }

    @Click(R.id.menu_my_reply)
    public void toMyReply() {
        if (VerifyUtil.checkLogin(getContext())) {
            ReplyListActivity_.intent(this).uid(userBean != null ? userBean.getUid() : "").start();
        }
    }

    @Click(R.id.menu_my_wallet)
    public void toMyWallet() {
        if (VerifyUtil.checkLogin(getContext())) {
            MyWalletActivity_.intent(this).start();
        }
    }

    @Click(R.id.possess_member_center)
    public void toMemberCenter() {
    }

    @Click(R.id.menu_custom_service)
    public void toCustomerService() {
        // Links are fetched once and cached in IntentUtil; later clicks reuse the cache without a
        // request.
        if (IntentUtil.getLinks() == null) {
            APIBusiness.getInstance().getLinks(new BaseObserver<Map<String, String>>() {
                @Override
                public void onNext(Map<String, String> links) {
                    IntentUtil.setLinks(links);
                    // The page opens only when the customer-service value passes isWebsite;
                    // otherwise the click has no visible effect.
                    if (VerifyUtil.isWebsite(IntentUtil.getCustomerService())) {
                        WebViewActivity_.intent(getContext()).url(IntentUtil.getCustomerService()).start();
                    }
                }
            });
        } else {
            if (VerifyUtil.isWebsite(IntentUtil.getCustomerService())) {
                WebViewActivity_.intent(getContext()).url(IntentUtil.getCustomerService()).start();
            }
        }
    }

    @Click(R.id.menu_setting)
    public void toSetting() {
        SettingsActivity_.intent(this).start();
    }

    @Click(R.id.login_button)
    public void toLogin() {
        LoginActivity_.intent(this).start();
    }

    @Click(R.id.register_button)
    public void toRegister() {
        RegisterActivity_.intent(this).start();
    }

    @Click(R.id.notice_center_button)
    public void toNoticeCenter() {
        NoticeActivity_.intent(this).start();
    }


    @Click(R.id.update_info_button)
    public void toUpdateInfo() {
        // Passes userBean as it is, which may be null before the profile has loaded.
        PersonalInfoActivity_.intent(this).userBean(userBean).start();
    }

    /**
     * Type 0 is posted at login with the uid as data. Type 4 adds one to the follower badge.
     */
    @Subscribe
    public void onEvent(MessageEvent messageEvent) {
        // Events of any other type are ignored.
        switch (messageEvent.getType()) {
            case MessageEvent.ACTION_HEAD:
                ImageUtil.setUserHeadImage(myHeadImage, (String) messageEvent.getData());
                break;
            case MessageEvent.ACTION_NEW_FANS:
                // Starts at one for a hidden badge; a visible badge's count is added to it.
                int badgeNum = 1;
                if (followerAreaView.isShowBadge()) {
                    String badgeText = followerAreaView.getBadgeViewHelper().getBadgeText();
                    // The first character of the badge text is dropped and the rest parsed as the
                    // count; if that remainder reads 3, the new badge shows 4.
                    badgeNum = badgeNum + Integer.valueOf(badgeText.substring(1));
                }
                followerAreaView.showTextBadge(FileUtil.string(R.string.menu_badge, badgeNum));
                break;
            default:
                break;
        }
    }

    /**
     * Unregistering here matches the registration in onCreate, so the bus holds no reference once
     * the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Click(R.id.change_cover)
    public void showPopPicture() {
        // Both choices pass this fragment as the result target, so the chosen image comes back
        // through onActivityResult below.
        new EasyPopWindow(getContext())
                .addMenu("拍照", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The first argument is null; the fragment is the one handling the result.
                        IntentUtil.toCameraChangeCover(null, MyCenterFrag.this);
                    }
                })
                .addLastMenu("从相册选择", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        IntentUtil.toAlbumChangeCover(null, MyCenterFrag.this);
                    }
                }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored; only CHOOSE_REQUEST results are handled.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // 例如 LocalMedia 里面返回三种path
                    // 1.media.getPath(); 为原图path
                    // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                    // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                    // 如果裁剪并压缩了，以取压缩路径为准，因为是先裁剪后压缩的
                    if (selectList != null && selectList.size() > 0) {
                        // Only the first selected item is used, even if several come back.
                        LocalMedia media = selectList.get(0);
                        String path = media.getPath();
                        if (media.isCompressed()) {
                            path = media.getCompressPath();
                        } else if (media.isCut()) {
                            path = media.getCutPath();
                        }
                        uploadCover(path);
                    } else {
                        ToastUtils.showShort("没有数据");
                    }
                    break;
            }
        }
    }

    /**
     * The local cover is replaced only after a successful upload, so a failed upload leaves the
     * old image in place.
     */
    private void uploadCover(final String path) {
        APIUser.getInstance().uploadCover(path, new BaseObserver<ResponseBean>("更新成功", "封面图片上传失败") {
            @Override
            public void onComplete() {
                super.onComplete();
                ImageUtil.setPersonalCoverFromFile(afterLoginArea, path);
                // Saves the current time as cover_signature, giving it a new value after each
                // successful upload.
                SPUtils.getInstance("user").put("cover_signature", String.valueOf(System.currentTimeMillis()));
            }
        });
    }
}
