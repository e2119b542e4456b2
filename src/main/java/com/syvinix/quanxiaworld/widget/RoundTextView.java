/*
 * Keeps one GradientDrawable for its whole life: the constructor gives it a 4dp radius,
 * setBackgroundColor fills it and installs it, and setCornerRadius changes its radius.
 */
package com.syvinix.quanxiaworld.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;

/**
 * TextView on a solid rounded background, used for labels. The background appears with the first
 * setBackgroundColor call; until then the layout's background stays.
 */
public class RoundTextView extends TextView {
    private GradientDrawable background = new GradientDrawable();

    public RoundTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        background.setCornerRadius(ConvertUtils.dp2px(4));
    }

    /**
     * @param colorValue ARGB color value, not a resource id
     */
    @Override
    public void setBackgroundColor(int colorValue) {
        background.setColor(colorValue);
        // setBackground runs after the color is set, so the first call both colors and shows the
        // drawable; later calls reuse the same one.
        setBackground(background);
    }

    /**
     * @param radius corner radius in px
     */
    public void setCornerRadius(int radius) {
        background.setCornerRadius(radius);
        invalidate();
    }
}
