/*
 * Stands in for the device's media store (the "media" authority) as the app's legacy storage code
 * uses it; the host's own models scoped storage and refuses _data. It keeps the rows the app
 * writes, _data (the file's path) included, each under its collection (external/video/media,
 * external/images/media, ...), and answers queries by _data ("_data=?") and by id (<collection>/<id>).
 * A row inserted without a title is titled by its file's name, as a device's media scanner does.
 * Rows live as long as the provider. TestApp registers one for every run of the app here.
 */
package com.lorlevia.yoyostatus.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    private final List<ContentValues> rows = new ArrayList<>();
    private final List<String> collections = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String path = row.getAsString(MediaStore.MediaColumns.DATA);
        if (!row.containsKey(MediaStore.MediaColumns.TITLE) && path != null) {
            row.put(MediaStore.MediaColumns.TITLE, new File(path).getName().replaceFirst("\\.[^.]*$", ""));
        }
        row.put(MediaStore.MediaColumns._ID, rows.size() + 1L);
        rows.add(row);
        collections.add(uri.getPath());
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String collection = uri.getPath();
        String id = null;
        if (uri.getLastPathSegment().matches("\\d+")) {
            id = uri.getLastPathSegment();
            collection = collection.substring(0, collection.lastIndexOf('/'));
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < rows.size(); i++) {
            ContentValues row = rows.get(i);
            if (collections.get(i).equals(collection) && (id == null || id.equals(row.getAsString(MediaStore.MediaColumns._ID)))
                    && matches(row, selection, args)) {
                Object[] values = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    values[c] = row.get(projection[c]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    /** A selection "column=?" holds where that column equals the argument; none holds for every row. */
    private static boolean matches(ContentValues row, String selection, String[] args) {
        return selection == null || args[0].equals(row.getAsString(selection.replaceFirst("=\\s*\\?", "").trim()));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Deletes nothing and reports 0 rows, unlike the device's media store, which removes the
     * matching rows and returns their count.
     */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    /**
     * Changes nothing and returns 0, where the device's media store updates the matching rows.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
