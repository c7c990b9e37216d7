/*
 * Shows the chosen search filters as chips, each with a fixed background colour and the filter's
 * name. Tapping either the title or the close icon removes that chip. After each removal the
 * adapter calls SearchActivity.hideEmptyFilterLabel so the search screen can update its filter
 * area.
 */
package com.lorlevia.yoyostatus.chip;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.plumillonforge.android.chipview.ChipViewAdapter;
import com.lorlevia.yoyostatus.R;
import com.lorlevia.yoyostatus.SearchModel.FilterChip;
import com.lorlevia.yoyostatus.SearchModel.SearchActivity;

public class FilterChipAdapter extends ChipViewAdapter {
    Context context;

    public FilterChipAdapter(Context context) {
        super(context);
        this.context = context;
    }


    @Override
    public int getBackgroundColor(int position) {


        FilterChip chip = (FilterChip) getChip(position);

        // The colour is a constant, so every filter chip looks the same whatever its type; the
        // chip fetched above does not change the result.
        return Color.parseColor("#C33764");


    }

    @Override
    public void onLayout(View root, final int position) {

        final FilterChip item = (FilterChip) getChip(position);

        TextView title = (TextView) root.findViewById(R.id.item_tag_filter_tv_title);
        ImageView img=(ImageView)root.findViewById(R.id.item_tag_filter_img_close);
        title.setText(item.getName());


        // The close icon and the title behave the same: remove(item) drops this exact chip object
        // from the adapter, and then SearchActivity is told.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove(item);
                SearchActivity.hideEmptyFilterLabel();

            }
        });

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove(item);


                SearchActivity.hideEmptyFilterLabel();


            }
        });

    }

    @Override
    public int getLayoutRes(int position) {
        return R.layout.item_list_tag_filter;
    }

    @Override
    public int getBackgroundRes(int position) {
        return 0;
    }

    @Override
    public int getBackgroundColorSelected(int position) {
        return 0;
    }
}
