/*
 * Profile editing screen that fills its labels from an optional UserBean extra and changes each
 * field through a different path. Nickname, signature and introduction are edited in
 * EditInfoActivity_, which is started for a result that onActivityResult writes back into the
 * labels. Gender is picked from a ChooseDialog and saved straight away through
 * APIUser.updateUserInfo, together with the other current label texts. A new head image comes from
 * the camera or album picker, is uploaded, and on success the Glide caches are cleared, the path
 * and a timestamp are stored in the "user" preferences, and an ACTION_HEAD MessageEvent is posted.
 */
package com.syvinix.quanxiaworld.ui.my;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.app.App;
import com.syvinix.quanxiaworld.bean.ResponseBean;
import com.syvinix.quanxiaworld.bean.UserBean;
import com.syvinix.quanxiaworld.model.MessageEvent;
import com.syvinix.quanxiaworld.service.APIUser;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.base.BaseActivity;
import com.syvinix.quanxiaworld.util.ImageUtil;
import com.syvinix.quanxiaworld.util.IntentUtil;
import com.syvinix.quanxiaworld.widget.ChooseDialog;
import com.syvinix.quanxiaworld.widget.EasyPopWindow;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.makeramen.roundedimageview.RoundedImageView;
import com.syvinix.quanxiaworld.app.AppConfig;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EActivity(R.layout.act_personal_info)
public class PersonalInfoActivity extends BaseActivity {

    /**
     * May be null when no extra is passed; initData and the event post both check for that.
     */
    @Extra
    UserBean userBean;

    @ViewById(R.id.current_head_image)
    RoundedImageView headImage;

    @ViewById(R.id.nick_name_area)
    LinearLayout nickNameView;

    @ViewById(R.id.signature_area)
    LinearLayout signatureView;

    @ViewById(R.id.change_head_image_area)
    LinearLayout changeHeadView;

    @ViewById(R.id.password_area)
    LinearLayout passwordView;

    @ViewById(R.id.current_nick_name)
    TextView nickNameText;

    @ViewById(R.id.current_signature)
    TextView signatureText;

    @ViewById(R.id.current_gender)
    TextView genderText;

    @ViewById(R.id.current_introduction)
    TextView introductionText;

    @ViewById(R.id.current_uid)
    TextView uidText;

    @AfterViews
    public void setUpViews() {
        setTitleBar("编辑个人信息");
        initData();
    }

    private void initData() {
        // With no bean, the labels keep their layout text, and later edits send that text as the
        // current values.
        if(userBean != null) {
            uidText.setText(userBean.getUid());
            // The head image is looked up by uid rather than by a URL field of the bean.
            ImageUtil.setUserHeadImage(headImage, userBean.getUid());
            nickNameText.setText(userBean.getNickname());
            signatureText.setText(userBean.getSignature());
            genderText.setText(userBean.getGender());
            introductionText.setText(userBean.getIntroduction());
        }
    }

    @Click(R.id.nick_name_area)
    public void changeNickName() {
        // All four current texts are passed along with the type. The nickname, signature and
        // introduction areas use types 0, 1 and 2. onActivityResult reads the edited values back
        // under request code 105.
        EditInfoActivity_.intent(this).type(0).nickName(nickNameText.getText().toString())
                .signature(signatureText.getText().toString()).introduction(introductionText.getText().toString())
                .gender(genderText.getText().toString()).startForResult(AppConfig.REQUEST_UPDATE_INFO);
    }

    @Click(R.id.signature_area)
    public void changeSignature() {
        // Same four texts as for the nickname, so the editor can return the whole set whichever
        // field it changes.
        EditInfoActivity_.intent(this).type(1).nickName(nickNameText.getText().toString())
                .signature(signatureText.getText().toString()).introduction(introductionText.getText().toString())
                .gender(genderText.getText().toString()).startForResult(AppConfig.REQUEST_UPDATE_INFO);
    }

