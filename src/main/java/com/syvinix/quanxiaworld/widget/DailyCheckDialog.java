/*
 * Shows a check-in image in a non-cancelable dialog on the activity's UI thread and closes it
 * after three seconds. The activity is held weakly, and the dialog field points at the latest
 * dialog shown until that dialog's timer clears it.
 */
package com.syvinix.quanxiaworld.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.ConvertUtils;
import com.syvinix.quanxiaworld.R;

import java.lang.ref.WeakReference;

public class DailyCheckDialog {

    private WeakReference<Activity> activity;
    private Dialog dialog;

    public DailyCheckDialog(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public void show() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                ImageView root = new ImageView(activity.get());

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ConvertUtils.dp2px(190),
                        ConvertUtils.dp2px(190));
                root.setLayoutParams(layoutParams);
                // In a 190dp square, the 150dp bottom padding leaves the image a 190 by 40dp area,
                // which FIT_CENTER scales it into.
                root.setPadding(0, 0, 0, ConvertUtils.dp2px(150));
                root.setScaleType(ImageView.ScaleType.FIT_CENTER);

                root.setImageResource(R.drawable.daily_check_in);

                dialog = new Dialog(activity.get(), R.style.Daily_Dialog_Style);

                Window win = dialog.getWindow();

                if (win != null) {
                    win.setWindowAnimations(R.style.dialog_anim_fade_out);
                }

                dialog.setContentView(root);
                // Not cancelable, so back and outside touches cannot close it; only the timer
                // does.
                dialog.setCancelable(false);
                dialog.show();

                final Dialog shown = dialog;
                // This Handler is created while the runnable runs on the UI thread, so it uses
                // that thread's looper and the delayed dismiss also runs there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(shown);
                    }
                }, 3000);
            }
        };
        // Posting through runOnUiThread lets show() be called from any thread, because the views
        // and the dialog are built on the UI thread.
        activity.get().runOnUiThread(runnable);
    }

    /**
     * Each timer closes the dialog its own show() opened, unless the activity is gone with it.
     * Clearing the field after dismissing makes repeat calls do nothing.
     */
    private void removeDialog(Dialog shown){
        Activity host = activity.get();
        if (shown.isShowing() && host != null && !host.isDestroyed()) {
            shown.dismiss();
        }
        if (dialog == shown) {
            dialog = null;
        }
    }
}
