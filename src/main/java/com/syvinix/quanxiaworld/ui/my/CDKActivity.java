/*
 * Lets the user enter a redeem code and submit it to the server, with an image loaded from a
 * configured URL and a link to the page that explains the redeem rules.
 */
package com.syvinix.quanxiaworld.ui.my;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.blankj.utilcode.util.ToastUtils;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.app.AppConfig;
import com.syvinix.quanxiaworld.bean.ResponseBean;
import com.syvinix.quanxiaworld.service.APIBusiness;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.base.BaseActivity;
import com.syvinix.quanxiaworld.util.ImageUtil;

import io.reactivex.disposables.Disposable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_cdk)
public class CDKActivity extends BaseActivity {

    @ViewById(R.id.cdk_image)
    ImageView cdkImage;

    @ViewById(R.id.code_input)
    EditText codeInputView;

    @AfterViews
    public void setUpViews() {
        setTitleBar("兑换码");
        ImageUtil.setImageFromPureUrl(cdkImage, AppConfig.URL_CDK_IMAGE, false);
    }

    @Click(R.id.confirm)
    public void redeem() {
        String code = codeInputView.getText().toString();
        // Blank input is stopped here with a toast, and no request is sent.
        if (!TextUtils.isEmpty(code)) {
            APIBusiness.getInstance().useRedeem(code, new BaseObserver<ResponseBean>("兑换成功", "兑换失败") {
                @Override
                public void onSubscribe(Disposable d) {
                    super.onSubscribe(d);
                    // The loading state is shown once the request is subscribed; the success and
                    // failure texts are handed to the BaseObserver constructor.
                    setLoading(CDKActivity.this, "兑换中");
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    // The screen finishes only on completion, so after a failed request it stays
                    // open for another try.
                    finish();
                }
            });
        } else {
            ToastUtils.showShort("请输入兑换码");
        }
    }

    @Click(R.id.code_rule)
    public void toCodeRule() {
        // Opens the agreement screen with the CDK type so that it shows the redeem rules page.
        AgreementActivity_.intent(this)
                .type(AgreementActivity.AGREEMENT_CDK)
                .start();
    }
}
