/*
 * Settings screen built with AndroidAnnotations. Once the views are bound it sets the title, hides
 * logout for logged-out users, and loads the download path and the image cache size. Each of those
 * is read on an io thread and applied on the main thread. Click handlers open other screens, pick
 * a download folder, clear Glide's caches, share a link, open the business link or log out. Login
 * state, download path and user fields live in the "user" SharedPreferences file, which initView
 * and initPath read and logoutState resets, and the local reset waits until the logout request
 * completes.
 */
package com.syvinix.quanxiaworld.ui.my;

import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.qqtheme.framework.picker.FilePicker;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.app.App;
import com.syvinix.quanxiaworld.app.AppConfig;
import com.syvinix.quanxiaworld.app.GlideApp;
import com.syvinix.quanxiaworld.bean.ResponseBean;
import com.syvinix.quanxiaworld.model.MessageEvent;
import com.syvinix.quanxiaworld.service.APIBusiness;
import com.syvinix.quanxiaworld.service.APIDownload;
import com.syvinix.quanxiaworld.service.APIUser;
import com.syvinix.quanxiaworld.service.BaseObserver;
import com.syvinix.quanxiaworld.service.HttpFactory;
import com.syvinix.quanxiaworld.ui.base.BaseActivity;
import com.syvinix.quanxiaworld.ui.home.WebViewActivity_;
import com.syvinix.quanxiaworld.util.IntentUtil;
import com.syvinix.quanxiaworld.util.JPushUtil;
import com.syvinix.quanxiaworld.util.VerifyUtil;
import com.syvinix.quanxiaworld.widget.ConfirmDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

/**
 * @desc: 设置显示类
 */
@EActivity(R.layout.act_settings)
public class SettingsActivity extends BaseActivity {
    /**
     * Shows either the measured Glide disk-cache size or, after removeCache, the success hint
     * string.
     */
    @ViewById(R.id.cache_size)
    TextView cacheSizeView;
    /**
     * Hidden only when the stored login_state is 0, so logged-out users never see it.
     */
    @ViewById(R.id.logout)
    TextView logoutButton;
    /**
     * Holds the current download folder: filled from preferences on open and replaced by the
     * folder picker.
     */
    @ViewById(R.id.path_edit_text)
    EditText pathEditText;
    @ViewById(R.id.remove_cache)
    TextView removeCacheView;

    @AfterViews
    public void setUpViews() {
        setTitleBar("设置");
        initView();
        initPath();
        initCacheSize();
    }

    private void initView() {
        // Reads login_state off the main thread, and a missing key counts as 0. Only the 0 case
        // changes the view; any other value leaves the button as laid out.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                e.onNext(SPUtils.getInstance("user").getInt("login_state", 0));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Integer>() {

                    @Override
                    public void onNext(Integer i) {
                        if (i == 0) {
                            logoutButton.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void initPath() {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // Falls back to AppConfig.DEFAULT_DOWNLOAD_FOLDER when no path has been saved yet.
                e.onNext(SPUtils.getInstance("user").getString("download_path", AppConfig.DEFAULT_DOWNLOAD_FOLDER));
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>() {

                    @Override
                    public void onNext(String s) {
                        pathEditText.setText(s);
                    }
                });
    }

    private void initCacheSize() {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // Measures the folder Glide uses for its disk cache inside the app cache dir,
                // which is the same cache that removeCache clears.
                String size = FileUtils.getSize(new File(getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR));
                int index = size.indexOf(".");
                // Cuts out the dot and the three characters after it, keeping the whole part and
                // the unit. For "12.345MB" index is 2, giving "12" + "MB" = "12MB". A size with no
                // dot passes through unchanged.
                if (index >= 0) size = size.substring(0, index) + size.substring(index+4);
                e.onNext(size);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>() {

                    @Override
                    public void onNext(String s) {
                        cacheSizeView.setText(s);
                    }
                });
    }

    @Click(R.id.notification_manage)
    public void manageNotice() {
        NoticeManageActivity_.intent(this).start();
    }

    @Click(R.id.path_browse)
    public void browseDownloadPath() {
        // Directory-only picker rooted at external storage.
        FilePicker picker = new FilePicker(this, FilePicker.DIRECTORY);
        picker.setRootPath(Environment.getExternalStorageDirectory().getPath());
        picker.setShowHomeDir(true);
        picker.setItemHeight(30);
        picker.setOnFilePickListener(new FilePicker.OnFilePickListener() {
            @Override
            public void onFilePicked(String currentPath) {
                // The path goes to both the field and APIDownload only when it is an existing
                // directory; otherwise a toast asks for a correct path and nothing changes.
                if (FileUtils.isDir(currentPath)) {
                    pathEditText.setText(currentPath);
                    // Puts the cursor at the end of the new text.
                    pathEditText.setSelection(currentPath.length());
                    APIDownload.getInstance().setDownloadPath(currentPath);
                } else {
                    ToastUtils.showShort("请选择正确的路径");
                }
            }
        });
        picker.show();
    }

    @Click(R.id.remove_cache)
    public void removeCache() {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                // Glide's disk clearing must run off the main thread, so it runs here on io.
                // Memory clearing must run on the main thread, so it waits for onNext below.
                GlideApp.get(App.getContext()).clearDiskCache();
                e.onNext(0);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Integer>() {
                    @Override
                    public void onNext(Integer integer) {
                        GlideApp.get(App.getContext()).clearMemory();
                        // Replaces the size with a hint string instead of measuring the folder
                        // again.
                        cacheSizeView.setText(getString(R.string.remove_cache_success_hint));
                        ToastUtils.showShort(R.string.remove_cache_success);
                    }
                });
    }

