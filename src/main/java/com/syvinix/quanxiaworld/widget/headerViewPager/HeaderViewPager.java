/*
 * Splits one touch stream between moving this view's own scroll (the header) and passing events to
 * the children, deciding anew on each move in dispatchTouchEvent. onMeasure sets maxY, the
 * header's full height with margins. scrollTo uses maxY as its clamp and a fling uses it as its
 * bound, and computeScroll steps the fling from the OverScroller. The page's container comes from
 * setCurrentScrollableContainer; without one the header always comes down before the page scrolls.
 */
package com.syvinix.quanxiaworld.widget.headerViewPager;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

/**
 * Vertical layout whose first child is a header that scrolls away above the rest (a tab strip and
 * a ViewPager, which should take the remaining height with layout_weight="1"). The children below
 * the header get the whole height of this view, so once the header is hidden they fill it.
 * <p>
 * A vertical drag first moves the header: up until it is hidden, down only while the current
 * page's scrolling view is at its top. Otherwise the drag goes to the children as usual.
 */
public class HeaderViewPager extends LinearLayout {
    /**
     * No direction is chosen yet, because the finger has not left the touch slop since the down.
     */
    private static final int NONE = 0;
    /**
     * This view moves the header; the children got a cancel.
     */
    private static final int SELF = 1;
    /**
     * The children get the events.
     */
    private static final int CHILD = 2;

    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private OverScroller scroller;
    private VelocityTracker velocityTracker;

    /**
     * Header height plus its top and bottom margins, from the last measure; the scroll range is
     * 0..maxY.
     */
    private int maxY;
    /**
     * One of NONE, SELF or CHILD, reset to NONE on each down.
     */
    private int mode;
    /**
     * Fixed once per gesture, when it leaves the slop. A horizontal gesture never moves the
     * header, so the pager below can swipe.
     */
    private boolean vertical;
    /**
     * Where the gesture began, used only for the slop test.
     */
    private float downX;
    private float downY;
    /**
     * Y of the previous move, so each move scrolls by its own step rather than from the down.
     */
    private float lastY;

    /**
     * May be null; HeaderScrollHelper.isTop then counts the page as at its top.
     */
    private HeaderScrollHelper.ScrollableContainer container;
    private OnScrollListener onScrollListener;

