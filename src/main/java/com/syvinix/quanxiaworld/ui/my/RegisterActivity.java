/*
 * Registration screen that takes a phone number, an SMS code, a nickname, a password and a gender
 * choice. It checks these fields on the device, then checks the SMS code through the JPush SMS
 * SDK. It calls the register API only after the SDK accepts the code. Sending a code starts a
 * countdown on the send button and makes the button unclickable until the countdown ends. The
 * countdown's Disposable is kept in a field so that cancelTimer and finish can stop it. The radio
 * group listener keeps sexType current, and the register request reads it.
 */
package com.syvinix.quanxiaworld.ui.my;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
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
import com.syvinix.quanxiaworld.util.VerifyUtil;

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

@EActivity(R.layout.act_register)
public class RegisterActivity extends BaseActivity {

    @ViewById(R.id.register_account)
    EditText registerAccountView;
    @ViewById(R.id.register_code)
    EditText registerCodeView;
    @ViewById(R.id.register_nickname)
    EditText registerNicknameView;
    @ViewById(R.id.register_password)
    EditText registerPasswordView;
    @ViewById(R.id.send_verify_code)
    TextView sendCodeView;
    @ViewById(R.id.sex_choose)
    RadioGroup sexChooseView;
    @ViewById(R.id.user_head)
    ImageView userHeadView;

    /**
     * Holds the running countdown from countDown. It stays null until a code has been sent once,
     * so every use of it checks for null first.
     */
    private Disposable disposable;
    /**
     * Gender code sent with the register request: 0 for male, 1 for female, 2 for any other radio
     * button. It starts at the int default 0, which matches the male button checked in setUpViews.
     */
    private int sexType;

    @AfterViews
    public void setUpViews() {
        setTitleBar("注册");

        // Male is checked before the listener is attached, so the listener does not run for this
        // first choice. sexType keeps its default 0, which already means male.
        sexChooseView.check(R.id.user_sex_male);
        sexChooseView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override  //记录一下选择的性别类型
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.user_sex_male) {
                    userHeadView.setImageResource(R.drawable.portrait_male);
                    sexType = 0;
                } else if (checkedId == R.id.user_sex_female) {
                    userHeadView.setImageResource(R.drawable.portrait_female);
                    sexType = 1;
                } else {
                    userHeadView.setImageResource(R.drawable.portrait_secret);
                    sexType = 2;
                }
            }
        });
    }


    @Click(R.id.to_login)
    public void toLogin() {
        LoginActivity_.intent(this).start();
        // Closing this screen after starting login means pressing back from login does not return
        // to registration.
        finish();
    }

    @Click(R.id.register_btn)
    public void register() {
        final String phone = registerAccountView.getText().toString();
        final String code = registerCodeView.getText().toString();
        final String nickName = registerNicknameView.getText().toString();
        final String password = registerPasswordView.getText().toString();

        // The checks run in order, and only the first failure is shown as a toast. The nickname
        // format is checked only after all four fields are known to be non-empty.
        if (!RegexUtils.isMobileExact(phone)) {
            ToastUtils.showShort(R.string.phone_error_hint);
        } else if (TextUtils.isEmpty(code)) {
            ToastUtils.showShort(R.string.code_error_hint);
        } else if (TextUtils.isEmpty(nickName)) {
            ToastUtils.showShort(R.string.nickname_error_hint);
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort(R.string.password_error_hint);
        } else if (!VerifyUtil.isNicknameFormat(nickName)) {
            ToastUtils.showShort(R.string.nick_name_tip);
        } else {
            // The code check runs asynchronously, and the register request is sent only from its
            // success callback. A wrong code therefore never reaches the register API.
            SMSSDK.getInstance().checkSmsCodeAsyn(phone, code, new SmscheckListener() {

                @Override
                public void checkCodeSuccess(String checkedCode) {
                    //验证成功之后进行注册
                    APIUser.getInstance().register(phone, password, nickName, sexType,
                            new BaseObserver<ResponseBean>(null, "注册失败") {
                                @Override
                                public void onNext(ResponseBean responseBean) {
                                    // Only response code 0 counts as success and closes the
                                    // screen. This method shows no message for other codes.
                                    if (responseBean.getCode() == 0) {
                                        ToastUtils.showShort("注册成功");
                                        finish();
                                    }
                                }
                            });
                }

                @Override
                public void checkCodeFail(int errCode, String errMsg) {
                    LogUtils.v("checkSmsCodeAsyn", errCode + ":" + errMsg);
                    ToastUtils.showShort("验证码错误");
                    // Resetting the timer on a wrong code makes the send button usable again at
                    // once, so the user can ask for a new code.
                    cancelTimer();
                }
            });
        }
    }

    @Click(R.id.send_verify_code)
    public void sendVerifyCode() {
        String phone = registerAccountView.getText().toString();
        if (!RegexUtils.isMobileExact(phone)) {
            ToastUtils.showShort(R.string.phone_error_hint);
        } else {
            SMSSDK.getInstance().getSmsCodeAsyn(phone, "1", new SmscodeListener() {
                @Override
                public void getCodeSuccess(String uuid) {
                    ToastUtils.showShort("验证码发送成功");
                    // The countdown starts only after the SDK reports the code as sent. After a
                    // send failure the button stays clickable.
                    countDown();
                }

                @Override
                public void getCodeFail(int errCode, String errMsg) {
                    LogUtils.v("getSmsCodeAsyn", errCode + ":" + errMsg);
                    ToastUtils.showShort("验证码发送失败");
                }
            });
        }
    }

    //60秒倒计时
    public void countDown() {
        // Disabling the button stops repeated code requests while the countdown runs. cancelTimer
        // enables it again.
        sendCodeView.setClickable(false);
        // intervalRange emits 0 to N, where N is CODE_INTERVAL_SECOND: the first value at once,
        // then one value per second. The map turns each value into the seconds left. With N = 60
        // it emits 61 values, so the button shows 60, 59 … 0, and the stream completes when it
        // reaches 0.
        disposable =
                Observable.intervalRange(0, AppConfig.CODE_INTERVAL_SECOND + 1, 0, 1, TimeUnit.SECONDS)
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
        // The countdown is also handed to the base activity's addDisposable, along with its own
        // field here.
        addDisposable(disposable);

    }


    private void cancelTimer() {
        // cancelTimer can run when no timer was ever started (after a wrong code with no send) and
        // after the stream has already completed. The check skips disposing in both cases.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        sendCodeView.setText("验证码");
        sendCodeView.setClickable(true);
    }

    @Override
    public void finish() {
        super.finish();
        // Disposing on finish stops the interval, so it no longer writes to the send button after
        // the screen closes.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
