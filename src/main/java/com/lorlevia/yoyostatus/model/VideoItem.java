/*
 * Holds fifteen string values for one video, all set by the constructor and read through getters.
 * There are no setters, so an instance never changes after it is built. Counts, duration and the
 * download value stay as strings, with nothing parsed here; subclasses add their own types and
 * behaviour on top.
 */
package com.lorlevia.yoyostatus.model;

/**
 * One video of the web service, with the keys of its JSON object as fields.
 */
public class VideoItem {
    private String id;
    private String name;
    private String videoPath;
    private String image;
    private String menuId;
    private String subMenuId;
    private String menuName;
    private String likes;
    private String views;
    private String languageId;
    private String orientation;
    private String duration;
    private String download;
    /**
     * Protected rather than private because StatusItem.getTimeAgo reads it directly; there is no
     * getter for it here.
     */
    protected String addTime;
    private String languageName;

    /**
     * Values are assigned by position, so a caller must follow this order exactly; Banner reorders
     * its own parameters to fit it.
     */
    public VideoItem(String id, String name, String videoPath, String image, String menuId, String subMenuId, String menuName, String likes, String views,
                     String languageId, String orientation, String duration, String download, String addTime, String languageName) {
        this.id = id;
        this.name = name;
        this.videoPath = videoPath;
        this.image = image;
        this.menuId = menuId;
        this.subMenuId = subMenuId;
        this.menuName = menuName;
        this.likes = likes;
        this.views = views;
        this.languageId = languageId;
        this.orientation = orientation;
        this.duration = duration;
        this.download = download;
        this.addTime = addTime;
        this.languageName = languageName;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getImage() {
        return image;
    }

    public String getMenuId() {
        return menuId;
    }

    public String getSubMenuId() {
        return subMenuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getLikes() {
        return likes;
    }

    public String getViews() {
        return views;
    }

    public String getLanguageId() {
        return languageId;
    }

    public String getOrientation() {
        return orientation;
    }

    public String getDuration() {
        return duration;
    }

    public String getDownload() {
        return download;
    }

    /**
     * Returns languageName, not the id; getLanguageId gives the id.
     */
    public String getLanguage() {
        return languageName;
    }
}
