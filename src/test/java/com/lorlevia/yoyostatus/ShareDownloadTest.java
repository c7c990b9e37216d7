/*
 * Exercises ShareActivity and DownloadActivity as they are opened with the extras the player
 * passes. The backend comes from TestApp.server(); for interrupted transfers, small loopback
 * HttpServers hold back or cut their replies. Each test grants or withholds storage permission on
 * the shadow application, opens a screen and checks four things: files left under the app folder
 * on external storage, the last MediaStore insert, the chooser intent the screen started, and the
 * content URI it shares. The FileProvider's static cache is emptied before every test so that URIs
 * are built from the current test's storage.
 */
package com.lorlevia.yoyostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.lorlevia.yoyostatus.Utility.AppData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/** Jobs 21 (ShareActivity) and 22 (DownloadActivity). */
@RunWith(RobolectricTestRunner.class)
public class ShareDownloadTest {

    /**
     * Both permissions are requested, granted and answered together; the result arrays passed to
     * onRequestPermissionsResult follow this order.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Downloads land directly in this folder and shares go into its Share subfolder.
     */
    private File app;

    @Before
    public void setUp() throws Exception {
        TestApp.server();
        // FileProvider caches its roots; each test has its own storage
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so it is made accessible and read with a null receiver.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        app = new File(Environment.getExternalStorageDirectory(), AppData.appName);
    }

    private static void grant() {
        // Grants on the application, so only permission checks made after this call see the grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    private static String url(int id) {
        return AppData.baseUrl + "media/status_" + id + ".mp4";
    }

