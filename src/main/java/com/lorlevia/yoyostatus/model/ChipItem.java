/*
 * A chip for the chipview library: getText, from the Chip interface, returns the label. The detail
 * and description fields are public and also have their own getters.
 */
package com.lorlevia.yoyostatus.model;

import com.plumillonforge.android.chipview.Chip;

public class ChipItem implements Chip {
    private String label;
    private int count = 0;
    public String detail, description;

    public ChipItem(String label, int count, String detail, String description) {
        this.label = label;
        this.count = count;
        this.detail = detail;
        this.description = description;
    }

    @Override
    public String getText() {
        return label;
    }

    public String getDetail(){
        return detail;
    }

    public  String getDescription() {
        return description;
    }
}
