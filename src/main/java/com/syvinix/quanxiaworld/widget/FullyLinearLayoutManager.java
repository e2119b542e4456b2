/*
 * Adds no behavior to LinearLayoutManager; the only constructor keeps its default vertical,
 * non-reversed layout, so orientation cannot be chosen through this class.
 */
package com.syvinix.quanxiaworld.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical manager of the paged lists (the home resource pages and the exchange pages). Those lists
 * sit in a pager whose height is bounded, and LinearLayoutManager already measures wrap_content, so
 * nothing is added: every row is not laid out at once, and recycling and load-more keep working.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }
}
