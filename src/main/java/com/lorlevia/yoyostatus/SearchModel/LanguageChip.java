package com.lorlevia.yoyostatus.SearchModel;

/**
 * Language chip built from a db_lang row. color comes from column 3 (l_color), and selected is
 * stored without a getter.
 */
public class LanguageChip implements com.plumillonforge.android.chipview.Chip {

    private String id;
    private String name;
    private boolean selected;
    private String color;

    public LanguageChip(String id, String name, boolean selected,String color) {
        this.id = id;
        this.name = name;
        this.selected = selected;
        this.color=color;
    }


    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }
    @Override
    public String getText() {
        // Returns null. The label is kept in getName.
        return null;
    }
}
