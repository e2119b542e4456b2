/* Stand-in for FlycoTabLayout (com.flyco.tablayout): written for this app's calls. */
package com.flyco.tablayout;

import android.content.Context;
import android.util.AttributeSet;

import com.flyco.tablayout.listener.CustomTabEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs from CustomTabEntity titles, not bound to a pager; tab 0 starts selected.
 */
public class CommonTabLayout extends TabStrip {
    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntities) {
        // The library throws IllegalStateException on a null or empty list; here an empty one
        // leaves no tabs.
        List<String> titles = new ArrayList<>();
        for (CustomTabEntity entity : tabEntities) {
            titles.add(entity.getTabTitle());
        }
        setTitles(titles, 0);
    }

    @Override
    protected void onTabClick(int position) {
        if (position == current) {
            if (listener != null) {
                listener.onTabReselect(position);
            }
            return;
        }
        select(position);
        if (listener != null) {
            listener.onTabSelect(position);
        }
    }
}
