/*
 * Shows status images loaded with Glide and opens DStatusImageActivity for a tapped image through
 * AppNavigator's ad-limited navigation. The items live in a public static list, so building a new
 * adapter replaces the list that every instance and any other reader of
 * StatusImageAdapter.statusItems sees. A scroll listener attached in the constructor raises a
 * one-shot load-more signal near the end of the list, and resetLoading re-arms it after new data
 * arrives.
 */
package com.lorlevia.yoyostatus.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorlevia.yoyostatus.Dialog.DStatusImageActivity;
import com.lorlevia.yoyostatus.R;
import com.lorlevia.yoyostatus.Utility.AppNavigator;
import com.lorlevia.yoyostatus.Utility.Callback;
import com.lorlevia.yoyostatus.model.StatusImage;

import java.util.List;

public class StatusImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Belongs to the class, not to one adapter, and the constructor overwrites it each time an
     * adapter is built.
     */
    public static List<StatusImage> statusItems;

    private Activity activity;

    private final int typeItem = 0;
    final int typePlaceholder = 1;

    private Callback loadMoreListener;
    /**
     * Set once the load-more signal has fired; stays true until resetLoading.
     */
    private boolean loadRequested;
    private int lastVisibleItem, totalItemCount;
    /**
     * How many items before the end of the list the load-more signal fires.
     */
    private int threshold = 5;

    AppNavigator helper;
    ImageLoader imageLoader;

    public StatusImageAdapter(RecyclerView recyclerView, List<StatusImage> items, Activity activity) {
        super();
        StatusImageAdapter.statusItems = items;
        this.activity = activity;
        helper = new AppNavigator(this.activity);
        imageLoader = helper.createImageLoader();

        // The RecyclerView must already have a LinearLayoutManager or a subclass such as
        // GridLayoutManager; any other manager type throws ClassCastException here.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // The check below fires at most once until resetLoading clears loadRequested. With
        // threshold 5, lastVisibleItem 10 and totalItemCount 14 fires (14 <= 15), but
        // totalItemCount 16 does not.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Both values are re-read on each scroll event, so they reflect items appended
                // since the previous event.
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // This boolean is needed to prevent loadMoreListener from repeatedly triggered when loading more data.
                if (!loadRequested && (totalItemCount <= (lastVisibleItem + threshold))) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onComplete();
                    }

                    loadRequested = true;
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same layout into a StatusImageViewHolder.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_list_status, parent, false);
        return new StatusImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof StatusImageViewHolder) {
            // Reads from the static list, so the item shown is whatever the most recently built
            // adapter supplied.
            final StatusImage status = statusItems.get(position);
            StatusImageViewHolder statusHolder = (StatusImageViewHolder) holder;
            Glide.with(activity).load(status.getImage()).into(statusHolder.thumbnail);
            statusHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("images", status.getImage());
                    bundle.putString("type", status.getType());
                    // "pos" is the position captured at bind time; because statusItems is public
                    // and static, it indexes the same list other classes can read.
                    bundle.putInt("pos", position);

                    Intent intent = new Intent(activity, DStatusImageActivity.class);
                    intent.putExtras(bundle);

                    helper.navigateWithUnityAdLimit(intent);


                }
            });

        } else if (holder instanceof PlaceholderViewHolder) {

        }
    }

    /**
     * Call after the requested items are appended; until then further scrolling raises no new
     * load-more signal.
     */
    public void resetLoading() {
        loadRequested = false;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type; onCreateViewHolder ignores the value.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any data arrives.
        return statusItems == null ? 0 : statusItems.size();
    }

    public static class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        protected PlaceholderViewHolder() {
            super(null);
        }
    }

    public static class StatusImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        /**
         * Looks up the thumbnail once per holder so binding only loads the image.
         */
        public StatusImageViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.item_status_img_image);
        }

    }

}
