package com.lorlevia.yoyostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorlevia.yoyostatus.Dialog.DDownloadStatusPlayActivity;
import com.lorlevia.yoyostatus.fragment.DownloadFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job 6: the Download tab (DownloadFragment) and its player dialog. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTabTest {

    File folder;

    @Before
    public void setUp() {
        TestApp.server();
        folder = new File(Environment.getExternalStorageDirectory(), "Yo Yo Status");
        StatusTabTest.freshFileProvider();
        // the host has no MediaStore: a small one keeps the rows the app and the test write
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new FakeMediaStore());
    }

    @Test
    public void downloadTabListsPlaysDeletesAndShares() throws Exception {
        File older = put("older.mp4", "Old Song", 45000, 1000);
        File newer = put("newer.mp4", "New Dance", 125000, 2000);
        Files.write(new File(folder, "note.txt").toPath(), "x".getBytes());
        grant();
        MainActivity main = startMain();
        RecyclerView list = page(2).getView().findViewById(R.id.downloadfragment_recycler);
        StatusTabTest.settle(list);
        assertEquals(2, list.getAdapter().getItemCount());
        String shown = TestApp.texts(list);
        assertTrue(shown, shown.startsWith("New Dance\nLove Status\n2:5\nOld Song\nLove Status\n0:45\n"));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        DDownloadStatusPlayActivity play = TestApp.next(main);
        play.findViewById(R.id.dialog_downloadstatus_layout_delete).performClick();
        assertFalse(newer.exists());
        assertTrue(play.isFinishing());
        assertEquals(1, DownloadFragment.videoList.size());
        assertEquals("Old Song", DownloadFragment.videoList.get(0).getTitle());

        StatusTabTest.settle(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        play = TestApp.next(main);
        play.findViewById(R.id.dialog_downloadstatus_layout_share).performClick();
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
            put("v" + i + ".mp4", "Video " + i, 1000, 1000 * (i + 1));
        }
        grant();
        startMain();
        RecyclerView list = page(2).getView().findViewById(R.id.downloadfragment_recycler);
        assertEquals(6, list.getAdapter().getItemCount());
        StatusTabTest.settle(list);
        assertEquals(13, DownloadFragment.videoList.size());
        for (int i = 0; i < 13; i++) {
            assertEquals("Video " + (12 - i), DownloadFragment.videoList.get(i).getTitle());
        }
    }

    @Test
    public void emptyFolderAndPermissionBranches() throws Exception {
        // no permission: the panel, and Allow asks for storage
        MainActivity main = startMain();
        Fragment fragment = page(2);
        View view = fragment.getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.downloadfragment_layout_permission).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.downloadfragment_recycler).getVisibility());
        view.findViewById(R.id.downloadfragment_tv_allow).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        fragment.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view.findViewById(R.id.downloadfragment_layout_permission).getVisibility());

        // granted, with a folder holding no video: the empty state, whose button opens the wall
        folder.mkdirs();
        Files.write(new File(folder, "note.txt").toPath(), "x".getBytes());
        grant();
        fragment.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(View.GONE, view.findViewById(R.id.downloadfragment_layout_permission).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.downloadfragment_layout_error).getVisibility());
        // the Friends Status tab waits on the same access
        assertEquals(View.VISIBLE, page(1).getView().findViewById(R.id.statusfragment_layout_top).getVisibility());
        view.findViewById(R.id.downloadfragment_tv_allstatus).performClick();
        assertEquals(StatusWallActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A downloaded video as DownloadActivity leaves it: the file, its MediaStore row, its length. */
    private File put(String name, String title, int millis, long modified) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        Files.copy(new File("stubs/com/lorlevia/yoyostatus/stub/sample.mp4").toPath(), file.toPath());
        file.setLastModified(modified * 1000);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.TITLE, title);
        row.put(MediaStore.Video.Media.DESCRIPTION, "Love Status");
        row.put(MediaStore.Video.Media.TAGS, "7");
        row.put(MediaStore.Video.Media.DATA, file.getPath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri(file)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        return file;
    }

    private static Uri uri(File file) {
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

    /** Rows by _data; a row inserted with only its path is titled by its file name, as the media scanner does. */
    public static class FakeMediaStore extends ContentProvider {
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            if (!row.containsKey(MediaStore.MediaColumns.TITLE)) {
                row.put(MediaStore.MediaColumns.TITLE, new File(row.getAsString("_data")).getName().replaceAll("\\.[^.]*$", ""));
            }
            row.put("_id", rows.size() + 1);
            rows.add(row);
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                if (row.getAsString("_data").equals(args[0])) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        values[i] = row.get(projection[i]);
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
