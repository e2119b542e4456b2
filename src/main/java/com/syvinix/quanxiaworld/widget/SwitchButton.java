/*
 * Custom view that keeps the checked state and button color in fields and draws both in onDraw;
 * every change to either calls invalidate. Its own click listener flips the state through
 * setChecked and then reports the new value to the OnCheckedChangeListener, if one is set.
 */
package com.syvinix.quanxiaworld.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.blankj.utilcode.util.ConvertUtils;
import com.syvinix.quanxiaworld.R;

/**
 * On/off switch drawn as a rounded track with a round knob: the knob sits right when checked. A
 * click toggles it and notifies the listener; setChecked never notifies.
 */
public class SwitchButton extends View {
    private static final int TRACK_OFF_COLOR = 0xFFDDDDDD;

    private boolean checked;
    private int buttonColor;
    private OnCheckedChangeListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF track = new RectF();

    public SwitchButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The knob color comes from R.color.colorSelectBlue until setButtonColor replaces it.
        buttonColor = ContextCompat.getColor(context, R.color.colorSelectBlue);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state changes before the listener runs, so checked already holds the new
                // value the listener receives.
                setChecked(!checked);
                if (listener != null) {
                    listener.onCheckedChanged(SwitchButton.this, checked);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 48dp by 28dp; resolveSize keeps an exact size from the parent and caps the
        // request at an at-most limit.
        setMeasuredDimension(resolveSize(ConvertUtils.dp2px(48), widthMeasureSpec),
                resolveSize(ConvertUtils.dp2px(28), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Half the content height, so the track ends are semicircles and the knob fits between top
        // and bottom. At 144 by 84 px with no padding the radius is 42, the knob centre sits at x
        // 42 when off and 102 when on, and the knob radius is 35.7.
        float radius = height / 2;
        track.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // The track takes a light tint of the button color when on, grey when off.
        paint.setColor(checked ? Color.argb(0x66, Color.red(buttonColor), Color.green(buttonColor), Color.blue(buttonColor))
                : TRACK_OFF_COLOR);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(buttonColor);
        float cx = checked ? track.right - radius : track.left + radius;
        canvas.drawCircle(cx, track.centerY(), radius * 0.85f, paint);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * @param colorRes color resource id of the knob
     */
    public void setButtonColor(@ColorRes int colorRes) {
        // Resolves the resource once here; onDraw uses the stored color for the knob and for the
        // tinted track.
        buttonColor = ContextCompat.getColor(getContext(), colorRes);
        invalidate();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }
}
