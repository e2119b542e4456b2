/*
 * Builds a bottom-anchored action sheet out of code-made views: a vertical LinearLayout is filled
 * with one 43dp text row per menu entry, each followed by a 1dp separator unless added as the last
 * entry. Callers chain addMenu/addLastMenu and then call show, which appends a 6dp gap and a
 * cancel row and only then builds and displays the CustomPopWindow. Every row, cancel included,
 * closes the popup through dismiss, which clears the stored window so a repeated dismiss does
 * nothing.
 */
package com.syvinix.quanxiaworld.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.example.zhouwei.library.CustomPopWindow;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.util.FileUtil;

public class EasyPopWindow {
    private Context context;
    /**
     * Root container that collects the rows in the order they are added; it is handed to the popup
     * builder only inside show.
     */
    private LinearLayout contentView;
    /**
     * Set only by show and cleared by dismiss, so it is non-null only while the popup is on
     * screen.
     */
    private CustomPopWindow mCustomPopWindow;

    public EasyPopWindow(Context context) {
        this.context = context;
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentView.setBackgroundColor(FileUtil.color(R.color.transparent));
    }

    public EasyPopWindow addMenu(String text, View.OnClickListener listener) {
        return addMenu(text, listener, false);
    }

    public EasyPopWindow addLastMenu(String text, View.OnClickListener listener) {
        return addMenu(text, listener, true);
    }

    /**
     * Shared by both public adders; isLast only decides whether a separator follows the row, so a
     * sheet of A, B (last) gets A, separator, B and no line above the cancel gap.
     */
    private EasyPopWindow addMenu(String text, View.OnClickListener listener, boolean isLast) {
        final TextView textView = new TextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(43)));
        textView.setBackgroundColor(FileUtil.color(R.color.colorBackground));
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        textView.setTextColor(FileUtil.color(R.color.colorDarkText));
        textView.setTextSize(16);
        // The popup is dismissed before the caller's listener runs, so the listener sees it
        // already closed; listener must be non-null or the click throws after dismissing.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClick(v);
            }
        });
        contentView.addView(textView);
        if (!isLast) {
            View view = new View(context);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(1)));
            view.setBackgroundColor(FileUtil.color(R.color.colorSeparate));
            contentView.addView(view);
        }
        return this;
    }

    /**
     * Must be called after all menu rows are added, because it appends the gap and cancel row to
     * the end of the same container before creating the window.
     */
    public void show() {
        View view = new View(context);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(6)));
        view.setBackgroundColor(FileUtil.color(R.color.colorSeparate));
        contentView.addView(view);

        final TextView textView = new TextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(43)));
        textView.setBackgroundColor(FileUtil.color(R.color.colorBackground));
        textView.setGravity(Gravity.CENTER);
        textView.setText(R.string.cancel);
        textView.setTextColor(FileUtil.color(R.color.colorSelectBlue));
        textView.setTextSize(16);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentView.addView(textView);
        // Full width and content height, dimmed to half alpha behind the sheet, and closed by a
        // touch outside it; shown with Gravity.BOTTOM so it sits at the screen's bottom edge.
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(context)
                .setView(contentView)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .enableBackgroundDark(true)
                .setOutsideTouchable(true)
                .setBgDarkAlpha(0.5f)
                .create()
                .showAtLocation(LayoutInflater.from(context).inflate(R.layout.act_notice_manage, null), Gravity.BOTTOM, 0, 0);
    }

    private void dismiss() {
        if (mCustomPopWindow != null) {
            mCustomPopWindow.dissmiss();
            mCustomPopWindow = null;
        }
    }
}
