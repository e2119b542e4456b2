/*
 * Shows one web page whose address arrives as an intent extra; AndroidAnnotations injects url and
 * mWebView and then calls setUpViews, so both are set when it runs.
 */
package com.syvinix.quanxiaworld.ui.home;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.ui.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 在应用内打开网页，标题栏先显示url，加载完成后显示网页标题
 */
@EActivity(R.layout.act_user_agree)
public class WebViewActivity extends BaseActivity {
    @Extra
    String url;
    @ViewById(R.id.web_view)
    WebView mWebView;

    @AfterViews
    void setUpViews() {
        setTitleBar(url);
        // 链接在本页面内打开
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String title = view.getTitle();
                setTitleBar(TextUtils.isEmpty(title) ? url : title);
            }
        });
        mWebView.loadUrl(url);
    }
}
