/*
 * Fetches the category menu and app version info from the web service, and sets up the local
 * SQLite tables those calls rely on. createTables opens AppData.database, so it must run before
 * loadMenu, because loadMenu reads db_lang through getLanguageIds on the calling thread. A
 * successful menu response goes to parseMenu, which refills the shared AppData.menuList and passes
 * it to StatusFragment.setupChips. A version response goes to showUpdateDialog, which may start
 * DialogUpdateActivity. Any exception while decoding or parsing ends that step with no effect and
 * nothing reported.
 */
package com.lorlevia.yoyostatus.Utility;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorlevia.yoyostatus.Dialog.DialogUpdateActivity;
import com.lorlevia.yoyostatus.fragment.StatusFragment;
import com.lorlevia.yoyostatus.model.Category;
import com.lorlevia.yoyostatus.paging.ConfigFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppApi {

    /* LOAD MENU */
    public static void loadMenu(final Activity activity) {

        // Offline means no request is sent and nothing is retried later.
        if (AppUtils.isNetworkAvailable(activity)) {

            RequestParams params = new RequestParams();
            params.put("app_id", AppSettings.appId);
            // The ids are read synchronously before posting, so an unopened database throws here
            // rather than in the callback.
            params.put("app_language_id", getLanguageIds());

            ConfigFactory.create().post(AppData.menuImageUrl, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        // The raw body is decoded as UTF-8 before it is parsed as JSON.
                        String result = new String(response, "UTF-8");
                        parseMenu(activity, result);
                    } catch (Exception ev) {
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                }
            });
        }
    }

    /* GET LANGUAGE IDs */
    public static String getLanguageIds() {
        String languageId = "";
        // The query result goes into the shared AppData.cursor field, replacing whatever cursor
        // another caller last stored there.
        AppData.cursor = AppData.database.rawQuery("select * from db_lang", null);
        if (AppData.cursor.getCount() >= 1) {
            AppData.cursor.moveToFirst();
            // Column 4 is status in db_lang's column order (id, l_id, l_name, l_color, status); if
            // the first row's status is "0", the method returns an empty string.
            if (!AppData.cursor.getString(4).toString().equals("0")) {
                String ids = "";
                for (int i = 0; i < AppData.cursor.getCount(); i++) {
                    // Column 1 is l_id; rows with l_id "1" and "3" build "1,3,".
                    ids += AppData.cursor.getString(1) + ",";
                    AppData.cursor.moveToNext();
                }
                // Drops the trailing comma, giving "1,3"; there is at least one row here, so ids
                // is never empty.
                languageId = ids.substring(0, ids.length() - 1);
            }
        }
        AppData.cursor.close();
        return languageId;
    }

    /* PARSE MENU */
    public static void parseMenu(Activity activity, String result) {
        try {
            // Clears the list first, so repeated loads do not add duplicates; a parse error
            // partway through leaves a partial list and skips setupChips.
            AppData.menuList.removeAll(AppData.menuList);
            JSONObject obj = new JSONObject(result);
            // The list is filled and the chips updated only when scode is "200".
            if (obj.getString("scode").toString().equals("200")) {
                JSONArray menuArray = obj.getJSONArray("all_menu");
                for (int i = 0; i < menuArray.length(); i++) {
                    JSONObject temp = menuArray.getJSONObject(i);
                    // A missing key in any entry throws and abandons that entry and every later
                    // one.
                    Category category = new Category(temp.getString("app_menu_id"), temp.getString("app_menu_name").toString(), temp.getString("app_menu_color"), temp.getString("app_menu_image"));
                    AppData.menuList.add(category);
                }
                StatusFragment.setupChips(activity, AppData.menuList);
            }
        } catch (Exception ev) {
        }
    }

    /* CREATE TABLE */
    public static void createTables(Activity activity) {
        // Every table uses "if not exists", so calling this on each launch keeps existing rows.
        AppData.database = activity.openOrCreateDatabase("yoyo_status", Context.MODE_PRIVATE, null);

        AppData.database.execSQL("create table if not exists db_like(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "s_id text," +
                "s_name text," +
                "s_path text," +
                "s_image text," +
                "s_menuid text," +
                "s_submenuid text," +
                "s_like text," +
                "s_view text," +
                "s_menuname text)");

        AppData.database.execSQL("create table if not exists db_fav(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "s_id text," +
                "s_name text," +
                "s_path text," +
                "s_image text," +
                "s_menuid text," +
                "s_submenuid text," +
                "s_like text," +
                "s_view text," +
                "s_menuname text)");

        AppData.database.execSQL("create table if not exists db_setting(" +
                "s_back text)");

        AppData.database.execSQL("create table if not exists db_lang(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "l_id text," +
                "l_name text," +
                "l_color text," +
                "status text)");

        AppData.database.execSQL("create table if not exists db_ad(" +
                "ad_play text," +
                "ad_limit text)");

        AppData.database.execSQL("create table if not exists db_adu(" +
                "ad_limit text)");
    }

    /* CHECK VERSION */
    public static void checkVersion(final Activity activity) {

        if (AppUtils.isNetworkAvailable(activity)) {

            RequestParams params = new RequestParams();
            params.put("app_id", AppSettings.appId);
            // The version is sent as the fixed number 18.
            params.put("app_version", 18);

            ConfigFactory.create().post(AppData.versionUrl, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {

                        String result = new String(response, "UTF-8");
                        showUpdateDialog(result, activity);

                    } catch (Exception ev) {
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                }
            });
        }
    }

    /* SHOW UPDATE DIALOG */
    public static void showUpdateDialog(String result, Activity activity) {
        try {

            JSONObject obj = new JSONObject(result);
            // This is read before scode is checked, so a response without app_version throws and
            // never shows the dialog.
            JSONArray resultArray = obj.getJSONArray("app_version");

            // Any scode other than "100" shows the dialog, as long as the array has at least one
            // entry.
            if (!obj.getString("scode").toString().equals("100")) {

                if (resultArray.length() >= 1) {

                    Bundle params = new Bundle();
                    // Only the first entry is used; its description and skip value go to the
                    // dialog as extras.
                    JSONObject temp = resultArray.getJSONObject(0);
                    params.putString("desc", temp.getString("app_update_desc"));
                    params.putString("skip", temp.getString("app_update_skip"));
                    activity.startActivity(new Intent(activity, DialogUpdateActivity.class).putExtras(params));

                }
            }
        } catch (Exception ev) {
        }
    }

    /* CHANGE ICON COLOR */
    public static void tintIcon(Activity activity, ImageView imageView, int color) {
        // color is a color resource id, resolved to an actual color value before the filter is
        // applied.
        imageView.setColorFilter(ContextCompat.getColor(activity, color));
    }
}
