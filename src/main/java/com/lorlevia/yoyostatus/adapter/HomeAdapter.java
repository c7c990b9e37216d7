/*
 * Drives a vertical list of Section rows, each either a titled grid of video cards or a horizontal
 * strip of menu categories. Because getItemViewType returns the position, onCreateViewHolder can
 * look up the section at that index and pick a layout from its type; onBindViewHolder then tells
 * the two apart by holder class. Card rows get a VideoCardAdapter over the section's own items,
 * and the strip row gets a CategoryAdapter over AppData.menuList. The activity and section list
 * are static, so every instance and both static holder classes share them, and the newest
 * constructor call replaces them.
 */
package com.lorlevia.yoyostatus.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.lorlevia.yoyostatus.R;
import com.lorlevia.yoyostatus.StatusListActivity;
import com.lorlevia.yoyostatus.Utility.AppData;
import com.lorlevia.yoyostatus.Utility.AppNavigator;
import com.lorlevia.yoyostatus.Utility.AppUtils;
import com.lorlevia.yoyostatus.model.Section;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter {
    public static List<Section> items;
    /**
     * Static so HomeHolder's constructor can read it without an adapter reference; the constructor
     * must set it before any holder is created.
     */
    public static Activity activity;
    /**
     * These are compared with Section.getType(). Only the loading value 1 is tested, so every
     * other type, 0 included, gets the card-grid layout.
     */
    private final int viewTypeHome = 0;
    final int viewTypeLoading = 1;
    VideoCardAdapter videoAdapter;
    CategoryAdapter innerAdapter;
    AppNavigator helper;

    public HomeAdapter(Activity activity, List<Section> items) {
        HomeAdapter.activity = activity;
        HomeAdapter.items = items;
        helper = new AppNavigator(HomeAdapter.activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // the view type is the position, so it indexes the section list
        if (items.get(viewType).getType() == viewTypeLoading) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_list_loading, parent, false);
            return new HomeAdapter.LoadingHolder(view);
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_list_home, parent, false);
            return new HomeAdapter.HomeHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Holders are told apart by class rather than by view type, because the view type here is
        // only the position.
        if (holder instanceof HomeHolder) {
            final Section section = items.get(position);
            final HomeHolder homeHolder = (HomeHolder) holder;
            homeHolder.title.setText(section.getTitle());
            homeHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // replaceAll removes every " Status" before one is appended. So "Love Status"
                    // and "Love" both become "Love Status", and "Sad Status Video" becomes "Sad
                    // Video Status".
                    bundle.putString("title", section.getTitle().replaceAll(" Status", "") + " Status");
                    bundle.putString("id", section.getId());
                    bundle.putString("service", AppData.videoPageUrl);
                    // The list screen is started directly, with the section id and the video page
                    // URL passed as "service", rather than through AppNavigator as the card taps
                    // are.
                    activity.startActivity(new Intent(activity, StatusListActivity.class).putExtras(bundle));
                }
            });
            // A new card adapter, with this section's own list, is built on every bind. The field
            // only keeps the one for the most recently bound section.
            videoAdapter = new VideoCardAdapter(activity, section.getItems());
            homeHolder.recyclerView.setAdapter(videoAdapter);
        } else {
            if (holder instanceof LoadingHolder) {
                LoadingHolder loadingHolder = (LoadingHolder) holder;
                // The strip gets a new CategoryAdapter and layout manager every time this row is
                // bound.
                setupInnerList(loadingHolder.recyclerView);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Any exception while building or attaching the adapter is swallowed, which leaves the strip
     * empty instead of ending the bind with an error.
     */
    public void setupInnerList(RecyclerView public_innerRecycler) {
        try {
            innerAdapter = new CategoryAdapter(activity, AppData.menuList);
            public_innerRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            public_innerRecycler.setAdapter(innerAdapter);
        } catch (Exception ignored) {
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a section's id changes whenever rows are inserted or removed
        // before it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public static class LoadingHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;

        public LoadingHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.item_loading_recycler);
        }
    }

    public static class HomeHolder extends RecyclerView.ViewHolder {
        public TextView title, moreButton;
        public RecyclerView recyclerView;
        Animation fadeIn;

        public HomeHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.item_home_tv_categoryname);
            moreButton = (TextView) itemView.findViewById(R.id.item_home_tv_more);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.item_home_recycler);

            fadeIn = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);

            // The layout manager, spacing decoration and animator are set once per holder here
            // rather than in onBindViewHolder, so rebinding never stacks extra decorations. The
            // grid has 2 columns, and 9 dp is converted to pixels for the activity's screen
            // density.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addItemDecoration(new AppUtils.GridSpacingItemDecoration(2, AppUtils.dpToPx(9, activity), true));
            recyclerView.setItemAnimator(new DefaultItemAnimator());

        }
    }
}
