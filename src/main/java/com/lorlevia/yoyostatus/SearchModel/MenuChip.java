/*
 * Category chip built from a menu entry, either from AppData.menuList or from the server's
 * all_menu array in SearchActivity. Only selected can change after construction, image is stored
 * but has no getter, and getText always returns null.
 */
package com.lorlevia.yoyostatus.SearchModel;

public class MenuChip implements com.plumillonforge.android.chipview.Chip {

    private String id;
    private String name;
    private String color;
    private String image;
    private boolean selected;

    public MenuChip(String id, String name, String color, String image, boolean selected) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.image=image;
        this.selected = selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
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

    public boolean isSelected() {
        return selected;
    }

    @Override
    public String getText() {
        return null;
    }
}
