/*
 * Robolectric tests drive MainActivity and its home tab, HomeFragment, against the local server
 * that TestApp.server() starts. They check the home sections and slider, the offline, failed and
 * unreadable-reply paths, drawer navigation, bottom-bar tinting, the search bar and the back-press
 * prompt. main() builds each activity and creates the tables before setup, so the database is
 * ready when the screen loads. MainActivity.pagerAdapter, MainActivity.viewPager,
 * HomeFragment.bannerTimer, the AppData URLs and AppData.database are all static and shared
 * between tests. Tests that swap a URL restore it in a finally block, and stopTimer cancels the
 * slider timer after each test. next() pops started intents in order, so tests call it to discard
 * an earlier intent before reading the one a click starts.
 */
package com.lorlevia.yoyostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.arlib.floatingsearchview.util.view.SearchInputView;
import com.lorlevia.yoyostatus.Activity.StatusDayActivity;
import com.lorlevia.yoyostatus.Dialog.DBackScreenActivity;
import com.lorlevia.yoyostatus.Language.ChangeLanguageActivity;
import com.lorlevia.yoyostatus.Language.HomeActivity;
import com.lorlevia.yoyostatus.SearchModel.SearchActivity;
import com.lorlevia.yoyostatus.Utility.AppApi;
import com.lorlevia.yoyostatus.Utility.AppData;
import com.lorlevia.yoyostatus.adapter.HomeAdapter;
import com.lorlevia.yoyostatus.error.ErrorActivity;
import com.lorlevia.yoyostatus.fragment.HomeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Main screen: home tab, drawer, bottom bar and search bar, back (jobs 4, 7, 8, 9). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Runs after every test because bannerTimer is static and would otherwise outlive the activity
     * that started it, ticking into later tests.
     */
    @After
    public void stopTimer() {
        if (HomeFragment.bannerTimer != null) {
            HomeFragment.bannerTimer.cancel();
        }
        HomeFragment.bannerTimer = null; // as in a fresh process
    }

    /**
     * createTables runs on the unstarted activity, before setup() runs onCreate, so
     * AppData.database and its tables exist when the screen first queries them. The optional row
     * has l_id "2" and colour "#3f51b5", which homeTabShowsSliderLanguagesAndSections later
     * expects to see on the second chip and in the "ids" extra.
     */
    static MainActivity main(boolean withLanguage) {
        TestApp.server();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
        AppApi.createTables(c.get());
        if (withLanguage) {
            AppData.database.execSQL("insert into db_lang(l_id,l_name,l_color,status)values(?,?,?,?)",
                    new Object[]{"2", "English", "#3f51b5", "1"});
        }
        // setup() takes the activity through create, start and resume, so the fragments and their
        // loads start here.
        return c.setup().get();
    }

    static Context m0() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    static HomeFragment home(MainActivity m) {
        // The page comes from the static pagerAdapter, so it belongs to whichever MainActivity was
        // set up last.
        return (HomeFragment) MainActivity.pagerAdapter.getPage(0);
    }

    static Intent next(Activity a) {
        // Robolectric removes the intent it returns from the queue, so each call moves on by one
        // intent and returns null once nothing is left.
        return shadowOf(a).getNextStartedActivity();
    }

    static void assertOpens(Activity a, Class<?> type) {
        // If the screen started nothing, i is null and this fails with a NullPointerException
        // rather than an assertion message.
        Intent i = next(a);
        assertEquals(type.getName(), i.getComponent().getClassName());
    }

    static boolean opened(Activity a, Class<?> type) {
        // Drains intents until one names type, skipping implicit intents that have no component;
        // intents queued after the match stay unread.
        for (Intent i = next(a); i != null; i = next(a)) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void homeTabShowsSliderLanguagesAndSections() {
        MainActivity m = main(true);
        HomeFragment home = home(m);
        // Both conditions are needed because the section list and the slider arrive from separate
        // requests.
        assertTrue(TestApp.waitFor(() -> home.categoryRecycler.getAdapter().getItemCount() > 0
                && home.viewPager.getAdapter() != null));
        assertTrue(TestApp.texts(home.getView()).startsWith("ALL\n"));
        // "All" and the saved language each keep their own colour
        RecyclerView languages = HomeFragment.languageRecycler;
        // Child 0 is the fixed "All" chip; child 1 carries the l_color stored by main(true).
        assertEquals(Color.parseColor("#1D2671"), ((GradientDrawable) languages.getChildAt(0).getBackground()).getColor().getDefaultColor());
        assertEquals(Color.parseColor("#3f51b5"), ((GradientDrawable) languages.getChildAt(1).getBackground()).getColor().getDefaultColor());
        // The slider needs at least two pages, or the wait for item 1 below could never succeed.
        assertTrue(home.viewPager.getAdapter().getCount() > 1);
        // the slider moves on by itself (first tick 0.5 s, then every 5 s)
        assertTrue(TestApp.waitFor(() -> home.viewPager.getCurrentItem() == 1));

        // every section keeps its own cards when its grid is laid out again
        assertTrue(TestApp.sectionsKeepCards(home.categoryRecycler, HomeAdapter.items));

        // The first section and its first card supply the titles that the play and "more" intents
        // must carry.
        View section = home.categoryRecycler.getChildAt(0);
        String sectionTitle = ((TextView) section.findViewById(R.id.item_home_tv_categoryname)).getText().toString();
        RecyclerView cards = section.findViewById(R.id.item_home_recycler);
        View card = cards.getChildAt(0);
        String cardTitle = ((TextView) card.findViewById(R.id.item_home2_tv_title)).getText().toString();
        // Discards one intent already queued, so the intent read after the click is the card's.
        next(m);
        card.performClick();
        Intent play = next(m);
        assertEquals(StatusPlayActivity.class.getName(), play.getComponent().getClassName());
        // The "names" extra is HTML-encoded; Html.fromHtml decodes it so that it compares equal to
        // the plain card title.
        assertEquals(cardTitle, Html.fromHtml(play.getStringExtra("names")).toString());

        section.findViewById(R.id.item_home_tv_more).performClick();
        Intent more = next(m);
        assertEquals(StatusListActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(AppData.videoPageUrl, more.getStringExtra("service"));
        // The title always ends in exactly one " Status": "Love Status" becomes "Love" and then
        // "Love Status", and "Love" also becomes "Love Status".
        assertEquals(sectionTitle.replace(" Status", "") + " Status", more.getStringExtra("title"));

        // the row scrolls sideways to the saved language
        HomeFragment.languageRecycler.scrollToPosition(1);
        TestApp.texts(HomeFragment.languageRecycler);
        View english = HomeFragment.languageRecycler.getLayoutManager().findViewByPosition(1);
        // The row item is itself a TextView, and it shows the stored name "English" upper-cased.
        assertEquals("ENGLISH", ((TextView) english).getText().toString());
        english.performClick();
        Intent lang = next(m);
        assertEquals(HomeActivity.class.getName(), lang.getComponent().getClassName());
        // "ids" carries the l_id of the row main(true) inserted.
        assertEquals("2", lang.getStringExtra("ids"));
    }

    @Test
    public void homeTabErrorBranches() {
        TestApp.server();
        // The active network is saved so it can be restored later; setting it to null makes the
        // app see no connection.
        ConnectivityManager cm = (ConnectivityManager) m0().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // offline the slider never started: back, then "don't ask again" still records it and leaves
        MainActivity offline = main(false);
        offline.onBackPressed();
        // Back with no db_setting row starts DBackScreenActivity, and TestApp.next returns that
        // started screen.
        DBackScreenActivity ask = TestApp.next(offline);
        ask.findViewById(R.id.dialog_backscreen_tv_dont).performClick();
        assertTrue(ask.isFinishing() && offline.isFinishing());
        // "Don't ask again" is the only path that writes db_setting, which is why exactly one row
        // is expected.
        assertEquals(1, AppData.database.rawQuery("select * from db_setting", null).getCount());
        // offline: error layout, then Retry with the network back loads the sections
        MainActivity m = main(false);
        HomeFragment home = home(m);
        View error = home.getView().findViewById(R.id.homefragment_layout_errorLayout);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, home.categoryRecycler.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        home.getView().findViewById(R.id.homefragment_tv_retry).performClick();
        assertTrue(TestApp.waitFor(() -> home.categoryRecycler.getAdapter().getItemCount() > 0));
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, home.categoryRecycler.getVisibility());

        // a reply the home parser cannot read opens ErrorActivity and closes the main screen
        String homeUrl = AppData.videoHomeUrl;
        // The language endpoint's reply has a different shape from the home reply, so the home
        // parse fails; the finally block restores the URL because AppData is static.
        AppData.videoHomeUrl = AppData.languageUrl;
        try {
            MainActivity broken = main(false);
            assertTrue(TestApp.waitFor(broken::isFinishing));
            // opened() scans every queued intent, because ErrorActivity need not be the first one
            // started.
            assertTrue(opened(broken, ErrorActivity.class));
        } finally {
            AppData.videoHomeUrl = homeUrl;
        }
    }

    /** Runs the drawer's slide (it moves when drawn; Robolectric draws nothing). */
    static void settle(DrawerLayout drawer) {
        // 20 rounds of 50 ms advance the main looper by 1 s in total, and each computeScroll moves
        // the drawer one step of its slide, which gives the close time to finish.
        for (int k = 0; k < 20; k++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    @Test
    public void drawerItems() {
        MainActivity m = main(false);
        DrawerLayout drawer = m.findViewById(R.id.drawer_layout);
        // The second column says what to expect: an Integer is the pager page, a Class is the
        // activity started, ACTION_CHOOSER is the share chooser, and any other String is the
        // prefix of the intent's data URI.
        Object[][] items = {
                {R.id.nav_status, 1}, {R.id.nav_home, 0}, {R.id.nav_download, 2},
                {R.id.nav_trending, StatusListActivity.class}, {R.id.nav_category, CategoryActivity.class},
                {R.id.nav_favourite, FavouriteActivity.class}, {R.id.nav_day_status, StatusDayActivity.class},
                {R.id.nav_disclaimer, DisclaimerActivity.class}, {R.id.nav_privacy, PrivacyPolicyActivity.class},
                {R.id.nav_language, ChangeLanguageActivity.class}, {R.id.nav_search, SearchActivity.class},
                {R.id.nav_share, Intent.ACTION_CHOOSER}, {R.id.nav_rate, "market://details?id=" + m.getPackageName()},
                {R.id.nav_contact, "mailto:"}};
        for (Object[] item : items) {
            // Opening without animation makes the drawer open at once, so the close that follows
            // the selection is what gets checked.
            drawer.openDrawer(GravityCompat.START, false);
            // Discards the intent left over from the previous item.
            next(m);
            assertTrue(m.onNavigationItemSelected(m.navigationView.getMenu().findItem((Integer) item[0])));
            settle(drawer);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            Intent i = next(m);
            if (item[1] instanceof Integer) {
                assertEquals(item[1], MainActivity.viewPager.getCurrentItem());
            } else if (item[1] instanceof Class) {
                assertEquals(((Class<?>) item[1]).getName(), i.getComponent().getClassName());
            } else if (item[1].equals(Intent.ACTION_CHOOSER)) {
                assertEquals(Intent.ACTION_CHOOSER, i.getAction());
            } else {
                // The action is passed as the failure message, so a wrong intent shows which
                // action it had.
                assertTrue(i.getAction(), i.getDataString().startsWith((String) item[1]));
            }
        }
    }

    /**
     * Exactly one tab, the chosen one, must have colorPrimary on both its text and its SRC_ATOP
     * icon filter; the other three must be dark_gray.
     */
    private static void assertTinted(MainActivity m, TextView chosen) {
        int primary = m.getResources().getColor(R.color.colorPrimary);
        int gray = m.getResources().getColor(R.color.dark_gray);
        TextView[] texts = {m.bottomHomeText, m.bottomTrendingText, m.bottomFavouriteText, m.bottomCategoryText};
        android.widget.ImageView[] icons = {m.bottomHomeIcon, m.bottomTrendingIcon, m.bottomFavouriteIcon, m.bottomCategoryIcon};
        for (int k = 0; k < 4; k++) {
            int color = texts[k] == chosen ? primary : gray;
            assertEquals(color, texts[k].getCurrentTextColor());
            // This relies on PorterDuffColorFilter equality, which compares colour and mode.
            assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP), icons[k].getColorFilter());
        }
    }

    @Test
    public void bottomBarFabAndSearchBar() {
        MainActivity m = main(false);
        assertTinted(m, m.bottomHomeText);
        m.bottomTrendingLayout.performClick();
        assertTinted(m, m.bottomTrendingText);
        Intent trending = next(m);
        assertEquals(StatusListActivity.class.getName(), trending.getComponent().getClassName());
        assertEquals(AppData.videoMostViewUrl, trending.getStringExtra("service"));
        m.bottomFavouriteLayout.performClick();
        assertTinted(m, m.bottomFavouriteText);
        assertOpens(m, FavouriteActivity.class);
        m.bottomCategoryLayout.performClick();
        assertTinted(m, m.bottomCategoryText);
        assertOpens(m, CategoryActivity.class);
        // The pager is moved to page 2 first, so that the Home tap's switch back to page 0 can be
        // seen.
        MainActivity.viewPager.setCurrentItem(2);
        m.bottomHomeLayout.performClick();
        assertTinted(m, m.bottomHomeText);
        assertEquals(0, MainActivity.viewPager.getCurrentItem());

        m.findViewById(R.id.fab_status_wall).performClick();
        assertOpens(m, StatusWallActivity.class);

        SearchInputView input = find(m.searchView, SearchInputView.class);
        input.setText("");
        enter(input);
        assertEquals("Please enter search keyword", ShadowToast.getTextOfLatestToast());
        assertEquals(null, next(m));
        input.setText("good morning");
        enter(input);
        Intent search = next(m);
        assertEquals(StatusListActivity.class.getName(), search.getComponent().getClassName());
        // The keyword arrives URL-encoded, with its space sent as %20.
        assertEquals("good%20morning", search.getStringExtra("search_text"));
        assertEquals(AppData.videoSearchUrl, search.getStringExtra("service"));

        for (android.support.v7.view.menu.MenuItemImpl item : m.searchView.getCurrentMenuItems()) {
            if (item.getItemId() == R.id.action_filter) {
                // invoke() runs the filter item's click handler directly on the menu item.
                item.invoke();
            }
        }
        assertOpens(m, SearchActivity.class);
    }

    private static void enter(View input) {
        // Sends a full press, a down followed by an up, as a real keyboard would.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    static <T> T find(View v, Class<T> type) {
        // Searches depth-first and checks each view before its children, returns the first match,
        // and returns null when the tree has none.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    public void backClosesDrawerThenAsksOnceThenLeaves() {
        MainActivity m = main(false);
        DrawerLayout drawer = m.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, the first back only closes it and starts nothing.
        m.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(null, next(m));

        // no db_setting row: the prompt; "later" leaves without writing it
        m.onBackPressed();
        // The prompt opens without finishing the main screen; only the choice made in it closes
        // both.
        assertFalse(m.isFinishing());
        DBackScreenActivity ask = TestApp.next(m);
        ask.findViewById(R.id.dialog_backscreen_tv_later).performClick();
        assertTrue(ask.isFinishing() && m.isFinishing());

        // rate now opens the market page
        MainActivity m2 = main(false);
        m2.onBackPressed();
        DBackScreenActivity rate = TestApp.next(m2);
        rate.findViewById(R.id.dialog_backscreen_tv_ratenow).performClick();
        assertEquals("market://details?id=" + m2.getPackageName(), next(rate).getDataString());
        // "Rate now" finishes only the prompt.
        assertTrue(rate.isFinishing());

        // don't ask again writes db_setting; the next back leaves at once
        m2.onBackPressed();
        DBackScreenActivity dont = TestApp.next(m2);
        dont.findViewById(R.id.dialog_backscreen_tv_dont).performClick();
        assertTrue(dont.isFinishing() && m2.isFinishing());
        assertEquals(1, AppData.database.rawQuery("select * from db_setting", null).getCount());
        // m3 is built without main(), so it reuses the database in which "don't ask again" has
        // just stored its row.
        MainActivity m3 = Robolectric.buildActivity(MainActivity.class).setup().get();
        m3.onBackPressed();
        assertTrue(m3.isFinishing());
        assertFalse(opened(m3, DBackScreenActivity.class));
    }

    /**
     * A section request the service fails shows the error layout, and Retry works again each time;
     * leaving afterwards leaves no slider timer ticking into the closed screen.
     */
    @Test
    public void homeSectionsFailRetryThenLeave() {
        TestApp.server();
        String homeUrl = AppData.videoHomeUrl;
        // A path the server does not serve makes every section request fail.
        AppData.videoHomeUrl = AppData.baseUrl + "missing.php";
        Throwable[] crash = {null};
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The handler records an exception thrown on any thread, including a timer thread, instead
        // of letting it crash; the finally block restores the previous handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
            AppApi.createTables(c.get());
            HomeFragment home = home(c.setup().get());
            View error = home.getView().findViewById(R.id.homefragment_layout_errorLayout);
            View retry = home.getView().findViewById(R.id.homefragment_tv_retry);
            // The error layout and the slider are both awaited, so that a running slider timer is
            // also in play when the screen closes.
            assertTrue(TestApp.waitFor(() -> error.getVisibility() == View.VISIBLE && home.viewPager.getAdapter() != null));
            assertEquals(View.GONE, home.getView().findViewById(R.id.homefragment_process_loading).getVisibility());
            // The old slider adapter is kept so that the next wait can tell a rebuilt slider apart
            // from it.
            Object slider = home.viewPager.getAdapter();
            retry.performClick();
            // Retry must turn itself back on after the failed attempt and build a new slider,
            // which shows that it works more than once.
            assertTrue(TestApp.waitFor(() -> retry.isEnabled() && home.viewPager.getAdapter() != slider));

            AppData.videoHomeUrl = homeUrl;
            retry.performClick();
            assertTrue(TestApp.waitFor(() -> home.categoryRecycler.getAdapter().getItemCount() > 0));
            assertEquals(View.GONE, error.getVisibility());
            // Closes the screen after a successful load, with the slider timer already started.
            c.pause().stop().destroy();
            // 5600 ms is the 5 s tick interval plus 600 ms of margin.
            long end = System.currentTimeMillis() + 5600; // past the next 5 s tick
            // The result is ignored because the wait ends either on a crash or on the deadline;
            // the assertion that follows tells the two apart.
            TestApp.waitFor(() -> crash[0] != null || System.currentTimeMillis() > end);
            assertEquals(null, crash[0]);
        } finally {
            AppData.videoHomeUrl = homeUrl;
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    /** With no mail app on the device, the drawer's contact entry opens nothing and does not crash. */
    @Test
    public void contactWithoutMailApp() {
        MainActivity m = main(false);
        // With activity checking on, Robolectric throws when no activity resolves an intent, so
        // the "mailto:" contact intent fails to start unless the app handles that case.
        shadowOf(m.getApplication()).checkActivities(true);
        assertTrue(m.onNavigationItemSelected(m.navigationView.getMenu().findItem(R.id.nav_contact)));
        assertEquals(null, next(m));
    }
}
