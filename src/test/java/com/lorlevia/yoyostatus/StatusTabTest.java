/*
 * Drives the Friends Status tab of MainActivity against real files written into the WhatsApp
 * status folder on Robolectric's external storage. Each test writes files with put, then grants or
 * withholds the storage permissions. It builds MainActivity and takes the tab from the static
 * pager adapter. settle scrolls a list until it stops growing, so counts are read only after every
 * page has loaded. The dialogs a click opens are built with TestApp.next from MainActivity's
 * started intents.
 */
package com.lorlevia.yoyostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorlevia.yoyostatus.Dialog.DStatusImageActivity;
import com.lorlevia.yoyostatus.Dialog.DStatusPlayActivity;
import com.lorlevia.yoyostatus.adapter.StatusImageAdapter;
import com.lorlevia.yoyostatus.fragment.StatusFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;

/** The Friends Status tab (StatusFragment) and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class StatusTabTest {

    /**
     * Both storage permissions, granted together on the application shadow; the result arrays
     * passed to onRequestPermissionsResult follow this same order.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    File statuses;

    @Before
    public void setUp() {
        // Must come before any activity is built, so the app reads the test server's base URL and
        // the registered media store.
        TestApp.server();
        statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        // Without this, a share would build content URIs from roots cached for an earlier test's
        // storage directory.
        freshFileProvider();
    }

    /** FileProvider keeps each authority's roots in a static map: the host gives every test its own storage. */
    static void freshFileProvider() {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Test
    public void statusTabListsOpensSavesAndShares() throws Exception {
        // The counts below expect two images out of a.jpg, b.jpeg and d.png, one video from c.mp4
        // and nothing from notes.txt, so changing the accepted extensions breaks this test.
        put("a.jpg", "b.jpeg", "c.mp4", "notes.txt", "d.png");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity main = startMain();
        View view = page(1).getView();
        RecyclerView images = view.findViewById(R.id.statusfragment_recycler_image);
        RecyclerView videos = view.findViewById(R.id.statusfragment_recycler_video);
        // The lists load in pages as they scroll, so counts are read only after settle has reached
        // the end.
        settle(images);
        settle(videos);
        assertEquals(2, images.getAdapter().getItemCount());
        assertEquals(1, videos.getAdapter().getItemCount());

        // the menu chips from fetch_menu_image open that menu's list (asked again: the first
        // reply may come before this tab's view exists)
        com.lorlevia.yoyostatus.Utility.AppApi.loadMenu(main);
        // chipView is static, so it holds the chips of the StatusFragment built last; five are
        // expected from the test server's menu reply.
        assertTrue(TestApp.waitFor(() -> StatusFragment.chipView.getChildCount() == 5));
        View chip = StatusFragment.chipView.getChildAt(1);
        chip.performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(StatusListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("Sad Status", list.getStringExtra("title"));
        assertEquals("2", list.getStringExtra("id"));

        // an image opens the image dialog: save copies the file, share sends it
        images.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Read from main's shadow, where the dialog's start intent is recorded.
        DStatusImageActivity image = TestApp.next(main);
        String shown = StatusImageAdapter.statusItems.get(0).getImage();
        image.findViewById(R.id.dialog_statusimage_layout_download).performClick();
        // The copy keeps the source file name inside image.saveDirectory; equal lengths show the
        // whole file was copied.
        File saved = new File(image.saveDirectory, new File(shown).getName());
        assertTrue(saved.exists());
        assertEquals(new File(shown).length(), saved.length());
        image.findViewById(R.id.dialog_statusimage_layout_share).performClick();
        assertShare(image, "image/*", shown);

        // a video opens the video dialog: save copies it into the app's folder, share sends it
        videos.findViewHolderForAdapterPosition(0).itemView.performClick();
        DStatusPlayActivity play = TestApp.next(main);
        play.findViewById(R.id.dialog_statusvideo_layout_download).performClick();
        // Videos go to the fixed Yo Yo Status folder on external storage, not to a field of the
        // dialog.
        File copy = new File(Environment.getExternalStorageDirectory(), "Yo Yo Status/c.mp4");
        assertEquals(new File(statuses, "c.mp4").length(), copy.length());
        play.findViewById(R.id.dialog_statusvideo_layout_share).performClick();
        assertShare(play, "video/*", new File(statuses, "c.mp4").getPath());
        assertTrue(play.isFinishing());
    }

    @Test
    public void pagesOfSevenUntilTheFilesRunOut() throws Exception {
        // Fifteen images make two full pages of seven and a last page of one; fourteen videos end
        // exactly on a page boundary, so both ways a list can run out are covered.
        for (int i = 0; i < 15; i++) {
            put("i" + i + ".jpg");
        }
        for (int i = 0; i < 14; i++) {
            put("v" + i + ".mp4");
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        startMain();
        View view = page(1).getView();
        RecyclerView images = view.findViewById(R.id.statusfragment_recycler_image);
        RecyclerView videos = view.findViewById(R.id.statusfragment_recycler_video);
        assertEquals(7, images.getAdapter().getItemCount());
        assertEquals(7, videos.getAdapter().getItemCount());
        settle(images);
        settle(videos);
        assertEquals(15, images.getAdapter().getItemCount());
        assertEquals(14, videos.getAdapter().getItemCount());
        Set<String> paths = new HashSet<>();
        for (int i = 0; i < 15; i++) {
            paths.add(StatusImageAdapter.statusItems.get(i).getImage());
        }
        assertEquals(15, paths.size());
    }

    @Test
    public void withoutPermissionThePanelAsksAndAGrantLoadsBothTabs() throws Exception {
        put("a.jpg", "c.mp4");
        MainActivity main = startMain();
        Fragment fragment = page(1);
        View view = fragment.getView();
        assertEquals(View.GONE, view.findViewById(R.id.statusfragment_layout_top).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.statusfragment_layout_permission).getVisibility());

        // Tapping allow asks for the permissions through MainActivity, and the shadow records the
        // request with WRITE_EXTERNAL_STORAGE first.
        view.findViewById(R.id.statusfragment_tv_allow).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // Robolectric shows no system dialog, so results are handed straight to the fragment, here
        // both denied.
        fragment.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view.findViewById(R.id.statusfragment_layout_top).getVisibility());

        File downloads = new File(Environment.getExternalStorageDirectory(), "Yo Yo Status");
        downloads.mkdirs();
        // The shadow grant goes first so any permission check the app makes while handling the
        // result also passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        fragment.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, view.findViewById(R.id.statusfragment_layout_top).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.statusfragment_layout_permission).getVisibility());
        assertEquals(1, ((RecyclerView) view.findViewById(R.id.statusfragment_recycler_image)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) view.findViewById(R.id.statusfragment_recycler_video)).getAdapter().getItemCount());
        // the Download tab waits on the same access: its panel goes too
        View download = page(2).getView();
        assertEquals(View.GONE, download.findViewById(R.id.downloadfragment_layout_permission).getVisibility());
    }

    /**
     * Copies the sample video for .mp4 names and writes short text for any other name; a.jpg, for
     * example, holds the 11 bytes of "image a.jpg". The relative sample path needs the tests to
     * run from the project root.
     */
    private void put(String... names) throws Exception {
        for (String name : names) {
            File file = new File(statuses, name);
            if (name.endsWith(".mp4")) {
                Files.copy(new File("stubs/com/lorlevia/yoyostatus/stub/sample.mp4").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                Files.write(file.toPath(), ("image " + name).getBytes());
            }
        }
    }

    private MainActivity startMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Fragment page(int position) {
        // pagerAdapter is static on MainActivity; page 1 is the status tab and page 2 the Download
        // tab.
        return MainActivity.pagerAdapter.getPage(position);
    }

    /** Lays the list out and scrolls it to its end, again until it stops growing. */
    static void settle(RecyclerView list) {
        // Starting at -1 forces a first pass, and the loop stops once a pass leaves the count
        // unchanged or after ten passes. If each scroll added a page of seven, fifteen files would
        // count 7, 14, 15 over two passes, and a third pass that leaves 15 unchanged ends it.
        int before = -1;
        for (int i = 0; i < 10 && before != list.getAdapter().getItemCount(); i++) {
            before = list.getAdapter().getItemCount();
            // A 1080-wide, up to 1200-high layout gives the list child views; the huge scrollBy
            // then jumps to its end so it asks for the next page.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
            list.scrollBy(100000, 100000);
            // An already true condition makes waitFor idle the main looper once, running the work
            // the scroll posted.
            TestApp.waitFor(() -> true);
        }
        // Back to the top and laid out again so position 0 has a view holder for the tests to
        // click.
        list.scrollToPosition(0);
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }

    /**
     * Takes the next intent the activity started, which must be a chooser wrapping ACTION_SEND of
     * the given type whose stream is a content URI ending in the file's name.
     */
    private static void assertShare(Activity from, String type, String path) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(type, share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue(stream.toString(), stream.getPath().endsWith("/" + new File(path).getName()));
    }

    /** A video saved where the app's folder can't be made says why instead of failing silently. */
    @Test
    public void videoSaveThatFailsSaysSo() throws Exception {
        put("c.mp4");
        // An empty file takes the name of the Yo Yo Status folder, so the app cannot make that
        // folder and the save fails.
        Files.write(new File(Environment.getExternalStorageDirectory(), "Yo Yo Status").toPath(), new byte[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity main = startMain();
        RecyclerView videos = page(1).getView().findViewById(R.id.statusfragment_recycler_video);
        settle(videos);
        videos.findViewHolderForAdapterPosition(0).itemView.performClick();
        DStatusPlayActivity play = TestApp.next(main);
        play.findViewById(R.id.dialog_statusvideo_layout_download).performClick();
        // String.valueOf turns a missing toast into null text, so the assertion fails instead of
        // throwing.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("c.mp4"));
    }
}
