/* Stand-in for FlycoTabLayout (com.flyco.tablayout): written for this app's calls. */
package com.flyco.tablayout;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs for a ViewPager: titles from the adapter's page titles, a tap selects the page, and the
 * selection follows swipes. The listener hears taps only.
 */
public class SlidingTabLayout extends TabStrip {
    private ViewPager viewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The pager's adapter must already be set. */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // The library throws IllegalStateException when the pager or its adapter is null; here a
        // missing adapter gives no tabs.
        PagerAdapter adapter = pager.getAdapter();
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            titles.add(title == null ? "" : title);
        }
        setTitles(titles, pager.getCurrentItem());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    @Override
    protected void onTabClick(int position) {
        boolean reselect = position == current;
        viewPager.setCurrentItem(position);
        select(position);
        if (listener != null) {
            if (reselect) {
                listener.onTabReselect(position);
            } else {
                listener.onTabSelect(position);
            }
        }
    }
}
