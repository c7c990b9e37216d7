/*
 * Exercises the Download tab in Robolectric. Files are placed in the Yo Yo Status folder on
 * external storage, either by driving the app's own download screens or by writing them with put.
 * The tab's list, paging, player dialog and permission panel are then checked. setUp calls
 * TestApp.server() and StatusTabTest.freshFileProvider() before each test. startMain runs
 * SplashActivity before MainActivity, and tabs are reached through MainActivity's static
 * pagerAdapter, where position 1 is Friends Status and position 2 is Download.
 */
package com.lorlevia.yoyostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorlevia.yoyostatus.Dialog.DDownloadStatusPlayActivity;
import com.lorlevia.yoyostatus.Dialog.DStatusPlayActivity;
import com.lorlevia.yoyostatus.Utility.AppData;
import com.lorlevia.yoyostatus.fragment.DownloadFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

/** The Download tab (DownloadFragment) and its player dialog. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTabTest {

    /**
     * A relative path, resolved against the directory the tests run from; put and the Friends
     * Status copy both start from this clip.
     */
    static final File SAMPLE = new File("stubs/com/lorlevia/yoyostatus/stub/sample.mp4");
    File folder;

    @Before
    public void setUp() {
        TestApp.server();
        // The folder the tab lists and where downloads land; each test creates it only when it
        // needs files there.
        folder = new File(Environment.getExternalStorageDirectory(), "Yo Yo Status");
        StatusTabTest.freshFileProvider();
    }

    @Test
    public void downloadTabListsPlaysDeletesAndShares() throws Exception {
        grant();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // a status downloaded from the play screen (the service's 1 s sample clip)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusPlayActivity.class).putExtra("names", "Best Love Status 45")
                .putExtra("video_path", AppData.baseUrl + "media/status_45.mp4").putExtra("menu_name", "Love Status").putExtra("ids", "45");
        StatusPlayActivity status = Robolectric.buildActivity(StatusPlayActivity.class, intent).setup().get();
        // Downloading opens DownloadActivity, and the test waits until it finishes so that
        // status_45.mp4 exists before the next step.
        status.findViewById(R.id.statusplay_layout_download).performClick();
        DownloadActivity download = TestApp.next(status);
        assertTrue(TestApp.waitFor(download::isFinishing));
        // then a friend's video saved from the Friends Status tab
        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        // A video in the WhatsApp .Statuses folder becomes the first item of the Friends Status
        // tab's video list.
        Files.copy(SAMPLE.toPath(), new File(statuses, "friend.mp4").toPath());
        MainActivity main = startMain();
        RecyclerView videos = page(1).getView().findViewById(R.id.statusfragment_recycler_video);
        StatusTabTest.settle(videos);
        videos.findViewHolderForAdapterPosition(0).itemView.performClick();
        DStatusPlayActivity save = TestApp.next(main);
        // Saving from this dialog copies the file into the Yo Yo Status folder under its own name,
        // friend.mp4.
        save.findViewById(R.id.dialog_statusvideo_layout_download).performClick();
        File newer = new File(folder, "friend.mp4");
        File older = new File(folder, "status_45.mp4");
        assertTrue(newer.exists() && older.exists());

        // the app started again: both listed, newest first, with their titles and lengths
        Files.write(new File(folder, "note.txt").toPath(), "x".getBytes());
        main = startMain();
        RecyclerView list = page(2).getView().findViewById(R.id.downloadfragment_recycler);
        StatusTabTest.settle(list);
        assertEquals(2, list.getAdapter().getItemCount());
        String shown = TestApp.texts(list);
        // Newest first: friend.mp4 shows Yo Yo Status and Downloaded, and status_45.mp4 shows its
        // title and menu name; each is the 1 s clip, shown as 0:1.
        assertTrue(shown, shown.startsWith("Yo Yo Status\nDownloaded\n0:1\nBest Love Status 45\nLove Status\n0:1\n"));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        DDownloadStatusPlayActivity play = TestApp.next(main);
        // Deleting removes the file, closes the dialog and drops the entry from the static
        // DownloadFragment.videoList, leaving only status_45.
        play.findViewById(R.id.dialog_downloadstatus_layout_delete).performClick();
        assertFalse(newer.exists());
        assertTrue(play.isFinishing());
        assertEquals(1, DownloadFragment.videoList.size());
        assertEquals("Best Love Status 45", DownloadFragment.videoList.get(0).getTitle());

        StatusTabTest.settle(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        play = TestApp.next(main);
        play.findViewById(R.id.dialog_downloadstatus_layout_share).performClick();
        // Sharing starts a chooser whose EXTRA_INTENT is the ACTION_SEND intent. Its stream must
        // be the FileProvider uri of status_45.mp4, and the file stays on disk.
        Intent chooser = shadowOf(play).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        assertEquals(uri(older), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(older.exists());
    }

    @Test
    public void pagesOfSixNewestFirst() throws Exception {
        for (int i = 0; i < 13; i++) {
            // Even i gets 125 s and odd i gets 45 s; file times rise with i, so Video 12 is the
            // newest.
            put("v" + i + ".mp4", "Video " + i, i % 2 == 0 ? 125000 : 45000, 1000 * (i + 1));
        }
        grant();
        startMain();
        RecyclerView list = page(2).getView().findViewById(R.id.downloadfragment_recycler);
        // Before settling, the adapter holds only the first page of six, while videoList holds all
        // 13 once the list has settled.
        assertEquals(6, list.getAdapter().getItemCount());
        StatusTabTest.settle(list);
        assertEquals(13, DownloadFragment.videoList.size());
        for (int i = 0; i < 13; i++) {
            assertEquals("Video " + (12 - i), DownloadFragment.videoList.get(i).getTitle());
        }
        // lengths from each file's header: over a minute as minutes and seconds
        String shown = TestApp.texts(list);
        // Video 12 lasts 125000 ms, which is 2 minutes and 5 seconds, shown as 2:5 with the
        // seconds unpadded; Video 11 lasts 45000 ms and shows 0:45.
        assertTrue(shown, shown.startsWith("Video 12\nLove Status\n2:5\nVideo 11\nLove Status\n0:45\n"));
    }

    @Test
    public void emptyFolderAndPermissionBranches() throws Exception {
        // no permission: the panel, and Allow asks for storage
        MainActivity main = startMain();
        Fragment fragment = page(2);
        View view = fragment.getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.downloadfragment_layout_permission).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.downloadfragment_recycler).getVisibility());
        // Allow requests storage with WRITE_EXTERNAL_STORAGE first; the result is then fed in by
        // hand with request code 1.
        view.findViewById(R.id.downloadfragment_tv_allow).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Both permissions denied: a toast appears and the panel stays.
        fragment.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view.findViewById(R.id.downloadfragment_layout_permission).getVisibility());

        // granted, with a folder holding no video: the empty state, whose button opens the wall
        folder.mkdirs();
        Files.write(new File(folder, "note.txt").toPath(), "x".getBytes());
        grant();
        // After granting, the permission panel hides and the error layout shows, because note.txt
        // is not a video.
        fragment.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(View.GONE, view.findViewById(R.id.downloadfragment_layout_permission).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.downloadfragment_layout_error).getVisibility());
        // the Friends Status tab waits on the same access
        assertEquals(View.VISIBLE, page(1).getView().findViewById(R.id.statusfragment_layout_top).getVisibility());
        view.findViewById(R.id.downloadfragment_tv_allstatus).performClick();
        assertEquals(StatusWallActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A downloaded video as DownloadActivity leaves it: the file, whose header gives its length, and its MediaStore row. */
    private File put(String name, String title, int millis, long modified) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        byte[] mp4 = Files.readAllBytes(SAMPLE.toPath());
        ByteBuffer.wrap(mp4).putInt(64, millis); // the sample's mvhd (version 0, timescale 1000): its duration
        Files.write(file.toPath(), mp4);
        // modified is in seconds and setLastModified takes milliseconds, so 1000 becomes 1,000,000
        // ms.
        file.setLastModified(modified * 1000);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.TITLE, title);
        row.put(MediaStore.Video.Media.DESCRIPTION, "Love Status");
        // DESCRIPTION fills the second line of a list entry, which is why the list checks show
        // Love Status.
        row.put(MediaStore.Video.Media.TAGS, "7");
        // DATA ties the row to the file's path.
        row.put(MediaStore.Video.Media.DATA, file.getPath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    private static Uri uri(File file) {
        // The authority must match the provider the app declares, or getUriForFile cannot resolve
        // the file.
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.lorlevia.yoyostatus.provider", file);
    }

    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static MainActivity startMain() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Fragment page(int position) {
        return MainActivity.pagerAdapter.getPage(position);
    }

    @Test
    public void aVideoWithoutReadableLengthIsListedToo() throws Exception {
        put("whole.mp4", "Whole", 45000, 2000);
        // Its time is 1000 s against 2000 s for whole.mp4, so it is listed second.
        File cut = new File(folder, "cut.mp4"); // a partial copy: no header to read its length from
        Files.write(cut.toPath(), "ftyp".getBytes());
        cut.setLastModified(1000 * 1000);
        grant();
        startMain();
        RecyclerView list = page(2).getView().findViewById(R.id.downloadfragment_recycler);
        StatusTabTest.settle(list);
        assertEquals(2, list.getAdapter().getItemCount());
        String shown = TestApp.texts(list);
        // With no MediaStore row, cut is listed by its file name without the extension and has no
        // description line; its unreadable length shows as 0:0.
        assertTrue(shown, shown.startsWith("Whole\nLove Status\n0:45\ncut\n0:0\n"));
    }
}
