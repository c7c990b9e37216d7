/*
 * Holds process-wide static state: service endpoint URLs, the shared database handle and cursor,
 * and the category menu list that AppApi fills.
 */
package com.lorlevia.yoyostatus.Utility;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorlevia.yoyostatus.model.Category;

import java.util.ArrayList;
import java.util.List;

public class AppData {

    public static String appName = "Yo Yo Status";
    /**
     * Can be overridden with the system property "yoyostatus.baseUrl"; the endpoint URLs below are
     * built once when the class loads, so changing baseUrl afterwards does not change them.
     */
    public static String baseUrl = System.getProperty("yoyostatus.baseUrl", "http://api.statusvideos.example/webservice/");

    public static String videoHomeUrl = baseUrl + "fetch_video_home.php";
    public static String videoSliderUrl = baseUrl + "fetch_video_slider.php";
    public static String menuImageUrl = baseUrl + "fetch_menu_image.php";
    public static String videoPageUrl = baseUrl + "fetch_video_page.php";
    public static String videoCustomUrl = baseUrl + "fetch_video_custom.php";
    public static String videoViewUrl = baseUrl + "fetch_video_view.php";
    public static String videoMostViewUrl = baseUrl + "fetch_video_mostview.php";
    public static String videoLikeUrl = baseUrl + "fetch_video_like.php";
    public static String videoMostViewPageUrl = baseUrl + "fetch_video_mostview_page.php";
    public static String videoSearchUrl = baseUrl + "fetch_video_search.php";
    public static String versionUrl = baseUrl + "fetch_version.php";
    public static String privacyPolicyUrl = baseUrl + "fetch_privacypolicy.php";
    public static String languageUrl = baseUrl + "fetch_language.php";
    public static String videoDownloadUrl = baseUrl + "fetch_video_download.php";
    public static String videoDayUrl = baseUrl + "fetch_video_day.php";
    public static String disclaimerUrl = baseUrl + "fetch_disclaimer.php";

    /**
     * Null until AppApi.createTables opens it.
     */
    public static SQLiteDatabase database;
    /**
     * A single cursor shared by all queries; each new query overwrites it.
     */
    public static Cursor cursor;

    /* MENU LIST */
    public static List<Category> menuList = new ArrayList<>();

}
