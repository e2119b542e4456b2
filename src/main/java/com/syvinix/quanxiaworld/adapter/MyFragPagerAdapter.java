/*
 * Holds pages and their titles in two parallel lists that addPageWithTitle always grows together,
 * so index i of one matches index i of the other. ViewPager reads pages through getItem and
 * getCount, tab strips read titles through getPageTitle, and refresh walks the same page list.
 */
package com.syvinix.quanxiaworld.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.syvinix.quanxiaworld.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment pages with titles, added in order by chained addPageWithTitle calls. The titles are
 * what the tab strips read through getPageTitle.
 */
public class MyFragPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    public MyFragPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Returns this so pages can be added in one chain before the adapter is set on a pager.
     */
    public MyFragPagerAdapter addPageWithTitle(String title, Fragment page) {
        titles.add(title);
        fragments.add(page);
        return this;
    }

    /**
     * 刷新所有页面（页面为BaseFragment时调用其refresh）
     */
    public void refresh() {
        for (Fragment page : fragments) {
            if (page instanceof BaseFragment) {
                ((BaseFragment) page).refresh();
            }
        }
    }

    /**
     * Returns the live list itself, so callers also see pages added later.
     */
    public List<Fragment> getFragments() {
        return fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
