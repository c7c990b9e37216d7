/*
 * Builds the home screen from three parts: a horizontal language bar read from the local db_lang
 * table, a banner pager that advances on its own, and a vertical list of category sections, with
 * the banners and sections fetched by POST from the server. onViewCreated binds the views, fills
 * the language bar, attaches an empty category adapter and then calls loadData, which sends the
 * banner and category requests independently. Their callbacks pass the response text to
 * showBanners and parseCategories, which fill the shared banners and categories lists and notify
 * their adapters. showError and showContent switch between the error panel and the lists. The
 * language recycler, language list, language adapter and banner timer are static, so every
 * instance of this fragment shares them.
 */
package com.lorlevia.yoyostatus.fragment;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.rd.PageIndicatorView;
import com.lorlevia.yoyostatus.MainActivity;
import com.lorlevia.yoyostatus.R;
import com.lorlevia.yoyostatus.Utility.AppData;
import com.lorlevia.yoyostatus.Utility.AppNavigator;
import com.lorlevia.yoyostatus.Utility.AppSettings;
import com.lorlevia.yoyostatus.Utility.AppUtils;
import com.lorlevia.yoyostatus.adapter.CategoryAdapter2;
import com.lorlevia.yoyostatus.adapter.HomeAdapter;
import com.lorlevia.yoyostatus.adapter.SliderAdapter;
import com.lorlevia.yoyostatus.paging.ConfigFactory;
import com.lorlevia.yoyostatus.parser.SliderVideoParser;
import com.lorlevia.yoyostatus.model.Banner;
import com.lorlevia.yoyostatus.model.LanguageItem;
import com.lorlevia.yoyostatus.model.Section;
import com.lorlevia.yoyostatus.model.VideoItem;
import com.lorlevia.yoyostatus.error.ErrorActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    public RecyclerView categoryRecycler;
    public ViewPager viewPager;
    public PageIndicatorView pageIndicator;
    public List<Banner> banners;
    /**
     * Static so that the static loadLanguages can reach it; it must be bound from the inflated
     * view before loadLanguages runs, and onViewCreated does this first.
     */
    public static RecyclerView languageRecycler;
    Animation fadeInAnimation;
    ProgressBar loadingBar;

    List<Section> categories;
    HomeAdapter categoryAdapter;
    LinearLayout errorLayout;
    TextView retryButton;
    AppNavigator preferences;

    List<VideoItem> videos;
    SliderAdapter bannerAdapter;

    /**
     * Language bar entries: an "All" item with id "0" followed by one entry per db_lang row,
     * rebuilt on each loadLanguages call that finds the setting switched on.
     */
    public static List<LanguageItem> languages;
    public static CategoryAdapter2 languageAdapter;

    //timer
    public static Timer bannerTimer;
    /**
     * Index of the next banner page the timer will show; it wraps to 0 once it reaches
     * bannerCount.
     */
    int bannerIndex = 0;
    /**
     * Number of banners in the last accepted slider response; it stays 1 until showBanners sets
     * it.
     */
    int bannerCount = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The returned position is not kept.
        FragmentPagerItem.getPosition(getArguments());

        preferences=new AppNavigator(getActivity());

        viewPager=(ViewPager) view.findViewById(R.id.homefragment_viewpager);
        pageIndicator=(PageIndicatorView) view.findViewById(R.id.homefragment_page_indicator);
        categoryRecycler=(RecyclerView) view.findViewById(R.id.homefragment_recycler);
        languageRecycler=(RecyclerView) view.findViewById(R.id.homefragment_recycler_language);
        // Starts hidden, but loadLanguages, called just below, may show it again when the language
        // setting is on. parseCategories and showContent also show it once categories load.
        languageRecycler.setVisibility(View.GONE);

        loadingBar=(ProgressBar) view.findViewById(R.id.homefragment_process_loading);
        errorLayout = (LinearLayout) view.findViewById(R.id.homefragment_layout_errorLayout);
        retryButton = (TextView) view.findViewById(R.id.homefragment_tv_retry);

        fadeInAnimation= AnimationUtils.loadAnimation(getActivity(),android.R.anim.fade_in);

        // Runs before the category list is set up, because it only needs languageRecycler, which
        // is already bound above.
        loadLanguages(getActivity());

        categories = new ArrayList<>();
        banners=new ArrayList<>();
        // The adapter is created over the empty list so that parseCategories can fill that same
        // list in place and only needs to notify the adapter.
        categoryAdapter = new HomeAdapter(getActivity(), categories);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        categoryRecycler.setLayoutManager(layoutManager);
        categoryRecycler.setAdapter(categoryAdapter);

        loadData();

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(fadeInAnimation);
                // Retry stays disabled until showError enables it again. That only happens when a
                // load finds no network or the category request fails.
                retryButton.setEnabled(false);
                loadData();
            }
        });

    }

    /**
     * Sends two independent POST requests, one for the slider and one for the home categories,
     * each with the app id and the saved language ids and each behind its own network check. When
     * offline, both checks fail and showError runs twice, which only sets visibility again. The
     * callbacks can arrive in either order; only the category request drives the error and content
     * panels.
     */
    public void loadData() {
        if (AppUtils.isNetworkAvailable(getActivity())) {

            //slider
            RequestParams params = new RequestParams();
            params.put("app_id", AppSettings.appId);
            params.put("app_language_id", preferences.loadLanguageIds());
            // A failed or unparsable slider response is ignored, so the banner pager stays as it
            // was.
            ConfigFactory.create().post(AppData.videoSliderUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    String response = null;
                    try {
                        response = new String(bytes, "UTF-8");
                        showBanners(response);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                }
            });
        } else {
            showError();
        }

        if (AppUtils.isNetworkAvailable(getActivity())) {
            //categories
            RequestParams params = new RequestParams();
            params.put("app_id", AppSettings.appId);
            params.put("app_language_id", preferences.loadLanguageIds());
            // The bytes are decoded as UTF-8. An exception here or in parseCategories replaces the
            // screen with ErrorActivity and finishes the main activity, while an HTTP failure only
            // shows the retry panel.
            ConfigFactory.create().post(AppData.videoHomeUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    String response = null;
                    try {
                        response = new String(bytes, "UTF-8");
                        parseCategories(response);
                    }
                    catch (Exception e) {
                        startActivity(new Intent(getActivity(), ErrorActivity.class));
                        MainActivity.instance.finish();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    showError();
                }
            });
        } else {
            showError();
        }
    }

    /**
     * Expects an "app_category" array of sections, each with app_menu_id, app_menu_name and a
     * "video" array. Every listed video key is read with getString, so a single missing key throws
     * and leads to ErrorActivity. New sections are appended to the existing categories list.
     */
    public void parseCategories(String data){
        try {
            // The panels switch before parsing starts, so the list area is already visible even if
            // parsing then fails.
            showContent();
            loadingBar.setVisibility(View.GONE);
            languageRecycler.setVisibility(View.VISIBLE);

            JSONObject obj = new JSONObject(data);
            JSONArray sectionArray = obj.getJSONArray("app_category");

            String section_id;
            String section_name;
            VideoItem item;

            for (int i = 0; i < sectionArray.length(); i++) {
                JSONObject sectionObj = sectionArray.getJSONObject(i);

                JSONArray videoArray = sectionObj.getJSONArray("video");

                // Created anew for each section; the same list is passed to both the single and
                // the double Section built for that section.
                videos = new ArrayList<>();

                section_id = sectionObj.getString("app_menu_id");
                section_name = sectionObj.getString("app_menu_name");

                for (int j = 0; j < videoArray.length(); j++) {
                    JSONObject videoObj = videoArray.getJSONObject(j);

                    String id = videoObj.getString("app_video_id");
                    String name = videoObj.getString("app_video_name");
                    String path = videoObj.getString("app_video_path");
                    String imagePath = videoObj.getString("app_video_image_path");
                    String menuId = videoObj.getString("app_menu_id");
                    String subMenuId = videoObj.getString("app_sub_menu_id");
                    String menuName = videoObj.getString("app_menu_name");
                    String videoLike = videoObj.getString("app_video_like");
                    String videoView = videoObj.getString("app_video_view");
                    String languageId = videoObj.getString("app_language_id");
                    String videoOrientation = videoObj.getString("app_video_orientation");
                    String videoDuration = videoObj.getString("app_video_duration");
                    String videoDownload = videoObj.getString("app_video_download");
                    String videoAddTime = videoObj.getString("app_video_add_time");
                    String languageName = videoObj.getString("app_language_name");

                     item = new VideoItem(id, name, path, imagePath, menuId, subMenuId, menuName, videoLike, videoView,
                             languageId, videoOrientation, videoDuration, videoDownload, videoAddTime, languageName);
                    videos.add(item);
                }

                // With four sections (i = 0..3) the list gets 0 single, 1 single, 2 single, 2
                // double and 3 single, which is five entries. The last Section argument is 0 for
                // the single-row variant and 1 for the double-row one.
                if (i == 0) {
                    // for first item only single
                    Section section = new Section(section_id, section_name, videos, 0);
                    categories.add(section);
                } else {
                    //  remaining items get a single row variant, even ones also a double row variant

                    //   single
                    Section section1 = new Section(section_id, section_name, videos, 0);
                    categories.add(section1);

                    //   double
                    if (i % 2 == 0) {
                        Section section2 = new Section(section_id, section_name, videos, 1);
                        categories.add(section2);
                    }
                }
            }

            categoryAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            startActivity(new Intent(getActivity(), ErrorActivity.class));
            MainActivity.instance.finish();
        }
    }
    /**
     * Banners are shown only when the response's scode is "200"; otherwise, or on any exception,
     * the banners and the pager stay unchanged. SliderVideoParser fills static parallel arrays,
     * and the loop takes its length from sliderIds and reads index i from each array, so every
     * array must be at least that long.
     */
    public void showBanners(String data) {
        try {
            JSONObject obj = new JSONObject(data);

            if (obj.getString("scode").toString().equals("200")) {
                SliderVideoParser parser = new SliderVideoParser(data);
                parser.parse();
                Banner banner;

                // Cleared so that a retry replaces the banners instead of appending to them.
                banners.clear();
                for (int i = 0; i < SliderVideoParser.sliderIds.length; i++) {

                    banner = new Banner(
                            SliderVideoParser.sliderIds[i],
                            SliderVideoParser.sliderNames[i],
                            SliderVideoParser.sliderPaths[i],
                            SliderVideoParser.sliderImagePaths[i],
                            SliderVideoParser.menuIds[i],
                            SliderVideoParser.subMenuIds[i],
                            SliderVideoParser.sliderLikes[i],
                            SliderVideoParser.sliderViews[i],
                            SliderVideoParser.menuNames[i],
                            SliderVideoParser.languageIds[i],
                            SliderVideoParser.sliderOrientations[i],
                            SliderVideoParser.sliderDurations[i],
                            SliderVideoParser.sliderDownloads[i],
                            SliderVideoParser.sliderAddTimes[i],
                            SliderVideoParser.languageNames[i]);

                    banners.add(banner);
                }
                bannerAdapter = new SliderAdapter(getActivity(), banners);
                viewPager.setAdapter(bannerAdapter);
                viewPager.setCurrentItem(0);//   current position initially 0

                pageIndicator.setVisibility(View.VISIBLE);

                // The timer below reads this value to know when to wrap back to the first page.
                bannerCount=banners.size();

                // TimerTask runs on the Timer's own background thread. The ViewPager may only be
                // changed on the UI thread, hence runOnUiThread. The first tick is after 500 ms,
                // then one every 5000 ms. The timer of an earlier load is stopped first.
                if (bannerTimer != null) {
                    bannerTimer.cancel();
                }
                bannerTimer=new Timer();//At this line a new Thread will be created
                bannerTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // With three banners the timer shows pages 0, 1 and 2. bannerIndex
                                // then equals 3, so it is reset to 0 and the cycle repeats. With
                                // zero banners it keeps requesting page 0.
                                if (bannerIndex == bannerCount) {
                                    bannerIndex = 0;
                                }
                                viewPager.setCurrentItem(bannerIndex++, true);
                            }
                        });
                    }
                }, 500, 5000);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Queries every row of db_lang through the shared AppData.cursor. Column 4 of the first row
     * acts as a switch: "0" hides the bar and any other value builds it. The cursor is closed at
     * the end in every branch, so AppData.cursor cannot be read after this returns. The method is
     * static but still depends on languageRecycler being bound.
     */
    public static void loadLanguages(Activity context){
        AppData.cursor= AppData.database.rawQuery("select * from db_lang",null);
        if(AppData.cursor.getCount()>=1){
            AppData.cursor.moveToFirst();

            if(AppData.cursor.getString(4).toString().equals("0")){
                languageRecycler.setVisibility(View.GONE);
            }
            else{
                languageRecycler.setPadding(0,5,0,5);
                languageRecycler.setVisibility(View.VISIBLE);
                languages=new ArrayList<>();

                //  add "All" option first
                LanguageItem languageItem;

                // The "All" entry uses id "0" and a fixed colour and always comes first, so the
                // first table row ends up at adapter position 1.
                languageItem=new LanguageItem("0",
                        "All",
                        false,
                        "#1D2671",
                        "");

                languages.add(languageItem);

                // Relies on the moveToFirst above; each pass reads the current row and then
                // advances, so a table of 3 rows gives 4 entries counting "All".
                for(int i=0;i<AppData.cursor.getCount();i++){
                    //1=id, 2=name, 3=color
                    languageItem=new LanguageItem(AppData.cursor.getString(1),
                            AppData.cursor.getString(2),
                            false,
                            AppData.cursor.getString(3),
                            "");

                    languages.add(languageItem);
                    AppData.cursor.moveToNext();
                }

                languageAdapter=new CategoryAdapter2(context,languages);

                LinearLayoutManager layoutManager=new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);

                languageRecycler.setLayoutManager(layoutManager);
                languageRecycler.setAdapter(languageAdapter);
            }

        }
        else{
            languageRecycler.setVisibility(View.GONE);
        }
        AppData.cursor.close();
    }
    /**
     * Also re-enables the retry button that the click handler disabled.
     */
    public void showError(){
        errorLayout.setVisibility(View.VISIBLE);
        categoryRecycler.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        languageRecycler.setVisibility(View.GONE);
        retryButton.setEnabled(true);
    }

    /**
     * Leaves loadingBar alone; parseCategories hides it separately.
     */
    public void showContent(){
        errorLayout.setVisibility(View.GONE);
        categoryRecycler.setVisibility(View.VISIBLE);
        languageRecycler.setVisibility(View.VISIBLE);
    }
}
