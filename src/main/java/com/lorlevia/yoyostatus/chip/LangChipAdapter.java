package com.lorlevia.yoyostatus.chip;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.plumillonforge.android.chipview.ChipViewAdapter;
import com.lorlevia.yoyostatus.R;
import com.lorlevia.yoyostatus.SearchModel.FilterChip;
import com.lorlevia.yoyostatus.SearchModel.LanguageChip;
import com.lorlevia.yoyostatus.SearchModel.SearchActivity;

/**
 * Adapter for language chips; at most one language filter is meant to stay in the shared
 * selection.
 */
public class LangChipAdapter extends ChipViewAdapter {
    Context context;

    public LangChipAdapter(Context context) {
        super(context);
        this.context = context;
    }


    @Override
    public int getBackgroundColor(int position) {
        LanguageChip chip = (LanguageChip) getChip(position);
        // The chip's colour is parsed, so it must hold a string such as "#FF0000"; other
        // text throws IllegalArgumentException.
        return Color.parseColor(chip.getColor());
    }

    @Override
    public void onLayout(View root, final int position) {
        final LanguageChip item = (LanguageChip) getChip(position);
        TextView title = (TextView) root.findViewById(R.id.item_tag_tv_title);
        title.setText(item.getName().toUpperCase());
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLangChip(position, item.getId(),item.getName());

            }
        });

    }


    /**
     * Every filter chip typed "lang" is passed to filterChipView.remove before the new one is added, so
     * a new language replaces the old one and category chips stay.
     */
    public void addLangChip(int position, String id,String name) {

        // Remove any language chip already selected

        for (int i = 0; i < SearchActivity.selectedItems.size(); i++) {
            FilterChip selectedChip = (FilterChip) SearchActivity.filterChipView.getChipList().get(i);
            if( selectedChip.getType().toString().equals("lang")){
                SearchActivity.filterChipView.remove(selectedChip);
            }
        }

        // This "lang" tag must match the string checked in the loop above.
        SearchActivity.selectedItems.add(new FilterChip(id, name,"lang"));

        if(SearchActivity.selectedItems.size()==1){
            SearchActivity.showFilterChips();
        }

        SearchActivity.filterChipView.setChipList(SearchActivity.selectedItems);
    }


    @Override
    public int getLayoutRes(int position) {
        return R.layout.item_list_tag;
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
