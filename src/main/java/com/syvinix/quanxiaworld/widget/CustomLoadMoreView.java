/*
 * Gives the load-more adapter one layout and the ids of its loading, failed and ended views; the
 * library shows whichever one matches the state, so all three ids must exist in that layout.
 */
package com.syvinix.quanxiaworld.widget;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.syvinix.quanxiaworld.R;

/**
 * Load-more footer of the resource lists, drawn from R.layout.view_load_more.
 */
public class CustomLoadMoreView extends LoadMoreView {

    @Override
    protected int getLayoutId() {
        return R.layout.view_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
