/*
 * Robolectric tests for StatusPlayActivity running against the TestApp server. They open the
 * player from a status list or from built extras, then check like and favourite rows in db_like
 * and db_fav, the share and download intents, the related and most-viewed strips, the preference
 * for a local copy of the file, the full-screen landscape layout, and a second player opened on
 * top of the first. setUp creates the tables before each test, and rows() counts the rows stored
 * for video 45, the one every test plays.
 */
package com.lorlevia.yoyostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorlevia.yoyostatus.Utility.AppApi;
import com.lorlevia.yoyostatus.Utility.AppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** StatusPlayActivity. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    @Before
    public void setUp() {
        TestApp.server();
        // A bare Activity is enough as the context for creating the tables before any screen under
        // test exists.
        AppApi.createTables(Robolectric.buildActivity(Activity.class).create().get());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int rows(String table) {
        // The rows are counted for id "45", the id every test plays.
        return AppData.database.rawQuery("select * from " + table + " where s_id=?", new String[]{"45"}).getCount();
    }

    /** Taps the view and returns what it started: its class name and its extras. */
    private static Intent tap(Activity a, int id) {
        // Robolectric's queue returns the oldest unread intent, which is taken to be the one this
        // click started.
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private static void assertShare(Intent intent, String type, String path) {
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getStringExtra("type"));
        assertEquals(path, intent.getStringExtra("video_path"));
    }

    @Test
    public void playFromListLikeFavouriteShareDownload() {
        Bundle more = new Bundle(); // HomeAdapter's "more" of the Love section
        more.putString("title", "Love Status");
        more.putString("id", "1");
        more.putString("service", AppData.videoPageUrl);
        // The extras copy those that the Love section's "more" link sends, so the list loads page
        // 1 of videoPageUrl.
        StatusListActivity list = Robolectric.buildActivity(StatusListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StatusListActivity.class).putExtras(more)).setup().get();
        RecyclerView recycler = list.findViewById(R.id.statuslist_recycler);
        assertTrue(TestApp.waitFor(() -> TestApp.texts(recycler).contains("Best Love Status 45")));
        while (shadowOf(list).getNextStartedActivity() != null) {
            // drop the ad screen
        }
        // Tapping the first row's top area opens the player; TestApp.next returns that started
        // StatusPlayActivity.
        recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_statuslist_layout_top).performClick();
        StatusPlayActivity play = TestApp.next(list);
        String url = AppData.baseUrl + "media/status_45.mp4";
        assertEquals(url, play.videoPlayer.getCurrentUrl());
        // The video's orientation decides the title's suffix; this one plays as "(Wide)".
        assertEquals("Best Love Status 45 (Wide)", text(play, R.id.statusplay_tv_title));
        assertEquals("Love Status", text(play, R.id.statusplay_tv_categoryname));

        // views from fetch_video_view, which counts this one
        int views = Integer.parseInt(play.getIntent().getStringExtra("views"));
        // The "views" extra is the count from before this visit, so the count shown must be one
        // higher; an extra of "10" would show "11".
        assertTrue(TestApp.waitFor(() -> text(play, R.id.statusplay_tv_views).equals(String.valueOf(views + 1))));
        int likes = Integer.parseInt(text(play, R.id.statusplay_tv_likecount));

        // like: a db_like row and +1 (the server agrees); unlike: row gone and -1
        play.findViewById(R.id.statusplay_btn_like).performClick();
        // Each tap changes the local row and the shown count at once, without waiting for the
        // server.
        assertEquals(1, rows("db_like"));
        assertEquals(String.valueOf(likes + 1), text(play, R.id.statusplay_tv_likecount));
        long end = System.currentTimeMillis() + 1000; // the like reply lands
        TestApp.waitFor(() -> System.currentTimeMillis() > end);
        // After the server's reply has had a second to arrive, the count must still show likes +
        // 1.
        assertEquals(String.valueOf(likes + 1), text(play, R.id.statusplay_tv_likecount));
        play.findViewById(R.id.statusplay_btn_like).performClick();
        assertEquals(0, rows("db_like"));
        assertEquals(String.valueOf(likes), text(play, R.id.statusplay_tv_likecount));
        play.findViewById(R.id.statusplay_btn_favourite).performClick();
        assertEquals(1, rows("db_fav"));
        play.findViewById(R.id.statusplay_btn_favourite).performClick();
        assertEquals(0, rows("db_fav"));

        // Each share control maps to a "type" extra: the floating button sends "wt", the four
        // bottom-bar buttons send "fb", "msg", "ig" and "default", and the plain share button
        // sends "default"; all of them carry the same video URL.
        assertShare(tap(play, R.id.statusplay_fab_wt), "wt", url);
        assertShare(tap(play, R.id.bottom_layout_home), "fb", url);
        assertShare(tap(play, R.id.bottom_layout_trending), "msg", url);
        assertShare(tap(play, R.id.bottom_layout_favourite), "ig", url);
        assertShare(tap(play, R.id.bottom_layout_category), "default", url);
        assertShare(tap(play, R.id.statusplay_btn_share), "default", url);
        Intent download = tap(play, R.id.statusplay_layout_download);
        assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("45", download.getStringExtra("ids"));
        assertEquals(url, download.getStringExtra("video_path"));
        assertEquals("Best Love Status 45", download.getStringExtra("title"));

        // related (Love) and most viewed strips, and their "more" links
        RecyclerView related = play.findViewById(R.id.statusplay_recycler_related_video);
        // The two strips are loaded by separate requests, so the wait requires both adapters to
        // have items.
        RecyclerView mostView = play.findViewById(R.id.statusplay_recycler_mostview_more);
        assertTrue(TestApp.waitFor(() -> related.getAdapter().getItemCount() > 0
                && mostView.getAdapter() != null && mostView.getAdapter().getItemCount() > 0));
        Intent more1 = tap(play, R.id.statusplay_tv_related_more);
        assertEquals(StatusListActivity.class.getName(), more1.getComponent().getClassName());
        assertEquals(AppData.videoPageUrl, more1.getStringExtra("service"));
        // The related strip's "more" link reopens the list for the video's own menu id, "1".
        assertEquals("1", more1.getStringExtra("id"));
        assertEquals(AppData.videoMostViewPageUrl, tap(play, R.id.statusplay_tv_mostview_more).getStringExtra("service"));
    }

    private static Bundle extras(String url) {
        // Orientation "portrait" is what gives the player's title its "(Full Screen)" suffix
        // below.
        Bundle b = new Bundle(); // StatusListAdapter's keys
        b.putString("names", "Best Love Status 45");
        b.putString("video_path", url);
        b.putString("menu_name", "Love Status");
        b.putString("ids", "45");
        b.putString("menu_id", "1");
        b.putString("orientation", "portrait");
        return b;
    }

    private static StatusPlayActivity open(String url) {
        return Robolectric.buildActivity(StatusPlayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StatusPlayActivity.class).putExtras(extras(url))).setup().get();
    }

    @Test
    public void localCopyLikedStateAndLandscape() throws Exception {
        String url = AppData.baseUrl + "media/status_45.mp4";
        // The paths follow the app's storage layout: a Share folder copy and a saved copy, both
        // under a folder named after AppData.appName.
        File app = new File(Environment.getExternalStorageDirectory(), AppData.appName);
        File shared = new File(app, "Share/status_45.mp4");
        File saved = new File(app, "status_45.mp4");
        assertTrue(shared.getParentFile().mkdirs() && shared.createNewFile());
        // When only the Share copy exists, the player plays that local file instead of the URL.
        assertEquals(shared.getPath(), open(url).videoPlayer.getCurrentUrl());
        assertTrue(saved.createNewFile());
        StatusPlayActivity play = open(url);
        // When both copies exist, the saved copy wins over the Share copy.
        assertEquals(saved.getPath(), play.videoPlayer.getCurrentUrl());
        assertEquals("Best Love Status 45 (Full Screen)", text(play, R.id.statusplay_tv_title));

        // a video already liked opens liked, and the next tap removes the row
        play.findViewById(R.id.statusplay_btn_like).performClick();
        // The row stored by this tap is what makes the next player open with its like button
        // already activated.
        assertEquals(1, rows("db_like"));
        StatusPlayActivity again = open(url);
        assertTrue(again.findViewById(R.id.statusplay_btn_like).isActivated());
        again.findViewById(R.id.statusplay_btn_like).performClick();
        assertEquals(0, rows("db_like"));

        // landscape is full screen; back leaves it first, then the screen
        RuntimeEnvironment.setQualifiers("+land");
        // The qualifier only affects activities created after it is set, so a new player is
        // opened.
        StatusPlayActivity land = open(url);
        assertEquals(View.GONE, land.findViewById(R.id.statusplay_tv_title).getVisibility());
        assertEquals(View.GONE, land.findViewById(R.id.statusplay_layout_bottom_menu).getVisibility());
        land.onBackPressed();
        // The first back leaves full screen and shows the title again without finishing; only the
        // second back closes the screen.
        assertEquals(View.VISIBLE, land.findViewById(R.id.statusplay_tv_title).getVisibility());
        assertFalse(land.isFinishing());
        land.onBackPressed();
        assertTrue(land.isFinishing());
    }

    @Test
    public void secondPlayerLeavesTheFirstOnesStrips() {
        String url = AppData.baseUrl + "media/status_45.mp4";
        StatusPlayActivity first = open(url);
        RecyclerView related = first.findViewById(R.id.statusplay_recycler_related_video);
        RecyclerView mostView = first.findViewById(R.id.statusplay_recycler_mostview_more);
        assertTrue(TestApp.waitFor(() -> mostView.getAdapter() != null && mostView.getAdapter().getItemCount() > 0));
        // a Sad status opened on top (from a list), then back to the Love one
        Bundle sad = extras(AppData.baseUrl + "media/status_41.mp4");
        // A different menu id gives the second player different related and most-viewed lists.
        sad.putString("menu_id", "2");
        StatusPlayActivity second = Robolectric.buildActivity(StatusPlayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StatusPlayActivity.class).putExtras(sad)).setup().get();
        RecyclerView secondMostView = second.findViewById(R.id.statusplay_recycler_mostview_more);
        assertTrue(TestApp.waitFor(() -> secondMostView.getAdapter() != null && secondMostView.getAdapter().getItemCount() > 0));
        String texts = TestApp.texts(related);
        // The first player's related strip must still show Love items and nothing Sad, even after
        // the second player has loaded its own lists.
        assertTrue(texts, texts.contains("Love Status 25") && !texts.contains("Sad"));
        // a tap on either strip replaces the player it was made in
        related.getChildAt(0).performClick();
        // Taps on the first player's strips must finish that first player and leave the second one
        // running.
        mostView.getChildAt(0).performClick();
        assertTrue(first.isFinishing());
        assertFalse(second.isFinishing());
    }
}
