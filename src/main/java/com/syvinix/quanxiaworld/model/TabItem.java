/*
 * Tab entry carrying only a title; the title given to the constructor is returned as the tab text.
 */
package com.syvinix.quanxiaworld.model;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * Text-only tab for CommonTabLayout.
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
}
