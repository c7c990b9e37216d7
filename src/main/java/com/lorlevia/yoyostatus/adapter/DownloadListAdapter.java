/*
 * Shows Video entries in a grid, and draws any entry whose getViews() equals 1 as a horizontal
 * strip of categories instead of a video card. The constructor attaches a scroll listener that
 * raises a load-more signal near the end of the list, then holds it off until finishLoading is
 * called. Card thumbnails load through Glide from each video's description. A tap builds a bundle
 * for DDownloadStatusPlayActivity and passes the intent through
 * AppNavigator.navigateWithUnityAdLimit, which may show a Unity ad first. Because getItemViewType
 * returns the position, onCreateViewHolder reads the item at that position to choose a layout.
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

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorlevia.yoyostatus.Dialog.DDownloadStatusPlayActivity;
import com.lorlevia.yoyostatus.R;
import com.lorlevia.yoyostatus.Utility.AppData;
import com.lorlevia.yoyostatus.Utility.AppNavigator;
import com.lorlevia.yoyostatus.Utility.Callback;
import com.lorlevia.yoyostatus.model.Video;

import java.util.List;

public class DownloadListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    CategoryAdapter categoryAdapter;
    private Activity activity;
    AppNavigator navigator;
    private List<Video> statuses;
    /**
     * Rows of headroom. Loading is signalled once the last visible position comes within this many
     * rows of the item count.
     */
    private int visibleThreshold = 5;
    private int totalItemCount, lastVisibleItem;
    /**
     * Set when the load-more signal fires and cleared only by finishLoading, so scrolling raises
     * one signal per load.
     */
    private boolean loadingMore;
    private Callback loadMoreListener;
    private final int statusViewType = 0;
    final int loadingViewType = 1;

    public DownloadListAdapter(RecyclerView recyclerView, List<Video> statuses, Activity activity) {
        this.statuses = statuses;
        this.activity = activity;
        navigator=new AppNavigator(this.activity);
        imageLoader=navigator.createImageLoader();
        // The RecyclerView must already have a GridLayoutManager when the adapter is built. Any
        // other manager type makes this cast throw ClassCastException, and with no manager the
        // first scroll throws NullPointerException.
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Example: with 20 items and last visible position 15, 20 <= 15 + 5 holds and the
                // signal fires. At position 14 it does not, since 20 > 19.
                if (!loadingMore && totalItemCount <= lastVisibleItem + visibleThreshold) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onComplete();
                    }
                    loadingMore = true;
                }
            }
        });
    }

    public static class DownloadItemHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public LinearLayout layoutTop;
        public TextView title,categoryName,duration;
        public DownloadItemHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.item_statuslist_img_thumbnail);
            layoutTop=(LinearLayout)view.findViewById(R.id.item_statuslist_layout_top);
            title = (TextView)view.findViewById(R.id.item_statuslist_tv_title);
            categoryName = (TextView)view.findViewById(R.id.item_statuslist_tv_categoryname);
            duration=(TextView)view.findViewById(R.id.item_statuslist_tv_duration);
        }
    }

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
        // viewType is the position here, so this looks the item up directly. An item whose
        // getViews() is 1 gets the loading layout, which holds a nested category list.
        if (statuses.get(viewType).getViews()==loadingViewType) {
            View v = LayoutInflater.from(activity).inflate(R.layout.item_list_loading, parent, false);
            viewHolder = new CategoryRowHolder(v);
        } else {
            View v = LayoutInflater.from(activity).inflate(R.layout.item_list_statuslist, parent, false);
            viewHolder = new DownloadItemHolder(v);
        }

        return viewHolder;
    }
    ImageLoader imageLoader;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof DownloadItemHolder) {
            final Video status =statuses.get(position);
            final DownloadItemHolder itemStatusHolder=(DownloadItemHolder)holder;
            // The description field carries the thumbnail address, and the same value goes into
            // the bundle as "images".
            Glide.with(activity).load(status.getDescription()).into(itemStatusHolder.thumbnail);
            itemStatusHolder.title.setText(Html.fromHtml(status.getTitle()));
            itemStatusHolder.categoryName.setText(status.getDuration());
            itemStatusHolder.duration.setText(status.getMenuId());
            itemStatusHolder.layoutTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle=new Bundle();
                    bundle.putString("title","Status Video");
                    bundle.putString("images",status.getDescription());
                    bundle.putString("names",status.getTitle());
                    // The position captured when this row was bound is what the player receives as
                    // "pos".
                    bundle.putInt("pos", position);
                    Intent intent = new Intent(activity, DDownloadStatusPlayActivity.class);
                    intent.putExtras(bundle);
                    // The intent goes through the ad counter rather than starting at once.
                    // navigateWithUnityAdLimit advances the db_adu counter and, once it has
                    // reached AppSettings.unityAdLimit, shows a ready Unity ad before starting the
                    // intent.
                    navigator.navigateWithUnityAdLimit(intent);
                }

            });
        } else if (holder instanceof CategoryRowHolder) {
            CategoryRowHolder categoryRowHolder = (CategoryRowHolder) holder;
            // Each bind builds a fresh CategoryAdapter over AppData.menuList for the nested strip.
            setupCategoryList(categoryRowHolder.recyclerView);
        }
    }

    /**
     * Call this after new items are in place, so the next scroll near the end can signal again.
     */
    public void finishLoading() {
        loadingMore = false;
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return statuses == null ? 0 : statuses.size();
    }

    public void setupCategoryList(RecyclerView recyclerView) {
        // Any exception while wiring the strip is swallowed, and the nested list is left as far as
        // it got.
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
        // Every position is its own view type, which is what lets onCreateViewHolder treat
        // viewType as an index.
        return position;
    }

}
