/*
 * Feeds a banner slider from a list of Banner objects. instantiateItem inflates a page, starts its
 * image load, adds it to the container and returns the page view itself as the page key.
 * isViewFromObject and destroyItem both rely on that key being the inflated root. A tap on a
 * banner sends its twelve fields as strings along the "slider" route through AppNavigator.
 */
package com.lorlevia.yoyostatus.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorlevia.yoyostatus.R;
import com.lorlevia.yoyostatus.Utility.AppNavigator;
import com.lorlevia.yoyostatus.model.Banner;

import java.util.List;

public class SliderAdapter extends PagerAdapter {
    public List<Banner> slides;

    Context context;
    LayoutInflater inflater;
    AppNavigator helper;
    ImageLoader imageLoader;

    public SliderAdapter(Context context, List<Banner> slides) {
        this.context = context;
        this.slides = slides;
        // The context is cast to Activity, so any other Context fails with ClassCastException
        // during construction.
        helper = new AppNavigator((Activity) this.context);
        imageLoader = helper.createImageLoader();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The page count is read from the live list, so the pager has to be told of changes after
        // the list is edited.
        return slides.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key from instantiateItem is the inflated view, so an identity check suffices. The
        // cast requires item_list_slider's root to be a LinearLayout, or it throws
        // ClassCastException.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.item_list_slider, container, false);
        ImageView slideImageView = (ImageView) itemView.findViewById(R.id.item_slider_img_thumbnail);

        final Banner banner = slides.get(position);
        imageLoader.displayImage(banner.getImage(), slideImageView);

        // A PagerAdapter adds the page to the container itself; the pager only receives the
        // returned key.
        container.addView(itemView);

        slideImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("ids", banner.getId());
                bundle.putString("menu_id", banner.getMenuId());
                bundle.putString("names", banner.getName());
                bundle.putString("images", banner.getImage());
                bundle.putString("video_path", banner.getVideoPath());
                bundle.putString("likes", banner.getLikes());
                bundle.putString("views", banner.getViews());
                bundle.putString("menu_name", banner.getMenuName());
                bundle.putString("sub_menu_id", banner.getSubMenuId());
                bundle.putString("orientation", banner.getOrientation());
                bundle.putString("download", banner.getDownload());
                bundle.putString("language_id", banner.getLanguageId());

                // The "slider" route gets the same twelve keys that VideoCardAdapter sends with
                // "play".
                helper.navigateWithBundleAdLimit("slider", bundle);
            }
        });

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added, again assuming a LinearLayout root.
        container.removeView((LinearLayout) object);
    }

}
