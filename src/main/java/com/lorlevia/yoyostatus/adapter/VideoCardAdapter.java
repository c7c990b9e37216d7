/*
 * Binds a section's VideoItem list to cards that show a thumbnail, title, menu name and duration;
 * HomeAdapter gives each card row its own instance inside a two-column grid. Thumbnails load
 * through one ImageLoader that AppNavigator creates in the constructor. A tap packs twelve of the
 * video's fields into a Bundle as strings and passes it with the "play" route to
 * AppNavigator.navigateWithBundleAdLimit. Where that route leads, and what happens on the way, is
 * decided by the navigator, not here.
 */
package com.lorlevia.yoyostatus.adapter;

import android.app.Activity;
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
import com.lorlevia.yoyostatus.Utility.AppNavigator;
import com.lorlevia.yoyostatus.model.VideoItem;

import java.util.List;

public class VideoCardAdapter extends RecyclerView.Adapter<VideoCardAdapter.VideoCardHolder> {
    public List<VideoItem> videos;
    public Activity activity;

    ImageLoader imageLoader;
    AppNavigator helper;

    public VideoCardAdapter(Activity activity, List<VideoItem> videos) {
        this.activity = activity;
        this.videos = videos;
        helper = new AppNavigator(activity);
        // Built once per adapter; since HomeAdapter makes a new VideoCardAdapter on every bind,
        // each of those binds also creates a new loader.
        imageLoader = helper.createImageLoader();
    }

    @Override
    public VideoCardAdapter.VideoCardHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_home2, parent, false);
        return new VideoCardAdapter.VideoCardHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoCardAdapter.VideoCardHolder holder, final int position) {
        final VideoItem video = videos.get(position);
        // Html.fromHtml renders markup and entities in the title, while the menu name and duration
        // are shown as given.
        holder.title.setText(Html.fromHtml(video.getName()));
        holder.categoryName.setText(video.getMenuName());
        holder.duration.setText(video.getDuration());
        // The image is fetched asynchronously into the thumbnail view.
        imageLoader.displayImage(video.getImage(), holder.thumbnail);

        holder.topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key names and String values match those the other list adapters send, so one
                // receiver can read all of them the same way.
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
                bundle.putString("language_id", video.getLanguageId());
                // The bundle is passed to the navigator rather than to startActivity, and this
                // screen is not finished here.
                helper.navigateWithBundleAdLimit("play", bundle);
            }
        });

    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they follow an item's index rather than the item itself.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a card holder is never rebound to a different
        // video.
        return position;
    }

    public static class VideoCardHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView categoryName;
        public TextView duration;
        public ImageView thumbnail;

        public LinearLayout topLayout;
        Animation fadeIn;

        public VideoCardHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.item_home2_tv_title);
            categoryName = (TextView) itemView.findViewById(R.id.item_home2_tv_categoryname);
            thumbnail = (ImageView) itemView.findViewById(R.id.item_home2_img_thumbnail);
            topLayout = (LinearLayout) itemView.findViewById(R.id.item_home2_layout_top);
            // The duration view is looked up last but filled on every bind like the others.
            duration = (TextView) itemView.findViewById(R.id.item_home2_tv_duration);

            fadeIn = AnimationUtils.loadAnimation(itemView.getContext(), android.R.anim.fade_in);
        }
    }

}
