/* Stand-in for LoadingDialog (com.xiasuhuei321.loadingdialog.view): written for this app's calls. */
package com.xiasuhuei321.loadingdialog.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dialog (closed by back, not by outside taps) with a spinner and the loading text.
 * loadSuccess / loadFailed swap in the success / failure text, which stays for the show time
 * before the dialog closes.
 */
public class LoadingDialog {
    /** setLoadStyle: a horizontal bar instead of the round spinner. */
    private static final int STYLE_LINE = 1;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Dialog dialog;
    private TextView textView;
    private ProgressBar progressBar;
    private String loadingText;
    private String successText;
    private String failedText;
    private int style;
    private long showTime = 1000;

    public LoadingDialog(Context context) {
        this.context = context;
    }

    public LoadingDialog setLoadingText(String text) {
        loadingText = text;
        return this;
    }

    /** null: the dialog closes at once on success. */
    public LoadingDialog setSuccessText(String text) {
        successText = text;
        return this;
    }

    /** null: the dialog closes at once on failure. */
    public LoadingDialog setFailedText(String text) {
        failedText = text;
        return this;
    }

    public LoadingDialog setLoadStyle(int style) {
        this.style = style;
        return this;
    }

    /** The result texts are shown still; there is no animation to turn off. */
    public LoadingDialog closeSuccessAnim() {
        return this;
    }

    public LoadingDialog closeFailedAnim() {
        return this;
    }

    /** How long (ms) the success or failure text stays before the dialog closes. */
    public LoadingDialog setShowTime(long time) {
        showTime = time;
        return this;
    }

    public void show() {
        float density = context.getResources().getDisplayMetrics().density;
        int pad = Math.round(20 * density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth(Math.round(120 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        box.setBackground(background);
        // The spinner is the platform ProgressBar, where the library draws its own ring and line
        // views.
        progressBar = style == STYLE_LINE
                ? new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
                : new ProgressBar(context);
        progressBar.setIndeterminate(true);
        box.addView(progressBar, new LinearLayout.LayoutParams(style == STYLE_LINE ? Math.round(100 * density) : LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, pad / 2, 0, 0);
        textView.setText(loadingText);
        box.addView(textView);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(box);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new GradientDrawable());
        }
        dialog.show();
    }

    public void loadSuccess() {
        finish(successText);
    }

    public void loadFailed() {
        finish(failedText);
    }

    private void finish(String text) {
        if (dialog == null || text == null) {
            close();
            return;
        }
        progressBar.setVisibility(View.GONE);
        textView.setText(text);
        handler.postDelayed(this::close, showTime);
    }

    /** Closes now; safe to call again or after the Activity went away. */
    public void close() {
        handler.removeCallbacksAndMessages(null);
        if (dialog != null && dialog.isShowing()
                && !(context instanceof Activity && ((Activity) context).isDestroyed())) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
