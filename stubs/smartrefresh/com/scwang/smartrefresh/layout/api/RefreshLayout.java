/* Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout): written for this app's calls. */
package com.scwang.smartrefresh.layout.api;

/**
 * What refresh and load-more listeners may call on the layout; every call is safe in any state,
 * also from inside the listener itself.
 */
public interface RefreshLayout {
    /**
     * These return void here, while the library's versions return the RefreshLayout for chaining.
     */
    void finishRefresh();

    /** false shows the refresh as failed before the header closes. */
    void finishRefresh(boolean success);

    void finishLoadmore();

    void finishLoadmore(boolean success);

    /** true: there is no more data, so load-more is no longer triggered. */
    void setLoadmoreFinished(boolean finished);
}
