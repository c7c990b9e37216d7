/*
 * Drives the home screen list, where each Section becomes one row. A section whose type equals
 * viewTypeLoading (1) gets a row with a horizontal strip of category chips from AppData.menuList.
 * Every other section gets a titled row with a "more" link and a two-column grid of its videos.
 * Because getItemViewType returns the position, onCreateViewHolder looks the section back up by
 * view type to choose the layout. The activity and section list are static fields shared by all
 * instances, and HomeViewHolder reads the activity in its constructor, so an adapter must be
 * constructed before any holder.
 */
package com.lorlevia.yoyostatus.adapter2;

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
import com.lorlevia.yoyostatus.Utility.AppUtils;
import com.lorlevia.yoyostatus.model.Section;

import java.util.List;

public class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the CategoryAdapter built by the latest loadCategories call; each bind of the loading
     * row replaces it.
     */
    CategoryAdapter categoryAdapter;
    /**
     * Refers only to the adapter of the most recently bound home row.
     */
    VideoAdapter videoAdapter;
    /**
     * Static, so constructing any SectionAdapter overwrites these for every instance.
     */
    public static List<Section> sections;
    public static Activity activity;

    /**
     * Compared with Section.getType(), not with RecyclerView view types, which here are positions.
     */
    final int viewTypeLoading = 1;
    private final int viewTypeHome = 0;

    String languageId;

    public SectionAdapter(Activity activity, List<Section> sections, String languageId) {
        SectionAdapter.activity = activity;
        SectionAdapter.sections = sections;
        this.languageId = languageId;
    }

    // The view type is the item position (see getItemViewType)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Since viewType equals the position, this reads the section at that position: type 1 gets
        // the loading layout, and any other type, 0 included, gets the home layout.
        if (sections.get(viewType).getType() == viewTypeLoading)
        {
            View view = LayoutInflater.from(activity)
                    .inflate(R.layout.item_list_loading, parent, false);

            return new SectionAdapter.LoadingViewHolder(view);
        }
        else
        {
            View view = LayoutInflater.from(activity)
                    .inflate(R.layout.item_list_home, parent, false);

            return new SectionAdapter.HomeViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding branches on the holder class, which matches the section type because
        // onCreateViewHolder chose it from the section at the same position.
        if (holder instanceof SectionAdapter.HomeViewHolder) {
            final Section section = sections.get(position);
            SectionAdapter.HomeViewHolder homeViewHolder = (SectionAdapter.HomeViewHolder) holder;
            homeViewHolder.title.setText(section.getTitle());

            homeViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Same title normalizing as the category chips: "Funny" and "Funny Status"
                    // both become "Funny Status".
                    bundle.putString("title", section.getTitle().replaceAll(" Status", "") + " Status");
                    bundle.putString("id", section.getId());
                    bundle.putString("service", AppData.videoPageUrl);
                    activity.startActivity(new Intent(activity, StatusListActivity.class).putExtras(bundle));
                }
            });
            
            // A fresh VideoAdapter, with this section's own list, is built on every bind.
            videoAdapter = new VideoAdapter(activity, section.getItems(), languageId);
            homeViewHolder.recycler.setAdapter(videoAdapter);
        } else if (holder instanceof SectionAdapter.LoadingViewHolder) {
            SectionAdapter.LoadingViewHolder loadingViewHolder = (SectionAdapter.LoadingViewHolder) holder;
            // Each bind of the loading row replaces the strip's layout manager and adapter.
            loadCategories(loadingViewHolder.recycler);
        }
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recycler;

        public LoadingViewHolder(View view) {
            super(view);
            recycler = (RecyclerView) view.findViewById(R.id.item_loading_recycler);
        }
    }

    public void loadCategories(RecyclerView recyclerView) {
        try {
            categoryAdapter = new CategoryAdapter( activity, AppData.menuList, languageId);
            // Horizontal and not reversed, so the chips scroll sideways in list order.
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(categoryAdapter);
        }
        catch (Exception ex) {
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder depends on this identity to index sections by view type.
        return position;
    }

    public static class HomeViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView moreButton;
        public RecyclerView recycler;
        Animation fadeAnimation;

        public HomeViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.item_home_tv_categoryname);
            moreButton = (TextView) view.findViewById(R.id.item_home_tv_more);
            recycler = (RecyclerView) view.findViewById(R.id.item_home_recycler);
            fadeAnimation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);

            // The decoration is added once per holder here, not on bind, because addItemDecoration
            // stacks and repeated calls would add the spacing again. Its span count of 2 matches
            // the grid, and the 9 dp gap is converted to pixels.
            GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
            recycler.setLayoutManager(layoutManager);
            recycler.addItemDecoration(new AppUtils.GridSpacingItemDecoration(2, AppUtils.dpToPx(9, activity), true));
            recycler.setItemAnimator(new DefaultItemAnimator());
        }
    }
}
