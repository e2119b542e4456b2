/* Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library.adapter.base): written for this app's calls. */
package com.chad.library.adapter.base.entity;

/**
 * A row of a BaseMultiItemQuickAdapter; the type picks the layout given to addItemType.
 */
public interface MultiItemEntity {
    int getItemType();
}
