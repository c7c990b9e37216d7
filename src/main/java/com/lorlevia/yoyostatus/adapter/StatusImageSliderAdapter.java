/*
 * Feeds a pager with one full-size image page per StatusImage, loading each image with Glide into
 * a ScaleImageView. instantiateItem adds the inflated page to the container and returns the page
 * view itself as the key, which isViewFromObject compares and destroyItem removes. The statusItems
 * field is public, so callers can swap it, but a pager sees a new count only after
 * notifyDataSetChanged.
 */
package com.lorlevia.yoyostatus.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorlevia.yoyostatus.R;
import com.lorlevia.yoyostatus.Utility.AppNavigator;
import com.lorlevia.yoyostatus.Utility.ScaleImageView;
import com.lorlevia.yoyostatus.model.StatusImage;

import java.util.List;

/**
 * Pager of full images from StatusImage items. Each page is inflated when needed and removed again
 * by destroyItem.
 */
public class StatusImageSliderAdapter extends android.support.v4.view.PagerAdapter {

    AppNavigator helper;
    ImageLoader imageLoader;
    LayoutInflater inflater;
    public List<StatusImage> statusItems;
    Context context;

    public StatusImageSliderAdapter(Context context, List<StatusImage> statusItems) {
        this.context = context;
        this.statusItems = statusItems;
        // Requires an Activity context; any other Context throws ClassCastException.
        helper = new AppNavigator((Activity) this.context);
        imageLoader = helper.createImageLoader();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // No null check, so statusItems must be set before the pager asks for its count.
        return this.statusItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key is the page view returned by instantiateItem, so an identity comparison is
        // enough; the cast requires the slider layout's root to be a RelativeLayout, otherwise it
        // throws ClassCastException.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.item_list_status_image_slider, container, false);
        ScaleImageView imgImage = (ScaleImageView) itemView.findViewById(R.id.item_status_image_slider_img_image);
        StatusImage statusImage = this.statusItems.get(position);
        Glide.with(context).load(statusImage.getImage()).into(imgImage);

        // PagerAdapter leaves attaching the page to the adapter, so it is added here and removed
        // again in destroyItem.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Uses the same RelativeLayout cast as isViewFromObject, so both depend on the layout root
        // type.
        container.removeView((RelativeLayout) object);
    }

}
