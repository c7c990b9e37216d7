/*
 * Holds a video's id, title, description, thumbnail URL, duration, view count and menu id, all set
 * once by the constructor. Only the title, description, duration, views and menu id have getters.
 */
package com.lorlevia.yoyostatus.model;

public class Video {
    private String id;
    private String title;
    private String description;
    private String thumbnailUrl;
    private String duration;
    private int views;

    private String menuId;

    /**
     * thumbnailUrl comes before description here, unlike the field order, so arguments must follow
     * this signature.
     */
    public Video(String id, String title, String thumbnailUrl, String description, String duration, int views, String menuId) {
        this.id = id;
        this.title = title;
        this.thumbnailUrl = thumbnailUrl;
        this.description = description;
        this.duration = duration;
        this.views = views;
        this.menuId = menuId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDuration() {
        return duration;
    }

    public int getViews() {
        return views;
    }

    public String getMenuId() {
        return menuId;
    }

}
