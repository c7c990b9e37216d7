package com.lorlevia.yoyostatus.Utility;

public class AppSettings {

    public static int columnsSmall = 3;
    public static int columnsLarge = 3;
    public static int columnsXLarge = 4;
    public static int itemSpacing = 14;
    /* PUT YOUR APP ID */
    public static String appId = "2";
    public static String pageSize = "10";
    public static String pageSizeLarge = "10";
}
