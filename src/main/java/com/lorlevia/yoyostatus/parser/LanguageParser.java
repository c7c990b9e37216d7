/*
 * Parses JSON text with a "language" array into four parallel arrays of id, name, colour and
 * English name, with index i holding element i. Call parse after constructing; the arrays are
 * instance fields, null until parse reaches allocation. Only the name is HTML-decoded.
 */
package com.lorlevia.yoyostatus.parser;

import android.text.Html;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageParser {

    private JSONArray languageArray = null;
    private String jsonText;

    public final String arrayKey = "language";
    public final String idKey = "app_language_id";
    public final String nameKey = "app_language_name";
    public final String colorKey = "app_language_color";
    public final String englishNameKey = "app_language_name_english";

    public String[] languageIds;
    public String[] languageNames;
    public String[] languageColors;
    public String[] languageEnglishNames;


    public LanguageParser(String jsonText) {
        this.jsonText = jsonText;
    }

    public  void parse() {
        try {
            JSONObject jObj = new JSONObject(jsonText);
            languageArray = jObj.getJSONArray(arrayKey);

            // An empty "language" array gives four empty arrays.
            languageIds = new  String[languageArray.length()];
            languageNames = new  String[languageArray.length()];
            languageColors = new  String[languageArray.length()];
            languageEnglishNames = new  String[languageArray.length()];

            for(int i =0; i<languageArray.length(); i++) {
                JSONObject obj = languageArray.getJSONObject(i);

                languageIds[i] = obj.getString(idKey);
                languageNames[i] = Html. fromHtml(obj.getString(nameKey)).toString();
                languageColors[i] = obj.getString(colorKey);
                languageEnglishNames[i] = obj.getString(englishNameKey);

            }
                 } catch (JSONException e) {
            // If an element lacks a key, the arrays stay allocated with that element and later
            // ones null; an error before allocation leaves them as they were.
            e.printStackTrace();
        }
    }
}
