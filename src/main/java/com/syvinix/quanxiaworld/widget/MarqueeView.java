/*
 * ViewFlipper that its constructor configures once with a flip interval and slide animations;
 * startWithListFixedWidth rebuilds the children, one TextView per line, and starts the automatic
 * flipping.
 */
package com.syvinix.quanxiaworld.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * Bulletin line that shows its lines one at a time, each for a few seconds, the next one sliding in
 * from below.
 */
public class MarqueeView extends ViewFlipper {
    /**
     * Milliseconds each line stays before the next flip; ANIM_DURATION is the slide length in
     * milliseconds.
     */
    private static final int INTERVAL = 3000;
    private static final int ANIM_DURATION = 500;

    public MarqueeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(INTERVAL);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private Animation slide(float fromY, float toY) {
        // Offsets are fractions of the view's own height: the incoming line moves from 1 (one
        // height below) to 0, and the outgoing one from 0 to -1, out at the top.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIM_DURATION);
        return animation;
    }

    /**
     * Replaces the lines shown. Each line keeps the view's width: a longer one is cut with an
     * ellipsis rather than wrapped.
     */
    public void startWithListFixedWidth(List<String> lines) {
        // Stops the timer before the children are removed, so no flip runs while the list is
        // rebuilt.
        stopFlipping();
        removeAllViews();
        for (String line : lines) {
            TextView textView = new TextView(getContext());
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setText(line);
            addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // A single line stays still and an empty list shows nothing, since flipping needs at least
        // two children.
        if (lines.size() > 1) {
            startFlipping();
        }
    }
}
