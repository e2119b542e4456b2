/*
 * Builds its two children in code: a 22dp icon, and a count text with 4dp left padding, centred in
 * a row. A tap changes the shown state and count here first and then calls the listener, so the
 * listener sees the new values already on screen. setState and setCount never call the listener.
 */
package com.syvinix.quanxiaworld.widget.thumbView;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;

/**
 * An icon with a count beside it, e.g. the thumbs of a post. A tap flips the selected state, moves
 * the count by one and tells the listener; setState and setCount only show what they are given.
 */
public class IconCountView extends LinearLayout {
    private ImageView iconView;
    private TextView countView;
    private long count;
    private boolean state;
    private OnSelectedStateChangedListener listener;

    public IconCountView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(ConvertUtils.dp2px(22), ConvertUtils.dp2px(22)));
        countView = new TextView(context);
        countView.setPadding(ConvertUtils.dp2px(4), 0, 0, 0);
        addView(countView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is flipped first, so the count line below reads the new state.
                setState(!state);
                // Selecting adds one, and deselecting subtracts one but stops at 0. Unselected
                // with 3 becomes selected with 4; selected with 0 becomes unselected with 0.
                setCount(state ? count + 1 : Math.max(0, count - 1));
                if (listener != null) {
                    listener.select(state);
                }
            }
        });
        // The icon is shown at once; state starts false, so the unselected star appears until
        // setState is called.
        showState();
    }

    public void setCount(long count) {
        this.count = count;
        // Shows the number as given; only taps clamp it at 0.
        countView.setText(String.valueOf(count));
    }

    public void setState(boolean isSelected) {
        state = isSelected;
        showState();
    }

    private void showState() {
        // Both stars are Android's own drawables, one for each state.
        iconView.setImageResource(state ? android.R.drawable.star_big_on : android.R.drawable.star_big_off);
    }

    public void setOnStateChangedListener(OnSelectedStateChangedListener listener) {
        this.listener = listener;
    }

    public interface OnSelectedStateChangedListener {
        void select(boolean isSelected);
    }
}
