/*
 * Gives VideoItem a distinct type with no members of its own; all fifteen constructor values pass
 * straight through in VideoItem's order.
 */
package com.lorlevia.yoyostatus.model;

public class StatusDay extends VideoItem {

    public StatusDay(String id, String name, String videoPath, String image, String menuId, String subMenuId, String menuName, String likes, String views,
              String languageId, String orientation, String duration, String download, String addTime, String languageName) {
        super(id, name, videoPath, image, menuId, subMenuId, menuName, likes, views, languageId, orientation, duration, download, addTime, languageName);
    }
}