    /** The screen with the extras StatusPlayActivity's buttons pass. */
    private static <T extends Activity> T open(Class<T> type, String share, int id) {
        Bundle b = new Bundle();
        b.putString("type", share);
        b.putString("video_path", url(id));
        b.putString("title", "Status " + id);
        b.putString("menu_name", "Love Status");
        b.putString("ids", String.valueOf(id));
        // setup() runs create through resume, so the screen starts its permission check or
        // transfer at once.
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtras(b)).setup().get();
    }

    /** The share intent inside the chooser the activity started last. */
    private static Intent shared(Activity a) {
        // getNextStartedActivity consumes the intent it returns, so each activity's chooser can be
        // read only once.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent under EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String stream(Intent share) {
        return ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).toString();
    }

    private static String percent(Activity a) {
        return ((TextView) a.findViewById(R.id.download_tv_per_download)).getText().toString();
    }

    private static int serverDownloads(int id) throws Exception {
        // Reads the whole reply (the \A delimiter matches only at the start of input) of the first
        // 48 videos and returns the download count for id, or −1 if id is not on that page.
        try (Scanner in = new Scanner(new URL(AppData.baseUrl + "fetch_video_page.php?page=1&perpage=48").openStream(), "UTF-8")) {
            JSONArray videos = new JSONObject(in.useDelimiter("\\A").next()).getJSONArray("app_video");
            for (int i = 0; i < videos.length(); i++) {
                if (videos.getJSONObject(i).getString("app_video_id").equals(String.valueOf(id))) {
                    return Integer.parseInt(videos.getJSONObject(i).getString("app_video_download"));
                }
            }
        }
        return -1;
    }

    @Test
    public void shareDownloadsIntoShareFolderThenSharesToTheApp() {
        grant();
        ShareActivity share = open(ShareActivity.class, "fb", 20);
        // The screen finishes itself once the file is saved and the chooser has been started.
        assertTrue(TestApp.waitFor(share::isFinishing));
        assertTrue(new File(app, "Share/status_20.mp4").length() > 0);
        assertEquals("100%", percent(share));
        Intent intent = shared(share);
        // The "fb" type sends the share to one named package rather than to every app.
        assertEquals("com.facebook.katana", intent.getPackage());
        // The provider maps the app folder to the root "app", so a file in Share/ appears under
        // app/Share/.
        assertEquals("content://com.lorlevia.yoyostatus.provider/app/Share/status_20.mp4", stream(intent));
    }

    @Test
    public void shareExistingCopiesAndPermissions() throws Exception {
        // no permission: asked; denied: a toast; granted: the download goes ahead
        ShareActivity first = open(ShareActivity.class, "wt", 21);
        // Request code 100 is the one the screen asks with and the one the results below answer.
        assertEquals(100, shadowOf(first).getLastRequestedPermission().requestCode);
        first.onRequestPermissionsResult(100, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Unable to get Permission", ShadowToast.getTextOfLatestToast());
        // After a denial the screen only shows a toast and stays open.
        assertFalse(first.isFinishing());
        // asked before: the dialog leads to the app's settings
        ShareActivity again = open(ShareActivity.class, "wt", 21);
        // Having been asked before, the second screen shows a dialog instead of requesting again;
        // its positive button opens the settings for a result.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> true);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(again).getNextStartedActivityForResult().intent.getAction());
        grant();
        // The grant comes first, so that when the earlier screen gets the result it finds
        // permission and downloads.
        first.onRequestPermissionsResult(100, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(TestApp.waitFor(first::isFinishing));
        assertEquals("com.whatsapp", shared(first).getPackage());

        // an existing copy is shared at once, to the app each type names
        String[][] types = {{"msg", "com.facebook.orca"}, {"ig", "com.instagram.android"}, {"default", null}};
        for (String[] type : types) {
            ShareActivity share = open(ShareActivity.class, type[0], 21);
            // No waiting: an existing copy is shared during setup itself.
            assertTrue(share.isFinishing());
            Intent intent = shared(share);
            assertEquals(type[1], intent.getPackage());
            assertEquals("content://com.lorlevia.yoyostatus.provider/app/Share/status_21.mp4", stream(intent));
        }
        // a downloaded copy (app folder) is shared too
        assertTrue(app.isDirectory() && new File(app, "status_22.mp4").createNewFile());
        ShareActivity share = open(ShareActivity.class, "default", 22);
        assertTrue(share.isFinishing());
        assertEquals("content://com.lorlevia.yoyostatus.provider/app/status_22.mp4", stream(shared(share)));
    }

    private static ContentValues lastMediaInsert() {
        // Every insert made through the resolver is recorded; only the last is checked, and it
        // must target external video media.
        List<InsertStatement> inserts = shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements();
        assertFalse(inserts.isEmpty());
        InsertStatement last = inserts.get(inserts.size() - 1);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, last.getUri());
        return last.getContentValues();
    }

    @Test
    public void downloadSavesRegistersReportsAndShares() throws Exception {
        grant();
        // Read before the screen opens, because the download itself raises the server's count.
        int before = serverDownloads(30);
        DownloadActivity download = open(DownloadActivity.class, "default", 30);
        assertTrue(TestApp.waitFor(download::isFinishing));
        File saved = new File(app, "status_30.mp4");
        assertTrue(saved.length() > 0);
        assertEquals("100%", percent(download));
        ContentValues values = lastMediaInsert();
        assertEquals(saved.getAbsolutePath(), values.getAsString(MediaStore.Video.VideoColumns.DATA));
        assertEquals("Status 30", values.getAsString(MediaStore.Video.Media.TITLE));
        assertEquals("content://com.lorlevia.yoyostatus.provider/app/status_30.mp4", stream(shared(download)));
        // The count goes up after the screen has finished, so the test polls for it.
        assertTrue(TestApp.waitFor(() -> {
            try {
                return serverDownloads(30) == before + 1;
            } catch (Exception e) {
                return false;
            }
        }));
    }

    /** A long video: its first part at once, the rest (counted in rest) only once tapped is counted down. */
    private static HttpHandler heldBack(byte[] part, CountDownLatch requests, CountDownLatch tapped, AtomicLong rest) {
        // The declared length is 1025 parts. One part is sent and flushed, then the handler blocks
        // until tapped, then it writes the remaining 1024 parts, counting each in rest. A failed
        // write after the app drops the connection lands in the catch and ends the reply.
        return exchange -> {
            exchange.sendResponseHeaders(200, 1025L * part.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(part);
                out.flush();
                // The test goes on only after two replies have reached this point.
                requests.countDown();
                tapped.await();
                for (int i = 0; i < 1024; i++) {
                    out.write(part);
                    rest.addAndGet(part.length);
                }
            } catch (Exception e) {
                // the app stopped reading
            }
        };
    }

    @Test
    public void downloadCancelledMidwayLeavesNothing() throws Exception {
        grant();
        // a long video whose rest is sent only once cancel is tapped
        CountDownLatch requests = new CountDownLatch(2), tapped = new CountDownLatch(1);
        AtomicLong rest = new AtomicLong();
        // 64 KiB per part, so a full body is 1025 × 65536 = 67,174,400 bytes.
        byte[] part = new byte[64 << 10];
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.createContext("/", heldBack(part, requests, tapped, rest));
        slow.start();
        try {
            String path = "http://127.0.0.1:" + slow.getAddress().getPort() + "/status_33.mp4";
            DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    DownloadActivity.class).putExtra("type", "default").putExtra("video_path", path).putExtra("title", "Status 33")).setup().get();
            assertTrue(requests.await(10, TimeUnit.SECONDS));
            download.findViewById(R.id.download_img_cancel).performClick();
            tapped.countDown();
            assertTrue(TestApp.waitFor(download::isFinishing));
            long end = System.currentTimeMillis() + 2000; // time enough to read the rest, were the app still reading
            TestApp.waitFor(() -> System.currentTimeMillis() > end);
            // Anything under 1024 parts (67,108,864 bytes) in rest means the writes stopped
            // partway because the app no longer read.
            assertTrue(rest.get() < 1024L * part.length);
            File saved = new File(app, "status_33.mp4");
            assertFalse(saved.exists());
            // No MediaStore row may point at the file that was never finished.
            assertEquals(0, RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?", new String[]{saved.getPath()}, null).getCount());
            assertNull(shadowOf(download).getNextStartedActivity());
        } finally {
            slow.stop(0);
        }
    }

    @Test
    public void downloadExistingCopies() throws Exception {
        grant();
        // already downloaded: asks; no closes, yes shares
        assertTrue(app.mkdirs() && new File(app, "status_31.mp4").createNewFile());
        DownloadActivity no = open(DownloadActivity.class, "default", 31);
        // An existing copy shows the confirm card instead of the progress layout.
        assertEquals(View.VISIBLE, no.findViewById(R.id.download_card_dialog).getVisibility());
        assertEquals(View.GONE, no.findViewById(R.id.download_layout_process).getVisibility());
        no.findViewById(R.id.download_tv_dialog_no).performClick();
        assertTrue(no.isFinishing());
        assertNull(shadowOf(no).getNextStartedActivity());
        DownloadActivity yes = open(DownloadActivity.class, "default", 31);
        yes.findViewById(R.id.download_tv_dialog_yes).performClick();
        assertTrue(yes.isFinishing());
        assertEquals("content://com.lorlevia.yoyostatus.provider/app/status_31.mp4", stream(shared(yes)));

        // a copy in Share is moved into the app folder, registered and shared
        File inShare = new File(app, "Share/status_32.mp4");
        assertTrue(inShare.getParentFile().mkdirs() && inShare.createNewFile());
        DownloadActivity move = open(DownloadActivity.class, "default", 32);
        // A copy in Share is handled without downloading, so the screen is finished right after
        // setup.
        assertTrue(move.isFinishing());
        assertFalse(inShare.exists());
        File saved = new File(app, "status_32.mp4");
        assertTrue(saved.exists());
        // The screen shows the same success toast for a moved copy as for a download.
        assertEquals("File Download Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(saved.getAbsolutePath(), lastMediaInsert().getAsString(MediaStore.Video.VideoColumns.DATA));
        assertEquals("content://com.lorlevia.yoyostatus.provider/app/status_32.mp4", stream(shared(move)));
    }

    @Test
    public void interruptedDownloadsKeepAndShareNothing() throws Exception {
        grant();
        // a long video whose rest is sent only once Back is pressed, and one cut off after its first part
        CountDownLatch requests = new CountDownLatch(2), tapped = new CountDownLatch(1);
        AtomicLong rest = new AtomicLong();
        byte[] part = new byte[64 << 10];
        HttpServer videos = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        videos.setExecutor(Executors.newCachedThreadPool());
        videos.createContext("/long/", heldBack(part, requests, tapped, rest));
        videos.createContext("/cut/", exchange -> {
            // A length of 0 makes the reply chunked; throwing after one part ends it without the
            // final chunk, so the client sees a truncated body.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(part);
            exchange.getResponseBody().flush();
            throw new IOException("connection lost"); // the reply ends before its last chunk
        });
        videos.start();
        String base = "http://127.0.0.1:" + videos.getAddress().getPort();
        try {
            // This two-argument overload sends only type and path, with no title or ids.
            ShareActivity share = open(ShareActivity.class, base + "/long/status_34.mp4");
            assertTrue(requests.await(10, TimeUnit.SECONDS));
            share.onBackPressed();
            tapped.countDown();
            assertTrue(TestApp.waitFor(share::isFinishing));
            long end = System.currentTimeMillis() + 2000; // time enough to read the rest, were the app still reading
            TestApp.waitFor(() -> System.currentTimeMillis() > end);
            assertTrue(rest.get() < 1024L * part.length);
            assertNull(shadowOf(share).getNextStartedActivity());
            // cut off, or not on the server: the screen closes with nothing kept or shared
            Activity[] failed = {open(ShareActivity.class, base + "/cut/status_35.mp4"), open(DownloadActivity.class, base + "/cut/status_35.mp4"),
                    open(DownloadActivity.class, AppData.baseUrl + "gone/status_36.mp4")};
            for (Activity a : failed) {
                assertTrue(TestApp.waitFor(a::isFinishing));
                assertNull(shadowOf(a).getNextStartedActivity());
            }
            // Neither the interrupted screen nor the failed ones may leave a partial file in
            // either folder.
            assertFalse(new File(app, "Share/status_34.mp4").exists() || new File(app, "Share/status_35.mp4").exists() || new File(app, "status_35.mp4").exists());
        } finally {
            videos.stop(0);
        }
    }

    @Test
    public void permissionDialogsThenBackCancelOrSettings() throws Exception {
        // refused: Back leaves the screen
        ShareActivity refused = open(ShareActivity.class, "wt", 37);
        // After a denial, Back must still close the screen.
        refused.onRequestPermissionsResult(100, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        refused.onBackPressed();
        assertTrue(refused.isFinishing());
        // asked before: the dialog cancelled, the cancel button leaves the screen
        DownloadActivity cancelled = open(DownloadActivity.class, "default", 37);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        cancelled.findViewById(R.id.download_img_cancel).performClick();
        assertTrue(cancelled.isFinishing());
        // granted in the app's settings: back from there, the share and the download go ahead
        ShareActivity share = open(ShareActivity.class, "wt", 37);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Both screens get the settings dialog before the grant below, so both wait on a result
        // from the settings.
        DownloadActivity download = open(DownloadActivity.class, "default", 38);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        grant();
        Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", share.getPackageName(), null));
        for (Activity a : new Activity[]{share, download}) {
            // Feeds each screen the settings result it waits for; RESULT_CANCELED is what the
            // settings return, and permission is checked again, now granted.
            shadowOf(a).receiveResult(settings, Activity.RESULT_CANCELED, null);
            assertTrue(TestApp.waitFor(a::isFinishing));
        }
        // Each screen's chooser is read once, because reading consumes it.
        assertEquals("content://com.lorlevia.yoyostatus.provider/app/status_38.mp4", stream(shared(download)));
        assertEquals("com.whatsapp", shared(share).getPackage());
    }

    /** The screen for a video at the given address, shared with the chooser. */
    private static <T extends Activity> T open(Class<T> type, String path) {
        // Only type and path are set, so the screen gets no title or ids.
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("type", "default")
                .putExtra("video_path", path)).setup().get();
    }
}
