/*
 * Binds a list of StatusItem objects to a RecyclerView, drawing each entry either as a status card
 * or, when its view type is 1, as a row holding a horizontal category list. Tapping a card's top
 * area opens StatusPlayActivity with the item's fields packed into a Bundle. A scroll listener set
 * up by the constructor asks for more items when the user nears the end of the list. The
 * loadingMore flag keeps that request from repeating until finishLoading is called after the next
 * page is appended.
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

public class StatusListAdapter extends RecyclerView.Adapter {

    /**
     * Items whose getViewType equals this value are drawn as the category row rather than a status
     * card.
     */
    final int defaultType = 1;
    private final int defaultOffset = 0;
    private Activity activity;
    private List<StatusItem> statuses;

    //For Thumbnail
    AppNavigator imageLoaderHelper;
    ImageLoader imageLoader;
    CategoryAdapter categoryAdapter;

    //For pagination
    private int visibleThreshold = 5;
    /**
     * Both are refreshed from the layout manager on every scroll event, just before the threshold
     * test.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * Set when a load-more request fires and cleared only by finishLoading, so scrolling fires at
     * most one request per page.
     */
    private boolean loadingMore;
    /**
     * Called when the end is near; when it is null, loadingMore is still set, so the threshold is
     * recorded without any request.
     */
    private Callback loadMoreListener;


    public StatusListAdapter(RecyclerView recyclerView, List<StatusItem> statuses, Activity activity) {
        this.statuses = statuses;
        this.activity = activity;

        //Creates the image loader helper and gets the ImageLoader from it
        imageLoaderHelper = new AppNavigator(activity);
        imageLoader = imageLoaderHelper.createImageLoader();

        // The cast needs the RecyclerView to already have a GridLayoutManager; any other layout
        // manager throws ClassCastException here.
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Example: with 20 items and position 15 the last visible one, 20 <= 15 + 5 holds
                // and a request fires; at position 14 it does not.
                if (!loadingMore && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                    //End has been reached
                    if (loadMoreListener != null) {
                        loadMoreListener.onComplete();
                    }
                    loadingMore = true;
                }
            }
        });
    }

    /**
     * Holds the views of one status card, looked up once when the holder is created.
     */
    public static class StatusViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView titleView, categoryView, timeView, durationView;
        public LinearLayout layoutTop;

        public StatusViewHolder(View view) {
            super(view);

            thumbnail = (ImageView) view.findViewById(R.id.item_statuslist_img_thumbnail);
            layoutTop = (LinearLayout) view.findViewById(R.id.item_statuslist_layout_top);
            titleView = (TextView) view.findViewById(R.id.item_statuslist_tv_title);
            categoryView = (TextView) view.findViewById(R.id.item_statuslist_tv_categoryname);
            timeView = (TextView) view.findViewById(R.id.item_statuslist_tv_timeago);
            durationView = (TextView) view.findViewById(R.id.item_statuslist_tv_duration);

        }

    }

    @Override
    public int getItemViewType(int position) {

        // Using the position as the view type lets onCreateViewHolder read the item at that
        // position to pick its layout. RecyclerView then reuses a holder only for a position with
        // the same type.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType here is the position returned by getItemViewType, so it indexes straight into
        // statuses.
        if (statuses.get(viewType).getViewType() == defaultType) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.item_list_loading, parent, false);
            return new LoadingViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.item_list_statuslist, parent, false);
            return new StatusViewHolder(itemView);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The holder's class, not the item, chooses the binding, and it matches the layout picked
        // in onCreateViewHolder.
        if (holder instanceof StatusViewHolder) {

            final StatusItem item = statuses.get(position);
            StatusViewHolder currentHolder = (StatusViewHolder) holder;

            imageLoader.displayImage(item.getImage(), currentHolder.thumbnail);
            // The name is parsed as HTML, so any markup in it renders as styled text.
            currentHolder.titleView.setText(Html.fromHtml(item.getName()));
            currentHolder.categoryView.setText(item.getMenuName());
            currentHolder.timeView.setText(item.getTimeAgo());
            currentHolder.durationView.setText(item.getDuration());

            // The listener captures the item bound now; each bind replaces it, so a recycled card
            // always opens its current item.
            currentHolder.layoutTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, StatusPlayActivity.class);
                    Bundle bundle = new Bundle();
                    // Every field travels as a string under a fixed key.
                    bundle.putString("names", item.getName());
                    bundle.putString("images", item.getImage());
                    bundle.putString("video_path", item.getVideoPath());
                    bundle.putString("likes", item.getLikes());
                    bundle.putString("menu_name", item.getMenuName());
                    bundle.putString("ids", item.getId());
                    bundle.putString("menu_id", item.getMenuId());
                    bundle.putString("views", item.getViews());
                    bundle.putString("sub_menu_id", item.getSubMenuId());
                    bundle.putString("orientation", item.getOrientation());
                    bundle.putString("download", item.getDownload());
                    bundle.putString("language_id", item.getLanguageId());
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            });

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // Rebuilds the category list from the shared AppData.menuList each time this row is
            // bound.
            setupCategoryList(loadingViewHolder.recyclerView);
        }
    }


    /**
     * Must be called after a page has been appended; until then the scroll listener stays silent.
     */
    public void finishLoading() {

        loadingMore = false;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return statuses == null ? 0 : statuses.size();
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;

        public LoadingViewHolder(View view) {
            super(view);
            recyclerView = (RecyclerView) view.findViewById(R.id.item_loading_recycler);
        }
    }

    //Fills the loading row with a horizontal list of categories
    public void setupCategoryList(RecyclerView recyclerView) {

        try {
            // The field is overwritten on every call, so it refers to the adapter of the row bound
            // last.
            categoryAdapter = new CategoryAdapter(activity, AppData.menuList);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(categoryAdapter);

        } catch (Exception e) {
        }
    }
}
