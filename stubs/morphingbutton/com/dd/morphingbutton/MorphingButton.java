/* Stand-in for MorphingButton (com.dd.morphingbutton): written for this app's calls. */
package com.dd.morphingbutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * A Button that morph() turns into the shape of a Params: size, corner radius, normal and
 * pressed colour, text, and an icon drawn in the middle. Size and corners change over the
 * duration; 0 applies them at once.
 */
public class MorphingButton extends Button {
    private final GradientDrawable normal = new GradientDrawable();
    private final GradientDrawable pressed = new GradientDrawable();
    private Drawable icon;
    private float radius;
    private ValueAnimator animator;

    public MorphingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void morph(Params params) {
        // Colours switch at once here, while the library fades them over the duration together
        // with size and corners.
        normal.setColor(params.color);
        pressed.setColor(params.colorPressed);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, pressed);
        background.addState(new int[]{}, normal);
        setBackground(background);
        setText(params.text == null ? "" : params.text);
        icon = params.icon == 0 ? null : ContextCompat.getDrawable(getContext(), params.icon);

        if (animator != null) {
            animator.cancel();
        }
        // Before the first layout the width is 0, so the start size falls back to the target size
        // and the button jumps straight to it.
        final int fromWidth = getWidth() > 0 ? getWidth() : params.width;
        final int fromHeight = getHeight() > 0 ? getHeight() : params.height;
        final float fromRadius = radius;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(params.duration);
        animator.addUpdateListener(a -> {
            float f = a.getAnimatedFraction();
            radius = fromRadius + (params.cornerRadius - fromRadius) * f;
            normal.setCornerRadius(radius);
            pressed.setCornerRadius(radius);
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp != null) {
                lp.width = Math.round(fromWidth + (params.width - fromWidth) * f);
                lp.height = Math.round(fromHeight + (params.height - fromHeight) * f);
                setLayoutParams(lp);
            }
        });
        animator.start();
        if (params.duration == 0) {
            animator.end();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (icon != null) {
            int left = (getWidth() - icon.getIntrinsicWidth()) / 2;
            int top = (getHeight() - icon.getIntrinsicHeight()) / 2;
            icon.setBounds(left, top, left + icon.getIntrinsicWidth(), top + icon.getIntrinsicHeight());
            icon.draw(canvas);
        }
    }

    /** The target shape for morph(); sizes in px. */
    public static class Params {
        private int duration;
        private int cornerRadius;
        private int width;
        private int height;
        private int color;
        private int colorPressed;
        private String text;
        private int icon;

        private Params() {
        }

        public static Params create() {
            return new Params();
        }

        /** Milliseconds; 0 applies the shape at once. */
        public Params duration(int duration) {
            this.duration = duration;
            return this;
        }

        public Params cornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public Params width(int width) {
            this.width = width;
            return this;
        }

        public Params height(int height) {
            this.height = height;
            return this;
        }

        public Params color(@ColorInt int color) {
            this.color = color;
            return this;
        }

        public Params colorPressed(@ColorInt int colorPressed) {
            this.colorPressed = colorPressed;
            return this;
        }

        public Params text(String text) {
            this.text = text;
            return this;
        }

        /** Drawn in the middle of the button. */
        public Params icon(@DrawableRes int icon) {
            this.icon = icon;
            return this;
        }
    }
}

