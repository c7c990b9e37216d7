package com.lorlevia.yoyostatus.paging;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    int visibleThreshold;
    GridLayoutManager layoutManager;


    public EndlessScrollListener(GridLayoutManager layoutManager, int visibleThreshold) {
        this.layoutManager = layoutManager;
        this.visibleThreshold = visibleThreshold;

    }
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
        // The position from findLastCompletelyVisibleItemPosition() is an absolute index: with a threshold of 10, index 10 or above
        // calls onLoadMore and 0 to 9 calls onBelowThreshold. This runs on every scroll event, so
        // implementers must tolerate repeated calls; NO_POSITION skips both.
        if (lastVisibleItem != RecyclerView.NO_POSITION && lastVisibleItem >= visibleThreshold) {

            onLoadMore();

        }else if(lastVisibleItem != RecyclerView.NO_POSITION){
            onBelowThreshold();
        }
    }

    public abstract void onLoadMore();

    public abstract void onBelowThreshold();
}
