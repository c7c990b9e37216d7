/*
 * Extends VideoItem with a row kind, so one list can mix kinds of row, and with a display form of
 * the inherited addTime. The constructor takes viewType between views and languageId and keeps it
 * here, passing the other fifteen values to VideoItem unchanged.
 */
package com.lorlevia.yoyostatus.model;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A video row of a list. viewType 0 is a video card, 1 the category row that follows a page.
 */
public class StatusItem extends VideoItem {
    private int viewType;

    public StatusItem(String id, String name, String videoPath, String image, String menuId, String subMenuId, String menuName, String likes, String views,
                      int viewType, String languageId, String orientation, String duration, String download, String addTime, String languageName) {
        super(id, name, videoPath, image, menuId, subMenuId, menuName, likes, views, languageId, orientation, duration, download, addTime, languageName);
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * The add time ("yyyy-MM-dd HH:mm:ss") relative to now, e.g. "2 days ago"; any other text is
     * returned as it is.
     */
    public String getTimeAgo() {
        try {
            // Locale.US keeps the digit pattern parsing the same whatever the device language.
            // parse reads from the start of the text and ignores anything after the seconds.
            long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(addTime).getTime();
            return DateUtils.getRelativeTimeSpanString(time).toString();
        } catch (ParseException e) {
            return addTime;
        }
    }
}
