/* Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library.adapter.base): written for this app's calls. */
package com.chad.library.adapter.base.loadmore;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The load-more footer: one layout holding a loading view, a failed view and an end view, of
 * which the one matching the status is shown.
 */
public abstract class LoadMoreView {
    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    private int status = STATUS_DEFAULT;
    private boolean endGone;

    public void setLoadMoreStatus(int status) {
        this.status = status;
    }

    public int getLoadMoreStatus() {
        return status;
    }

    /** When true, the end state removes the footer instead of showing the end view. */
    public void setLoadMoreEndGone(boolean endGone) {
        this.endGone = endGone;
    }

    public boolean isLoadEndGone() {
        // Returns the flag alone; the library also counts a load-end view id of 0 as gone.
        return endGone;
    }

    /** Builds the footer view; by default it inflates getLayoutId(). */
    public View createView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
    }

    /** Shows the child for the current status and hides the others. */
    public void convert(View footer) {
        // The library's convert takes a BaseViewHolder rather than the footer View.
        show(footer, getLoadingViewId(), STATUS_LOADING);
        show(footer, getLoadFailViewId(), STATUS_FAIL);
        show(footer, getLoadEndViewId(), STATUS_END);
    }

    private void show(View footer, int id, int forStatus) {
        View view = footer.findViewById(id);
        if (view != null) {
            view.setVisibility(status == forStatus ? View.VISIBLE : View.GONE);
        }
    }

    protected abstract @LayoutRes int getLayoutId();

    protected abstract @IdRes int getLoadingViewId();

    protected abstract @IdRes int getLoadFailViewId();

    protected abstract @IdRes int getLoadEndViewId();
}
