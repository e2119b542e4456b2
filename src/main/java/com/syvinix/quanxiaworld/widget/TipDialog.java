/*
 * A centred, cancelable dialog showing one line of tip text inflated from a layout, with its text
 * view set to three fifths of the screen width. setTip sets the text, putting a fixed placeholder
 * in place of an empty string, and returns the dialog for chaining.
 */
package com.syvinix.quanxiaworld.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.syvinix.quanxiaworld.R;

public class TipDialog extends Dialog {
    private TextView tipView;

    public TipDialog(Context context) {
        super(context, R.style.Custom_Dialog_Style);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_tip, null, false);
        tipView = view.findViewById(R.id.tips);
        ViewGroup.LayoutParams layoutParams = tipView.getLayoutParams();
        // Integer division comes first, so a 1080px screen gives 1080 / 5 * 3 = 648px.
        layoutParams.width = ScreenUtils.getScreenWidth() / 5 * 3;
        tipView.setLayoutParams(layoutParams);
        setCancelable(true);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(view);
    }

    public TipDialog setTip(String text) {
        // Only the exact empty string is replaced with the placeholder.
        if ("".equals(text)) {
            tipView.setText("标题");
        } else {
            tipView.setText(text);
        }
        return this;
    }

    /**
     * The color is set before the text, and the text then goes through the same empty-string rule.
     */
    public TipDialog setTip(String text, int color) {
        tipView.setTextColor(color);
        setTip(text);
        return this;
    }
}
