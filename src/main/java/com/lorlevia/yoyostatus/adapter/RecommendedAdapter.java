/*
 * Lists RecommendedItem entries as thumbnail rows with a title and menu name. Each thumbnail loads
 * through one ImageLoader that AppNavigator creates when the adapter is built. Tapping a row
 * copies twelve of the item's fields into a Bundle as strings, opens StatusPlayActivity with them
 * and finishes the current activity, so the player replaces the current screen. Unlike
 * VideoCardAdapter, which routes through AppNavigator, this calls startActivity directly; the
 * navigator only supplies the image loader here.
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
import com.lorlevia.yoyostatus.model.RecommendedItem;

import java.util.List;

public class RecommendedAdapter extends RecyclerView.Adapter<RecommendedAdapter.RecommendedHolder> {
    public List<RecommendedItem> recommended;
    public Activity activity;

    ImageLoader imageLoader;
    AppNavigator helper;

    public RecommendedAdapter(Activity activity, List<RecommendedItem> recommended) {
        this.activity = activity;
        this.recommended = recommended;
        helper = new AppNavigator(activity);
        // A single loader, made once here, serves every row, so binds create no loaders of their
        // own.
        imageLoader = helper.createImageLoader();
    }

    @Override
    public RecommendedAdapter.RecommendedHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_related, parent, false);
        return new RecommendedAdapter.RecommendedHolder(view);
    }

    @Override
    public void onBindViewHolder(RecommendedAdapter.RecommendedHolder holder, final int position) {
        final RecommendedItem item = recommended.get(position);
        // Html.fromHtml renders markup and entities in the name as styled text; the menu name is
        // set as plain text.
        holder.title.setText(Html.fromHtml(item.getName()));
        holder.categoryName.setText(item.getMenuName());
        // displayImage fetches the image URI in the background and puts it into this row's
        // ImageView.
        imageLoader.displayImage(item.getImage(), holder.thumbnail);

        holder.topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every value is put as a String, under the same twelve key names that
                // VideoCardAdapter and SliderAdapter send.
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
                // Finishing right after startActivity removes this screen from the back stack, so
                // pressing back in the player does not return here.
                activity.finish();
            }
        });

    }

    @Override
    public int getItemCount() {
        return recommended.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift whenever items are inserted or removed before them.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a row holder is never rebound to another item.
        return position;
    }

    public static class RecommendedHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView categoryName;
        public ImageView thumbnail;
        public LinearLayout topLayout;
        Animation fadeIn;

        public RecommendedHolder(View itemView) {
            super(itemView);
            // The ids come from item_list_related, the same layout that RelatedAdapter inflates.
            title = (TextView) itemView.findViewById(R.id.item_related_tv_title);
            categoryName = (TextView) itemView.findViewById(R.id.item_related_tv_categoryname);
            thumbnail = (ImageView) itemView.findViewById(R.id.item_related_img_thumbnail);
            topLayout = (LinearLayout) itemView.findViewById(R.id.item_related_layout_top);

            fadeIn = AnimationUtils.loadAnimation(itemView.getContext(), android.R.anim.fade_in);
        }
    }

}