    public HeaderViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        scroller = new OverScroller(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The header is measured with an unlimited height, so it always takes its full wanted
        // height whatever the parent allows.
        measureChildWithMargins(getChildAt(0), widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
        LayoutParams params = (LayoutParams) getChildAt(0).getLayoutParams();
        // For example, a 200px header with 8px top and bottom margins gives maxY 216.
        maxY = getChildAt(0).getMeasuredHeight() + params.topMargin + params.bottomMargin;
        // Laid out one header taller than the view, so the rest fills it when the header is gone.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + maxY, MeasureSpec.EXACTLY));
        // The view reports the parent's height, while its children were laid out in height plus
        // maxY. With a height of 1000 and maxY 216, the children get 1216, the weighted part below
        // the header gets 1000, and the header is reached by scrolling.
        setMeasuredDimension(getMeasuredWidth(), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // After layout, the current scroll goes through scrollTo again, so it is clamped to the
        // maxY of this measure.
        super.onLayout(changed, l, t, r, b);
        // The header may have changed height.
        scrollTo(0, getScrollY());
    }

    /**
     * Sees every event before the children. They receive it through the LinearLayout dispatch
     * unless mode is SELF.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // One tracker per gesture: it is obtained on the first event and recycled on up or cancel.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running fling, so the finger catches the header where it is.
                scroller.abortAnimation();
                downX = ev.getX();
                downY = y;
                lastY = y;
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == NONE) {
                    float dx = Math.abs(ev.getX() - downX);
                    float dy = Math.abs(y - downY);
                    // Inside the slop nothing is decided yet, and the move goes on to the
                    // children.
                    if (dx <= touchSlop && dy <= touchSlop) {
                        break;
                    }
                    // Ties count as horizontal: dx 20 and dy 20 gives vertical false. Either way
                    // mode becomes CHILD, and only a vertical gesture can later switch to SELF.
                    vertical = dy > dx;
                    mode = CHILD;
                }
                if (!vertical) {
                    break;
                }
                // A positive delta means the finger moved up. For example, lastY 300 and y 280
                // give delta 20, which hides 20px more of the header.
                int delta = (int) (lastY - y);
                lastY = y;
                // Moving up drags the header while it is not fully hidden. Moving down drags it
                // only while it is partly hidden and the page is at its top, otherwise the page
                // scrolls first.
                boolean headerMoves = delta > 0 ? getScrollY() < maxY
                        : delta < 0 && getScrollY() > 0 && HeaderScrollHelper.isTop(container);
                if (headerMoves) {
                    if (mode != SELF) {
                        // The children lose this gesture, so nothing they pressed gets clicked.
                        dispatchCopy(ev, MotionEvent.ACTION_CANCEL);
                        mode = SELF;
                    }
                    // scrollBy goes through the clamped scrollTo, so a step past 0 or maxY stops
                    // at that end.
                    scrollBy(0, delta);
                    return true;
                }
                // This move found the header at its end. The children were cancelled earlier, so
                // they get a fresh down here to start a new gesture, and the move itself is
                // consumed.
                if (mode == SELF) {
                    // The header is at its end: the children take over from here.
                    dispatchCopy(ev, MotionEvent.ACTION_DOWN);
                    mode = CHILD;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Read before the tracker is released; the tracker already holds this up or
                // cancel.
                boolean self = mode == SELF;
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                // Negated so that a positive value hides the header, the same sign as delta. It is
                // in pixels per second, capped at maxFlingVelocity.
                int velocity = (int) -velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (self) {
                    // A fling runs only above the minimum speed. Upward flings always run;
                    // downward ones only while the page is at its top, as with drags.
                    if (Math.abs(velocity) > minFlingVelocity && (velocity > 0 || HeaderScrollHelper.isTop(container))) {
                        // The fling is bounded to 0..maxY. computeScroll then applies it frame by
                        // frame.
                        scroller.fling(0, getScrollY(), 0, velocity, 0, 0, 0, maxY);
                        postInvalidateOnAnimation();
                    }
                    // In SELF mode the up is kept from the children, which already got a cancel.
                    return true;
                }
                break;
        }
        // While this view moves the header, the children see nothing until the header reaches its
        // end.
        if (mode == SELF) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Sends a copy with another action straight to the LinearLayout dispatch, skipping this
     * class's own handling. The copy is recycled and the original stays with the caller.
     */
    private void dispatchCopy(MotionEvent ev, int action) {
        MotionEvent copy = MotionEvent.obtain(ev);
        copy.setAction(action);
        super.dispatchTouchEvent(copy);
        copy.recycle();
    }

    @Override
    public void computeScroll() {
        // Runs each frame while postInvalidateOnAnimation keeps asking, and stops once the
        // scroller is finished.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    /**
     * Keeps the scroll within the header's height and reports each change.
     */
    @Override
    public void scrollTo(int x, int y) {
        int oldY = getScrollY();
        // x is ignored because only vertical scroll exists. With maxY 216, y 300 becomes 216 and y
        // -10 becomes 0.
        y = Math.max(0, Math.min(y, maxY));
        super.scrollTo(0, y);
        // Only real changes are reported, so pressing against an end does not repeat the callback.
        if (y != oldY && onScrollListener != null) {
            onScrollListener.onScroll(y, maxY);
        }
    }

    /**
     * Can scroll up (toward the header) while the header is partly hidden or the page's view is not
     * at its top, so a pull-to-refresh parent leaves such drags alone.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        if (direction < 0) {
            return getScrollY() > 0 || !HeaderScrollHelper.isTop(container);
        }
        // Downward: possible while the header can still hide, or when the LinearLayout's own check
        // says so.
        return getScrollY() < maxY || super.canScrollVertically(direction);
    }

    /**
     * The page whose scrolling view decides when the header may come back down.
     */
    public void setCurrentScrollableContainer(HeaderScrollHelper.ScrollableContainer container) {
        this.container = container;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public interface OnScrollListener {
        /**
         * @param currentY how far the header is scrolled away, 0 when it is fully shown
         * @param maxY     the header's height
         */
        void onScroll(int currentY, int maxY);
    }
}
