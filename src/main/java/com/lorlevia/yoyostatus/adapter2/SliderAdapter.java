/*
 * Feeds a paged banner slider. instantiateItem inflates one slide per Banner, starts loading its
 * image through an ImageLoader created by AppNavigator, adds the view to the container and returns
 * that view as the page key. isViewFromObject and destroyItem cast the key back to LinearLayout,
 * so the root of item_list_slider must be a LinearLayout. Tapping a slide's image opens
 * StatusPlayActivity, passing the banner's fields and the language id as string extras. The
 * constructor casts the context to Activity, so an Activity must be passed.
 */
package com.lorlevia.yoyostatus.adapter2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorlevia.yoyostatus.R;
import com.lorlevia.yoyostatus.StatusPlayActivity;
import com.lorlevia.yoyostatus.Utility.AppNavigator;
import com.lorlevia.yoyostatus.model.Banner;

import java.util.List;

public class SliderAdapter extends PagerAdapter {
    /**
     * getCount and instantiateItem read this list directly; its size sets the number of pages.
     */
    public List<Banner> slides;

    Context context;
    LayoutInflater inflater;

    ImageLoader imageLoader;
    AppNavigator imageHelper;

    String languageId;

    public SliderAdapter(Context context, List<Banner> slides, String languageId) {
        this.context = context;
        this.slides = slides;
        this.languageId = languageId;

        // Throws ClassCastException when the context is not an Activity.
        imageHelper = new AppNavigator((Activity) this.context);
        imageLoader = imageHelper.createImageLoader();

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the view itself, so reference identity is the
        // whole test.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.item_list_slider, container, false);
        ImageView thumbnailImage = (ImageView) view.findViewById(R.id.item_slider_img_thumbnail);
        final Banner banner = slides.get(position);
        // displayImage starts the load and returns; the image appears when it has loaded.
        imageLoader.displayImage(banner.getImage(), thumbnailImage);
        // The pager does not attach the page itself, so the view must be added to the container
        // before it is returned.
        container.addView(view);
        thumbnailImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Uses the same extras keys as VideoAdapter.bindVideo, so both paths pass
                // StatusPlayActivity the same set of fields.
                bundle.putString("ids", banner.getId());
                bundle.putString("menu_id", banner.getMenuId());
                bundle.putString("names", banner.getName());
                bundle.putString("images", banner.getImage());
                bundle.putString("video_path", banner.getVideoPath());
                bundle.putString("likes", banner.getLikes());
                bundle.putString("views", banner.getViews());
                bundle.putString("menu_name", banner.getMenuName());
                bundle.putString("sub_menu_id", banner.getSubMenuId());
                bundle.putString("language_id", languageId);
                bundle.putString("orientation", banner.getOrientation());
                bundle.putString("download", banner.getDownload());
                context.startActivity(new Intent(context, StatusPlayActivity.class).putExtras(bundle));
            }
        });
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added and returned as the key.
        container.removeView((LinearLayout) object);
    }
}
