/*
 * Shows a list of StatusDay entries as rows with a thumbnail, name, duration and menu name, and
 * opens StatusPlayActivity for the tapped row. The constructor builds an image loader through
 * AppNavigator, and onBindViewHolder uses it for each thumbnail. The click handler copies twelve
 * fields of the bound item into the intent's extras under fixed keys such as "video_path" and
 * "ids", so the receiving screen must read the same keys.
 */
package com.lorlevia.yoyostatus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorlevia.yoyostatus.R;
import com.lorlevia.yoyostatus.StatusPlayActivity;
import com.lorlevia.yoyostatus.Utility.AppNavigator;
import com.lorlevia.yoyostatus.model.StatusDay;

import java.util.List;

public class StatusDayAdapter extends RecyclerView.Adapter<StatusDayAdapter.StatusDayViewHolder> {

    private Context context;
    private List<StatusDay> statusDays;

    AppNavigator helper;
    ImageLoader imageLoader;

    public StatusDayAdapter(Context context, List<StatusDay> statusDays) {
        this.context = context;
        this.statusDays = statusDays;

        // The context is cast to Activity, so passing any other Context, such as an application
        // context, throws ClassCastException here.
        helper = new AppNavigator((Activity) this.context);
        imageLoader = helper.createImageLoader();
    }

    @Override
    public StatusDayViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_status_day, viewGroup, false);
        return new StatusDayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StatusDayViewHolder detailHolder, final int position) {
        // Final so the click listener can capture it; each rebind installs a new listener, so a
        // tap always opens the item last bound to this row.
        final StatusDay day = statusDays.get(position);

        imageLoader.displayImage(day.getImage(), detailHolder.thumbnail);
        detailHolder.title.setText(day.getName());
        detailHolder.duration.setText(day.getDuration());
        detailHolder.category.setText(day.getMenuName());

        detailHolder.topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, StatusPlayActivity.class);

                Bundle bundle = new Bundle();

                // StatusWallAdapter sends the same twelve keys to StatusPlayActivity, so a key
                // renamed here must be renamed there and in the receiving screen.
                bundle.putString("names", day.getName());
                bundle.putString("images", day.getImage());
                bundle.putString("video_path", day.getVideoPath());
                bundle.putString("likes", day.getLikes());
                bundle.putString("menu_name", day.getMenuName());
                bundle.putString("ids", day.getId());
                bundle.putString("menu_id", day.getMenuId());
                bundle.putString("views", day.getViews());
                bundle.putString("sub_menu_id", day.getSubMenuId());
                bundle.putString("orientation", day.getOrientation());
                bundle.putString("download", day.getDownload());
                bundle.putString("language_id", day.getLanguageId());

                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so views are reused only for
        // the same position; onCreateViewHolder ignores the value and always inflates the same
        // layout.
        return position;
    }

    @Override
    public int getItemCount() {
        // There is no null check, so the list passed to the constructor must not be null.
        return statusDays.size();
    }

    /**
     * Looks up the row's views once by id when the holder is created, so binding only has to set
     * their content.
     */
    public static class StatusDayViewHolder extends RecyclerView.ViewHolder {
        public TextView title, category, duration;
        ImageView thumbnail;
        LinearLayout topLayout;

        public StatusDayViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.item_status_day_tv_title);
            category = (TextView) itemView.findViewById(R.id.item_status_day_tv_categoryname);
            duration = (TextView) itemView.findViewById(R.id.item_status_day_tv_duration);
            thumbnail = (ImageView) itemView.findViewById(R.id.item_status_day_img_thumbnail);
            topLayout = (LinearLayout) itemView.findViewById(R.id.item_status_day_layout_top);
        }

    }
}
