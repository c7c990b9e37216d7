/*
 * Shows status video thumbnails loaded with Glide and opens DStatusPlayActivity for a tapped one
 * through AppNavigator's ad-limited navigation, passing a fixed title, the image value and the
 * type. It reuses the item_list_status layout and the StatusImage model like StatusImageAdapter,
 * but keeps its list per instance. A scroll listener added in the constructor raises a one-shot
 * load-more signal when the last visible item comes within threshold items of the end, and
 * resetLoading re-arms it.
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
import com.lorlevia.yoyostatus.Dialog.DStatusPlayActivity;
import com.lorlevia.yoyostatus.R;
import com.lorlevia.yoyostatus.Utility.AppNavigator;
import com.lorlevia.yoyostatus.Utility.Callback;
import com.lorlevia.yoyostatus.model.StatusImage;

import java.util.List;

public class StatusVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Per-instance list, unlike the static list in StatusImageAdapter.
     */
    private List<StatusImage> statusItems;
    private Activity activity;

    private final int typeItem = 0;
    final int typePlaceholder = 1;

    private Callback loadMoreListener;
    /**
     * True from the moment the load-more signal fires until resetLoading.
     */
    private boolean loadRequested;
    private int lastVisibleItem, totalItemCount;
    /**
     * How many items before the end the signal fires; a larger value starts loading earlier.
     */
    private int threshold = 5;
    AppNavigator helper;

    public StatusVideoAdapter(RecyclerView recyclerView, List<StatusImage> items, Activity activity) {
        super();
        this.statusItems = items;
        this.activity = activity;
        helper = new AppNavigator(this.activity);
        // Requires a LinearLayoutManager or subclass already set on the RecyclerView; any other
        // type throws ClassCastException.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // This is a one-shot trigger until resetLoading. With threshold 5, lastVisibleItem 0 and
        // totalItemCount 4 fires (4 <= 5).
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // onScrolled also runs with dx and dy of 0 after a layout pass that changes the
                // visible range, so a short first page can raise the signal without any scroll.
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // This boolean is needed to prevent loadMoreListener from repeatedly triggered when loading more data.
                if (!loadRequested && (totalItemCount <= (lastVisibleItem + threshold))) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onComplete();
                    }

                    // Set whether or not a listener is present, so the signal is consumed even
                    // when nothing handles it.
                    loadRequested = true;
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All view types inflate the shared item_list_status layout into a StatusVideoViewHolder.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_list_status, parent, false);
        return new StatusVideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StatusVideoViewHolder) {
            // Final so the click listener can capture the bound item; each rebind installs a new
            // listener.
            final StatusImage status = statusItems.get(position);
            StatusVideoViewHolder statusHolder = (StatusVideoViewHolder) holder;
            Glide.with(activity).load(status.getImage()).into(statusHolder.thumbnail);

            statusHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle bundle = new Bundle();
                    // The title is the constant "Status Video", not taken from the item.
                    bundle.putString("title", "Status Video");
                    // The "images" key carries the item's image value; no separate video path is
                    // read from StatusImage here.
                    bundle.putString("images", status.getImage());
                    bundle.putString("type", status.getType());

                    Intent intent = new Intent(activity, DStatusPlayActivity.class);
                    intent.putExtras(bundle);

                    helper.navigateWithUnityAdLimit(intent);
                }
            });

        } else if (holder instanceof PlaceholderViewHolder) {

        }
    }

    public void resetLoading() {
        loadRequested = false;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are not shared between positions;
        // onCreateViewHolder ignores the value.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return statusItems == null ? 0 : statusItems.size();
    }

    public static class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        protected PlaceholderViewHolder() {
            super(null);
        }
    }

    public static class StatusVideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public StatusVideoViewHolder(View itemView) {
            super(itemView);
            // Uses the same view id as StatusImageViewHolder because both inflate
            // item_list_status.
            thumbnail = (ImageView) itemView.findViewById(R.id.item_status_img_image);
        }
    }
}
