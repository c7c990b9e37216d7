/*
 * Checks in Robolectric how taps through the app move the counters kept in the db_ad and db_adu
 * tables, reading each counter back with a plain query after every tap. Each test starts from
 * MainScreenTest.main(false). The @After step cancels HomeFragment's static banner timer and
 * clears it to null, so a timer cannot outlive one test and run into the next.
 */
package com.lorlevia.yoyostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.lorlevia.yoyostatus.Dialog.AdsActivity;
import com.lorlevia.yoyostatus.Language.HomeActivity;
import com.lorlevia.yoyostatus.Utility.AppData;
import com.lorlevia.yoyostatus.Utility.AppNavigator;
import com.lorlevia.yoyostatus.fragment.HomeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Ad counters in AppNavigator, tables db_ad and db_adu: every Nth tap an ad, every tap its screen. */
@RunWith(RobolectricTestRunner.class)
public class AdCounterTest {

    @After
    public void stopTimer() {
        if (HomeFragment.bannerTimer != null) {
            HomeFragment.bannerTimer.cancel();
        }
        HomeFragment.bannerTimer = null;
    }

    /**
     * Joins the row count and the first column of the first row, so "1:3" proves there is exactly
     * one row and that its value is 3.
     */
    static String value(String sql) {
        Cursor c = AppData.database.rawQuery(sql, null);
        c.moveToFirst();
        return c.getCount() + ":" + c.getString(0);
    }

    @Test
    public void everyNthTapShowsAnAdAndStillNavigates() {
        MainActivity m = MainScreenTest.main(false);
        // category and favourite taps share db_ad.ad_limit; the empty table and the limit 3 take the ad path
        String[] limits = {"3", "0", "1", "2", "3", "0"};
        for (int k = 0; k < limits.length; k++) {
            (k % 2 == 0 ? m.bottomCategoryLayout : m.bottomFavouriteLayout).performClick();
            MainScreenTest.assertOpens(m, k % 2 == 0 ? CategoryActivity.class : FavouriteActivity.class);
            assertEquals("1:" + limits[k], value("select ad_limit from db_ad"));
        }

        // HomeActivity's menu counts db_ad.ad_play: the 4th tap (0, 1, 2, then 3) opens AdsActivity too
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra("ids", "").putExtra("title", "All Video Status")).setup().get();
        TestApp.waitFor(() -> true);
        Menu menu = MainScreenTest.find(home.getWindow().getDecorView(), Toolbar.class).getMenu();
        // Odd k selects the category item and even k the search item, four taps in all.
        for (int k = 1; k <= 4; k++) {
            home.onOptionsItemSelected(menu.findItem(k % 2 == 0 ? R.id.menu_home_search : R.id.menu_home_category));
            String started = "";
            // Drains every started intent, putting each new name in front, so the last one
            // returned comes first; the expected text therefore puts the target screen before
            // AdsActivity.
            for (Intent i = MainScreenTest.next(home); i != null; i = MainScreenTest.next(home)) {
                started = i.getComponent().getShortClassName() + " " + started;
            }
            assertEquals((k % 2 == 0 ? ".SearchModel.SearchActivity " : ".CategoryActivity ")
                    + (k == 4 ? ".Dialog.AdsActivity " : ""), started);
            // After taps one to three the stored value equals k; the fourth tap shows the ad and
            // resets it to 0.
            assertEquals("1:" + (k == 4 ? 0 : k), value("select ad_play from db_ad"));
        }
    }

    @Test
    public void counterRules() {
        MainActivity m = MainScreenTest.main(false);
        AppNavigator navigator = new AppNavigator(m);

        // db_adu (status and download taps): empty table starts at 0 without an ad, then counts to 4
        Intent target = new Intent(m, StatusWallActivity.class);
        // Seven taps: the first, on an empty table, leaves 0; taps two to five count up to 4; the
        // sixth goes back to 0 and the seventh to 1.
        String[] counts = {"0", "1", "2", "3", "4", "0", "1"};
        for (String want : counts) {
            navigator.navigateWithUnityAdLimit(target);
            MainScreenTest.assertOpens(m, StatusWallActivity.class);
            assertEquals("1:" + want, value("select ad_limit from db_adu"));
        }

        // db_ad empty: the play counter only creates the row (no ad, no screen of its own)
        navigator.handlePlayAdCounter();
        // Null means no intent was started at all.
        assertEquals(null, MainScreenTest.next(m));
        assertEquals("1:0", value("select ad_play from db_ad"));
        // The row it creates holds 3 as ad_limit, the same value the first category tap leaves in
        // the earlier test.
        assertEquals("1:3", value("select ad_limit from db_ad"));
    }
}
