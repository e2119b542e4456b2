/* Stand-in for ProgressTextView (com.stardust.widget): written for this app's calls. */
package com.stardust.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView showing a progress of 0..100: the left part of its area, in proportion, is filled
 * with a light shade of the text colour behind the text.
 */
public class ProgressTextView extends TextView {
    private final Paint fillPaint = new Paint();
    private int progress;

    public ProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress > 0) {
            fillPaint.setColor((getCurrentTextColor() & 0x00FFFFFF) | 0x40000000);
            canvas.drawRect(getScrollX(), getScrollY(), getScrollX() + getWidth() * progress / 100f, getScrollY() + getHeight(), fillPaint);
        }
        super.onDraw(canvas);
    }
}
