/*
 * Builds a centered, cancelable list dialog of text rows, each 70% of the screen width. Callers
 * chain addMenu for each row and finish with addLastMenu. Rows stack in one vertical LinearLayout,
 * a thin divider follows every row except the last, and only the last call attaches that layout as
 * the dialog's content. Tapping any row runs its listener, if one was given, and then closes the
 * dialog.
 */
package com.syvinix.quanxiaworld.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.util.FileUtil;

public class ChooseDialog extends Dialog {

    /**
     * Vertical container that gets every row and divider in call order; it becomes the dialog
     * content only once addLastMenu runs.
     */
    private LinearLayout contentView;

    public ChooseDialog(Context context) {
        super(context, R.style.Custom_Dialog_Style);

        setCancelable(true);

        contentView = new LinearLayout(context);
        contentView.setGravity(Gravity.CENTER);
        contentView.setBackgroundResource(R.drawable.bg_dialog);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setLayoutParams(new FrameLayout.LayoutParams((int) (ScreenUtils.getScreenWidth() * 0.7), ViewGroup.LayoutParams
                .WRAP_CONTENT));

        getWindow().setGravity(Gravity.CENTER);
    }

    public ChooseDialog addMenu(String content, View.OnClickListener listener) {
        return addMenu(content, listener, false);
    }

    public ChooseDialog addLastMenu(String content, View.OnClickListener listener) {
        return addMenu(content, listener, true);
    }

    /**
     * Each row is 45dp high and as wide as the container; a null listener still gives a row that
     * just closes the dialog.
     */
    private ChooseDialog addMenu(String content, final View.OnClickListener listener, boolean isLast) {

        TextView itemView = new TextView(getContext());
        itemView.setLayoutParams(new LinearLayout.LayoutParams((int) (ScreenUtils.getScreenWidth() * 0.7), ConvertUtils.dp2px
                (45)));
        itemView.setGravity(Gravity.CENTER_VERTICAL);
        itemView.setPadding(ConvertUtils.dp2px(24), 0, ConvertUtils.dp2px(20), 0);
        itemView.setText(content);
        itemView.setBackgroundResource(R.drawable.select_dialog_choose);
        itemView.setTextColor(FileUtil.color(R.color.colorDarkText));
        itemView.setTextSize(16);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }

                // Dismiss runs after the listener, so the listener still sees the dialog open.
                dismiss();
            }
        });

        contentView.addView(itemView);

        // Dividers are 65% of the screen width against 70% for rows, so they stop short of the row
        // edges; on a 1080px screen rows are 756px and dividers 702px.
        if (!isLast) {
            View view = new View(getContext());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (ScreenUtils.getScreenWidth() * 0.65),
                    ConvertUtils.dp2px(1));
            view.setLayoutParams(params);

            view.setBackgroundColor(FileUtil.color(R.color.colorSeparate));

            contentView.addView(view);
        } else {
            // Without this call the dialog has no content, so addLastMenu has to come before show.
            setContentView(contentView);
        }

        return this;

    }


}
