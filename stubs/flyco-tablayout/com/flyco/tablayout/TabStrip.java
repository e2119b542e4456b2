/* Stand-in for FlycoTabLayout (com.flyco.tablayout): shared part of the two tab layouts, written for this app's calls. */
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.List;

/**
 * A row of equally wide text tabs; the selected one is bold, in the theme's accent colour and
 * underlined.
 */
abstract class TabStrip extends LinearLayout {
    private final Paint indicatorPaint = new Paint();
    private final int selectedColor;
    private final int indicatorHeight;
    protected OnTabSelectListener listener;
    protected int current = -1;

    TabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        // The library's tl_ attributes in attrs (colours, text size, bold, indicator) are not
        // read; the selected colour is the theme accent or dark grey, and the others are grey.
        TypedValue value = new TypedValue();
        boolean found = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
        selectedColor = found ? value.data : Color.DKGRAY;
        indicatorPaint.setColor(selectedColor);
        indicatorHeight = Math.round(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /** Builds one tab per title and selects the given one, without calling the listener. */
    protected void setTitles(List<? extends CharSequence> titles, int selected) {
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(titles.get(i));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        select(selected);
    }

    protected abstract void onTabClick(int position);

    protected void select(int position) {
        current = position;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? selectedColor : Color.GRAY);
            // Bold selection is fixed here, where the library bolds only when tl_textBold asks for
            // it.
            tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (current >= 0 && current < getChildCount()) {
            View tab = getChildAt(current);
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
