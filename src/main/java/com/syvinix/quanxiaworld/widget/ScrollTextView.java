/*
 * Set up entirely in the constructor for single-line marquee text; setScrollText sets the text and
 * selects the view so scrolling starts.
 */
package com.syvinix.quanxiaworld.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Single-line TextView whose text scrolls sideways as a marquee when it is wider than the view.
 */
public class ScrollTextView extends TextView {

    public ScrollTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Marquee ellipsizing needs single-line text.
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 makes the marquee repeat without end.
        setMarqueeRepeatLimit(-1);
    }

    public void setScrollText(String text) {
        setText(text);
        // The marquee only runs on a selected (or focused) view, and only for text that overflows.
        setSelected(true);
    }
}
