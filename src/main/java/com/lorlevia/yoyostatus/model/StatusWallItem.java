/*
 * Gives StatusItem a separate type. All sixteen values, viewType included, pass straight through,
 * so it keeps StatusItem's view type and relative add time unchanged.
 */
package com.lorlevia.yoyostatus.model;

public class StatusWallItem extends StatusItem {

    public StatusWallItem(String id, String name, String videoPath, String image, String menuId, String subMenuId, String menuName, String likes, String views,
                          int viewType, String languageId, String orientation, String duration, String download, String addTime, String languageName) {
        super(id, name, videoPath, image, menuId, subMenuId, menuName, likes, views, viewType, languageId, orientation, duration, download, addTime, languageName);
    }
}
