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
}
