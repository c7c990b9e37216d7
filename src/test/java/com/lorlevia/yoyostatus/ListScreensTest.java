package com.lorlevia.yoyostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorlevia.yoyostatus.Dialog.AdsActivity;
import com.lorlevia.yoyostatus.Utility.AppApi;
import com.lorlevia.yoyostatus.Utility.AppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 12 (StatusListActivity) and 15 (CategoryActivity), against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    @Before
    public void setUp() {
        TestApp.server();
        AppData.menuList.clear();
        AppApi.createTables(Robolectric.buildActivity(Activity.class).create().get());
    }

    private static Intent listIntent(String title, String id, String service, String search) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), StatusListActivity.class)
                .putExtra("title", title).putExtra("id", id).putExtra("service", service);
        return search == null ? intent : intent.putExtra("search_text", search);
    }

    private static StatusListActivity list(Intent intent) {
        return Robolectric.buildActivity(StatusListActivity.class, intent).setup().get();
    }

    private static void layout(RecyclerView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static int startedCount(Activity from, Class<?> type) {
        int count = 0;
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(type.getName())) count++;
        }
        return count;
    }

    /** Job 12: trending (most viewed), 20 a page, more on scroll, back-to-top card, ad once, tap plays. */
    @Test
    public void statusListPagesScrollsAndPlays() {
        StatusListActivity activity = list(listIntent("Most View Status", "", AppData.videoMostViewUrl, null));
        assertEquals("Most View Status", activity.getSupportActionBar().getTitle());
        assertTrue(TestApp.waitFor(() -> activity.items != null && activity.items.size() == 21));
        assertEquals(View.VISIBLE, activity.recyclerView.getVisibility());
        assertEquals(View.GONE, activity.loadingBar.getVisibility());

        layout(activity.recyclerView);
        activity.recyclerView.scrollToPosition(20);
        layout(activity.recyclerView);
        assertTrue(TestApp.waitFor(() -> activity.items.size() == 42));
        assertEquals(2, activity.page);
        assertEquals(View.VISIBLE, activity.topArrowCard.getVisibility());

        // page 3 holds the last 8 of 48; page 4 is empty (scode 100): the list stays, no error layout
        for (int i = 0; i < 6 && activity.page < 4; i++) {
            activity.recyclerView.scrollToPosition(activity.items.size() - 1);
            layout(activity.recyclerView);
            TestApp.waitFor(() -> false == activity.loadMoreBar.isShown());
        }
        assertTrue(TestApp.waitFor(() -> activity.page == 4 && activity.loadMoreBar.getVisibility() == View.GONE));
        assertEquals(51, activity.items.size());
        assertEquals(View.GONE, activity.errorLayout.getVisibility());
        assertEquals(1, startedCount(activity, AdsActivity.class));

        // most viewed first across pages
        int previous = Integer.MAX_VALUE;
        for (int i = 0; i < activity.items.size(); i++) {
            int views = Integer.parseInt(activity.items.get(i).getViews());
            assertTrue(views <= previous);
            previous = views;
        }

        activity.recyclerView.scrollToPosition(0);
        layout(activity.recyclerView);
        RecyclerView.ViewHolder first = activity.recyclerView.findViewHolderForAdapterPosition(0);
        assertNotNull(first);
        first.itemView.findViewById(R.id.item_statuslist_layout_top).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(StatusPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(activity.items.get(0).getId(), play.getStringExtra("ids"));
        assertEquals(activity.items.get(0).getVideoPath(), play.getStringExtra("video_path"));
    }

    /** Job 12: a search with no results shows the error layout, whose Home button leaves; the ad still opens once. */
    @Test
    public void statusListEmptySearchShowsHome() {
        StatusListActivity activity = list(listIntent("Search Status", "", AppData.videoSearchUrl, "no%20such%20status"));
        assertTrue(TestApp.waitFor(() -> activity.errorLayout.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, activity.recyclerView.getVisibility());
        assertEquals(View.GONE, activity.loadingBar.getVisibility());
        assertEquals(1, startedCount(activity, AdsActivity.class));
        activity.homeButton.performClick();
        assertTrue(activity.isFinishing());

        StatusListActivity found = list(listIntent("Search Status", "", AppData.videoSearchUrl, "good%20morning"));
        assertTrue(TestApp.waitFor(() -> found.items != null && found.items.size() > 0));
        for (int i = 0; i < found.items.size(); i++) {
            assertTrue(found.items.get(i).getName().startsWith("Good Morning"));
        }
    }

    private static void menu(android.support.v7.app.AppCompatActivity activity, int id) {
        TestApp.waitFor(() -> ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.row_toolbar)).getMenu().findItem(id) != null);
        activity.onOptionsItemSelected(((android.support.v7.widget.Toolbar) activity.findViewById(R.id.row_toolbar)).getMenu().findItem(id));
    }

    /** Job 15: the grid from fetch_menu_image; a tap opens that menu's video page; search opens SearchActivity. */
    @Test
    public void categoryGridOpensMenuListAndSearch() {
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        assertTrue(TestApp.waitFor(() -> activity.categories.size() == 5));
        assertEquals(View.VISIBLE, activity.categoryList.getVisibility());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        layout(activity.categoryList);
        assertTrue(TestApp.texts(activity.categoryList).contains("SAD STATUS"));
        activity.categoryList.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.item_home_category_layout_top).performClick();
        StatusListActivity list = TestApp.next(activity);
        assertEquals("Sad Status", list.getSupportActionBar().getTitle());
        assertTrue(TestApp.waitFor(() -> list.items != null && list.items.size() > 0));
        for (int i = 0; i < list.items.size(); i++) {
            assertEquals("2", list.items.get(i).getMenuId());
        }

        menu(activity, R.id.menu_category_search);
        assertEquals(com.lorlevia.yoyostatus.SearchModel.SearchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A menu list already loaded is shown at once, without a request.
        AppData.menuList.add(new com.lorlevia.yoyostatus.model.Category("7", "Cached Status", "#000000", ""));
        CategoryActivity cached = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        assertEquals(View.VISIBLE, cached.categoryList.getVisibility());
        layout(cached.categoryList);
        assertTrue(TestApp.texts(cached.categoryList).contains("CACHED STATUS"));
    }

    private static int rows(String sql, String... args) {
        android.database.Cursor cursor = AppData.database.rawQuery(sql, args);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static void network(boolean on) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
    }

    /** Job 13: the wall pages from fetch_video_page; like, favourite, share and play; category menu. */
    @Test
    public void statusWallButtonsPagingAndMenu() {
        StatusWallActivity activity = Robolectric.buildActivity(StatusWallActivity.class).setup().get();
        assertTrue(TestApp.waitFor(() -> activity.statuses.size() == 21));
        layout(activity.recyclerView);
        View card = activity.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        String id = activity.statuses.get(0).getId();
        assertEquals("48", id);
        card.findViewById(R.id.item_statuswall_btn_like).performClick();
        card.findViewById(R.id.item_statuswall_btn_favourite).performClick();
        assertEquals(1, rows("select * from db_like where s_id=?", id));
        assertEquals(1, rows("select * from db_fav where s_id=?", id));
        card.findViewById(R.id.item_statuswall_btn_favourite).performClick();
        assertEquals(0, rows("select * from db_fav"));
        assertEquals(1, startedCount(activity, AdsActivity.class));

        int[] buttons = {R.id.item_statuswall_btn_wt, R.id.item_statuswall_btn_ig, R.id.item_statuswall_btn_share};
        String[] types = {"wt", "ig", "default"};
        for (int i = 0; i < buttons.length; i++) {
            card.findViewById(buttons[i]).performClick();
            Intent share = shadowOf(activity).getNextStartedActivity();
            assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
            assertEquals(types[i], share.getStringExtra("type"));
            assertEquals(activity.statuses.get(0).getVideoPath(), share.getStringExtra("video_path"));
        }
        card.findViewById(R.id.item_statuswall_img_thumbnail).performClick();
        assertEquals(id, shadowOf(activity).getNextStartedActivity().getStringExtra("ids"));

        activity.recyclerView.scrollToPosition(20);
        layout(activity.recyclerView);
        assertTrue(TestApp.waitFor(() -> activity.statuses.size() == 42));
        assertEquals("28", activity.statuses.get(21).getId());

        menu(activity, R.id.menu_statuswall_category);
        assertEquals(CategoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 13: offline shows the error layout; Retry, once online, loads the wall. */
    @Test
    public void statusWallOfflineRetry() {
        network(false);
        StatusWallActivity activity = Robolectric.buildActivity(StatusWallActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.errorLayout.getVisibility());
        assertEquals(View.GONE, activity.loadingProgress.getVisibility());
        network(true);
        activity.retryButton.performClick();
        assertTrue(TestApp.waitFor(() -> activity.statuses.size() == 21));
        assertEquals(View.GONE, activity.errorLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.recyclerView.getVisibility());
    }

    /** Job 16: the status of the day from fetch_video_day; a tap plays it. */
    @Test
    public void statusDayPlays() {
        Activity activity = Robolectric.buildActivity(com.lorlevia.yoyostatus.Activity.StatusDayActivity.class).setup().get();
        RecyclerView recycler = activity.findViewById(R.id.status_day_recycler);
        assertTrue(TestApp.waitFor(() -> activity.findViewById(R.id.status_day_process_loading).getVisibility() == View.GONE));
        layout(recycler);
        assertEquals(2, recycler.getAdapter().getItemCount());
        assertTrue(TestApp.texts(recycler).contains("Romantic Funny Status 47"));
        assertEquals(1, startedCount(activity, AdsActivity.class));
        recycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_status_day_layout_top).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(StatusPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("47", play.getStringExtra("ids"));
    }

    /** Job 17: home for the chosen language (slider and sections), menu items; "coming soon" with no sections. */
    @Test
    public void languageHomeSectionsMenuAndComingSoon() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.lorlevia.yoyostatus.Language.HomeActivity.class)
                .putExtra("ids", "2").putExtra("title", "English");
        com.lorlevia.yoyostatus.Language.HomeActivity activity =
                Robolectric.buildActivity(com.lorlevia.yoyostatus.Language.HomeActivity.class, intent).setup().get();
        assertEquals("English", activity.getSupportActionBar().getTitle());
        RecyclerView recycler = activity.findViewById(R.id.languagehome_recycler);
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.languagehome_viewpager);
        assertTrue(TestApp.waitFor(() -> pager.getAdapter() != null && recycler.getAdapter().getItemCount() > 0));
        assertEquals(5, pager.getAdapter().getCount());
        for (int i = 0; i < activity.categoryItems.size(); i++) {
            assertEquals("2", activity.categoryItems.get(i).getLanguageId());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.languagehome_page_indicator).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.languagehome_process_loading).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.language_tv_coming_soon).getVisibility());
        layout(recycler);
        String texts = TestApp.texts(recycler);
        // English (id 2) only: of the Love statuses 45, 40, 35 ... those are 45 and 25
        assertTrue(texts, texts.contains("Best Love Status 45") && texts.contains("Cute Love Status 25"));
        assertTrue(texts, !texts.contains("Love Status 40"));

        menu(activity, R.id.menu_home_category);
        assertEquals(CategoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu(activity, R.id.menu_home_search);
        assertEquals(com.lorlevia.yoyostatus.SearchModel.SearchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Activity empty = Robolectric.buildActivity(com.lorlevia.yoyostatus.Language.HomeActivity.class,
                new Intent(intent).putExtra("ids", "9").putExtra("title", "None")).setup().get();
        assertTrue(TestApp.waitFor(() -> empty.findViewById(R.id.language_tv_coming_soon).getVisibility() == View.VISIBLE));
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.languagehome_recycler)).getAdapter().getItemCount());
    }
}
