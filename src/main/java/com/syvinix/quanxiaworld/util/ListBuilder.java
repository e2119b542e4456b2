/*
 * Collects items through chained add calls into an ArrayList; build returns that same list, so
 * later adds still change it.
 */
package com.syvinix.quanxiaworld.util;

import java.util.ArrayList;

public class ListBuilder<T> {

    private ArrayList<T> mList;

    ListBuilder(ArrayList<T> list) {
        this.mList = list;
    }

    public ListBuilder() {
        this(new ArrayList<T>());
    }

    public ListBuilder<T> add(T t) {
        mList.add(t);
        return this;
    }

    public ArrayList<T> build() {
        return mList;
    }
}
