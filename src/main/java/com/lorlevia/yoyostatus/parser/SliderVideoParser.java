/*
 * Reads the "slider_video" array of a JSON object into fifteen public static parallel string
 * arrays, filled from the same per-video keys as the "app_video" parsers. Callers construct with
 * the text, call parse and read the arrays through the class. Each parse replaces them for all
 * readers, and they are null before the first. Video and language names are HTML-decoded; other
 * fields are stored as read.
 */
package com.lorlevia.yoyostatus.parser;

import android.text.Html;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SliderVideoParser {

    private String jsonText;
    private JSONArray sliderVideos = null;

    /**
     * Each array has one entry per slider element at the same index, e.g. sliderPaths[0] and
     * sliderViews[0] describe the first.
     */
    public static String[] sliderIds, sliderNames, sliderPaths, sliderImagePaths;
    public static String[] menuIds, subMenuIds, sliderLikes, sliderViews;
    public static String[] menuNames, languageIds, sliderOrientations;
    public static String[] sliderDurations, sliderDownloads, sliderAddTimes;
    public static String[] languageNames;

    public SliderVideoParser(String jsonText) {
        this.jsonText = jsonText;
    }

    public  void parse() {
        try {
            JSONObject jObj = new JSONObject(jsonText);
            // Invalid text or a missing "slider_video" key throws before reallocation, so the
            // previous static arrays remain.
            sliderVideos = jObj.getJSONArray("slider_video");

            sliderIds = new String[sliderVideos.length()];
            sliderNames = new String[sliderVideos.length()];
            sliderPaths = new String[sliderVideos.length()];
            sliderImagePaths = new String[sliderVideos.length()];
            menuIds = new String[sliderVideos.length()];
            subMenuIds = new String[sliderVideos.length()];
            sliderLikes = new String[sliderVideos.length()];
            sliderViews = new String[sliderVideos.length()];
            menuNames = new String[sliderVideos.length()];
            languageIds  = new String[sliderVideos.length()];
            sliderOrientations = new String[sliderVideos.length()];
            sliderDurations = new String[sliderVideos.length()];
            sliderDownloads = new String[sliderVideos.length()];
            sliderAddTimes = new String[sliderVideos.length()];
            languageNames = new String[sliderVideos.length()];

            for(int i =0; i<sliderVideos.length(); i++) {
                JSONObject obj = sliderVideos.getJSONObject(i);

                // Keys carry the "app_video_" prefix even for slider entries; a missing one throws
                // and stops the loop.
                sliderIds[i] = obj.getString("app_video_id");
                // The name is HTML-decoded, e.g. "&amp;" becomes "&".
                sliderNames[i] = Html.fromHtml(obj.getString("app_video_name")).toString();
                sliderPaths[i] = obj.getString("app_video_path");
                sliderImagePaths[i] = obj.getString("app_video_image_path");
                menuIds[i] = obj.getString("app_menu_id");
                subMenuIds[i] = obj.getString("app_sub_menu_id");
                sliderLikes[i] = obj.getString("app_video_like");
                sliderViews[i] = obj.getString("app_video_view");
                menuNames[i] = obj.getString("app_menu_name");
                languageIds[i] = obj.getString("app_language_id");
                sliderOrientations[i] = obj.getString("app_video_orientation");
                sliderDurations[i] = obj.getString("app_video_duration");
                sliderDownloads[i] = obj.getString("app_video_download");
                sliderAddTimes[i] = obj.getString("app_video_add_time");
                languageNames[i] = Html.fromHtml(obj.getString("app_language_name")).toString();

            }
                 } catch (JSONException e) {
            // On a mid-loop error the arrays are already replaced and hold null from the failing
            // element on.
            e.printStackTrace();
        }
    }
}