    @Click(R.id.feedback)
    public void sendAdvice() {
        FeedbackActivity_.intent(this).start();
    }

    @Click(R.id.logout)
    public void logout() {
        new ConfirmDialog(this).setTitle("确认退出当前账号吗？")
                .setSubTitle("退出后将无法享受全下服务")
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Local cleanup sits in onComplete, so the header event, the reset of
                        // stored user state and finish() happen only after the logout call
                        // completes. super.onComplete() keeps the base observer's own completion
                        // handling.
                        APIUser.getInstance().logout(new BaseObserver<ResponseBean>("退出登录成功", "退出登录失败") {
                            @Override
                            public void onComplete() {
                                super.onComplete();
                                // Posts an ACTION_HEAD event with an empty payload on the default
                                // EventBus for whatever subscribers handle that action.
                                EventBus.getDefault().post(new MessageEvent(MessageEvent.ACTION_HEAD, ""));
                                logoutState();
                                finish();
                            }
                        });
                    }
                }).show();
    }

    @Click(R.id.share)
    public void shareQX() {
        // Shares a plain-text link built from URL_BASE plus "/latest".
        startActivity(IntentUtils.getShareTextIntent(AppConfig.URL_BASE + "/latest"));
    }

    @Click(R.id.about)
    public void toAbout() {
        AboutActivity_.intent(this).start();
    }

    @Click(R.id.business)
    public void toBusiness() {
        // Links are cached in IntentUtil's static map. The first tap fetches and stores them
        // before opening, and later taps reuse the stored map. In both branches nothing opens
        // unless the business link passes VerifyUtil.isWebsite.
        if (IntentUtil.getLinks() == null) {
            APIBusiness.getInstance().getLinks(new BaseObserver<Map<String, String>>() {
                @Override
                public void onNext(Map<String, String> links) {
                    IntentUtil.setLinks(links);
                    if (VerifyUtil.isWebsite(IntentUtil.getBusiness())) {
                        WebViewActivity_.intent(SettingsActivity.this).url(IntentUtil.getBusiness()).start();
                    }
                }
            });
        } else {
            if (VerifyUtil.isWebsite(IntentUtil.getBusiness())) {
                WebViewActivity_.intent(this).url(IntentUtil.getBusiness()).start();
            }
        }
    }

    @Background
    public void logoutState() {
        SPUtils.getInstance("user").put("login_state", 0);
        SPUtils.getInstance("user").put("is_vip", false);
        SPUtils.getInstance("user").put("uid", "");
        SPUtils.getInstance("user").put("sections", "");
        //解除会话绑定
        JPushUtil.getInstance().handleJPushAction(new JPushUtil.TagAliasBean(JPushUtil.ACTION_SET_ALIAS, ""));
        HttpFactory.getInstance().clearCookie();
    }

}
