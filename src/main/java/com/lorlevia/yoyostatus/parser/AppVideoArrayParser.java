/*
 * Turns JSON text holding an "app_video" array into fifteen parallel string arrays, where index i
 * of each array describes element i. A caller constructs the parser with the text, calls parse,
 * then reads the public static arrays. Because the arrays are static, each parse replaces them for
 * every reader of this class. Video and language names are HTML-decoded; the other fields keep
 * their JSON text.
 */
package com.lorlevia.yoyostatus.parser;

import android.text.Html;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppVideoArrayParser {

    private String jsonText;
    private JSONArray videoArray = null;

    public static String[] videoIds, videoNames, videoPaths, videoImagePaths;
    public static String[] menuIds, subMenuIds, videoLikes, videoViews;
    public static String[] menuNames, languageIds, videoOrientations;
    public static String[] videoDurations, videoDownloads, videoAddTimes;
    public static String[] languageNames;

    public AppVideoArrayParser(String jsonText) {
        this.jsonText = jsonText;
    }

    public  void parse() {
        try {
            JSONObject jObj = new JSONObject(jsonText);
            // Text that is not a JSON object, or a missing "app_video" key, throws here before any
            // array is replaced, so the results of an earlier parse stay.
            videoArray = jObj.getJSONArray("app_video");

            // Every array gets the element count as its length, e.g. 3 videos give fifteen arrays
            // of length 3; an empty array yields zero-length arrays.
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
                // HTML in the name is decoded, e.g. "&amp;" becomes "&".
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
            // A failure mid-loop leaves the new arrays partly filled: an error at element 2 leaves
            // indexes 0 and 1 set and the rest null.
            e.printStackTrace();
        }
    }
}
