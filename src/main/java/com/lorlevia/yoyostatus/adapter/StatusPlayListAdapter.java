/*
 * Shows StatusItem entries in a grid. Any entry whose getViewType() is 1 is drawn as a nested
 * horizontal category strip, and the rest as cards with an image, a name and a menu name. A scroll
 * listener added in the constructor raises a load-more signal when the last visible row nears the
 * end, then stays quiet until finishLoading is called. Tapping a card copies eleven of the item's
 * fields into a bundle and starts StatusPlayActivity directly, with no ad counter in between.
 * getItemViewType returns the position, which onCreateViewHolder uses as an index into the list to
 * pick the layout.
 */
package com.lorlevia.yoyostatus.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorlevia.yoyostatus.R;
import com.lorlevia.yoyostatus.StatusPlayActivity;
import com.lorlevia.yoyostatus.Utility.AppData;
import com.lorlevia.yoyostatus.Utility.AppNavigator;
import com.lorlevia.yoyostatus.Utility.Callback;
import com.lorlevia.yoyostatus.model.StatusItem;

import java.util.List;

/**
 * Lists status items in a grid. Items whose getViewType() is 1 render as a horizontal category
 * row.
 */
public class StatusPlayListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    CategoryAdapter categoryAdapter;
    private Activity activity;
    AppNavigator navigator;
    private List<StatusItem> statuses;
    /**
     * Rows of headroom. The signal fires once the last visible position is within this many rows
     * of the item count.
     */
    private int visibleThreshold = 5;
    private int totalItemCount, lastVisibleItem;
    /**
     * Raised when the signal fires and lowered only by finishLoading, which keeps repeated scroll
     * events from signalling again mid-load.
     */
    private boolean loadingMore;
    private Callback loadMoreListener;
    private final int statusViewType = 0;
    final int loadingViewType = 1;

    public StatusPlayListAdapter(RecyclerView recyclerView, List<StatusItem> statuses, Activity activity) {
        this.statuses = statuses;
        this.activity = activity;
        navigator=new AppNavigator(this.activity);
        imageLoader=navigator.createImageLoader();
        // A GridLayoutManager must be set on the RecyclerView before this constructor runs.
        // Another type makes the cast throw, and none makes the first scroll throw
        // NullPointerException.
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Example: with 30 items, last visible position 25 gives 30 <= 30 and fires.
                // Position 24 gives 30 > 29 and does not.
                if (!loadingMore && totalItemCount <= lastVisibleItem + visibleThreshold) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onComplete();
                    }
                    loadingMore = true;
                }
            }
        });
    }

    /**
     * Looks up the card's views once, so binding only sets their content.
     */
    public static class StatusItemHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public LinearLayout layoutTop;
        public TextView title,categoryName;
        public StatusItemHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.item_statuslist_img_thumbnail);
            layoutTop=(LinearLayout)view.findViewById(R.id.item_statuslist_layout_top);
            title = (TextView)view.findViewById(R.id.item_statuslist_tv_title);
            categoryName = (TextView)view.findViewById(R.id.item_statuslist_tv_categoryname);
        }
    }

    /**
     * Wraps the nested RecyclerView from the loading layout that setupCategoryList fills with
     * category chips.
     */
    public static class CategoryRowHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        public CategoryRowHolder(View view) {
            super(view);
            recyclerView = (RecyclerView) view.findViewById(R.id.item_loading_recycler);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // viewType equals the position, so this reads the item itself. A getViewType() of 1
        // selects the strip layout, and anything else selects the card.
        if (statuses.get(viewType).getViewType()==loadingViewType) {
            View v = LayoutInflater.from(activity).inflate(R.layout.item_list_loading, parent, false);
            viewHolder = new CategoryRowHolder(v);
        } else {
            View v = LayoutInflater.from(activity).inflate(R.layout.item_list_statuslist, parent, false);
            viewHolder = new StatusItemHolder(v);
        }

        return viewHolder;
    }
    ImageLoader imageLoader;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof StatusItemHolder) {
            final StatusItem status=statuses.get(position);
            StatusItemHolder itemStatusHolder=(StatusItemHolder)holder;
            // Thumbnails go through the image loader built in the constructor.
            imageLoader.displayImage(status.getImage(),itemStatusHolder.thumbnail);
            itemStatusHolder.title.setText(Html.fromHtml(status.getName()));
            // The second text view shows the item's menu name, not its duration.
            itemStatusHolder.categoryName.setText(status.getMenuName());
            itemStatusHolder.layoutTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, StatusPlayActivity.class);
                    // Each value goes in as a string under its own key, so the player receives the
                    // item's fields rather than the StatusItem object.
                    Bundle bundle = new Bundle();
                    bundle.putString("names", status.getName());
                    bundle.putString("images", status.getImage());
                    bundle.putString("video_path", status.getVideoPath());
                    bundle.putString("likes", status.getLikes());
                    bundle.putString("menu_name", status.getMenuName());
                    bundle.putString("ids", status.getId());
                    bundle.putString("menu_id", status.getMenuId());
                    bundle.putString("views", status.getViews());
                    bundle.putString("sub_menu_id", status.getSubMenuId());
                    bundle.putString("orientation", status.getOrientation());
                    bundle.putString("download", status.getDownload());
                    intent.putExtras(bundle);
                    // Started immediately, unlike the download list, which routes its taps through
                    // navigateWithUnityAdLimit.
                    activity.startActivity(intent);
                }

            });
        } else if (holder instanceof CategoryRowHolder) {
            CategoryRowHolder categoryRowHolder = (CategoryRowHolder) holder;
            // Each bind wires a fresh CategoryAdapter over AppData.menuList into the nested list.
            setupCategoryList(categoryRowHolder.recyclerView);
        }
    }

    /**
     * Call this once new items have been added, so that scrolling near the new end can signal
     * again.
     */
    public void finishLoading() {
        loadingMore = false;
    }
    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return statuses == null ? 0 : statuses.size();
    }

    public void setupCategoryList(RecyclerView recyclerView) {
        // Exceptions while wiring the strip are swallowed, leaving the nested list partly or
        // wholly unset.
        try {
            categoryAdapter = new CategoryAdapter(activity, AppData.menuList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(categoryAdapter);

        } catch (Exception ex) {
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes viewType usable as a list index in onCreateViewHolder, and
        // gives each row its own view type.
        return position;
    }

}
