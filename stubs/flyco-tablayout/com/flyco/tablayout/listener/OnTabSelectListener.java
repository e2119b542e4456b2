/* Stand-in for FlycoTabLayout (com.flyco.tablayout): written for this app's calls. */
package com.flyco.tablayout.listener;

/**
 * Called on taps: onTabSelect for another tab, onTabReselect for the current one.
 */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
