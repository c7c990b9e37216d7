package com.lorlevia.yoyostatus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lorlevia.yoyostatus.parser.AppVideoArrayParser;
import com.lorlevia.yoyostatus.parser.AppVideoListParser;
import com.lorlevia.yoyostatus.parser.AppVideoParser;
import com.lorlevia.yoyostatus.parser.AppVideoStaticParser;
import com.lorlevia.yoyostatus.parser.LanguageParser;
import com.lorlevia.yoyostatus.parser.SliderVideoParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The list parsers the list screens (jobs 12 to 17) read: a missing key, HTML names, a reply without the array. */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    private static final String[] KEYS = {"app_video_id", "app_video_name", "app_video_path", "app_video_image_path",
            "app_menu_id", "app_sub_menu_id", "app_menu_name", "app_video_like", "app_video_view", "app_language_id",
            "app_video_orientation", "app_video_duration", "app_video_download", "app_video_add_time", "app_language_name"};

    /** Three videos under the key; the second lacks app_video_orientation. */
    private static String reply(String key) throws Exception {
        JSONArray videos = new JSONArray();
        for (int i = 1; i <= 3; i++) {
            JSONObject video = new JSONObject();
            for (String k : KEYS) {
                if (i != 2 || !k.equals("app_video_orientation")) video.put(k, k.equals("app_video_id") ? "" + i : k + i);
            }
            video.put("app_video_name", "Tom &amp; Jerry " + i);
            video.put("app_video_like", 40 + i);
            videos.put(video);
        }
        return new JSONObject().put("scode", "200").put(key, videos).toString();
    }

    @Test
    public void videoParsersStopAtMissingKeyAndKeepOldArraysWithoutList() throws Exception {
        String[] expectedIds = {"1", "2", null};
        String[] expectedNames = {"Tom & Jerry 1", "Tom & Jerry 2", null};
        String[] expectedOrientations = {"app_video_orientation1", null, null};
        String[] expectedLikes = {"41", "42", null};

        AppVideoParser parser = new AppVideoParser(reply("app_video"));
        parser.parse();
        assertArrayEquals(expectedIds, parser.videoIds);
        assertArrayEquals(expectedNames, parser.videoNames);
        assertArrayEquals(expectedOrientations, parser.videoOrientations);
        assertArrayEquals(expectedLikes, parser.videoLikes);
        assertArrayEquals(new String[]{"app_language_name1", null, null}, parser.languageNames);

        new AppVideoArrayParser(reply("app_video")).parse();
        assertArrayEquals(expectedIds, AppVideoArrayParser.videoIds);
        assertArrayEquals(expectedOrientations, AppVideoArrayParser.videoOrientations);
        new AppVideoListParser(reply("app_video")).parse();
        assertArrayEquals(expectedNames, AppVideoListParser.videoNames);
        assertArrayEquals(expectedOrientations, AppVideoListParser.videoOrientations);
        new AppVideoStaticParser(reply("app_video")).parse();
        assertArrayEquals(expectedLikes, AppVideoStaticParser.videoLikes);
        assertArrayEquals(expectedOrientations, AppVideoStaticParser.videoOrientations);
        new SliderVideoParser(reply("slider_video")).parse();
        assertArrayEquals(expectedIds, SliderVideoParser.sliderIds);
        assertArrayEquals(expectedNames, SliderVideoParser.sliderNames);
        assertArrayEquals(expectedOrientations, SliderVideoParser.sliderOrientations);

        // A reply without the array (or not JSON) changes nothing.
        String[] before = AppVideoArrayParser.videoIds;
        new AppVideoArrayParser("{\"scode\":\"100\"}").parse();
        new AppVideoArrayParser("Under maintenance").parse();
        assertEquals(before, AppVideoArrayParser.videoIds);
        AppVideoParser none = new AppVideoParser("{\"scode\":\"100\"}");
        none.parse();
        assertEquals(null, none.videoIds);
    }

    @Test
    public void languageParserStopsAtMissingKey() throws Exception {
        JSONArray languages = new JSONArray()
                .put(new JSONObject().put("app_language_id", "1").put("app_language_name", "&#2361;&#2367;")
                        .put("app_language_color", "#e91e63").put("app_language_name_english", "Hindi"))
                .put(new JSONObject().put("app_language_id", 2).put("app_language_name", "English")
                        .put("app_language_name_english", "English"))
                .put(new JSONObject().put("app_language_id", "3").put("app_language_name", "Gujarati")
                        .put("app_language_color", "#009688").put("app_language_name_english", "Gujarati"));
        LanguageParser parser = new LanguageParser(new JSONObject().put("language", languages).toString());
        parser.parse();
        assertArrayEquals(new String[]{"1", "2", null}, parser.languageIds);
        assertArrayEquals(new String[]{"\u0939\u093f", "English", null}, parser.languageNames);
        assertArrayEquals(new String[]{"#e91e63", null, null}, parser.languageColors);
        assertArrayEquals(new String[]{"Hindi", null, null}, parser.languageEnglishNames);
    }
}
