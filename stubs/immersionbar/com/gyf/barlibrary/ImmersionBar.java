/* Stand-in for ImmersionBar (com.gyf.barlibrary): written for this app's calls. */
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Collects status / navigation bar settings for one Activity and applies them to its Window in
 * init(). Without fitsSystemWindows(true) the content is laid out under the status bar.
 */
public class ImmersionBar {
    private Activity activity;
    private boolean fitsSystemWindows;
    private boolean transparentStatusBar;
    private boolean transparentNavigationBar;
    private int navigationBarColorRes;
    private boolean darkFont;
    private float darkAlpha;
    private boolean keyboardEnable;
    private View marginTopView;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    /** true keeps the content below the status bar. */
    public ImmersionBar fitsSystemWindows(boolean fits) {
        fitsSystemWindows = fits;
        return this;
    }

    public ImmersionBar transparentStatusBar() {
        transparentStatusBar = true;
        return this;
    }

    /** The navigation bar becomes transparent and the content goes under it. */
    public ImmersionBar transparentNavigationBar() {
        transparentNavigationBar = true;
        return this;
    }

    public ImmersionBar navigationBarColor(@ColorRes int colorRes) {
        navigationBarColorRes = colorRes;
        return this;
    }

    /** Dark status bar icons; where the system has none, the bar is darkened by alpha instead. */
    public ImmersionBar statusBarDarkFont(boolean dark, float alpha) {
        darkFont = dark;
        darkAlpha = alpha;
        return this;
    }

    /** The window resizes for the soft keyboard. */
    public ImmersionBar keyboardEnable(boolean enable) {
        keyboardEnable = enable;
        return this;
    }

    /** Adds the status bar height to this view's top margin. */
    public ImmersionBar titleBarMarginTop(View view) {
        marginTopView = view;
        return this;
    }

    public void init() {
        Window window = activity.getWindow();
        if (keyboardEnable) {
            // The library also pads the content for the keyboard with a layout listener; here only
            // adjustResize is set.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        if (marginTopView != null && marginTopView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) marginTopView.getLayoutParams();
            params.topMargin += statusBarHeight();
            marginTopView.setLayoutParams(params);
        }
        // Before Lollipop nothing about the bars is set, where the library uses translucent flags
        // on KitKat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int ui = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (!fitsSystemWindows) {
            ui |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        int statusColor = transparentStatusBar ? Color.TRANSPARENT : window.getStatusBarColor();
        if (darkFont) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                // The library blends the existing bar colour toward black by alpha; this stub
                // replaces it with black of that alpha.
                statusColor = Color.argb(Math.round(darkAlpha * 255), 0, 0, 0);
            }
        }
        window.setStatusBarColor(statusColor);
        if (transparentNavigationBar) {
            ui |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (navigationBarColorRes != 0) {
            window.setNavigationBarColor(ContextCompat.getColor(activity, navigationBarColorRes));
        }
        window.getDecorView().setSystemUiVisibility(ui);
    }

    public void destroy() {
        activity = null;
        marginTopView = null;
    }

    private int statusBarHeight() {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
