/*
 * Renders tag chips for a chip view, colouring each from its item's detail string and labelling it
 * with the upper-cased text. Tapping a chip opens StatusListActivity with a title ending in "
 * Status", the chip's description as id, and the shared AppData.videoPageUrl as service.
 */
package com.lorlevia.yoyostatus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorlevia.yoyostatus.R;
import com.lorlevia.yoyostatus.StatusListActivity;
import com.lorlevia.yoyostatus.Utility.AppData;
import com.lorlevia.yoyostatus.Utility.AppNavigator;
import com.lorlevia.yoyostatus.model.ChipItem;

public class TagChipAdapter extends com.plumillonforge.android.chipview.ChipViewAdapter {

    Context context;
    AppNavigator helper;

    public TagChipAdapter(Context context) {
        super(context);
        this.context = context;
        // Requires an Activity context; any other Context throws ClassCastException.
        helper = new AppNavigator((Activity) this.context);

    }

    @Override
    public int getLayoutRes(int position) {
        return  R.layout.item_list_tag;
    }

    @Override
    public int getBackgroundRes(int position) {
        return 0;
    }

    @Override
    public int getBackgroundColor(int position) {
        // The detail must be a colour string Color.parseColor accepts, such as "#FF5722"; anything
        // else throws IllegalArgumentException while the chip is laid out.
        return Color.parseColor(((ChipItem) getChip(position)).getDetail());
    }

    @Override
    public int getBackgroundColorSelected(int position) {
        return 0;
    }

    @Override
    public void onLayout(View itemView, int position) {
        final ChipItem chip = (ChipItem) getChip(position);
        TextView btnTitle = (TextView) itemView.findViewById(R.id.item_tag_tv_title);
        // toUpperCase uses the default locale, so the label's casing can differ between device
        // languages.
        btnTitle.setText(chip.getText().toUpperCase());
        btnTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                // Removes every " Status" and appends one, so "Love Status" and "Love" both give
                // "Love Status"; the match is case-sensitive, so "love status" gives "love status
                // Status".
                bundle.putString("title", chip.getText().replaceAll(" Status", "") + " Status");
                bundle.putString("id", chip.getDescription());
                bundle.putString("service", AppData.videoPageUrl);

                context.startActivity(new Intent(context, StatusListActivity.class)
                        .putExtras(bundle));

            }
        });
    }

}
