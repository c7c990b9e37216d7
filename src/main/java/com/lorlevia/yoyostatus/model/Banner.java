/*
 * Gives VideoItem a slider type. Its constructor takes menuName after likes and views, then passes
 * all fifteen values to VideoItem in VideoItem's own order, so each getter returns the matching
 * argument.
 */
package com.lorlevia.yoyostatus.model;

/**
 * A slider video. Likes and views come before the menu name in this constructor.
 */
public class Banner extends VideoItem {

    public Banner(String id, String name, String videoPath, String image, String menuId, String subMenuId, String likes, String views, String menuName,
                  String languageId, String orientation, String duration, String download, String addTime, String languageName) {
        super(id, name, videoPath, image, menuId, subMenuId, menuName, likes, views, languageId, orientation, duration, download, addTime, languageName);
    }
}
