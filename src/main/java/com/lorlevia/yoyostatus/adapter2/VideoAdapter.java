/*
 * Shows the video cards of one home row: each VideoItem's name, menu name, duration and a
 * thumbnail loaded through an ImageLoader from AppNavigator. onBindViewHolder hands each position
 * to bindVideo, which fills the card and makes its top layout open StatusPlayActivity, passing the
 * item's fields and the language id as string extras. SectionAdapter builds a new instance each
 * time it binds a home row. The constructor must run before any VideoViewHolder is created, since
 * the holder loads its fade animation from the static activity.
 */
package com.lorlevia.yoyostatus.adapter2;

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
import com.lorlevia.yoyostatus.model.VideoItem;

import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
    /**
     * Each instance keeps its own list. The activity is static, as the holder reads it in its
     * constructor.
     */
    public List<VideoItem> videos;
    public static Activity activity;

    /**
     * Each adapter creates its own loader through AppNavigator.createImageLoader.
     */
    ImageLoader imageLoader;
    AppNavigator imageHelper;

    String languageId;

    public VideoAdapter(Activity activity, List<VideoItem> videos, String languageId) {
        // Writing through "this" still sets the static field, so every instance and holder uses
        // the activity passed most recently.
        this.activity = activity;
        this.videos = videos;
        this.languageId = languageId;

        imageHelper = new AppNavigator(activity);
        imageLoader = imageHelper.createImageLoader();
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every position inflates this same layout, whatever its view type.
        int layout = R.layout.item_list_home2;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        bindVideo(holder, position);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not the item's own id, so a reordered list gives items new ids.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A distinct view type per position means a holder is reused only for the same position.
        return position;
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView categoryName;
        public TextView duration;
        public LinearLayout layoutTop;
        public ImageView thumbnail;
        Animation fadeAnimation;

        public VideoViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.item_home2_tv_title);
            categoryName = (TextView) view.findViewById(R.id.item_home2_tv_categoryname);
            thumbnail = (ImageView) view.findViewById(R.id.item_home2_img_thumbnail);
            layoutTop = (LinearLayout) view.findViewById(R.id.item_home2_layout_top);
            duration = (TextView) view.findViewById(R.id.item_home2_tv_duration);
            fadeAnimation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
        }
    }

    public void bindVideo(VideoAdapter.VideoViewHolder holder, int position) {
        final VideoItem video = videos.get(position);

        // Only the name goes through Html.fromHtml, so an entity such as "&amp;" shows as "&"
        // there, while the menu name is shown as raw text.
        holder.title.setText(Html.fromHtml(video.getName()));
        holder.categoryName.setText(video.getMenuName());

        // The load runs asynchronously and the thumbnail is set when it completes.
        imageLoader.displayImage(video.getImage(), holder.thumbnail);
        holder.duration.setText(video.getDuration());
        // The listener goes on layoutTop only, not on the item's root view.
        holder.layoutTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("ids", video.getId());
                bundle.putString("menu_id", video.getMenuId());
                bundle.putString("names", video.getName());
                bundle.putString("images", video.getImage());
                bundle.putString("video_path", video.getVideoPath());
                bundle.putString("likes", video.getLikes());
                bundle.putString("views", video.getViews());
                bundle.putString("menu_name", video.getMenuName());
                bundle.putString("sub_menu_id", video.getSubMenuId());
                bundle.putString("orientation", video.getOrientation());
                bundle.putString("download", video.getDownload());
                // The language id comes from the adapter, that is, from SectionAdapter, not from
                // the video item.
                bundle.putString("language_id", languageId);
                activity.startActivity(new Intent(activity, StatusPlayActivity.class).putExtras(bundle));
            }
        });
    }
}
