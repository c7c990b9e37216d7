/*
 * Checks FavouriteActivity against rows written straight into db_fav: paging in pages of 20 with
 * the newest id first, the extras a card passes to the player, and the empty state. setUp calls
 * TestApp.server() and creates the app's tables through a plain Activity before any rows are
 * inserted.
 */
package com.lorlevia.yoyostatus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorlevia.yoyostatus.Utility.AppApi;
import com.lorlevia.yoyostatus.Utility.AppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** FavouriteActivity, db_fav rows newest first, 20 a page; the empty state. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteTest {

    @Before
    public void setUp() {
        TestApp.server();
        AppApi.createTables(Robolectric.buildActivity(Activity.class).create().get());
    }

    private static void favourites(int count) {
        for (int i = 1; i <= count; i++) {
            // Ids run from 1 to count, so the highest id is the newest and must come first; every
            // row has likes 5, views 9 and the menu name Love Status.
            AppData.database.execSQL("insert into db_fav(s_id,s_name,s_path,s_image,s_menuid,s_submenuid,s_like,s_view,s_menuname)values(?,?,?,?,?,?,?,?,?)",
                    new Object[]{"" + i, "Fav " + i, "http://x/" + i + ".mp4", "", "1", "0", "5", "9", "Love Status"});
        }
    }

    private static void scrollToEnd(RecyclerView view) {
        // Two measure, layout and scroll passes at 1080 by 1920 lay out the last row, which lets
        // the next page load.
        for (int pass = 0; pass < 2; pass++) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
            view.scrollToPosition(view.getAdapter().getItemCount() - 1);
        }
        TestApp.waitFor(() -> true);
    }

    /** The ids shown, in order; a page's last row comes twice (the second is the category row). */
    private static String ids(FavouriteActivity activity) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < activity.favourites.size(); i++) {
            out.append(activity.favourites.get(i).getId()).append(activity.favourites.get(i).getViewType() == 1 ? "+ " : " ");
        }
        return out.toString().trim();
    }

    private static String range(int from, int to) {
        StringBuilder out = new StringBuilder();
        // Counts down from from to to and repeats to with a plus; range(3, 1) gives "3 2 1 1+".
        for (int i = from; i >= to; i--) out.append(i).append(i == to ? " " + i + "+" : " ");
        return out.toString().trim();
    }

    @Test
    public void pagesNewestFirstAndPlays() {
        favourites(45);
        FavouriteActivity activity = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.recyclerView.getVisibility());
        assertEquals(View.GONE, activity.loadingBar.getVisibility());
        // Only the first page of 20 rows, ids 45 to 26, is loaded at start.
        assertEquals(range(45, 26), ids(activity));

        // Four scrolls cover the three pages of 45 rows. The third page holds 5 rows and ends
        // paging, so the load-more bar stays hidden.
        for (int i = 0; i < 4; i++) scrollToEnd(activity.recyclerView);
        assertEquals(range(45, 26) + " " + range(25, 6) + " " + range(5, 1), ids(activity));
        assertEquals(View.GONE, activity.loadMoreBar.getVisibility());

        activity.recyclerView.scrollToPosition(0);
        activity.recyclerView.layout(0, 0, 1080, 1920);
        // the card passes the row's columns to the player in their places
        activity.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_statuslist_layout_top).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(StatusPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("45", play.getStringExtra("ids"));
        // Menu name, likes and views come from the s_menuname, s_like and s_view columns of row
        // 45.
        assertEquals("Love Status 5 9", play.getStringExtra("menu_name") + " " + play.getStringExtra("likes") + " " + play.getStringExtra("views"));
    }

    /** Whole pages: 40 rows make two full pages and an empty third; loading it adds nothing. */
    @Test
    public void wholePagesEndCleanly() {
        favourites(40);
        FavouriteActivity activity = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        for (int i = 0; i < 4; i++) scrollToEnd(activity.recyclerView);
        // Two full pages, then a third that comes back empty; pageNumber stands at 3, and no row
        // or category row is added for the empty page.
        assertEquals(3, activity.pageNumber);
        assertEquals(range(40, 21) + " " + range(20, 1), ids(activity));
    }

    @Test
    public void emptyOpensStatusWall() {
        FavouriteActivity activity = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.errorLayout.getVisibility());
        assertEquals(View.GONE, activity.recyclerView.getVisibility());
        assertEquals(View.GONE, activity.loadingBar.getVisibility());
        // With no favourites, the view-all button leads to StatusWallActivity.
        activity.viewAllButton.performClick();
        assertEquals(StatusWallActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
