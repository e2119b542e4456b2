/*
 * Resets a forgotten password in two steps: request an SMS code for a phone number, then submit
 * the code with a new password. Requesting a code starts a countdown that disables the send button
 * and shows the seconds left. Submitting checks the fields locally, then verifies the code with
 * the SMS SDK, and only after that asks APIUser to reset the password. A failed code check stops
 * the countdown so a new code can be requested. The countdown's Disposable is shared by countDown,
 * cancelTimer and finish.
 */
package com.syvinix.quanxiaworld.ui.my;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.sms.SMSSDK;
import cn.jpush.sms.listener.SmscheckListener;
import cn.jpush.sms.listener.SmscodeListener;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.app.AppConfig;
import com.syvinix.quanxiaworld.bean.ResponseBean;
import com.syvinix.quanxiaworld.service.APIUser;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.base.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_find_pwd)
public class FindPwdActivity extends BaseActivity {

    @ViewById(R.id.account)
    EditText accountView;

    @ViewById(R.id.send_verify_code)
    TextView sendCodeView;

    @ViewById(R.id.new_code)
    EditText codeView;

    @ViewById(R.id.new_password)
    EditText newPasswordView;

    @ViewById(R.id.confirm_new_password)
    EditText confirmPasswordView;

    /**
     * Holds the running countdown so cancelTimer and finish can stop it. It stays null until the
     * first code is sent successfully.
     */
    private Disposable disposable;

    @AfterViews
    public void setUpViews() {
        setTitleBar("找回密码", "确认不找回密码吗？");
    }

    @Click(R.id.send_verify_code)
    public void sendVerifyCode() {
        final String phone = accountView.getText().toString();
        // The phone number must pass RegexUtils.isMobileExact before any SMS is requested.
        if (!RegexUtils.isMobileExact(phone))
            ToastUtils.showShort(R.string.phone_error_hint);
        else {
            SMSSDK.getInstance().getSmsCodeAsyn(phone, "1", new SmscodeListener() {
                @Override
                public void getCodeSuccess(String uuid) {
                    ToastUtils.showShort("验证码发送成功");
                    // The countdown starts only after the SDK reports the code as sent, so a
                    // failed send leaves the button clickable.
                    countDown();
                }

                @Override
                public void getCodeFail(int errCode, String errMsg) {
                    LogUtils.d("getSmsCodeAsyn", errCode + ":" + errMsg);
                    ToastUtils.showShort("验证码发送失败");
                }
            });
        }
    }

    @Click(R.id.find_password)
    public void findPassword() {
        final String phone = accountView.getText().toString();
        final String code = codeView.getText().toString();
        final String password = newPasswordView.getText().toString();
        final String confirmPassword = confirmPasswordView.getText().toString();
        // Checks run in order (phone format, non-empty code, both passwords present, passwords
        // equal), and only the first failure is shown.
        if (!RegexUtils.isMobileExact(phone))
            ToastUtils.showShort(R.string.phone_error_hint);
        else if (TextUtils.isEmpty(code))
            ToastUtils.showShort(R.string.code_error_hint);
        else if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword))
            ToastUtils.showShort(R.string.password_error_hint);
        else if (!password.equals(confirmPassword))
            ToastUtils.showShort(R.string.password_confirm_error_hint);
        else {
            SMSSDK.getInstance().checkSmsCodeAsyn(phone, code, new SmscheckListener() {
                @Override
                public void checkCodeSuccess(String checkedCode) {
                    // The password reset is requested only after the SMS SDK accepts the code. The
                    // code itself is not sent to APIUser.
                    APIUser.getInstance().findPassword(phone, password,
                            new BaseObserver<ResponseBean>(null, "密码重置失败") {
                                @Override
                                public void onNext(ResponseBean responseItem) {
                                    // Only a response code of 0 shows the success toast and closes
                                    // the screen. Any other code leaves the activity open.
                                    if (responseItem.getCode() == 0) {
                                        ToastUtils.showShort("密码重置成功");
                                        finish();
                                    }
                                }
                            });
                }

                @Override
                public void checkCodeFail(int errCode, String errMsg) {
                    LogUtils.v("checkSmsCodeAsyn", errCode + ":" + errMsg);
                    ToastUtils.showShort("验证码错误");
                    // Stops the countdown and re-enables the send button so the user can request a
                    // new code straight away.
                    cancelTimer();
                }
            });
        }
    }

    public void countDown() {
        sendCodeView.setClickable(false);
        // intervalRange(0, N+1, 0, 1, SECONDS) emits 0 through N, one per second starting at once,
        // and the map turns each value into N minus it. With N = 60 the button shows 60, 59 and so
        // on down to 0.
        disposable = Observable.intervalRange(0, AppConfig.CODE_INTERVAL_SECOND + 1, 0, 1, TimeUnit.SECONDS)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(@NonNull Long bygoneSeconds) throws Exception {
                        return AppConfig.CODE_INTERVAL_SECOND - bygoneSeconds;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        cancelTimer();
                    }
                })
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(@NonNull Long remainingSeconds) throws Exception {
                        sendCodeView.setText(getString(R.string.second_hint, remainingSeconds));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e(throwable.getMessage());
                    }
                });
        // The subscription is also registered with the base activity through addDisposable,
        // besides being kept in the field.
        addDisposable(disposable);
    }

    private void cancelTimer() {
        // The guard makes repeat calls harmless. The label and clickability are reset even when no
        // timer is running.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        sendCodeView.setText("验证码");
        sendCodeView.setClickable(true);
    }

    @Override
    public void finish() {
        super.finish();
        // Stops the countdown when the screen closes so ticks no longer update the view. The null
        // check covers the case where no code was ever sent.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
