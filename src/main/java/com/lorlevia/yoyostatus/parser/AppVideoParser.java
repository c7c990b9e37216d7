/*
 * Parses JSON text with an "app_video" array into fifteen parallel string arrays held on the
 * instance, so separate parsers keep separate results. The arrays are null until parse is called
 * and reaches allocation. After that they all have the array's length, and index i holds element
 * i's fields. Video and language names are HTML-decoded; other fields stay as JSON text.
 */
package com.lorlevia.yoyostatus.parser;

import android.text.Html;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppVideoParser {

    private String jsonText;
    private JSONArray videoArray = null;

    /**
     * One index picks one video in each array, e.g. videoPaths[2] and videoLikes[2] belong to the
     * third element.
     */
    public String[] videoIds, videoNames, videoPaths, videoImagePaths;
    public String[] menuIds, subMenuIds, videoLikes, videoViews;
    public String[] menuNames, languageIds, videoOrientations;
    public String[] videoDurations, videoDownloads, videoAddTimes;
    public String[] languageNames;

    public AppVideoParser(String jsonText) {
        this.jsonText = jsonText;
    }

    public  void parse() {
        try {
            JSONObject jObj = new JSONObject(jsonText);
            // A parse error or missing "app_video" key throws before allocation, so the fields
            // keep whatever a previous parse on this instance left, or null.
            videoArray = jObj.getJSONArray("app_video");

            // An empty array gives zero-length arrays and no loop iterations.
            videoIds = new String[videoArray.length()];
            videoNames = new String[videoArray.length()];
            videoPaths = new String[videoArray.length()];
            videoImagePaths = new String[videoArray.length()];
            menuIds = new String[videoArray.length()];
            subMenuIds = new String[videoArray.length()];
            videoLikes = new String[videoArray.length()];
            videoViews = new String[videoArray.length()];
            menuNames = new String[videoArray.length()];
            languageIds  = new String[videoArray.length()];
            videoOrientations = new String[videoArray.length()];
            videoDurations = new String[videoArray.length()];
            videoDownloads = new String[videoArray.length()];
            videoAddTimes = new String[videoArray.length()];
            languageNames = new String[videoArray.length()];

            for(int i =0; i<videoArray.length(); i++) {
                JSONObject obj = videoArray.getJSONObject(i);

                videoIds[i] = obj.getString("app_video_id");
                // fromHtml decodes entities and drops tags, e.g. "Tom &amp; Jerry" becomes "Tom &
                // Jerry".
                videoNames[i] = Html.fromHtml(obj.getString("app_video_name")).toString();
                videoPaths[i] = obj.getString("app_video_path");
                videoImagePaths[i] = obj.getString("app_video_image_path");
                menuIds[i] = obj.getString("app_menu_id");
                subMenuIds[i] = obj.getString("app_sub_menu_id");
                videoLikes[i] = obj.getString("app_video_like");
                videoViews[i] = obj.getString("app_video_view");
                menuNames[i] = obj.getString("app_menu_name");
                languageIds[i] = obj.getString("app_language_id");
                videoOrientations[i] = obj.getString("app_video_orientation");
                videoDurations[i] = obj.getString("app_video_duration");
                videoDownloads[i] = obj.getString("app_video_download");
                videoAddTimes[i] = obj.getString("app_video_add_time");
                languageNames[i] = Html.fromHtml(obj.getString("app_language_name")).toString();

            }
                 } catch (JSONException e) {
            // Failures inside the loop leave the arrays allocated but null from the failing
            // element on; parse gives no signal beyond the printed trace.
            e.printStackTrace();
        }
    }
}
