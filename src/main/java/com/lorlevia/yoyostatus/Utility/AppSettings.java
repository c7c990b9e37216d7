/*
 * Static configuration read elsewhere: ad display limits, a scroll threshold, the app id sent with
 * AppApi requests, and page sizes held as strings.
 */
package com.lorlevia.yoyostatus.Utility;

public class AppSettings {

    public static int playAdLimit = 3;
    public static int navigationAdLimit = 3;
    public static int unityAdLimit = 4;
    public static int scrollTopThreshold = 14;
    /* PUT YOUR APP ID */
    public static String appId = "2";
    public static String pageSize = "10";
    public static String pageSizeLarge = "10";
}
