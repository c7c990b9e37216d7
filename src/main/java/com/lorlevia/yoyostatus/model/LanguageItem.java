/*
 * Holds one language choice: an id, a name, an English name, a colour string and a selected flag.
 * Only selected can change after construction, through setSelected; the other four values are
 * read-only.
 */
package com.lorlevia.yoyostatus.model;

public class LanguageItem {
    private String id;
    private String name;
    /**
     * Starts from the constructor argument and is the only field that can change later.
     */
    private boolean selected;
    private String color;
    private String englishName;

    public LanguageItem(String id, String name, boolean selected, String color, String englishName) {
        this.id = id;
        this.name = name;
        this.selected = selected;
        this.color = color;
        this.englishName = englishName;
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

    public String getEnglishName() {
        return englishName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
