/*
 * LinearLayoutManager whose only change is that onLayoutChildren runs inside a try block; both
 * constructors pass straight to the superclass.
 */
package com.syvinix.quanxiaworld.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * LinearLayoutManager that survives the IndexOutOfBoundsException RecyclerView throws when a layout
 * runs on data that changed under it, as when a download row removes itself from a status callback.
 * The failed pass is dropped; the next notify lays the list out again.
 */
public class WrappedLinearLayoutManager extends LinearLayoutManager {

    public WrappedLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * Passes orientation and reverse layout through unchanged.
     */
    public WrappedLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w("WrappedLayoutManager", "inconsistent adapter data, layout skipped", e);
        }
    }
}
