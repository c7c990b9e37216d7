/*
 * Tests the list screens: the paged status list, the category grid, the status wall, the status of
 * the day and the per-language home. Each screen is started with the extras its callers pass, then
 * checked against the replies TestApp.server() sets up. Pages load as the RecyclerView is laid out
 * and scrolled, so layout() is called after every scroll. Started activities are read off the
 * shadow's queue in order: ads() drains it, and started() and getNextStartedActivity take one
 * entry each. Tests that swap a static AppData URL to force a failure restore it in finally,
 * because those fields persist between tests.
 */
package com.lorlevia.yoyostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.lorlevia.yoyostatus.Activity.StatusDayActivity;
import com.lorlevia.yoyostatus.Dialog.AdsActivity;
import com.lorlevia.yoyostatus.Language.HomeActivity;
import com.lorlevia.yoyostatus.SearchModel.SearchActivity;
import com.lorlevia.yoyostatus.Utility.AppApi;
import com.lorlevia.yoyostatus.Utility.AppData;
import com.lorlevia.yoyostatus.adapter2.SectionAdapter;
import com.lorlevia.yoyostatus.model.Category;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12, 13, 15, 16, 17: the list screens, started with their callers' extras, against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    @Before
    public void setUp() {
        TestApp.server();
        // AppData.menuList is static and some tests add to it, so it is cleared to keep one test's
        // categories out of the next.
        AppData.menuList.clear();
        // The tables are created from a bare Activity, so these screens have db_like, db_fav and
        // db_lang without going through the splash.
        AppApi.createTables(Robolectric.buildActivity(Activity.class).create().get());
    }

    private static StatusListActivity list(String title, String service, String search) {
        // The extras match what callers send: a title, an empty id, the service URL to page
        // through, and the search text (null when not searching).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusListActivity.class)
                .putExtra("title", title).putExtra("id", "").putExtra("service", service).putExtra("search_text", search);
        return Robolectric.buildActivity(StatusListActivity.class, intent).setup().get();
    }

    private static void layout(RecyclerView view) {
        // A fixed 1080 by 1920 pass makes the RecyclerView bind visible rows. A scrollToPosition
        // only takes effect, and triggers paging, after such a pass.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static void tap(RecyclerView view, int position, int id) {
        // This clicks a view inside the row, not the row itself. The row must already be laid out,
        // or the holder lookup returns null.
        view.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static int ads(Activity from) {
        int count = 0;
        // Every started intent is taken off the queue, so this counts the ad screens opened so far
        // and leaves only later starts for the next check.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(AdsActivity.class.getName())) count++;
        }
        return count;
    }

    private static void menu(AppCompatActivity activity, int id) {
        Toolbar toolbar = activity.findViewById(R.id.row_toolbar);
        // The toolbar menu is inflated after setup, so the test waits for the item before passing
        // it to onOptionsItemSelected.
        TestApp.waitFor(() -> toolbar.getMenu().findItem(id) != null);
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(id));
    }

    /** Trending (most viewed) 20 a page, more on scroll to the empty last page, back-to-top card, one ad, a tap plays. */
    @Test
    public void statusListPagesScrollsAndPlays() {
        StatusListActivity activity = list("Most View Status", AppData.videoMostViewUrl, null);
        // A page of 20 statuses gives 21 entries, and two pages give 42, so each loaded page adds
        // one entry besides its statuses.
        assertTrue(TestApp.waitFor(() -> activity.items != null && activity.items.size() == 21));
        assertEquals(View.GONE, activity.loadingBar.getVisibility());
        layout(activity.recyclerView);
        activity.recyclerView.scrollToPosition(20);
        // Scrolling to position 20, the last entry of page one, and laying out again is what asks
        // for page two.
        layout(activity.recyclerView);
        assertTrue(TestApp.waitFor(() -> activity.items.size() == 42));
        assertEquals(View.VISIBLE, activity.topArrowCard.getVisibility());
        // page 3 holds the last 8 of 48; page 4 is empty (scode 100): the list stays, no error layout
        for (int i = 0; i < 6 && activity.page < 4; i++) {
            activity.recyclerView.scrollToPosition(activity.items.size() - 1);
            layout(activity.recyclerView);
            TestApp.waitFor(() -> !activity.loadMoreBar.isShown());
        }
        assertTrue(TestApp.waitFor(() -> activity.page == 4 && activity.loadMoreBar.getVisibility() == View.GONE));
        // Page three adds its 8 statuses plus one entry: 42 + 8 + 1 = 51. The empty page four adds
        // nothing.
        assertEquals(51, activity.items.size());
        assertEquals(View.GONE, activity.errorLayout.getVisibility());
        assertEquals(1, ads(activity));
        // Each view count is no greater than the one before, so most-viewed order holds across the
        // page joins.
        for (int i = 1; i < activity.items.size(); i++) {
            assertTrue(Integer.parseInt(activity.items.get(i).getViews()) <= Integer.parseInt(activity.items.get(i - 1).getViews()));
        }
        activity.recyclerView.scrollToPosition(0);
        layout(activity.recyclerView);
        // A tap on the first row starts StatusPlayActivity with that status's video_path.
        tap(activity.recyclerView, 0, R.id.item_statuslist_layout_top);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(StatusPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(activity.items.get(0).getVideoPath(), play.getStringExtra("video_path"));
    }

    /** Search; no results show the error layout whose Home leaves, the ad still opens once. */
    @Test
    public void statusListSearchAndEmptyResult() {
        // The search text arrives already URL-encoded, with %20 for spaces, as callers pass it.
        StatusListActivity activity = list("Search Status", AppData.videoSearchUrl, "no%20such%20status");
        assertTrue(TestApp.waitFor(() -> activity.errorLayout.getVisibility() == View.VISIBLE));
        // The ad opens once even when the search finds nothing.
        assertEquals(1, ads(activity));
        activity.homeButton.performClick();
        assertTrue(activity.isFinishing());

        // Every result's name starts with the searched phrase, so the service's filtering shows
        // through unchanged.
        StatusListActivity found = list("Search Status", AppData.videoSearchUrl, "good%20morning");
        assertTrue(TestApp.waitFor(() -> found.items != null && found.items.size() > 0));
        for (int i = 0; i < found.items.size(); i++) {
            assertTrue(found.items.get(i).getName().startsWith("Good Morning"));
        }
    }

    /** The grid from fetch_menu_image (or the loaded menu list); a tap opens that menu's page; search item. */
    @Test
    public void categoryGridOpensMenuListAndSearch() {
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        // fetch_menu_image answers with five categories. The grid shows their names in capitals,
        // so "Sad Status" appears as "SAD STATUS".
        assertTrue(TestApp.waitFor(() -> activity.categories.size() == 5));
        layout(activity.categoryList);
        assertTrue(TestApp.texts(activity.categoryList).contains("SAD STATUS"));
        // Position 1 is Sad Status, menu id "2". Every status on the page it opens has that menu
        // id.
        tap(activity.categoryList, 1, R.id.item_home_category_layout_top);
        StatusListActivity list = TestApp.next(activity);
        assertEquals("Sad Status", list.getSupportActionBar().getTitle());
        assertTrue(TestApp.waitFor(() -> list.items != null && list.items.size() > 0));
        for (int i = 0; i < list.items.size(); i++) {
            assertEquals("2", list.items.get(i).getMenuId());
        }
        menu(activity, R.id.menu_category_search);
        assertEquals(SearchActivity.class.getName(), started(activity));

        // With menuList already holding an entry, a new grid shows that list instead, so the added
        // category appears.
        AppData.menuList.add(new Category("7", "Cached Status", "#000000", ""));
        CategoryActivity cached = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        layout(cached.categoryList);
        assertTrue(TestApp.texts(cached.categoryList).contains("CACHED STATUS"));
    }

    private static int rows(String sql, String... args) {
        // The cursor is closed as soon as it has been counted.
        android.database.Cursor cursor = AppData.database.rawQuery(sql, args);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** The wall pages from fetch_video_page; like, favourite, share buttons and play; category menu. */
    @Test
    public void statusWallButtonsPagingAndMenu() {
        StatusWallActivity activity = Robolectric.buildActivity(StatusWallActivity.class).setup().get();
        assertTrue(TestApp.waitFor(() -> activity.statuses.size() == 21));
        layout(activity.recyclerView);
        // Binding the rows runs like and favourite checks through AppData.cursor, and the test
        // needs that cursor closed afterwards.
        assertTrue(AppData.cursor.isClosed()); // the rows' like and favourite checks close their cursors
        View card = activity.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        // The wall lists newest first, so position 0 is status 48.
        assertEquals("48", activity.statuses.get(0).getId());
        card.findViewById(R.id.item_statuswall_btn_like).performClick();
        card.findViewById(R.id.item_statuswall_btn_favourite).performClick();
        assertEquals(1, rows("select * from db_like where s_id=?", "48"));
        assertEquals(1, rows("select * from db_fav where s_id=?", "48"));
        // A second favourite tap deletes the row added by the first, so db_fav is empty again.
        card.findViewById(R.id.item_statuswall_btn_favourite).performClick();
        assertEquals(0, rows("select * from db_fav"));
        assertEquals(1, ads(activity));

        int[] buttons = {R.id.item_statuswall_btn_wt, R.id.item_statuswall_btn_ig, R.id.item_statuswall_btn_share};
        // The WhatsApp, Instagram and plain share buttons all start ShareActivity, told apart only
        // by the type extra.
        String[] types = {"wt", "ig", "default"};
        for (int i = 0; i < buttons.length; i++) {
            card.findViewById(buttons[i]).performClick();
            Intent share = shadowOf(activity).getNextStartedActivity();
            assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
            assertEquals(types[i], share.getStringExtra("type"));
            assertEquals(activity.statuses.get(0).getVideoPath(), share.getStringExtra("video_path"));
        }
        card.findViewById(R.id.item_statuswall_img_thumbnail).performClick();
        // A thumbnail tap passes the status id as "ids", not its video path.
        assertEquals("48", shadowOf(activity).getNextStartedActivity().getStringExtra("ids"));

        activity.recyclerView.scrollToPosition(20);
        layout(activity.recyclerView);
        assertTrue(TestApp.waitFor(() -> activity.statuses.size() == 42));
        // Page one held 48 down to 29 (20 statuses) plus one entry at index 20, so index 21 is 28,
        // the first status of page two.
        assertEquals("28", activity.statuses.get(21).getId());
        menu(activity, R.id.menu_statuswall_category);
        assertEquals(CategoryActivity.class.getName(), started(activity));
    }

    /** Offline shows the error layout; Retry, once online, loads the wall. */
    @Test
    public void statusWallOfflineRetry() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the wall shows its error layout during setup, before any request.
        shadowOf(cm).setActiveNetworkInfo(null);
        StatusWallActivity activity = Robolectric.buildActivity(StatusWallActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.errorLayout.getVisibility());
        // A connected Wi-Fi network is set before Retry, as Retry only loads while online.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.retryButton.performClick();
        assertTrue(TestApp.waitFor(() -> activity.statuses.size() == 21));
        assertEquals(View.GONE, activity.errorLayout.getVisibility());
    }

    /** The status of the day (the newest day: 48 and 47) from fetch_video_day; a tap plays it. */
    @Test
    public void statusDayPlays() {
        Activity activity = Robolectric.buildActivity(StatusDayActivity.class).setup().get();
        RecyclerView recycler = activity.findViewById(R.id.status_day_recycler);
        // A hidden spinner marks the end of the request, so the list can be checked straight
        // after.
        assertTrue(TestApp.waitFor(() -> activity.findViewById(R.id.status_day_process_loading).getVisibility() == View.GONE));
        layout(recycler);
        // Only the newest day's two statuses, 48 and 47, are listed, and position 1 is 47.
        assertEquals(2, recycler.getAdapter().getItemCount());
        assertTrue(TestApp.texts(recycler).contains("Romantic Funny Status 47"));
        assertEquals(1, ads(activity));
        tap(recycler, 1, R.id.item_status_day_layout_top);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(StatusPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("47", play.getStringExtra("ids"));
    }

    /** Home for the chosen language ids (slider and sections), menu items; "coming soon" with no sections. */
    @Test
    public void languageHomeSectionsMenuAndComingSoon() {
        AppData.menuList.add(new Category("1", "Love Status", "#e91e63", "")); // as the main screen left it
        AppData.menuList.add(new Category("2", "Sad Status", "#607d8b", ""));
        // "2" is the English id and the one language this home is filtered to.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("ids", "2").putExtra("title", "English");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        assertEquals("English", activity.getSupportActionBar().getTitle());
        RecyclerView recycler = activity.findViewById(R.id.languagehome_recycler);
        ViewPager pager = activity.findViewById(R.id.languagehome_viewpager);
        assertTrue(TestApp.waitFor(() -> pager.getAdapter() != null && recycler.getAdapter().getItemCount() > 0));
        // fetch answers with five slider banners for English, and each carries language id "2".
        assertEquals(5, pager.getAdapter().getCount());
        for (int i = 0; i < activity.banners.size(); i++) {
            assertEquals("2", activity.banners.get(i).getLanguageId());
        }
        // Sections were found, so the coming-soon text stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.language_tv_coming_soon).getVisibility());
        layout(recycler);
        String texts = TestApp.texts(recycler);
        // English (id 2) only: of the Love statuses 45, 40, 35 ... those are 45 and 25
        assertTrue(texts, texts.contains("Best Love Status 45") && texts.contains("Cute Love Status 25"));
        assertTrue(texts, !texts.contains("Love Status 40"));
        // The check helper gets the adapter's static sections list to compare with the rows on
        // screen.
        assertTrue(TestApp.sectionsKeepCards(recycler, SectionAdapter.sections));
        // the menu chips of the first row each keep their own colour
        RecyclerView chips = recycler.getChildAt(0).findViewById(R.id.item_loading_recycler);
        assertEquals(2, chips.getChildCount());
        for (int i = 0; i < chips.getChildCount(); i++) {
            // Chip i's background colour is menuList entry i's colour parsed, so a shared drawable
            // would fail this check.
            assertEquals(Color.parseColor(AppData.menuList.get(i).getColor()),
                    ((GradientDrawable) chips.getChildAt(i).getBackground()).getColor().getDefaultColor());
        }
        menu(activity, R.id.menu_home_category);
        assertEquals(CategoryActivity.class.getName(), started(activity));
        menu(activity, R.id.menu_home_search);
        assertEquals(SearchActivity.class.getName(), started(activity));

        // The copied intent keeps the title and swaps ids to "9", which has no sections, so coming
        // soon shows and the list is empty.
        Activity empty = Robolectric.buildActivity(HomeActivity.class, new Intent(intent).putExtra("ids", "9")).setup().get();
        assertTrue(TestApp.waitFor(() -> empty.findViewById(R.id.language_tv_coming_soon).getVisibility() == View.VISIBLE));
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.languagehome_recycler)).getAdapter().getItemCount());
    }

    /** A failed request shows the error layout in place of the spinner. */
    @Test
    public void statusListFailedRequestShowsError() {
        // The status list gets a URL the service does not serve, so the first request fails.
        StatusListActivity activity = list("Most View Status", AppData.baseUrl + "missing.php", null);
        assertTrue(TestApp.waitFor(() -> activity.errorLayout.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, activity.loadingBar.getVisibility());
    }

    /** A banner that loads again after the list is shown keeps the pages loaded so far. */
    @Test
    public void statusListKeepsPagesWhenBannerReloads() {
        StatusListActivity activity = list("Most View Status", AppData.videoMostViewUrl, null);
        assertTrue(TestApp.waitFor(() -> activity.items != null && activity.items.size() == 21));
        layout(activity.recyclerView);
        activity.recyclerView.scrollToPosition(20);
        layout(activity.recyclerView);
        assertTrue(TestApp.waitFor(() -> activity.items.size() == 42));
        // The banner is reloaded after two pages are in. The list must keep its 42 entries and one
        // item decoration rather than reset or add another.
        activity.adView.loadAd();
        TestApp.waitFor(() -> true);
        assertEquals(42, activity.items.size());
        assertEquals(1, activity.recyclerView.getItemDecorationCount());
    }

    /** A page that fails shows the error layout; Retry asks for that same page. */
    @Test
    public void statusWallFailedPageRetries() {
        StatusWallActivity activity = Robolectric.buildActivity(StatusWallActivity.class).setup().get();
        assertTrue(TestApp.waitFor(() -> activity.statuses.size() == 21));
        // The page URL is swapped only after page one loaded, so only the page-two request fails.
        String url = AppData.videoPageUrl;
        AppData.videoPageUrl = AppData.baseUrl + "missing.php";
        try {
            layout(activity.recyclerView);
            activity.recyclerView.scrollToPosition(20);
            layout(activity.recyclerView);
            assertTrue(TestApp.waitFor(() -> activity.errorLayout.getVisibility() == View.VISIBLE));
            // After the failure the load-more spinner is hidden and the error layout shows in its
            // place.
            assertEquals(View.GONE, activity.loadMoreProgress.getVisibility());
        } finally {
            AppData.videoPageUrl = url;
        }
        // The real URL was restored in finally before Retry, so the retry asks for page two again
        // and puts status 28 at index 21.
        activity.retryButton.performClick();
        assertTrue(TestApp.waitFor(() -> activity.statuses.size() == 42));
        assertEquals("28", activity.statuses.get(21).getId());
    }

    /** A failed request hides the spinner and toasts the error. */
    @Test
    public void categoryFailedRequestHidesSpinner() {
        String url = AppData.menuImageUrl;
        AppData.menuImageUrl = AppData.baseUrl + "missing.php";
        try {
            CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
            assertTrue(TestApp.waitFor(() -> activity.progressBar.getVisibility() == View.GONE));
            // A failed menu request hides the spinner and shows the error text as a toast, "Not
            // Found" here.
            assertEquals("Not Found", ShadowToast.getTextOfLatestToast());
        } finally {
            AppData.menuImageUrl = url;
        }
    }

    private static boolean dayShowsError() {
        Activity activity = Robolectric.buildActivity(StatusDayActivity.class).setup().get();
        // Passes only if the error layout shows and the loading spinner is also gone.
        return TestApp.waitFor(() -> activity.findViewById(R.id.status_day_layout_error).getVisibility() == View.VISIBLE)
                && activity.findViewById(R.id.status_day_process_loading).getVisibility() == View.GONE;
    }

    /** A failed request, or nothing for today (language 9), shows the error layout in place of the spinner. */
    @Test
    public void statusDayFailedOrEmptyShowsError() {
        String url = AppData.videoDayUrl;
        AppData.videoDayUrl = AppData.baseUrl + "missing.php";
        try {
            // A failed request shows the same error layout as an empty day.
            assertTrue(dayShowsError());
        } finally {
            AppData.videoDayUrl = url;
        }
        // Saving language 9, which has no status for today, makes the day request come back empty.
        AppData.database.execSQL("insert into db_lang(l_id,l_name,l_color,status) values('9','Other','#000000','1')");
        assertTrue(dayShowsError());
    }

    /** A section request the service fails shows the error layout; Retry loads the sections. */
    @Test
    public void languageHomeFailedSectionsRetry() {
        String homeUrl = AppData.videoHomeUrl;
        // The home URL is swapped before the screen is built, so the first section request fails.
        AppData.videoHomeUrl = AppData.baseUrl + "missing.php";
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("ids", "2").putExtra("title", "English");
            HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
            View error = activity.findViewById(R.id.languagehome_layout_errorLayout);
            assertTrue(TestApp.waitFor(() -> error.getVisibility() == View.VISIBLE));
            // After the failure, the error layout replaces the spinner rather than showing
            // alongside it.
            assertEquals(View.GONE, activity.findViewById(R.id.languagehome_process_loading).getVisibility());
            AppData.videoHomeUrl = homeUrl;
            // Retry runs against the restored URL, loads sections and hides the error layout.
            activity.findViewById(R.id.languagehome_tv_retry).performClick();
            RecyclerView recycler = activity.findViewById(R.id.languagehome_recycler);
            assertTrue(TestApp.waitFor(() -> recycler.getAdapter().getItemCount() > 0));
            assertEquals(View.GONE, error.getVisibility());
        } finally {
            AppData.videoHomeUrl = homeUrl;
        }
    }
}
