/*
 * A RecyclerView scroll listener for paged lists. On every scroll it compares the last visible
 * position with the adapter's item count, and when the user is within visibleThreshold items of
 * the end it calls onLoadMore with the next page number. The loading flag blocks further calls
 * until the item count grows, and a count that shrinks resets paging to startPage. Subclasses
 * implement onLoadMore and must add items to the adapter, or loading never clears.
 */
package com.lorlevia.yoyostatus.Utility;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Counted in items; the grid constructor multiplies it by the span count, so 2 spans give 10.
     */
    private int visibleThreshold = 5;
    private int currentPage = 0;
    private int previousTotal = 0;
    /**
     * Starts true, so no load is requested until the first batch of items has arrived.
     */
    private boolean loading = true;
    private int startPage = 0;
    RecyclerView.LayoutManager layoutManager;


    public EndlessScrollListener(android.support.v7.widget.GridLayoutManager gridLayoutManager) {
        this.layoutManager = gridLayoutManager;
        visibleThreshold = visibleThreshold * gridLayoutManager.getSpanCount();
    }

    public EndlessScrollListener(android.support.v7.widget.LinearLayoutManager linearLayoutManager) {
        this.layoutManager = linearLayoutManager;
    }

    /**
     * Returns 0 for an empty array.
     */
    public int findMax(int[] lastVisibleItemPositions) {
        int max = 0;
        for (int i = 0; i < lastVisibleItemPositions.length; i++) {
            if (i == 0) {
                max = lastVisibleItemPositions[i];
            } else if (lastVisibleItemPositions[i] > max) {
                max = lastVisibleItemPositions[i];
            }
        }
        return max;
    }


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int lastVisibleItem = 0;
        int totalItemCount = layoutManager.getItemCount();

        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // A staggered grid reports one last position per span, and the largest of these is
            // used.
            int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            lastVisibleItem = findMax(lastVisibleItemPositions);
        } else if (layoutManager instanceof GridLayoutManager) {
            lastVisibleItem = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }

        // A count lower than last time, such as after clearing the list to refresh, resets the
        // page; an empty list waits for data before paging again.
        if (totalItemCount < previousTotal) {
            this.currentPage = this.startPage;
            this.previousTotal = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }
        // Growth since the last request means that page has arrived, so another load is allowed.
        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
        }
        // With threshold 5, 20 items and last visible position 16, 21 > 20 requests page
        // currentPage+1.
        if (!loading && (lastVisibleItem + visibleThreshold) > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount, recyclerView);
            loading = true;
        }

    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView recyclerView);
}
