/*
 * Lists .mp4 files saved in an external-storage folder named after AppData.appName, newest first,
 * six at a time in a one-column RecyclerView. onViewCreated builds the list and adapter, then
 * refreshVisibility shows either the list or a permission prompt. With access granted, it starts
 * pagination, whose scroll listener loads each next page into the shared videoList and notifies
 * the adapter. Each file becomes a Video built from its MediaStore title, tags and description,
 * plus a duration read from the file itself. When access is granted through the prompt, the status
 * tab of MainActivity's pager is shown and started as well.
 */
package com.lorlevia.yoyostatus.fragment;

import android.Manifest;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlevia.yoyostatus.MainActivity;
import com.lorlevia.yoyostatus.R;
import com.lorlevia.yoyostatus.StatusWallActivity;
import com.lorlevia.yoyostatus.Utility.AppData;
import com.lorlevia.yoyostatus.Utility.AppUtils;
import com.lorlevia.yoyostatus.Utility.EndlessScrollListener;
import com.lorlevia.yoyostatus.adapter.DownloadListAdapter;
import com.lorlevia.yoyostatus.model.Video;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadFragment extends Fragment {

    //Pagination properties
    int currentPage = 1;
    /**
     * Recomputed by each loadVideos call from the file count; it comes out one more than the
     * number of full pages.
     */
    int totalPages = 0;

    //Main RecyclerView and EndlessScroll for inserting more videos
    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    /**
     * Created by setupPagination; it calls onLoadMore as the grid nears its end.
     */
    EndlessScrollListener scrollListener;

    //List for videos
    public static List<Video> videoList;
    public static DownloadListAdapter downloadAdapter;

    //For ask permission
    LinearLayout permissionLayout, errorLayout;
    TextView allowButton, allStatusButton;

    //For button animation
    Animation fadeAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_download, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem.getPosition(getArguments());

        recyclerView = (RecyclerView) view.findViewById(R.id.downloadfragment_recycler);
        permissionLayout = (LinearLayout) view.findViewById(R.id.downloadfragment_layout_permission);
        errorLayout = (LinearLayout) view.findViewById(R.id.downloadfragment_layout_error);
        allStatusButton = (TextView) view.findViewById(R.id.downloadfragment_tv_allstatus);
        allowButton = (TextView) view.findViewById(R.id.downloadfragment_tv_allow);

        //Load fade animation to animate TextView
        fadeAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);

        // videoList and downloadAdapter are static and are replaced each time the view is created,
        // and the fresh list starts again at page 1.
        videoList = new ArrayList<>();
        currentPage = 1;
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.anim2);
        recyclerView.setLayoutAnimation(controller);
        // One column with zero spacing, so the grid behaves as a plain vertical list.
        gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new AppUtils.GridSpacingItemDecoration(1, AppUtils.dpToPx(0, getActivity()), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        downloadAdapter = new DownloadListAdapter(recyclerView, videoList, getActivity());
        recyclerView.setAdapter(downloadAdapter);

        // Must run after the adapter is set, because with permission it loads the first page
        // straight into videoList and notifies downloadAdapter.
        refreshVisibility();

        allowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(fadeAnimation);
                // The result arrives in onRequestPermissionsResult under request code 1.
                requestStoragePermission();
            }
        });

        allStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                view.startAnimation(fadeAnimation);
                //Move to Status Wall Activity
                startActivity(new Intent(getActivity(), StatusWallActivity.class));
            }
        });

    }

    public void refreshVisibility() {
        //Refresh the visibility of layouts according to permissions
        if (hasStoragePermission()) {
            recyclerView.setVisibility(View.VISIBLE);
            permissionLayout.setVisibility(View.GONE);
            setupPagination();
        } else {
            recyclerView.setVisibility(View.GONE);
            permissionLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setupPagination() {

        scrollListener = new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemCount, RecyclerView view) {
                // The fragment's own currentPage, not the listener's page argument, decides which
                // slice loads next.
                currentPage++;
                loadVideos(currentPage, 6);
                // Clears the adapter's loading flag so that its own scroll check can fire again.
                downloadAdapter.finishLoading();
            }
        };

        recyclerView.addOnScrollListener(scrollListener);
        // Loads page 1 at once; later pages come from onLoadMore.
        loadVideos(currentPage, 6);
    }

    public void loadVideos(int pageNumber, int perPage) {

        // The folder is listed again on every call, so each page reflects the folder's contents at
        // that moment.
        String FOLDER_NAME = Environment.getExternalStorageDirectory().toString()+"/"+ AppData.appName;
        File directory = new File(FOLDER_NAME);
        if(directory.exists()) {

            // The suffix match is case-sensitive, so a file ending in ".MP4" is left out.
            File[] files = directory.listFiles(new FileFilter() {
                @Override public boolean accept(File f) {
                    return f.getPath().endsWith(".mp4");
                }
            });

            // Arrays.asList is backed by the array, so sorting the list reorders files itself; a
            // single file needs no sort.
            if(files!=null && files.length > 1) {
                Collections.sort(Arrays.asList(files), new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {

                        return compareByLastModified((File) o1, (File) o2);
                    }

                    public int compareByLastModified(File f1, File f2) {
                        long l1 = f1.lastModified();
                        long l2 = f2.lastModified();
                        // Returns -1 when f1 is newer; for example, times 200 and 100 give -1, so
                        // newer files come first.
                        return l2 < l1 ? -1 : l1 < l2 ? 1 : 0;
                    }
                });
            }

            if(files != null && files.length>= 1) {
                errorLayout.setVisibility(View.GONE);
                // Example with 6 per page: 13 files give 3 pages, and 12 files also give 3, so the
                // last page may hold no items.
                totalPages = (files.length/perPage) + 1;

                // This compares against the field currentPage; both calls in setupPagination pass
                // that same value as pageNumber, so the two agree.
                if(totalPages >= currentPage) {
                    // Example: page 3 of 13 files starts at index 12, and lastItem 18 is cut to
                    // 13, so one file is added.
                    int lastItem = pageNumber*perPage;
                    if(lastItem >= files.length) {
                        lastItem = files.length;
                    }

                    for(int i=(pageNumber-1)*perPage; i<lastItem; i++) {

                        File file = files[i];
                        String path = file.getPath();

                        // queryVideoMetadata returns title, tags and description in that order.
                        // Here they are passed as tags, then title, then the path twice,
                        // description, 0 and the formatted duration.
                        Video video = new Video(queryVideoMetadata(path)[1], queryVideoMetadata(path)[0], path, path, queryVideoMetadata(path)[2], 0, getVideoDuration(file));
                        videoList.add(video);
                    }
                    // The adapter is notified even when the slice added nothing.
                    downloadAdapter.notifyDataSetChanged();
                }

            } else {
                // The list is hidden too, so a folder with no .mp4 files shows only the error
                // layout.
                errorLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

    }

    public String getVideoDuration(File videoFile) {

        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths
        // configured for that authority.
        Uri fileUri  = FileProvider.getUriForFile(getActivity(), getString(R.string.authority), videoFile);
        metaRetriever.setDataSource(getActivity(), fileUri);
        // The duration metadata is in milliseconds, which is what formatDuration expects. A file
        // whose length can't be read gets 0.
        String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        long durationMillis = duration == null ? 0 : Long.parseLong(duration);

        // release declares IOException in the SDK this code builds against; a failure here is
        // ignored and the duration is still returned.
        try { metaRetriever.release(); } catch (java.io.IOException e) { }

        return formatDuration(durationMillis);
    }

    /**
     * Formats milliseconds as minutes:seconds without zero padding. For 125000, minutes is 2 and
     * (125000 - 120000)/1000 = 5, giving "2:5"; 45000 gives "0:45".
     */
    public String formatDuration(long duration) {

        String formattedString = "0:";
        if(duration > 60000) {
            long minutes = duration/1000/60;
            formattedString = minutes + ":" + ((duration - (minutes*60*1000))/1000)%60;
        } else
            formattedString += (int)(duration/1000%60);

        return formattedString;
    }

    public String[] queryVideoMetadata(String filePath) {

        // Empty texts stand for a file with no readable MediaStore row.
        String[] result = {"", "", ""};
        // Finds the MediaStore row whose DATA column equals the path, reading only its _ID.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=? ", new String[]{filePath}, null);

        Uri uri;
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            // A file with no row gets one inserted holding just its path, so calling this
            // registers the file in the media store.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, filePath);
            uri = getActivity().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }


        // Title, tags and description are read from that row, filtered again by the same path.
        String[] projection = { MediaStore.Video.Media.TITLE, MediaStore.Video.Media.TAGS, MediaStore.Video.Media.DESCRIPTION };
        String selection = MediaStore.Video.Media.DATA + "=?";
        String[] selectionArgs = new String[]{filePath};

        // An insert that returned no URI leaves no row to read.
        Cursor metaCursor = uri == null ? null : new CursorLoader(getActivity(), uri, projection, selection, selectionArgs, null).loadInBackground();

        //getting title, tags and description
        if (metaCursor != null && metaCursor.moveToFirst()) {

            // Column indexes come from the projection, so result keeps the order title, tags,
            // description.
            String title = metaCursor.getString(metaCursor.getColumnIndex(projection[0]));
            String tags = metaCursor.getString(metaCursor.getColumnIndex(projection[1]));
            String description = metaCursor.getString(metaCursor.getColumnIndex(projection[2]));

            result[0] = title;
            result[1] = tags;
            result[2] = description;

            metaCursor.close();
            return result;
        }

        // Returns the empty texts when no metadata row can be read.
        return result;
    }


    //Checks whether the app have access to External storage or not
    public boolean hasStoragePermission() {

        // Before Android M, permissions are granted at install, so access is assumed; only the
        // write permission is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        else
            return true;
    }

    //Callback for permission result
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case 1:
                // Only the first result, the write permission, decides whether the list is shown.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    recyclerView.setVisibility(View.VISIBLE);
                    permissionLayout.setVisibility(View.GONE);
                    setupPagination();

                    // The status tab's permission prompt is hidden and its content started as well,
                    // since it waits on the same access.
                    refreshStatusTab();

                } else {
                    Toast.makeText(getActivity(), "Permission denied", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    public void requestStoragePermission() {

        // Asks for both write and read access under code 1, the case handled in
        // onRequestPermissionsResult; nothing is asked if write access is already granted.
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    public void refreshStatusTab() {
        // instantiateItem returns the fragment already attached at position 1 when there is one.
        // The cast requires that position to hold a StatusFragment, and its views must already
        // exist, since they are used directly.
        StatusFragment statusFragment = (StatusFragment) MainActivity.pagerAdapter.instantiateItem(MainActivity.viewPager, 1);
        statusFragment.permissionLayout.setVisibility(View.GONE);
        statusFragment.topLayout.setVisibility(View.VISIBLE);
        statusFragment.initVideoScroll();
        statusFragment.initImageScroll();
    }

}
