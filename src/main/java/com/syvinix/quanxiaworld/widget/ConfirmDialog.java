/*
 * Builds a centered, cancelable confirm dialog from the dialog_confirm layout, with an icon, a
 * title, an optional subtitle and two buttons. The views are created in the constructor, so the
 * chainable setters work before or after show. Each configured button runs its listener and then
 * closes the dialog, and the cancel button closes it even if it is never configured.
 */
package com.syvinix.quanxiaworld.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvinix.quanxiaworld.R;

public class ConfirmDialog extends Dialog {
    private ImageView mIvIcon;
    private TextView mTvTitle;
    private TextView mTvSubTitle;
    private TextView mTvSure;
    private TextView mTvCancel;

    public ConfirmDialog(Context context) {
        super(context, R.style.Custom_Dialog_Style);

        initView();
    }

    private void initView() {
        // Inflated with no parent, so the root view's layout attributes are not applied.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_confirm, null, false);

        mIvIcon = contentView.findViewById(R.id.iv_icon);
        mTvTitle = contentView.findViewById(R.id.tv_title);
        mTvSubTitle = contentView.findViewById(R.id.tv_sub_title);
        mTvSure = contentView.findViewById(R.id.tv_sure);
        mTvCancel = contentView.findViewById(R.id.tv_cancel);

        setCancelable(true);

        getWindow().setGravity(Gravity.CENTER);

        // Default cancel action; setNegativeButton replaces this listener.
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(contentView);
    }

    /**
     * 方法描述：设置Dialog 的图标
     *
     * @param drawable 图标
     */
    public ConfirmDialog setIcon(@DrawableRes int drawable) {

        mIvIcon.setVisibility(View.VISIBLE);
        // The icon view is made visible even for id 0, and then it keeps whatever image it already
        // had.
        if (drawable > 0) {
            mIvIcon.setImageResource(drawable);
        }
        return this;
    }


    public ConfirmDialog setTitle(String title) {
        // An empty string falls back to a placeholder title; any other value, null included, goes
        // to the view unchanged.
        if ("".equals(title)) {
            mTvTitle.setText("标题");
        } else {
            mTvTitle.setText(title);
        }

        return this;
    }

    public ConfirmDialog setTitle(String title, @ColorInt int titleColor) {
        // The color is applied before delegating, so it takes effect whether or not the text is
        // empty.
        mTvTitle.setTextColor(titleColor);
        return setTitle(title);
    }

    public ConfirmDialog setSubTitle(String title) {
        // An empty subtitle hides its view; the title is pushed to the bottom only when a subtitle
        // shows, and a later empty call does not undo that gravity.
        if ("".equals(title)) {
            mTvSubTitle.setVisibility(View.GONE);
        } else {
            mTvSubTitle.setVisibility(View.VISIBLE);
            mTvTitle.setGravity(Gravity.BOTTOM);
            mTvSubTitle.setText(title);
        }

        return this;
    }

    public ConfirmDialog setSubTitle(String title, @ColorInt int color) {
        mTvSubTitle.setTextColor(color);
        return setSubTitle(title);
    }

    public ConfirmDialog setPositiveButton(String text) {
        return setPositiveButton(text, null);
    }

    public ConfirmDialog setPositiveButton(String text, final View.OnClickListener listener) {
        // Empty text restores a default label, and each call replaces the button's earlier click
        // listener.
        if ("".equals(text)) {
            mTvSure.setText("确认");
        } else {
            mTvSure.setText(text);
        }
        mTvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss; a null listener leaves the button only closing
                // the dialog.
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
        return this;
    }

    public ConfirmDialog setPositiveButton(String text, @ColorInt int color, final View.OnClickListener listener) {
        mTvSure.setTextColor(color);
        return setPositiveButton(text, listener);
    }

    public ConfirmDialog setNegativeButton(String text) {
        return setNegativeButton(text, null);
    }

    public ConfirmDialog setNegativeButton(String text, final View.OnClickListener listener) {
        // Same rule as the positive button, with its own default label; this replaces the plain
        // dismiss set in initView.
        if ("".equals(text)) {
            mTvCancel.setText("取消");
        } else {
            mTvCancel.setText(text);
        }

        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });

        return this;
    }

    public ConfirmDialog setNegativeButton(String text, @ColorInt int color, final View.OnClickListener listener) {
        mTvCancel.setTextColor(color);
        return setNegativeButton(text, listener);
    }
}
