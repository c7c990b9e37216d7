/*
 * Immutable chip holding an id, a display name and a type; SearchActivity reads the type,
 * "category" or "lang", to sort chosen filters when searching. getText always returns null.
 */
package com.lorlevia.yoyostatus.SearchModel;

public class FilterChip implements com.plumillonforge.android.chipview.Chip {

    private String id;
    private String name;
    private String type;


    public FilterChip(String id, String name, String type) {
        this.id = id;
        this.name = name;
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
        return null;
    }
}
