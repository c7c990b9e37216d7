// Stand-in for com.plumillonforge.android.chipview.ChipViewAdapter (ChipView library, not served): holds the chips and makes their views.
package com.plumillonforge.android.chipview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class ChipViewAdapter {
    private final Context context;
    private List<Chip> chips = new ArrayList<>();
    ChipView chipView;

    public ChipViewAdapter(Context context) {
        this.context = context;
    }

    public abstract int getLayoutRes(int position);

    public abstract int getBackgroundRes(int position);

    public abstract int getBackgroundColor(int position);

    public abstract int getBackgroundColorSelected(int position);

    public abstract void onLayout(View view, int position);

    public Chip getChip(int position) {
        return chips.get(position);
    }

    public void remove(Chip chip) {
        chips.remove(chip);
        refresh();
    }

    List<Chip> getChipList() {
        return chips;
    }

    void setChipList(List<Chip> chips) {
        this.chips = chips;
        refresh();
    }

    void refresh() {
        if (chipView != null) {
            chipView.refresh();
        }
    }

    View getView(ViewGroup parent, int position) {
        View view = LayoutInflater.from(context).inflate(getLayoutRes(position), parent, false);
        if (getBackgroundRes(position) != 0) {
            view.setBackgroundResource(getBackgroundRes(position));
        }
        if (view.getBackground() != null) {
            view.setBackgroundTintList(ColorStateList.valueOf(getBackgroundColor(position)));
        } else {
            view.setBackgroundColor(getBackgroundColor(position));
        }
        onLayout(view, position);
        return view;
    }
}
