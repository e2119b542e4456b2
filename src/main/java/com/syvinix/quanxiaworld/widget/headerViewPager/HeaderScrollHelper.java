/*
 * Tells HeaderViewPager whether the current page's scrolling view is at its top.
 * canScrollVertically(-1) being false means the view cannot move further up, and a missing
 * container or view counts as the top.
 */
package com.syvinix.quanxiaworld.widget.headerViewPager;

import android.view.View;

/**
 * What HeaderViewPager asks of the page under its header.
 */
public class HeaderScrollHelper {

    /**
     * A page whose scrolling view takes over once the header is hidden.
     */
    public interface ScrollableContainer {
        View getScrollableView();
    }

    /**
     * True when the container's view is scrolled to its top, or it has no view.
     */
    public static boolean isTop(ScrollableContainer container) {
        View view = container == null ? null : container.getScrollableView();
        return view == null || !view.canScrollVertically(-1);
    }
}
