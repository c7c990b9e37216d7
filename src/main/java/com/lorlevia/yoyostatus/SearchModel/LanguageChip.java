package com.lorlevia.yoyostatus.SearchModel;

/**
 * Language chip built from a db_lang row. type comes from column 3, and selected is stored without
 * a getter.
 */
public class LanguageChip implements com.plumillonforge.android.chipview.Chip {

    private String id;
    private String name;
    private boolean selected;
    private String type;

    public LanguageChip(String id, String name, boolean selected,String type) {
        this.id = id;
        this.name = name;
        this.selected = selected;
        this.type=type;
    }


    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
    @Override
    public String getText() {
        // Returns null. The label is kept in getName.
        return null;
    }
}
