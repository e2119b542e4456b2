/*
 * Shows the installed version name and, on opening, asks the server for the newest release to set
 * a hint text. A tap on the website row fetches the link map once, caches it in IntentUtil and
 * opens the home site in a web view; later taps reuse the cache. A tap on the update row repeats
 * the version check, then either starts the download of a newer build or shows a toast.
 */
package com.syvinix.quanxiaworld.ui.my;

import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.bean.NewVersionBean;
import com.syvinix.quanxiaworld.service.APIBusiness;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.ui.base.BaseActivity;
import com.syvinix.quanxiaworld.ui.home.WebViewActivity_;
import com.syvinix.quanxiaworld.util.IntentUtil;
import com.syvinix.quanxiaworld.util.VerifyUtil;

import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_about)
public class AboutActivity extends BaseActivity {

    @ViewById(R.id.update_hint)
    TextView updateHintView;

    @ViewById(R.id.app_version)
    TextView versionView;

    @AfterViews
    public void setUpViews() {
        setTitleBar("关于");
        initData();
    }

    private void initData() {
        versionView.setText(AppUtils.getAppVersionName());
        APIBusiness.getInstance().checkUpdate(new BaseObserver<NewVersionBean>() {
            @Override
            public void onNext(NewVersionBean newVersionBean) {
                // Versions are compared by integer version code, not by name: installed 12 against
                // server 13 shows the new-version hint, while an equal or lower server code shows
                // the up-to-date text.
                if (AppUtils.getAppVersionCode() < newVersionBean.getVersionCode()) {
                    updateHintView.setText("发现新版本");
                } else {
                    updateHintView.setText("当前为最新版本");
                }
            }
        });
    }

    @Click(R.id.official_website)
    public void toWebsite() {
        // Links are fetched only while none are cached; after setLinks runs, later taps take the
        // else branch.
        if (IntentUtil.getLinks() == null) {
            APIBusiness.getInstance().getLinks(new BaseObserver<Map<String, String>>() {
                @Override
                public void onNext(Map<String, String> links) {
                    IntentUtil.setLinks(links);
                    // The web view opens only when the home link passes the website check;
                    // otherwise the tap does nothing.
                    if (VerifyUtil.isWebsite(IntentUtil.getHomeWebsite())) {
                        WebViewActivity_.intent(AboutActivity.this)
                                .url(IntentUtil.getHomeWebsite())
                                .start();
                    }
                }
            });
        } else {
            if (VerifyUtil.isWebsite(IntentUtil.getHomeWebsite())) {
                WebViewActivity_.intent(AboutActivity.this)
                        .url(IntentUtil.getHomeWebsite())
                        .start();
            }
        }
    }

    @Click(R.id.check_updates)
    public void checkUpdates() {
        // Uses the same comparison as on opening, but here a newer code starts the download
        // instead of changing the hint.
        APIBusiness.getInstance().checkUpdate(new BaseObserver<NewVersionBean>(null, "已经是最新版本") {
            @Override
            public void onNext(NewVersionBean newVersionBean) {
                if (AppUtils.getAppVersionCode() < newVersionBean.getVersionCode()) {
                    IntentUtil.downloadNewVersion(AboutActivity.this, newVersionBean);
                } else {
                    ToastUtils.showShort(R.string.no_update_available);
                }
            }
        });
    }
}
