/*
 * One row of the home list: an id and title for the header, the VideoItem list for its grid, and a
 * type where 1 makes SectionAdapter show the category strip. The items and type fields are public
 * and can be changed directly.
 */
package com.lorlevia.yoyostatus.model;

import java.util.List;

public class Section {
    private String id;
    private String title;
    public int type;

    public List<VideoItem> items;
    public Section(String id, String title, List<VideoItem> items, int type) {
        this.id = id;
        this.title = title;
        this.items = items;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<VideoItem> getItems() {
        return items;
    }

    public int getType() {
        return type;
    }

}
