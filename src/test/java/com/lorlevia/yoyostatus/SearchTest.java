/*
 * Drives the search screen against whatever TestApp.server() sets up, with two languages seeded
 * into db_lang so the language chips have rows to show. The helpers find a chip by walking the
 * view tree for a TextView with the exact text, tap it, let pending work run, and read the chosen
 * filters back as text. The tests check four things: the extras the search button puts on the
 * results intent, what SearchListActivity then lists, how the form refuses an empty choice, and
 * how the results list behaves when its banner reloads or its request fails.
 */
package com.lorlevia.yoyostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.facebook.ads.AdView;
import com.lorlevia.yoyostatus.SearchModel.SearchActivity;
import com.lorlevia.yoyostatus.SearchModel.SearchListActivity;
import com.lorlevia.yoyostatus.Utility.AppApi;
import com.lorlevia.yoyostatus.Utility.AppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 18 and 19: the search form and its results. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Built fresh for every test in setUp, only after the tables and language rows exist, because
     * the activity reads them while it is created.
     */
    private SearchActivity search;

    @Before
    public void setUp() {
        TestApp.server();
        // AppData.menuList is static and outlives a single test, so it is emptied before each new
        // activity fills it.
        AppData.menuList.clear();
        // createTables needs a Context; a bare Activity is built only to supply one, and the
        // tables must exist before the inserts below.
        AppApi.createTables(Robolectric.buildActivity(Activity.class).create().get());
        // the languages LanguageActivity saved: Hindi and English
        AppData.database.execSQL("insert into db_lang(l_id,l_name,l_color,status) values(?,?,?,'1')",
                new Object[]{"1", "Hindi", "#e91e63"});
        AppData.database.execSQL("insert into db_lang(l_id,l_name,l_color,status) values(?,?,?,'1')",
                new Object[]{"2", "English", "#3f51b5"});
        // setup() takes the activity through create, start and resume, so the chip views exist
        // when the tests look for them.
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    /** Taps the chip titled text under the view with the given id. */
    private void tapChip(int id, String text) {
        // The whole subtree under the given id is searched, and the chip must also be shown; a
        // missing or hidden chip fails here with its text in the message.
        View chip = find(search.findViewById(id), text);
        assertTrue("chip " + text, chip != null && chip.isShown());
        chip.performClick();
        // A condition that is already true makes waitFor return at once; after every tap this
        // gives whatever the click posted a chance to run before the next step.
        TestApp.waitFor(() -> true);
    }

    /**
     * Depth-first search that returns the first TextView whose text equals text exactly, or null
     * when none does. The comparison is case-sensitive, so a category chip "LOVE" and a filter
     * chip "love" are told apart.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String filters() {
        // In every expected value each chip's text ends with a newline, e.g. "funny\nlove\n".
        return TestApp.texts(search.findViewById(R.id.search_chip_tagview_filter));
    }

    private void tap(int id) {
        search.findViewById(id).performClick();
        TestApp.waitFor(() -> true);
    }

    @Test
    public void searchFormOpensMatchingResults() {
        // The category chips arrive after the screen is up, so the test waits until SAD exists
        // before doing anything.
        assertTrue(TestApp.waitFor(() -> find(search.findViewById(R.id.search_chip_tagview_category), "SAD") != null));
        ((FloatingSearchView) search.findViewById(R.id.floating_search_view_search)).setSearchText("sad status");
        // The wide card picks landscape, which comes back below as app_video_orientation.
        tap(R.id.search_cardview_wide);
        tapChip(R.id.search_chip_tagview_category, "LOVE");
        tapChip(R.id.search_chip_tagview_category, "SAD");
        tapChip(R.id.search_chip_tagview_language, "HINDI");
        tapChip(R.id.search_chip_tagview_language, "ENGLISH");
        // Categories add up, but a second language replaces the first, so HINDI then ENGLISH
        // leaves only English after love and sad.
        assertEquals("love\nsad\nEnglish\n", filters());
        tap(R.id.search_tv_searchbutton);

        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchListActivity.class.getName(), intent.getComponent().getClassName());
        // The ids of the chosen categories, joined with commas in the order they were tapped. The
        // language id is English's "2" from setUp.
        assertEquals("1,2", intent.getStringExtra("id"));
        assertEquals("2", intent.getStringExtra("app_language_id"));
        assertEquals("landscape", intent.getStringExtra("app_video_orientation"));
        // The space in "sad status" reaches the intent already encoded as %20.
        assertEquals("sad%20status", intent.getStringExtra("search_text"));

        // English (id 2), landscape, love or sad, "sad status": only video 21
        SearchListActivity list = Robolectric.buildActivity(SearchListActivity.class, intent).setup().get();
        View root = list.findViewById(R.id.statuslist_recycler);
        // Waiting for any "Status" text is how the test knows the list has loaded.
        assertTrue(TestApp.waitFor(() -> TestApp.texts(root).contains("Status")));
        String texts = TestApp.texts(root);
        assertTrue(texts, texts.contains("Good Morning Sad Status 21"));
        // Counts the titles by splitting. Each text ends with a newline, so one title "…Status
        // 21\n" splits into two pieces, and 2 − 1 = 1.
        assertEquals(texts, 1, texts.split("Status \\d+").length - 1);
    }

    @Test
    public void formRules() {
        // Chips appear only once the categories have loaded.
        assertTrue(TestApp.waitFor(() -> find(search.findViewById(R.id.search_chip_tagview_category), "FUNNY") != null));
        // nothing chosen: a toast, nothing opens; a second tap on a card clears it
        tap(R.id.search_cardview_fullscreen);
        // A second tap on the same card unselects it, so no orientation is chosen either.
        tap(R.id.search_cardview_fullscreen);
        tap(R.id.search_tv_searchbutton);
        assertEquals("AtLeast you have to select any one item", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        // a category tapped twice stays once; a removed chip is gone from the search
        tapChip(R.id.search_chip_tagview_category, "FUNNY");
        // A repeated category tap must not add a second chip.
        tapChip(R.id.search_chip_tagview_category, "FUNNY");
        tapChip(R.id.search_chip_tagview_category, "LOVE");
        assertEquals("funny\nlove\n", filters());
        // A tap on a chip in the filter area removes that choice; the filter chips carry
        // lower-case text.
        tapChip(R.id.search_chip_tagview_filter, "love");
        assertEquals("funny\n", filters());
        // portrait, then the other card switches to landscape
        tap(R.id.search_cardview_fullscreen);
        // The card tapped last wins, so portrait followed by wide ends as landscape.
        tap(R.id.search_cardview_wide);
        tap(R.id.search_tv_searchbutton);
        Intent intent = shadowOf(search).getNextStartedActivity();
        // FUNNY's id as the category list delivers it. The language extra is empty because no
        // language chip was tapped.
        assertEquals("3", intent.getStringExtra("id"));
        assertEquals("", intent.getStringExtra("app_language_id"));
        assertEquals("landscape", intent.getStringExtra("app_video_orientation"));

        // the last chip removed: the label hides and the search is refused again
        tapChip(R.id.search_chip_tagview_filter, "funny");
        assertEquals(View.GONE, search.findViewById(R.id.search_tv_selected_item_label).getVisibility());
        // The wide card was selected, so this tap turns it off and leaves nothing chosen. The
        // toast is reset so that the earlier identical toast cannot satisfy the check.
        tap(R.id.search_cardview_wide);
        ShadowToast.reset();
        tap(R.id.search_tv_searchbutton);
        assertEquals("AtLeast you have to select any one item", ShadowToast.getTextOfLatestToast());
    }

    private SearchListActivity results(String service) {
        // Builds the results intent directly, without the form, with empty filters and the search
        // text "status", so only the service URL varies.
        Intent intent = new Intent(search, SearchListActivity.class).putExtra("title", "Search").putExtra("id", "")
                .putExtra("service", service).putExtra("search_text", "status")
                .putExtra("app_language_id", "").putExtra("app_video_orientation", "");
        return Robolectric.buildActivity(SearchListActivity.class, intent).setup().get();
    }

    /** A banner that loads again after the results are shown keeps them. */
    @Test
    public void resultsStayWhenBannerReloads() {
        SearchListActivity list = results(AppData.videoSearchUrl);
        RecyclerView recycler = list.findViewById(R.id.statuslist_recycler);
        // Waits until the adapter exists and holds all 21 results of the search.
        assertTrue(TestApp.waitFor(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 21));
        ((AdView) ((ViewGroup) list.findViewById(R.id.layoutAdStatusList)).getChildAt(0)).loadAd();
        TestApp.waitFor(() -> true);
        assertEquals(21, recycler.getAdapter().getItemCount());
        // Exactly one item decoration after the reload, so a second load adds none.
        assertEquals(1, recycler.getItemDecorationCount());
    }

    /** A failed search shows the empty state in place of the spinner. */
    @Test
    public void failedSearchShowsEmptyState() {
        // A path under the base URL that returns no results, so the request fails.
        SearchListActivity list = results(AppData.baseUrl + "missing.php");
        assertTrue(TestApp.waitFor(() -> list.findViewById(R.id.statuslist_layout_error).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, list.findViewById(R.id.statuslist_process_loading).getVisibility());
    }
}
