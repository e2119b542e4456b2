/*
 * Collects bars and pages in two parallel lists through chained calls; setUp then installs a pager
 * adapter over the page list, click listeners on the bars and a page-change listener. Bar taps and
 * swipes both reach select through onPageSelected, which uses the shared current index to unselect
 * the old bar and select the new one. setUp must come after every addBarWithPage, because bar
 * click listeners are attached only there.
 */
package com.syvinix.quanxiaworld.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.bingoogolapple.badgeview.BGABadgeable;

/**
 * Binds the bottom bars to the pages of a ViewPager: bar i shows page i. A tap on a bar opens its
 * page, and the bars' selected state and the listener follow the current page. Build it with the
 * chained calls and finish with setUp().
 */
public class BottomBarViewPagerHelper {
    /**
     * Index of the "my" bar, the one that carries the badge.
     */
    private static final int MY_CENTER = 3;

    private FragmentManager fragmentManager;
    private ViewPager viewPager;
    private List<View> bars = new ArrayList<>();
    private List<Fragment> pages = new ArrayList<>();
    private OnItemStateChangeListener listener;
    private int current;

    public BottomBarViewPagerHelper(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public BottomBarViewPagerHelper withViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        return this;
    }

    public BottomBarViewPagerHelper addBarWithPage(View bar, Fragment page) {
        bars.add(bar);
        pages.add(page);
        return this;
    }

    public BottomBarViewPagerHelper itemStateListener(OnItemStateChangeListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Sets the adapter and the click and page listeners. The page shown now is taken as current
     * without any callback, so the caller marks its bar.
     */
    public BottomBarViewPagerHelper setUp() {
        viewPager.setAdapter(new FragmentPagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        for (int i = 0; i < bars.size(); i++) {
            // Copied into a final local so each click listener keeps its own index.
            final int position = i;
            bars.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Jumps without animation; the pager then fires onPageSelected, so bar state
                    // changes only through select.
                    viewPager.setCurrentItem(position, false);
                }
            });
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Read after the adapter is set, so it is the page the pager opens on.
        current = viewPager.getCurrentItem();
        return this;
    }

    private void select(int position) {
        // Ignores the page that is already current, so the listener never sees a bar unselected
        // and reselected.
        if (position == current) {
            return;
        }
        // Example: current 0 and bar 2 tapped: bar 0 is unselected and reported first, then
        // current becomes 2 and bar 2 is selected and reported. The listener is called without a
        // null check, so itemStateListener must be set before pages can change.
        View old = bars.get(current);
        old.setSelected(false);
        listener.onItemUnselected(old, current);
        current = position;
        View bar = bars.get(position);
        bar.setSelected(true);
        listener.onItemSelected(bar, position);
    }

    /**
     * 显示或隐藏"我的"上的小红点
     */
    public void setMyCenterBadge(boolean show) {
        // The bar at MY_CENTER must be a BGABadgeable view, and at least four bars must have been
        // added.
        BGABadgeable badge = (BGABadgeable) bars.get(MY_CENTER);
        if (show) {
            badge.showCirclePointBadge();
        } else {
            badge.hiddenBadge();
        }
    }

    public interface OnItemStateChangeListener {
        void onItemSelected(View view, int position);

        void onItemUnselected(View view, int position);
    }
}
