/*
 * Shows categories as tiles with an image and an upper-cased title. Each bind gives the thumbnail
 * a random height and the title the same height. Tapping a tile opens StatusListActivity with the
 * category's title, id and AppData.videoPageUrl, like the chip list. The image loader comes from
 * AppNavigator.createImageLoader in the constructor. randomBetween leaves its last result in
 * randomHeight, and bindHolder then reuses it for the title.
 */
package com.lorlevia.yoyostatus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.lorlevia.yoyostatus.StatusListActivity;
import com.lorlevia.yoyostatus.Utility.AppData;
import com.lorlevia.yoyostatus.Utility.AppNavigator;
import com.lorlevia.yoyostatus.model.Category;

import java.util.List;
import java.util.Random;

public class HomeCategoryAdapter extends RecyclerView.Adapter {

    public Random random = new Random();
    /**
     * Static, so every instance shares it. The context of the most recently built adapter is the
     * one each tile's tap uses to start the activity.
     */
    public static Context context;
    AppNavigator navigator;
    public List<Category> items;
    int randomHeight;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HomeCategoryHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public HomeCategoryAdapter(Context context, List<Category> items) {
        this.items = items;
        this.context = context;
        navigator = new AppNavigator((Activity) this.context);
        // bindHolder calls displayImage on this without a check, so binding depends on
        // createImageLoader having returned a loader.
        imageLoader = navigator.createImageLoader();
    }

    public static class HomeCategoryHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView thumbnail;
        public LinearLayout layoutTop;

        public HomeCategoryHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.item_home_category_tv_title);
            thumbnail = (ImageView) itemView.findViewById(R.id.item_home_category_img_thumbnail);
            layoutTop = (LinearLayout) itemView.findViewById(R.id.item_home_category_layout_top);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, but inflateHolder ignores it and always inflates
        // the same tile layout.
        return position;
    }

    public HomeCategoryHolder inflateHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_home_category, parent, false);
        return new HomeCategoryHolder(layoutView);
    }
    ImageLoader imageLoader;

    public void bindHolder(HomeCategoryHolder holder, int position) {
        final Category category = items.get(position);
        holder.title.setText(Html.fromHtml(category.getTitle().toUpperCase()));

        imageLoader.displayImage(category.getImage(), holder.thumbnail);
        // randomBetween has to run before the next line, because it is what sets randomHeight.
        // Heights are drawn afresh on each bind, so a tile can change height when it scrolls back
        // into view.
        holder.thumbnail.getLayoutParams().height = randomBetween(500, 250);
        holder.title.getLayoutParams().height=randomHeight;

        holder.layoutTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // " Status" is removed and appended once, so a title that already ends in it does
                // not get the suffix twice.
                bundle.putString("title", category.getTitle().replaceAll(" Status", "") + " Status");
                bundle.putString("id", category.getId());
                bundle.putString("service", AppData.videoPageUrl);
                context.startActivity(new Intent(context, StatusListActivity.class).putExtras(bundle));

            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected int randomBetween(int range, int min) {
        // The result is min plus random.nextInt of the computed bound, so it is never below min.
        // It is stored in randomHeight as well as returned.
        randomHeight= random.nextInt(range - min + min) + min;
        return randomHeight;
    }

}
