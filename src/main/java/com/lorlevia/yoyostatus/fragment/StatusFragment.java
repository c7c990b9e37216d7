/*
 * Shows saved status images and videos found in a fixed folder under external storage, each in its
 * own horizontal list that grows by seven files at a time as the user scrolls. Storage access is
 * checked first. With permission the lists are set up straight away; without it a panel with an
 * allow button is shown, and onRequestPermissionsResult builds the lists once access is granted
 * and also reveals the download tab. initImageScroll and initVideoScroll attach endless scroll
 * listeners and load page 1, and each later page lists the folder again and appends one slice to
 * its adapter's list. setupChips fills a static chip view with tag chips from outside.
 */
package com.lorlevia.yoyostatus.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.plumillonforge.android.chipview.Chip;
import com.plumillonforge.android.chipview.ChipView;
import com.lorlevia.yoyostatus.MainActivity;
import com.lorlevia.yoyostatus.R;
import com.lorlevia.yoyostatus.Utility.EndlessScrollListener;
import com.lorlevia.yoyostatus.adapter.StatusImageAdapter;
import com.lorlevia.yoyostatus.adapter.StatusVideoAdapter;
import com.lorlevia.yoyostatus.adapter.TagChipAdapter;
import com.lorlevia.yoyostatus.model.Category;
import com.lorlevia.yoyostatus.model.ChipItem;
import com.lorlevia.yoyostatus.model.StatusImage;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class StatusFragment extends Fragment {

    /**
     * The folder is listed again on every page load, so the slice bounds always refer to the
     * latest listing.
     */
    File[] imageFiles, videoFiles;
    RecyclerView imageRecycler;
    List<StatusImage> imageItems;
    StatusImageAdapter imageAdapter;

    /**
     * Static so the static setupChips can reach them; chipView is bound in onViewCreated and must
     * be set before setupChips is called.
     */
    public static List<Chip> chips;
    public static ChipView chipView;

    RecyclerView videoRecycler;
    List<StatusImage> videoItems;
    StatusVideoAdapter videoAdapter;

    LinearLayout videoLayout, imageLayout, topLayout,
            permissionLayout;
    TextView allowButton;

    EndlessScrollListener imageScrollListener, videoScrollListener;
    LinearLayoutManager imageLayoutManager, videoLayoutManager;

    /**
     * Pages start at 1 and pageSize is the number of files per page. pageCount is shared by images
     * and videos, but each load recomputes it before using it.
     */
    int imagePage = 1, videoPage = 1, pageCount = 0, pageSize = 7;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_status, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentPagerItem.getPosition(getArguments());
        //layouts
        videoLayout = (LinearLayout) view.findViewById(R.id.statusfragment_layout_videostatus);
        imageLayout = (LinearLayout) view.findViewById(R.id.statusfragment_layout_imagestatus);
        imageRecycler = (RecyclerView) view.findViewById(R.id.statusfragment_recycler_image);
        videoRecycler = (RecyclerView) view.findViewById(R.id.statusfragment_recycler_video);
        chipView = (ChipView) view.findViewById(R.id.statusfragment_chip_tagview);
        topLayout=(LinearLayout) view.findViewById(R.id.statusfragment_layout_top);
        permissionLayout=(LinearLayout) view.findViewById(R.id.statusfragment_layout_permission);
        allowButton=(TextView) view.findViewById(R.id.statusfragment_tv_allow);

        //recycler: fresh lists start again at page 1
        imageItems = new ArrayList<>();
        videoItems = new ArrayList<>();
        imagePage = 1;
        videoPage = 1;

        LayoutAnimationController imageAnimation = AnimationUtils.loadLayoutAnimation(getActivity(),
                R.anim.anim2);
        imageRecycler.setLayoutAnimation(imageAnimation);

        imageLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        imageRecycler.setLayoutManager(imageLayoutManager);
        imageAdapter = new StatusImageAdapter(imageRecycler,imageItems, getActivity());
        imageRecycler.setAdapter(imageAdapter);

        LayoutAnimationController videoAnimation = AnimationUtils.loadLayoutAnimation(getActivity(),
                R.anim.anim2);
        videoRecycler.setLayoutAnimation(videoAnimation);

        videoLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        videoRecycler.setLayoutManager(videoLayoutManager);
        videoAdapter = new StatusVideoAdapter(videoRecycler,videoItems, getActivity());
        videoRecycler.setAdapter(videoAdapter);

        // Below Android M this is always true, so the lists load straight away.
        if(hasStoragePermission()){
            topLayout.setVisibility(View.VISIBLE);
            permissionLayout.setVisibility(View.GONE);

            // The video list loads before the image list, and both start at page 1.
            initVideoScroll();//this will call loadVideos()
            initImageScroll();//this will call loadImages()
        }
        else{
            topLayout.setVisibility(View.GONE);
            permissionLayout.setVisibility(View.VISIBLE);
        }




        allowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestStoragePermission();
            }
        });
    }

    /**
     * onLoadMore advances imagePage before loading, so the first scroll request after the initial
     * load asks for page 2. resetLoading is called on the adapter afterwards.
     */
    public void initImageScroll() {

        imageScrollListener = new EndlessScrollListener(imageLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                //handle loading more
                imagePage++;
                loadImages(imagePage, pageSize);

                imageAdapter.resetLoading();
            }
        };


        imageRecycler.addOnScrollListener(imageScrollListener);
        loadImages(imagePage, pageSize);
    }

    /**
     * Appends the files from (page-1)*size up to page*size, with the end clamped to the file
     * count. With 15 images and size 7, pageCount is 15/7 + 1 = 3: page 1 adds indices 0–6, page 2
     * adds 7–13, page 3 adds only 14 and page 4 adds nothing. If the folder is missing nothing
     * changes; if it exists but has no matching files, the whole image section is hidden.
     */
    public void loadImages(int page, int size) {
        File file = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        if (file.exists()) {
            imageFiles = file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    // Matching is by case-sensitive suffix, so only names ending exactly in ".jpg"
                    // or ".jpeg" are accepted.
                    return file.getPath().endsWith(".jpg") || file.getPath().endsWith(".jpeg");
                }
            });

            if(imageFiles.length>=1){
                pageCount=(imageFiles.length/size)+1;//  +1 because integer division drops the partial last page and pages start from 1

                // Compares against the imagePage field rather than the page argument; the two
                // agree because every caller passes imagePage.
                if(pageCount>=imagePage){
                    int endOfRange=(size*page);

                    if(endOfRange>=imageFiles.length){
                        endOfRange=imageFiles.length;
                    }

                    int initValue=(page-1)*size;
                    for(int i=initValue;i<endOfRange;i++){
                        String path =imageFiles[i].getPath();
                        StatusImage item = new StatusImage(path, "image");
                        imageItems.add(item);
                    }

                    imageAdapter.notifyDataSetChanged();
                }
            }
            else{
                //hide image layout, if not any image file is present
                imageLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Works the same way as initImageScroll, but advances videoPage and appends to the video list.
     */
    public void initVideoScroll() {
        videoScrollListener = new EndlessScrollListener(videoLayoutManager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                //handle loading more
                videoPage++;
                loadVideos(videoPage, pageSize);

                videoAdapter.resetLoading();
            }
        };

        videoRecycler.addOnScrollListener(videoScrollListener);
        loadVideos(videoPage, pageSize);
    }

    /**
     * Uses the same paging as loadImages, but only for ".mp4" files. With exactly 7 videos
     * pageCount is 2, and page 2 adds nothing because both its start and its end are 7.
     */
    public void loadVideos(int page, int size) {
        File file = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        if (file.exists()) {
            videoFiles = file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.getPath().endsWith(".mp4");
                }
            });

            if(videoFiles.length>=1){
                pageCount=(videoFiles.length/size)+1;//  +1 because integer division drops the partial last page and pages start from 1

                if(pageCount>=videoPage){
                    int endOfRange=(size*page);

                    if(endOfRange>=videoFiles.length){
                        endOfRange=videoFiles.length;
                    }

                    int initValue=(page-1)*size;
                    for(int i=initValue;i<endOfRange;i++){
                        String path = videoFiles[i].getPath();
                        StatusImage item = new StatusImage(path, "video");
                        videoItems.add(item);
                    }
                    videoAdapter.notifyDataSetChanged();
                }
            }
            else{
                //hide video layout, if not any video file is present
                videoLayout.setVisibility(View.GONE);
            }

        }
    }



    /**
     * Each chip gets the category's title, colour and id, plus a position counted from 1, so the
     * first category gets 1. chipView must already be bound by onViewCreated.
     */
    public static void setupChips(Activity context, List<Category> categories) {
        chips = new ArrayList<>();
        for (int i = 0; i < categories.size(); i++) {
            chips.add(new ChipItem(categories.get(i).getTitle(), i + 1, categories.get(i).getColor(), categories.get(i).getId()));
        }

        TagChipAdapter chipAdapter = new TagChipAdapter(context);
        chipView.setAdapter(chipAdapter);
        chipView.setChipList(chips);

    }

    //request permission

    public boolean hasStoragePermission() {
        // Runtime permissions exist only from Android M onwards; earlier versions grant storage
        // access at install time, so true is returned. Only write access is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) ? true : false;
        } else {
            return true;
        }
    }

    /**
     * Asks for write and read access together under request code 1, which
     * onRequestPermissionsResult matches. Nothing is requested when write access is already
     * granted.
     */
    public void requestStoragePermission() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // Only the first result, write access, decides whether the lists are built.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    topLayout.setVisibility(View.VISIBLE);
                    permissionLayout.setVisibility(View.GONE);

                    initVideoScroll();//this will call loadVideos()
                    initImageScroll();//this will call loadImages()

                    // The download page also depends on storage access, so it is switched on here
                    // as well.
                    showDownloadTab();
                } else {
                    Toast.makeText(getActivity(), "Permission denied", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Takes the page at position 2 of the main pager through its adapter and casts it to
     * DownloadFragment. That page's permissionLayout and recyclerView are used directly, so its
     * view must already exist.
     */
    public void showDownloadTab(){
        DownloadFragment downloadFragment=(DownloadFragment)MainActivity.pagerAdapter.instantiateItem(MainActivity.viewPager,2);

        downloadFragment.permissionLayout.setVisibility(View.GONE);
        downloadFragment.recyclerView.setVisibility(View.VISIBLE);

        downloadFragment.setupPagination();
    }
}
