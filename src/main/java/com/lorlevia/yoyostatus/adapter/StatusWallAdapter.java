/*
 * Drives a status wall in which each StatusWallItem becomes either a card with thumbnail, text,
 * like, favourite and three share buttons, or a loading row hosting a horizontal category list.
 * Because getItemViewType returns the position, onCreateViewHolder gets a position and checks that
 * item's own getViewType to pick the layout. Like and favourite taps flip a row in db_like or
 * db_fav in the shared AppData.database, which binding reads back to set each button. Share
 * buttons open ShareActivity, the thumbnail opens StatusPlayActivity, and a scroll listener raises
 * a one-shot load-more signal that resetLoading re-arms.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.like.LikeButton;
import com.like.OnAnimationEndListener;
import com.like.OnLikeListener;
import com.lorlevia.yoyostatus.R;
import com.lorlevia.yoyostatus.ShareActivity;
import com.lorlevia.yoyostatus.StatusPlayActivity;
import com.lorlevia.yoyostatus.Utility.AppData;
import com.lorlevia.yoyostatus.Utility.AppNavigator;
import com.lorlevia.yoyostatus.Utility.Callback;
import com.lorlevia.yoyostatus.model.StatusWallItem;

import java.util.List;

public class StatusWallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<StatusWallItem> statusWalls;
    private Activity activity;
    /**
     * Rebuilt each time a loading row is bound; only the most recent one is kept here.
     */
    CategoryAdapter categoryAdapter;
    private final int typeStatus = 0;
    /**
     * Compared with each item's getViewType in onCreateViewHolder; any other value gets the status
     * card layout.
     */
    final int typeLoading = 1;
    private Callback loadMoreListener;
    /**
     * Set when the load-more signal fires and cleared only by resetLoading.
     */
    private boolean loadRequested;
    private int lastVisibleItem;
    private int totalItemCount;
    private int threshold = 5;

    /**
     * Created once in the constructor and shared by every bound row.
     */
    AppNavigator helper;
    ImageLoader imageLoader;

    public StatusWallAdapter(RecyclerView recyclerView, List<StatusWallItem> walls, Activity activity) {
        super();
        this.statusWalls = walls;
        this.activity = activity;
        helper = new AppNavigator(this.activity);
        imageLoader = helper.createImageLoader();

        // The RecyclerView must already use a GridLayoutManager; a plain LinearLayoutManager
        // throws ClassCastException here, while the image and video adapters accept either.
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

        // This is a one-shot trigger cleared by resetLoading. With threshold 5, lastVisibleItem 20
        // and totalItemCount 25 fires (25 <= 25).
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // On a grid these are item positions, not rows, so threshold 5 means five items;
                // with two columns that is two and a half rows from the end.
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // This boolean is needed to prevent loadMoreListener from repeatedly triggered when loading more data.
                if (!loadRequested && (totalItemCount <= (lastVisibleItem + threshold))) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onComplete();
                    }

                    loadRequested = true;
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a position because getItemViewType returns it, so this reads the item at
        // that position; for example an item at position 7 whose getViewType is 1 gets the loading
        // layout.
        if (statusWalls.get(viewType).getViewType() == typeLoading) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_list_loading, parent, false);
            return new LoadingViewHolder(view);
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_list_statuswall, parent, false);
            return new StatusWallViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof StatusWallViewHolder) {
            // Final so the listeners below capture this item; each rebind replaces every listener
            // on the holder.
            final StatusWallItem item = statusWalls.get(position);
            final StatusWallViewHolder statusWallHolder = (StatusWallViewHolder) holder;
            // Thumbnails here use the Universal Image Loader from AppNavigator, not Glide as in
            // the image and video adapters.
            imageLoader.displayImage(item.getImage(), statusWallHolder.thumbnail);
            // The name and language are parsed as HTML, so an entity such as &amp; shows as &.
            statusWallHolder.title.setText(Html.fromHtml(item.getName()));
            statusWallHolder.category.setText(item.getMenuName());
            statusWallHolder.language.setText(Html.fromHtml(item.getLanguage()));
            statusWallHolder.timeAgo.setText(item.getTimeAgo());
            statusWallHolder.duration.setText(item.getDuration());

            // Each of these checks runs one database query per bind.
            if (isFavourite(item.getId()))
                statusWallHolder.favouriteButton.setLiked(true);

            if (isLiked(item.getId()))
                statusWallHolder.likeButton.setLiked(true);

            statusWallHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Sends the same twelve keys as StatusDayAdapter to StatusPlayActivity, so
                    // both must change together with that screen.
                    Intent intent = new Intent(activity, StatusPlayActivity.class);

                    Bundle bundle = new Bundle();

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

            statusWallHolder.likeButton.setOnAnimationEndListener(new OnAnimationEndListener() {
                @Override
                public void onAnimationEnd(LikeButton likeButton) {}
            });
            // Both liked and unLiked call toggleRecord with the same arguments, because
            // toggleRecord picks insert or delete from whether the row exists, not from the button
            // state.
            statusWallHolder.likeButton.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    toggleRecord("db_like", item.getId(), item.getName(), item.getVideoPath(), item.getImage(), item.getMenuId(), item.getSubMenuId(), item.getLikes(), item.getViews(), item.getMenuName());
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    toggleRecord("db_like", item.getId(), item.getName(), item.getVideoPath(), item.getImage(), item.getMenuId(), item.getSubMenuId(), item.getLikes(), item.getViews(), item.getMenuName());
                }
            });

            statusWallHolder.favouriteButton.setOnAnimationEndListener(new OnAnimationEndListener() {
                @Override
                public void onAnimationEnd(LikeButton likeButton) {}
            });
            statusWallHolder.favouriteButton.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    // Same toggle pattern as the like button, against the db_fav table.
                    toggleRecord("db_fav", item.getId(), item.getName(), item.getVideoPath(), item.getImage(), item.getMenuId(), item.getSubMenuId(), item.getLikes(), item.getViews(), item.getMenuName());
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    toggleRecord("db_fav", item.getId(), item.getName(), item.getVideoPath(), item.getImage(), item.getMenuId(), item.getSubMenuId(), item.getLikes(), item.getViews(), item.getMenuName());
                }
            });

            // This button acts as a plain tap: unLiked sets it back to liked so it never stays unliked,
            // and the share screen opens once the animation ends.
            statusWallHolder.whatsAppButton.setOnAnimationEndListener(new OnAnimationEndListener() {
                @Override
                public void onAnimationEnd(LikeButton likeButton) {
                    // "wt" is the type ShareActivity receives for this button.
                    shareStatus("wt", item.getVideoPath());
                }
            });
            statusWallHolder.whatsAppButton.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {

                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    statusWallHolder.whatsAppButton.setLiked(true);
                }
            });

            // Same tap pattern as the WhatsApp button, sending type "ig".
            statusWallHolder.instagramButton.setOnAnimationEndListener(new OnAnimationEndListener() {
                @Override
                public void onAnimationEnd(LikeButton likeButton) {
                    shareStatus("ig", item.getVideoPath());
                }
            });
            statusWallHolder.instagramButton.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {

                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    statusWallHolder.instagramButton.setLiked(true);
                }
            });

            // Same tap pattern again, sending type "default".
            statusWallHolder.shareButton.setOnAnimationEndListener(new OnAnimationEndListener() {
                @Override
                public void onAnimationEnd(LikeButton likeButton) {
                    shareStatus("default", item.getVideoPath());
                }
            });
            statusWallHolder.shareButton.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {

                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    statusWallHolder.shareButton.setLiked(true);
                }
            });

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingHolder = (LoadingViewHolder) holder;
            // The category list is rebuilt from AppData.menuList each time a loading row is bound.
            setupCategories(loadingHolder.recycler);
        }
    }

    public void resetLoading() {
        loadRequested = false;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position is what lets onCreateViewHolder index statusWalls by viewType;
        // returning a real type code instead would break that lookup.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return statusWalls == null ? 0 : statusWalls.size();
    }

    /**
     * Holds the nested RecyclerView that setupCategories fills with categories.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {

        RecyclerView recycler;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            recycler = (RecyclerView) itemView.findViewById(R.id.item_loading_recycler);
        }
    }

    public static class StatusWallViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public TextView title, category, language, timeAgo, duration;
        public LikeButton likeButton, favouriteButton, whatsAppButton,instagramButton,shareButton;

        public StatusWallViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.item_statuswall_img_thumbnail);
            title = (TextView) itemView.findViewById(R.id.item_statuswall_tv_title);
            category = (TextView) itemView.findViewById(R.id.item_statuswall_tv_categoryname);
            language = (TextView) itemView.findViewById(R.id.item_statuswall_tv_language);
            timeAgo = (TextView) itemView.findViewById(R.id.item_statuswall_tv_timeago);
            duration = (TextView) itemView.findViewById(R.id.item_statuswall_tv_duration);

            likeButton = (LikeButton) itemView.findViewById(R.id.item_statuswall_btn_like);
            favouriteButton = (LikeButton) itemView.findViewById(R.id.item_statuswall_btn_favourite);
            whatsAppButton = (LikeButton) itemView.findViewById(R.id.item_statuswall_btn_wt);
            instagramButton = (LikeButton) itemView.findViewById(R.id.item_statuswall_btn_ig);
            shareButton = (LikeButton) itemView.findViewById(R.id.item_statuswall_btn_share);
        }
    }

    /**
     * Any exception, for example from a null recycler or from building CategoryAdapter, is caught
     * and ignored, leaving the row without a working category list.
     */
    public void setupCategories(RecyclerView recycler) {
        try {
            categoryAdapter = new CategoryAdapter(activity, AppData.menuList);
            recycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            recycler.setAdapter(categoryAdapter);
        } catch (Exception e) {
        }
    }

    /**
     * Returns true when db_fav holds at least one row for the id, so duplicate rows still count as
     * a single favourite.
     */
    public boolean isFavourite(String id) {
        // The cursor is stored in the shared AppData.cursor field, replacing whatever it held, and
        // closed once counted.
        AppData.cursor = AppData.database.rawQuery("select * from db_fav where s_id=?", new String[]{String.valueOf(id)});
        int count = AppData.cursor.getCount();
        AppData.cursor.close();
        if (count >= 1)
            return true;
        else
            return false;
    }

    /**
     * Same check as isFavourite against db_like; String.valueOf turns a null id into the text
     * "null" rather than throwing.
     */
    public boolean isLiked(String id) {
        AppData.cursor = AppData.database.rawQuery("select * from db_like where s_id=?", new String[]{String.valueOf(id)});
        int count = AppData.cursor.getCount();
        AppData.cursor.close();
        if (count >= 1)
            return true;
        else
            return false;
    }

    /**
     * Passes the share target type and the video path to ShareActivity; what each type string does
     * is decided there.
     */
    public void shareStatus(String type, String path) {


        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("video_path", path);

        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);


    }

    /**
     * Counts rows with this s_id, inserts a new row when there are none and deletes all matching
     * rows otherwise; for example the first tap on id "42" finds 0 rows and inserts, the next
     * finds 1 and deletes. The table name is concatenated into the SQL, so only fixed names such
     * as db_like and db_fav may be passed.
     */
    public void toggleRecord(String table, String id, String name, String path, String image, String menu_id, String sub_menu_id, String like, String views, String menu_name) {
        AppData.cursor = AppData.database.rawQuery("select * from " + table + " where s_id=?", new String[]{String.valueOf(id)});
        int count = AppData.cursor.getCount();
        AppData.cursor.close();
        if (count == 0) {
            // Apostrophes and ampersands become spaces, so "Rock & Roll's" is stored as "Rock
            // Roll s"; name must not be null or replaceAll throws NullPointerException.
            name = name.replaceAll("'", " ");
            name = name.replaceAll("&", " ");
            // Values go through bind arguments, and each is passed through String.valueOf, so a
            // null field is stored as the text "null".
            AppData.database.execSQL("insert into " + table + "(s_id,s_name,s_path,s_image,s_menuid,s_submenuid,s_like,s_view,s_menuname)values(?,?,?,?,?,?,?,?,?)",
                    new Object[]{String.valueOf(id), name, String.valueOf(path), String.valueOf(image), String.valueOf(menu_id), String.valueOf(sub_menu_id), String.valueOf(like), String.valueOf(views), String.valueOf(menu_name)});
        } else {
            // Deletes every row with this s_id, so duplicates are cleared in one tap.
            AppData.database.execSQL("delete from " + table + " where s_id=?", new Object[]{String.valueOf(id)});
        }
    }
}
