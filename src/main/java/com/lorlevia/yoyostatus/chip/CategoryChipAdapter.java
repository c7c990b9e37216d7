/*
 * Binds category chips for the search screen, showing each chip's name upper-cased on a colour
 * parsed from the chip. A tap turns the chip into a "category" filter chip. The adapter works
 * through static state on SearchActivity: selectedItems holds the chosen filters and
 * filterChipView shows them. Both must be ready before any chip is tapped.
 */
package com.lorlevia.yoyostatus.chip;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.plumillonforge.android.chipview.ChipViewAdapter;
import com.lorlevia.yoyostatus.R;
import com.lorlevia.yoyostatus.SearchModel.FilterChip;
import com.lorlevia.yoyostatus.SearchModel.MenuChip;
import com.lorlevia.yoyostatus.SearchModel.SearchActivity;

public class CategoryChipAdapter extends ChipViewAdapter {
    Context context;

    public CategoryChipAdapter(Context context) {
        super(context);
        this.context = context;
    }


    @Override
    public int getBackgroundColor(int position) {
        MenuChip chip = (MenuChip) getChip(position);
        // Color.parseColor accepts strings such as "#C33764" and throws IllegalArgumentException
        // on other text, so every MenuChip colour must be in that form.
        return Color.parseColor(chip.getColor());
    }

    @Override
    public void onLayout(View root, final int position) {
        final MenuChip item = (MenuChip) getChip(position);
        TextView title = (TextView) root.findViewById(R.id.item_tag_tv_title);
        title.setText(item.getName().toUpperCase());
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both branches flip the selected flag and then call addCategoryChip, so a tap
                // never takes the category out of the filters here.
                if (item.isSelected()) {
                    item.setSelected(false);
                    addCategoryChip(position, item.getId(),item.getName());
                } else {
                    item.setSelected(true);
                    addCategoryChip(position, item.getId(),item.getName());
                }



            }
        });

    }

    /**
     * Filter chips whose id matches are passed to filterChipView.remove before a new one is appended,
     * keeping one entry per category id.
     */
    public void addCategoryChip(int position, String id,String name) {

        // Remove if category already exits

        for (int i = 0; i < SearchActivity.selectedItems.size(); i++) {
            // The loop is bounded by the size of selectedItems but reads from filterChipView's
            // chip list, which the end of this method sets to selectedItems.
            FilterChip selectedChip = (FilterChip) SearchActivity.filterChipView.getChipList().get(i);
            if(selectedChip.getId().toString().equals(id.toString())){
                SearchActivity.filterChipView.remove(selectedChip);
            }
        }

        SearchActivity.selectedItems.add(new FilterChip(id, name,"category"));

        // A size of 1 means this was the first filter added, so the chip area is shown only then
        // and not on every later add.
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
