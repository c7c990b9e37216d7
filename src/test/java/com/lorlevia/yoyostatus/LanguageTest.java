/*
 * Tests the language flow: first start through the splash into the picker, later starts straight
 * into MainActivity, and changing the saved languages from the drawer. Choices are read back from
 * the db_lang table through rows() and count(), and through AppApi.getLanguageIds and
 * AppNavigator.loadLanguageIds. The helpers build the screens in app order, splash first. tap()
 * lays a list out before clicking one of its cards. assertStarted consumes the next started
 * intent, so each call checks the following start.
 */
package com.lorlevia.yoyostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorlevia.yoyostatus.Language.ChangeLanguageActivity;
import com.lorlevia.yoyostatus.Utility.AppApi;
import com.lorlevia.yoyostatus.Utility.AppData;
import com.lorlevia.yoyostatus.Utility.AppNavigator;
import com.lorlevia.yoyostatus.adapter.LanguageAdapter;
import com.lorlevia.yoyostatus.parser.LanguageParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Jobs 1-3: the first-start language picker, later starts, and changing the saved languages. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @Before
    public void setUp() {
        // The splash is not built here, because one test needs to control its 2 s timer.
        TestApp.server();
    }

    /** Splash, picker from fetch_language, nothing picked, two picked and the FAB. */
    @Test
    public void firstStartPicksLanguages() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 1900 ms nothing has been started yet. The extra 200 ms (2100 ms in all) passes the
        // splash's 2 s delay, and the picker opens.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        LanguageActivity picker = TestApp.next(splash);
        assertTrue(splash.isFinishing());
        RecyclerView list = picker.findViewById(R.id.recycler_language);
        // fetch_language answers with four languages. The positions hold ids 1 to 4, so position i
        // is id i + 1.
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getItemCount() == 4));
        assertTrue(TestApp.texts(list).contains("Gujarati"));

        picker.findViewById(R.id.fab_language).performClick();
        // With nothing chosen the FAB only toasts, and the checks below show the screen stays and
        // db_lang is still empty.
        assertEquals("Please choose at least 1 language", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        assertEquals(0, count("select * from db_lang"));

        // Positions 1 and 3 are ids 2 and 4, so the rows below hold those two, each with status 1.
        tap(list, 1);
        tap(list, 3);
        picker.findViewById(R.id.fab_language).performClick();
        assertEquals("2|English|#3f51b5|1\n4|\u0a2a\u0a70\u0a1c\u0a3e\u0a2c\u0a40|#ff9800|1\n", rows());
        assertStarted(picker, MainActivity.class);
        // The saved ids are joined with commas in id order: 2 and 4 give "2,4".
        assertEquals("2,4", AppApi.getLanguageIds());
        assertEquals("2,4", new AppNavigator(picker).loadLanguageIds());
    }

    /** Skip writes the '0' row, which reads back as no language filter. */
    @Test
    public void skipWritesZeroRow() {
        LanguageActivity picker = picker();
        picker.findViewById(R.id.language_layout_skip).performClick();
        // Skip stores a single row whose four columns are all '0'.
        assertEquals("0|0|0|0\n", rows());
        assertStarted(picker, MainActivity.class);
        // Both readers turn that '0' row into an empty string, meaning no language filter.
        assertEquals("", AppApi.getLanguageIds());
        assertEquals("", new AppNavigator(picker).loadLanguageIds());
    }

    /** Offline (no network) the picker shows the error layout and the change screen its spinner; Retry, back online, loads. */
    @Test
    public void offlinePickerRetries() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back before Retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network is treated as offline by both the picker and the change screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        LanguageActivity picker = picker();
        View error = picker.findViewById(R.id.language_select_layout_errorLayout);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.language_select_layout_main).getVisibility());
        ChangeLanguageActivity change = Robolectric.buildActivity(ChangeLanguageActivity.class).setup().get();
        // Offline, the change screen shows no error layout. It keeps its spinner and hides the
        // list.
        assertEquals(View.VISIBLE, change.findViewById(R.id.language_chnage_process).getVisibility());
        assertEquals(View.GONE, change.findViewById(R.id.recycler_language_chnage).getVisibility());

        // Retry only succeeds because the network was restored first.
        shadowOf(cm).setActiveNetworkInfo(online);
        picker.findViewById(R.id.language_select_tv_retry).performClick();
        RecyclerView list = picker.findViewById(R.id.recycler_language);
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getItemCount() == 4));
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.language_select_layout_main).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    /** With a db_lang row the splash opens MainActivity. */
    @Test
    public void laterStartOpensMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The row is inserted after the splash is created but before its 2 s delay runs out, so
        // the splash finds a saved language and skips the picker.
        AppData.database.execSQL("insert into db_lang(l_id,l_name,l_color,status) values('0','0','0','0')");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertStarted(splash, MainActivity.class);
    }

    /** From the drawer, saved languages pre-selected; the FAB rewrites db_lang, restarts main. */
    @Test
    public void changeLanguageRewritesSaved() {
        MainActivity main = main("3");
        ChangeLanguageActivity change = changeFrom(main);
        // LanguageAdapter.languages is static and in list order, so index 2 is id 3, the saved
        // language, and index 0 (id 1) is not chosen.
        assertTrue(LanguageAdapter.languages.get(2).isSelected());
        assertFalse(LanguageAdapter.languages.get(0).isSelected());

        // Tapping position 0 adds id 1 to the pre-selected id 3. The FAB then replaces db_lang
        // with rows 1 and 3.
        tap(change.findViewById(R.id.recycler_language_chnage), 0);
        change.findViewById(R.id.fab_language_change).performClick();
        assertEquals("1|\u0939\u093f\u0902\u0926\u0940|#e91e63|1\n3|\u0a97\u0ac1\u0a9c\u0ab0\u0abe\u0aa4\u0ac0|#009688|1\n", rows());
        // The FAB finishes the MainActivity it came from as well as itself, and starts a new
        // MainActivity.
        assertTrue(main.isFinishing());
        assertStarted(change, MainActivity.class);
    }

    /** Nothing picked (the saved one tapped off) replaces db_lang with the '0' row. */
    @Test
    public void changeLanguageNothingPicked() {
        MainActivity main = main("2");
        ChangeLanguageActivity change = changeFrom(main);
        // Position 1 is id 2, the saved language, so this tap clears the only selection.
        tap(change.findViewById(R.id.recycler_language_chnage), 1);
        assertFalse(LanguageAdapter.languages.get(1).isSelected());
        change.findViewById(R.id.fab_language_change).performClick();
        // An empty choice here writes the '0' row. On the first-start picker the same case is
        // refused with a toast.
        assertEquals("0|0|0|0\n", rows());
        assertTrue(main.isFinishing());
        assertStarted(change, MainActivity.class);
    }

    /**
     * Replies out of shape: scode not "200" leaves the picker for MainActivity without a row;
     * LanguageParser keeps the entries before a missing key and leaves the rest null.
     */
    @Test
    public void languageRepliesOutOfShape() {
        LanguageActivity picker = picker();
        // The reply is passed in directly. Any scode other than "200" sends the user on to
        // MainActivity without writing a row.
        picker.onLanguagesLoaded("{\"scode\":\"100\",\"language\":[]}");
        assertStarted(picker, MainActivity.class);
        assertEquals(0, count("select * from db_lang"));

        // The first entry is complete, and its "&amp;" comes back as "&". The second lacks colour
        // and English name. The third is complete but never read.
        LanguageParser parser = new LanguageParser("{\"scode\":\"200\",\"language\":["
                + "{\"app_language_id\":\"1\",\"app_language_name\":\"a &amp; b\",\"app_language_color\":\"#000000\",\"app_language_name_english\":\"A\"},"
                + "{\"app_language_id\":\"2\",\"app_language_name\":\"c\"},"
                + "{\"app_language_id\":\"3\",\"app_language_name\":\"d\",\"app_language_color\":\"#ffffff\",\"app_language_name_english\":\"D\"}]}");
        parser.parse();
        // The arrays are sized from the whole language array (3) before parsing stops at the
        // second entry's missing key. Later slots stay null.
        assertEquals(3, parser.languageIds.length);
        assertEquals("a & b", parser.languageNames[0]);
        assertEquals("A", parser.languageEnglishNames[0]);
        assertEquals("2", parser.languageIds[1]);
        assertNull(parser.languageColors[1]);
        assertNull(parser.languageIds[2]);

        // Without a "language" key, parse leaves languageIds null rather than empty.
        parser = new LanguageParser("{\"scode\":\"200\"}");
        parser.parse();
        assertNull(parser.languageIds);
    }

    /**
     * The splash is built before the picker so the picker runs after whatever the splash sets up.
     */
    private LanguageActivity picker() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return Robolectric.buildActivity(LanguageActivity.class).setup().get();
    }

    /** MainActivity with one saved language. */
    private MainActivity main(String languageId) {
        // The status '1' row is inserted before the splash's 2 s delay runs out, so the splash
        // opens MainActivity, which TestApp.next returns.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppData.database.execSQL("insert into db_lang(l_id,l_name,l_color,status) values(?,?,?,'1')",
                new Object[]{languageId, "x", "#000000"});
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return TestApp.next(splash);
    }

    private ChangeLanguageActivity changeFrom(MainActivity main) {
        // The drawer item is chosen by calling the handler directly with the menu's own item, not
        // by opening the drawer.
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_language));
        ChangeLanguageActivity change = TestApp.next(main);
        RecyclerView list = change.findViewById(R.id.recycler_language_chnage);
        // Returns only once the four languages are in the list, so callers can tap and read
        // selections straight away.
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getItemCount() == 4));
        return change;
    }

    private static void tap(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for rows not laid out, so the list is laid
        // out before the holder is looked up.
        TestApp.texts(list); // lays the list out
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        ((LanguageAdapter.LanguageHolder) holder).cardView.performClick();
    }

    private static void assertStarted(Activity from, Class<?> type) {
        // This takes the next started intent off the queue, so each call checks the next start in
        // order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertTrue(from.isFinishing());
    }

    private static int count(String sql) {
        // try-with-resources closes the cursor even when an assertion later fails.
        try (Cursor c = AppData.database.rawQuery(sql, null)) {
            return c.getCount();
        }
    }

    /** db_lang as "l_id|l_name|l_color|status" lines in id order. */
    private static String rows() {
        StringBuilder out = new StringBuilder();
        // Rows are ordered by the table's id column, not by l_id, and each row becomes one
        // "l_id|l_name|l_color|status" line.
        try (Cursor c = AppData.database.rawQuery("select l_id,l_name,l_color,status from db_lang order by id", null)) {
            while (c.moveToNext()) {
                out.append(c.getString(0)).append('|').append(c.getString(1)).append('|')
                        .append(c.getString(2)).append('|').append(c.getString(3)).append('\n');
            }
        }
        return out.toString();
    }

    /** A language request the service fails shows the error layout; Retry works again, and loads once it answers. */
    @Test
    public void failedPickerRequestRetries() {
        // AppData.languageUrl is static, so it is saved and restored in finally, keeping a failure
        // here from affecting later tests.
        String url = AppData.languageUrl;
        AppData.languageUrl = AppData.baseUrl + "missing.php";
        try {
            LanguageActivity picker = picker();
            View error = picker.findViewById(R.id.language_select_layout_errorLayout);
            View retry = picker.findViewById(R.id.language_select_tv_retry);
            assertTrue(TestApp.waitFor(() -> error.getVisibility() == View.VISIBLE));
            // The first Retry still hits the failing URL. Waiting until Retry is enabled again
            // shows a failed retry leaves it usable.
            retry.performClick();
            assertTrue(TestApp.waitFor(retry::isEnabled));
            // Only after the real URL is back does the next Retry load the four languages.
            AppData.languageUrl = url;
            retry.performClick();
            RecyclerView list = picker.findViewById(R.id.recycler_language);
            assertTrue(TestApp.waitFor(() -> list.getAdapter().getItemCount() == 4));
            assertEquals(View.GONE, error.getVisibility());
        } finally {
            AppData.languageUrl = url;
        }
    }
}
