package com.syvinix.quanxiaworld.model;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * Text-only tab for CommonTabLayout: both icons are 0, so only the title shows.
 */
public class TabItem implements CustomTabEntity {
    private String title;

    public TabItem(String title) {
        this.title = title;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return 0;
    }

    @Override
    public int getTabUnselectedIcon() {
        return 0;
    }
}
