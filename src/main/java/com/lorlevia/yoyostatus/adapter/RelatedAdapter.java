/*
 * Lists MostViewItem entries as thumbnail rows with a title and menu name, all on one ImageLoader
 * that AppNavigator creates in the constructor. Tapping a row copies twelve of the item's fields
 * into a Bundle as strings, starts StatusPlayActivity with them and finishes the current activity.
 * The behaviour matches RecommendedAdapter step for step, including the item_list_related layout
 * and the bundle keys; only the item type differs. Navigation goes straight through startActivity,
 * so AppNavigator is used here only to build the loader.
 */
package com.lorlevia.yoyostatus.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorlevia.yoyostatus.R;
import com.lorlevia.yoyostatus.StatusPlayActivity;
import com.lorlevia.yoyostatus.Utility.AppNavigator;
import com.lorlevia.yoyostatus.model.MostViewItem;

import java.util.List;

public class RelatedAdapter extends RecyclerView.Adapter<RelatedAdapter.RelatedHolder> {
    public List<MostViewItem> related;
    public Activity activity;

    ImageLoader imageLoader;
    AppNavigator helper;

    public RelatedAdapter(Activity activity, List<MostViewItem> related) {
        this.activity = activity;
        this.related = related;
        helper = new AppNavigator(activity);
        // One loader, made before any bind, is shared by every row this adapter shows.
        imageLoader = helper.createImageLoader();
    }

    @Override
    public RelatedAdapter.RelatedHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_related, parent, false);
        return new RelatedAdapter.RelatedHolder(view);
    }

    @Override
    public void onBindViewHolder(RelatedAdapter.RelatedHolder holder, final int position) {
        final MostViewItem item = related.get(position);
        // The name can carry HTML markup or entities, which Html.fromHtml turns into styled text.
        holder.title.setText(Html.fromHtml(item.getName()));
        holder.categoryName.setText(item.getMenuName());
        // The thumbnail is loaded asynchronously by URI, so the image can appear after the row is
        // already on screen.
        imageLoader.displayImage(item.getImage(), holder.thumbnail);

        holder.topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each key is put as a String, so the receiving screen has to read every extra,
                // likes and views included, with getString.
                Bundle bundle = new Bundle();
                bundle.putString("names", item.getName());
                bundle.putString("images", item.getImage());
                bundle.putString("video_path", item.getVideoPath());
                bundle.putString("likes", item.getLikes());
                bundle.putString("views", item.getViews());
                bundle.putString("menu_name", item.getMenuName());
                bundle.putString("ids", item.getId());

                bundle.putString("menu_id", item.getMenuId());
                bundle.putString("sub_menu_id", item.getSubMenuId());
                bundle.putString("orientation", item.getOrientation());
                bundle.putString("download", item.getDownload());
                bundle.putString("language_id", item.getLanguageId());

                activity.startActivity(new Intent(activity, StatusPlayActivity.class).putExtras(bundle));
                // Finishing here takes this screen off the back stack, so back from the player
                // skips it.
                activity.finish();
            }
        });

    }

    @Override
    public int getItemCount() {
        return related.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes if earlier rows are added or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type and its own holder.
        return position;
    }

    public static class RelatedHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView categoryName;
        public ImageView thumbnail;
        public LinearLayout topLayout;
        Animation fadeIn;

        public RelatedHolder(View itemView) {
            super(itemView);
            // These ids belong to item_list_related, which RecommendedAdapter inflates too.
            title = (TextView) itemView.findViewById(R.id.item_related_tv_title);
            categoryName = (TextView) itemView.findViewById(R.id.item_related_tv_categoryname);
            thumbnail = (ImageView) itemView.findViewById(R.id.item_related_img_thumbnail);
            topLayout = (LinearLayout) itemView.findViewById(R.id.item_related_layout_top);

            fadeIn = AnimationUtils.loadAnimation(itemView.getContext(), android.R.anim.fade_in);
        }
    }

}
