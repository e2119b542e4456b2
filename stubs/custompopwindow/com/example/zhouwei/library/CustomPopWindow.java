/* Stand-in for CustomPopwindow (com.example.zhouwei.library): written for this app's calls. */
package com.example.zhouwei.library;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A PopupWindow around a content view, built by PopupWindowBuilder. It is shown in the window of
 * the builder's Activity (the anchor only gives gravity and offsets), and can dim that window
 * while open.
 */
public class CustomPopWindow {
    private final Activity activity;
    private final PopupWindow popupWindow;
    private final boolean backgroundDark;
    private final float darkAlpha;

    private CustomPopWindow(PopupWindowBuilder builder) {
        activity = findActivity(builder.context);
        backgroundDark = builder.backgroundDark;
        darkAlpha = builder.darkAlpha;
        // Without size() both values stay 0 and the popup gets that size, where the library falls
        // back to WRAP_CONTENT.
        popupWindow = new PopupWindow(builder.view, builder.width, builder.height, true);
        // A background is needed for outside touches to be seen.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(builder.outsideTouchable);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    /** Shows the popup in the Activity's window; parent may be a view that is not attached. */
    public CustomPopWindow showAtLocation(View parent, int gravity, int x, int y) {
        // The library shows the popup at the passed parent view; here the parent is used only when
        // no Activity is found.
        View anchor = activity != null ? activity.getWindow().getDecorView() : parent;
        if (backgroundDark) {
            setWindowAlpha(darkAlpha);
        }
        popupWindow.showAtLocation(anchor, gravity, x, y);
        return this;
    }

    /** Closes the popup and lifts the dimming. */
    public void dissmiss() {
        popupWindow.dismiss();
    }

    private void setWindowAlpha(float alpha) {
        if (activity != null) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.alpha = alpha;
            window.setAttributes(params);
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    public static class PopupWindowBuilder {
        private final Context context;
        private View view;
        private int width;
        private int height;
        private boolean backgroundDark;
        private boolean outsideTouchable;
        private float darkAlpha = 0.7f;

        public PopupWindowBuilder(Context context) {
            this.context = context;
        }

        public PopupWindowBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public PopupWindowBuilder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public PopupWindowBuilder enableBackgroundDark(boolean dark) {
            backgroundDark = dark;
            return this;
        }

        public PopupWindowBuilder setOutsideTouchable(boolean touchable) {
            outsideTouchable = touchable;
            return this;
        }

        public PopupWindowBuilder setBgDarkAlpha(float alpha) {
            darkAlpha = alpha;
            return this;
        }

        public CustomPopWindow create() {
            return new CustomPopWindow(this);
        }
    }
}
