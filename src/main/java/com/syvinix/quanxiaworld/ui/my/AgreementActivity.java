/*
 * Shows one of two bundled HTML pages in a WebView with a matching title, chosen by the type extra
 * the caller sets.
 */
package com.syvinix.quanxiaworld.ui.my;

import android.webkit.WebView;

import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.ui.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_user_agree)
public class AgreementActivity extends BaseActivity {
    public static final int AGREEMENT_USER = 0;
    public static final int AGREEMENT_CDK = 1;
    @Extra
    int type;
    @ViewById(R.id.web_view)
    WebView mWebView;

    @AfterViews
    void setUpViews() {
        // Any value other than AGREEMENT_USER selects the redeem page; with no extra supplied the
        // field keeps the int default 0, which selects the user agreement.
        if (type == AGREEMENT_USER) {
            setTitleBar("用户协议");
            mWebView.loadUrl("file:///android_asset/about.html");
        } else {
            setTitleBar("兑换码说明");
            mWebView.loadUrl("file:///android_asset/redeem.html");
        }
    }
}
