/*
 * Launch screen that sends a first-time user straight to MainActivity with the guide flag set. On
 * later launches it shows a splash image with a three-second skip countdown before opening
 * MainActivity. Both the countdown and the skip button end in enterFromSplash, which disposes the
 * timer so the main screen is started only once.
 */
package com.syvinix.quanxiaworld.ui.base;

import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gyf.barlibrary.ImmersionBar;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.app.AppConfig;
import com.syvinix.quanxiaworld.app.GlideApp;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * <p>描述：splash页</p>
 */
@EActivity(R.layout.act_splash)
public class SplashActivity extends BaseActivity {

  @ViewById(R.id.splash_image)
  ImageView mSplashImage;
  @ViewById(R.id.splash_skip)
  TextView splashSkip;

  private Disposable disposable;

  @AfterViews
  void setUpViews() {
    // The flag defaults to true when absent, so a fresh install takes this branch, and updateFirst
    // stores false for later launches.
    if (SPUtils.getInstance().getBoolean("first", true)) {
      updateFirst();
      MainActivity_.intent(this).first(true).start();
      finish();
    } else {
      initSplashImage();
    }
  }

  /**
   * Unlike the base version, this omits fitsSystemWindows and also makes the navigation bar
   * transparent.
   */
  @Override
  protected void initImmersionBar() {
    mImmersionBar = ImmersionBar.with(this);
    mImmersionBar.transparentStatusBar().transparentNavigationBar().init();
  }

  private void initSplashImage() {
    //从服务器拉取splash图片，失败时使用本地图片
    GlideApp.with(this).load(AppConfig.URL_SPLASH_IMAGE)
        .diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.splash)
        .into(mSplashImage);
    // The countdown starts right after the image load is requested, whether the remote image or
    // the local fallback ends up shown.
    countdown(3);
  }

  private void countdown(final int seconds) {
    // Emits 0 up to seconds, the first value immediately and then one per second, and map turns
    // each into the remaining time. With 3, the label shows 3, 2, 1 and 0, and reaching 0 triggers
    // entry.
    disposable = Observable.intervalRange(0, seconds + 1, 0, 1, TimeUnit.SECONDS)
        .map(new Function<Long, Long>() {
          @Override
          public Long apply(@NonNull Long bygoneSeconds) throws Exception {
            return seconds - bygoneSeconds;
          }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Long>() {
          @Override
          public void accept(@NonNull Long remainingSeconds) throws Exception {
            splashSkip.setText(String.format(Locale.getDefault(), getString(R.string.skip_format),
                remainingSeconds));
            if (remainingSeconds < 1) {
              enterFromSplash();
            }
          }
        });
    addDisposable(disposable);
  }

  @Click(R.id.splash_skip)
  void enterFromSplash() {
    // Disposing stops later ticks, so a skip click is not followed by a second entry when the
    // count reaches 0.
    if (disposable != null) {
      if (!disposable.isDisposed()) {
        disposable.dispose();
      }
    }
    MainActivity_.intent(this).start();
    finish();
  }

  /**
   * AndroidAnnotations runs this preference write on a background thread.
   */
  @Background
  public void updateFirst() {
    SPUtils.getInstance().put("first", false);
  }
}
