/*
 * Feeds a built JSON reply of three videos to five video-list parsers and checks the arrays each
 * one fills. The second video lacks app_video_orientation, and every parser keeps what it read up
 * to that key: ids and names for items 1 and 2, and an orientation only for item 1. AppVideoParser
 * fills instance arrays, while the other parsers fill static ones, so those are read straight from
 * the class. A reply with no list, or one that is not JSON, must throw nothing and leave the
 * static arrays as they were.
 */
package com.lorlevia.yoyostatus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.lorlevia.yoyostatus.parser.AppVideoArrayParser;
import com.lorlevia.yoyostatus.parser.AppVideoListParser;
import com.lorlevia.yoyostatus.parser.AppVideoParser;
import com.lorlevia.yoyostatus.parser.AppVideoStaticParser;
import com.lorlevia.yoyostatus.parser.SliderVideoParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The video list parsers the list screens read (jobs 12, 13, 16, 17): a missing key, HTML names, no list. */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    /** Three videos under key; the second lacks app_video_orientation. */
    private static String reply(String key) {
        // Builds the reply with the list under key, because SliderVideoParser expects it under
        // "slider_video" while the other parsers use "app_video".
        StringBuilder out = new StringBuilder("{\"scode\":\"200\",\"" + key + "\":[");
        for (int i = 1; i <= 3; i++) {
            // The names are HTML-escaped, so a parser that decodes them yields "Tom & Jerry 1".
            out.append(i > 1 ? "," : "").append("{\"app_video_id\":").append(i).append(",\"app_video_name\":\"Tom &amp; Jerry ").append(i).append('"');
            for (String k : ("path image_path like view orientation duration download add_time").split(" ")) {
                // Each value is its field name followed by the index, for example "orientation1";
                // only item 2's orientation is left out.
                if (i != 2 || !k.equals("orientation")) out.append(",\"app_video_").append(k).append("\":\"").append(k).append(i).append('"');
            }
            for (String k : ("menu_id sub_menu_id menu_name language_id language_name").split(" ")) {
                out.append(",\"app_").append(k).append("\":\"").append(k).append(i).append('"');
            }
            out.append('}');
        }
        return out.append("]}").toString();
    }

    @Test
    public void stopAtMissingKeyAndKeepArraysWithoutList() {
        // The arrays have three slots, one per video; slots after the point where parsing stopped
        // stay null.
        String[] ids = {"1", "2", null}, names = {"Tom & Jerry 1", "Tom & Jerry 2", null}, orientations = {"orientation1", null, null};
        AppVideoParser parser = new AppVideoParser(reply("app_video"));
        parser.parse();
        assertArrayEquals(ids, parser.videoIds);
        assertArrayEquals(names, parser.videoNames);
        assertArrayEquals(orientations, parser.videoOrientations);
        new AppVideoArrayParser(reply("app_video")).parse();
        assertArrayEquals(names, AppVideoArrayParser.videoNames);
        assertArrayEquals(orientations, AppVideoArrayParser.videoOrientations);
        new AppVideoListParser(reply("app_video")).parse();
        assertArrayEquals(names, AppVideoListParser.videoNames);
        assertArrayEquals(orientations, AppVideoListParser.videoOrientations);
        new AppVideoStaticParser(reply("app_video")).parse();
        assertArrayEquals(ids, AppVideoStaticParser.videoIds);
        assertArrayEquals(orientations, AppVideoStaticParser.videoOrientations);
        new SliderVideoParser(reply("slider_video")).parse();
        assertArrayEquals(names, SliderVideoParser.sliderNames);
        assertArrayEquals(orientations, SliderVideoParser.sliderOrientations);

        // A reply without the list, or no JSON at all, changes nothing and throws nothing.
        String[] before = AppVideoArrayParser.videoIds;
        new AppVideoArrayParser("{\"scode\":\"100\"}").parse();
        new AppVideoArrayParser("Under maintenance").parse();
        // assertSame proves that the static array was not even replaced by a new one.
        assertSame(before, AppVideoArrayParser.videoIds);
        AppVideoParser none = new AppVideoParser("{\"scode\":\"100\"}");
        none.parse();
        // The instance array is never created when the reply has no list.
        assertNull(none.videoIds);
    }
}
