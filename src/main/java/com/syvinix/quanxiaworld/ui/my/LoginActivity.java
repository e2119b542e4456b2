/*
 * Login screen: checks that account and password are filled in, calls the login API and, on
 * success, saves the login state, sets the push alias, announces the change over EventBus and
 * closes. Other buttons open password recovery, registration, FAQ and the user agreement.
 */
package com.syvinix.quanxiaworld.ui.my;

import android.text.TextUtils;
import android.widget.EditText;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.bean.UidBean;
import com.syvinix.quanxiaworld.model.MessageEvent;
import com.syvinix.quanxiaworld.service.APIUser;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.base.BaseActivity;
import com.syvinix.quanxiaworld.ui.discovery.FAQActivity_;
import com.syvinix.quanxiaworld.util.JPushUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

/**
 * 登录页面
 */
@EActivity(R.layout.act_login)
public class LoginActivity extends BaseActivity {
    @ViewById(R.id.login_account)
    EditText loginAccount;
    @ViewById(R.id.login_password)
    EditText loginPassword;

    @AfterViews
    public void setUpViews() {
        setTitleBar("登录");
    }

    /**
     * Reads both fields on each click; the API is called only when both are non-empty, and the
     * observer reports failures with its "登录失败" text.
     */
    @Click(R.id.login_button)
    public void login() {
        String account = loginAccount.getText().toString();
        String password = loginPassword.getText().toString();
        // Account is checked first, so with both fields empty only the account hint is shown.
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showShort(R.string.account_error_hint);
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort(R.string.password_error_hint);
        } else {
            // Local state is updated and events are posted before finish(), so listeners such as
            // the personal centre can refresh while this screen closes.
            APIUser.getInstance().login(account, password, new BaseObserver<UidBean>(null, "登录失败") {
                @Override
                public void onNext(UidBean uidBean) {
                    //记录登录状态
                    updateLocalState(uidBean.getUid());
                    //通知更改状态
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.ACTION_HEAD, uidBean.getUid()));
                    // Posted without data, unlike the ACTION_HEAD event that carries the uid.
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.ACTION_NOTICE));
                    ToastUtils.showShort("登录成功");
                    finish();
                }
            });
        }
    }

    @Background
    public void updateLocalState(String uid) {
        // The "user" preference file is where other screens read login_state and uid; MyCenterFrag
        // loads profile data with this uid.
        SPUtils.getInstance("user").put("login_state", 1);
        SPUtils.getInstance("user").put("uid", uid);
        //设置别名
        LogUtils.d("记录alias为uid:", uid);
        // Registers the uid as the push alias, letting push messages be addressed to this user.
        JPushUtil.getInstance().handleJPushAction(new JPushUtil.TagAliasBean(JPushUtil.ACTION_SET_ALIAS, uid));
    }

    @Click(R.id.find_password)
    public void findPassword() {
        FindPwdActivity_.intent(this).start();
    }

    /**
     * This screen is closed when moving to registration, so going back from registration does not
     * return here.
     */
    @Click(R.id.to_register)
    public void toRegister() {
        RegisterActivity_.intent(this).start();
        finish();
    }

    @Click(R.id.to_faq)
    public void toFaq() {
        FAQActivity_.intent(this).start();
    }

    @Click(R.id.to_user_agreement)
    public void toUserAgreement() {
        AgreementActivity_.intent(this).type(AgreementActivity.AGREEMENT_USER).start();
    }

}