    @Click(R.id.introduction_area)
    public void changeIntroduction() {
        EditInfoActivity_.intent(this).type(2).nickName(nickNameText.getText().toString())
                .signature(signatureText.getText().toString()).introduction(introductionText.getText().toString())
                .gender(genderText.getText().toString()).startForResult(AppConfig.REQUEST_UPDATE_INFO);
    }

    @Click(R.id.gender_area)
    public void changeGender() {
        // One listener serves all three menu entries; the tapped view's text is itself the value
        // sent, so the cast assumes each entry is a TextView.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String gender = ((TextView) v).getText().toString();
                // The other three fields are sent unchanged from the labels, so this request
                // changes only the gender.
                APIUser.getInstance().updateUserInfo(nickNameText.getText().toString(),
                signatureText.getText().toString(), gender, introductionText.getText().toString(),
                new BaseObserver<ResponseBean>("更新成功", "更新失败") {

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // The label changes only on onComplete, which RxJava does not call after
                        // onError, so a failed update leaves the old gender shown.
                        genderText.setText(gender);
                    }
                });
            }
        };
        new ChooseDialog(this).addMenu("男", listener)
                .addMenu("女", listener).addLastMenu("保密", listener).show();
    }

    @Click(R.id.password_area)
    public void changePassword() {
        // Started without a result, so nothing on this screen is refreshed when it returns.
        ChangePwdActivity_.intent(this).start();
    }

    @Click(R.id.change_head_image_area)
    public void changeMyHead() {
        new EasyPopWindow(this).addMenu("拍照", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IntentUtil.toCameraChangeHead(PersonalInfoActivity.this);
            }
        }).addLastMenu("从相册选择", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IntentUtil.toAlbumChangeHead(PersonalInfoActivity.this);
            }
        }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The CHOOSE_REQUEST branch reads the result through PictureSelector and uploads only the first item.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {

            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(intent);

            // A null or empty selection shows a toast and uploads nothing.
            if(selectList != null && selectList.size() > 0) {

                // The paths are tried in order: compressed, then cropped, then original; an item
                // that is both compressed and cropped uploads the compressed file.
                if (selectList.get(0).isCompressed()) {
                    uploadHead(selectList.get(0).getCompressPath());
                } else if (selectList.get(0).isCut()) {
                    uploadHead(selectList.get(0).getCutPath());
                } else {
                    uploadHead(selectList.get(0).getPath());
                }
            } else {
                ToastUtils.showShort("没有数据");
            }
        } else if(resultCode == RESULT_OK && requestCode == AppConfig.REQUEST_UPDATE_INFO) {
            if(intent != null) {
                nickNameText.setText(intent.getStringExtra("nickName"));
                signatureText.setText(intent.getStringExtra("signature"));
                introductionText.setText(intent.getStringExtra("introduction"));
            }
        }
    }

    private void uploadHead(final String path) {
        APIUser.getInstance().uploadUserHead(path, new BaseObserver<ResponseBean>("更新成功", "头像上传失败") {

            @Override
            public void onComplete() {
                super.onComplete();
                // Glide's clearDiskCache must run off the main thread, which is why this block
                // subscribes on Schedulers.io().
                Observable.create(new ObservableOnSubscribe<Integer>() {

                    @Override
                    public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                        Glide.get(App.getContext()).clearDiskCache();
                        SPUtils.getInstance("user").put("head_image", path);
                        // A new millisecond timestamp is written on each upload, so the stored
                        // value differs after every change even when the path is the same.
                        SPUtils.getInstance("user").put("head_signature", String.valueOf(System.currentTimeMillis()));
                        // A single value is emitted so that onNext runs once, on the main thread.
                        e.onNext(0);
                        e.onComplete();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Integer>() {

                    @Override
                    public void onNext(Integer integer) {
                        // Posted with an empty uid when no bean was passed; clearMemory must run
                        // on the main thread, which observeOn(mainThread) provides.
                        EventBus.getDefault().post(new MessageEvent(MessageEvent.ACTION_HEAD, (userBean != null) ?userBean.getUid() :""));
                        Glide.get(App.getContext()).clearMemory();
                    }
                });
            }
        });
    }

}
