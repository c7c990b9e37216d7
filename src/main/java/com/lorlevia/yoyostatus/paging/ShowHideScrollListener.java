/*
 * Maps the two callbacks of EndlessScrollListener onto onShow and onHide, so a subclass supplies
 * visibility changes in place of page loading; the threshold goes straight to the parent.
 */
package com.lorlevia.yoyostatus.paging;

import android.support.v7.widget.GridLayoutManager;

/**
 * Shows a view once the list is scrolled to the threshold position or past it, and hides it above.
 */
public abstract class ShowHideScrollListener extends EndlessScrollListener {

    public ShowHideScrollListener(GridLayoutManager layoutManager, int threshold) {
        super(layoutManager, threshold);
    }

    @Override
    public void onLoadMore() {
        onShow();
    }

    @Override
    public void onBelowThreshold() {
        onHide();
    }

    public abstract void onShow();

    public abstract void onHide();
}
