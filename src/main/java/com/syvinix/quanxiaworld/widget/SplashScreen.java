/*
 * Covers the launching activity with a full-screen, non-cancelable splash dialog, in two forms
 * that share splashDialog and removeSplashScreen. show() inflates a layout with the splash image
 * and a skip button, loads the remote image skipping the disk cache, and runs an RxJava countdown
 * that updates the button and removes the splash at zero. show(animation, millis) uses a bare
 * image with an optional window animation and removes it after a Handler delay. Both build on the
 * UI thread, and removeSplashScreen closes the dialog and stops the countdown, whichever path
 * started it.
 */
package com.syvinix.quanxiaworld.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.app.App;
import com.syvinix.quanxiaworld.app.AppConfig;
import com.syvinix.quanxiaworld.app.GlideApp;
import com.syvinix.quanxiaworld.util.FileUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Description: 闪屏启动屏
 */
@Deprecated
public class SplashScreen {
    private Dialog splashDialog;
    private Activity activity;
    /**
     * Countdown subscription from show(); removeSplashScreen disposes it so the ticks stop once
     * the splash is gone early through the skip button.
     */
    private Disposable disposable;

    /**
     * 向左滑入的动画
     */
    public static final int SLIDE_LEFT = 1;

    /**
     * 从下进入的动画
     */
    public static final int SLIDE_UP = 2;

    /**
     * 淡入淡出的动画
     */
    public static final int FADE_OUT = 3;

    public SplashScreen(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The layout is inflated without a parent because the dialog, not a view group,
                // hosts it.
                View contentView = LayoutInflater.from(App.getContext()).inflate(R.layout.dialog_splash, null, false);
                ImageView splashImage = contentView.findViewById(R.id.splash_image);
                final TextView skipView = contentView.findViewById(R.id.splash_skip);
                skipView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        removeSplashScreen();
                    }
                });
                // Falls back to the bundled splash drawable when loading fails; with no disk cache
                // the image is fetched again on every launch.
                GlideApp.with(App.getContext()).load(AppConfig.URL_SPLASH_IMAGE)
                        .error(R.drawable.splash)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(splashImage);

                splashDialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
                splashDialog.getWindow().setWindowAnimations(R.style.dialog_anim_slide_left);
                splashDialog.setContentView(contentView);
                splashDialog.setCancelable(false);
                splashDialog.show();

                // 3 秒倒计时，结束后关闭闪屏
                disposable = Observable.intervalRange(0, 4, 0, 1, TimeUnit.SECONDS)
                        .map(new Function<Long, Long>() {
                            @Override
                            public Long apply(@io.reactivex.annotations.NonNull Long bygoneSeconds) throws Exception {
                                return 3 - bygoneSeconds;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(@io.reactivex.annotations.NonNull Long remainingSeconds) throws Exception {
                                skipView.setText(String.format(Locale.getDefault(), FileUtil.string(R.string.skip_format), remainingSeconds));
                                // Only the final value 0 passes this test, so removal happens
                                // once, at the end of the countdown.
                                if (remainingSeconds < 1){
                                    removeSplashScreen();
                                }
                            }
                        });
            }
        };
        activity.runOnUiThread(runnable);
    }


    /**
     * 开屏显示方法
     *
     * @param animation 要开启开屏的动画
     *                  <p>
     *                  {@code 0} 不使用动画
     *                  <p>
     *                  {@code 1} 向左滑入
     *                  <p>
     *                  {@code 2} 从下平滑进入
     *                  <p>
     *                  {@code 3} 淡入淡出
     * @param millis    开屏时间长度
     */
    public void show(final int animation, final int millis) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The metrics object is a fresh instance that nothing fills in here.
                DisplayMetrics metric = new DisplayMetrics();
                ImageView rootView = new ImageView(activity);
                rootView.setMinimumHeight(metric.heightPixels);
                rootView.setMinimumWidth(metric.widthPixels);
                rootView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0));
                rootView.setScaleType(ImageView.ScaleType.FIT_XY);
                // A placeholder is set as well, so the bundled image shows while the remote one
                // loads.
                GlideApp.with(activity).load(AppConfig.URL_SPLASH_IMAGE)
                        .placeholder(R.drawable.splash)
                        .error(R.drawable.splash)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(rootView);
                splashDialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
                Window window = splashDialog.getWindow();
                assert window != null;
                // Constants 1 to 3 pick a window animation style; 0 or any other value leaves the
                // window's default.
                switch (animation) {
                    case SLIDE_LEFT:
                        window.setWindowAnimations(R.style.dialog_anim_slide_left);
                        break;
                    case SLIDE_UP:
                        window.setWindowAnimations(R.style.dialog_anim_slide_up);
                        break;
                    case FADE_OUT:
                        window.setWindowAnimations(R.style.dialog_anim_fade_out);
                        break;
                    case 0:
                    default:
                        break;
                }
                splashDialog.setContentView(rootView);
                splashDialog.setCancelable(false);
                splashDialog.show();

                // Made inside the UI-thread runnable, so the handler posts to that thread's looper
                // and the removal runs there after millis milliseconds.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeSplashScreen();
                    }
                }, millis);
            }
        };
        activity.runOnUiThread(runnable);
    }

    /**
     * Safe to call more than once and from either show path: each resource is released only if
     * present, then cleared.
     */
    public void removeSplashScreen() {
        if (splashDialog != null && splashDialog.isShowing()) {
            splashDialog.dismiss();
            splashDialog = null;
        }
        if (disposable != null && !disposable.isDisposed()){
            disposable.dispose();
            disposable = null;
        }
    }
}
