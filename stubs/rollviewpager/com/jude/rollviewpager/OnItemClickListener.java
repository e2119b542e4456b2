/* Stand-in for RollViewPager (com.jude.rollviewpager): written for this app's calls. */
package com.jude.rollviewpager;

/**
 * A tap on a RollPagerView page; position indexes the adapter's pages.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
