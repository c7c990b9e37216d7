/*
 * Checks how AppApi.showUpdateDialog reacts to the web service's replies for chosen app versions.
 * versionReply posts the form AppApi sends, so each test feeds a real reply to showUpdateDialog
 * and builds the dialog it started with TestApp.next. One test runs online and waits for the home
 * banner timer. The other removes the active network first, so the update path is checked without
 * that timer.
 */
package com.lorlevia.yoyostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.lorlevia.yoyostatus.Dialog.DialogUpdateActivity;
import com.lorlevia.yoyostatus.Utility.AppApi;
import com.lorlevia.yoyostatus.Utility.AppData;
import com.lorlevia.yoyostatus.fragment.HomeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Version check: the service's reply for a version decides the update prompt. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    /**
     * bannerTimer is static, so it is cancelled and cleared after each test; otherwise the next
     * test's wait for it would pass at once.
     */
    @After
    public void stopTimer() {
        if (HomeFragment.bannerTimer != null) {
            HomeFragment.bannerTimer.cancel();
        }
        HomeFragment.bannerTimer = null;
    }

    /** The stand-in's fetch_version reply for the given app version, asked the way AppApi asks. */
    static String versionReply(int version) throws Exception {
        // setDoOutput makes this a POST carrying the form body written below; app_id is always 2
        // here.
        HttpURLConnection c = (HttpURLConnection) new URL(AppData.versionUrl).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(("app_id=2&app_version=" + version).getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    @Test
    public void updatePromptFromTheServiceReply() throws Exception {
        MainActivity m = MainScreenTest.main(false);
        // Waits until the home fragment has started its banner timer before checking for a dialog.
        assertTrue(TestApp.waitFor(() -> HomeFragment.bannerTimer != null));
        // the app's own version 18 is the newest: no prompt
        assertFalse(MainScreenTest.opened(m, DialogUpdateActivity.class));

        // a version a little behind: update with "skip"
        AppApi.showUpdateDialog(versionReply(16), m);
        DialogUpdateActivity skippable = TestApp.next(m);
        assertTrue(((TextView) skippable.findViewById(R.id.dialog_update_tv_detail)).getText().toString()
                .contains("Version 18 is out."));
        // 16 is two behind 18 and 10 is eight behind; the service's reply for each decides whether
        // skip shows.
        View skip = skippable.findViewById(R.id.dialog_update_tv_skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        assertTrue(skippable.isFinishing());
        // Skip closes only the dialog.
        assertFalse(m.isFinishing());

        // far behind: no skip; "update now" opens the market and closes the app
        AppApi.showUpdateDialog(versionReply(10), m);
        DialogUpdateActivity forced = TestApp.next(m);
        assertEquals(View.GONE, forced.findViewById(R.id.dialog_update_tv_skip).getVisibility());
        forced.findViewById(R.id.dialog_update_tv_updatenow).performClick();
        assertEquals("market://details?id=" + m.getPackageName(), MainScreenTest.next(forced).getDataString());
        // Update now finishes both the dialog and MainActivity.
        assertTrue(forced.isFinishing() && m.isFinishing());
    }

    @Test
    public void versionReplyBranches() throws Exception {
        TestApp.server();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the banner timer never starts, as the comment below notes.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity m = MainScreenTest.main(false);

        // scode "100" (nothing newer) and an unreadable reply open nothing
        String none = versionReply(18);
        // The reply is the failure message; version 18 should get scode 100.
        assertTrue(none, none.contains("\"100\""));
        AppApi.showUpdateDialog(none, m);
        AppApi.showUpdateDialog("<html>", m);
        // MainScreenTest.next gives null when neither call started anything.
        assertEquals(null, MainScreenTest.next(m));

        // offline the banner timer never started: "update now" still opens the market and closes
        AppApi.showUpdateDialog(versionReply(1), m);
        DialogUpdateActivity forced = TestApp.next(m);
        forced.findViewById(R.id.dialog_update_tv_updatenow).performClick();
        assertEquals("market://details?id=" + m.getPackageName(), MainScreenTest.next(forced).getDataString());
        assertTrue(forced.isFinishing() && m.isFinishing());
    }
}
