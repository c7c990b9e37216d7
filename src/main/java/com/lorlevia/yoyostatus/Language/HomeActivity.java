/*
 * Shows the home content for the languages passed in through the "ids" and "title" extras: a
 * banner slider on top and a vertical list of category sections below. loadData sends two
 * independent POST requests with app_id and app_language_id. The slider request goes to
 * videoSliderUrl and is handled by parseSliderItems; the category request goes to videoHomeUrl and
 * is handled by parseCategories. Either response can arrive first. The error layout appears when
 * there is no network or when the category request or parse fails, and the retry text calls
 * loadData again. The toolbar menu opens the category and search screens and tells the helper each
 * time.
 */
package com.lorlevia.yoyostatus.Language;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rd.PageIndicatorView;
import com.lorlevia.yoyostatus.CategoryActivity;
import com.lorlevia.yoyostatus.R;
import com.lorlevia.yoyostatus.SearchModel.SearchActivity;
import com.lorlevia.yoyostatus.Utility.AppData;
import com.lorlevia.yoyostatus.Utility.AppNavigator;
import com.lorlevia.yoyostatus.Utility.AppSettings;
import com.lorlevia.yoyostatus.Utility.AppUtils;
import com.lorlevia.yoyostatus.adapter2.SectionAdapter;
import com.lorlevia.yoyostatus.adapter2.SliderAdapter;
import com.lorlevia.yoyostatus.model.Banner;
import com.lorlevia.yoyostatus.model.Section;
import com.lorlevia.yoyostatus.model.VideoItem;
import com.lorlevia.yoyostatus.parser.SliderVideoParser;
import com.lorlevia.yoyostatus.paging.ConfigFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {

    // Decalring helper
    AppNavigator helper;

    // Declairing model variables
    public List<Banner> banners;
    /**
     * Reassigned to a new list for every category, so each Section keeps its own video list.
     */
    List<VideoItem> videoItems;
    /**
     * The same list instance is handed to menuAdapter, so parseCategories appends to it and then
     * notifies the adapter.
     */
    List<Section> menuGroups;

    // Declairing ui variables
    ViewPager viewPager;
    PageIndicatorView pageIndicator;
    RecyclerView recycler;
    ProgressBar loadingBar;
    LinearLayout errorLayout;
    TextView retryText;
    /**
     * Made visible only when the server returns an empty category array.
     */
    TextView comingSoonText;

    // Declairing animation variables
    Animation fadeInAnimation;

    // Declairing bundle variables
    Bundle extras;
    /**
     * Sent as app_language_id in both requests and also passed to both adapters.
     */
    String languageIds;
    String languageTitle;

    // Declairing adapter variables
    SectionAdapter menuAdapter;
    /**
     * Replaced with a new adapter on every successful slider response.
     */
    SliderAdapter pagerAdapter;

    // Declairing google admob view
    AdView adView;

    // Overriding onCreate method
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTransparentWindow(this);
        setContentView(R.layout.activity_language_home);
        // Setting up toolbar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.row_toolbar);
        this.setSupportActionBar(toolbar);
        helper=new AppNavigator(this);
        // Bundle reader
        extras = getIntent().getExtras();
        // Must run before the title is set and before SectionAdapter is created, because both read
        // fields it fills.
        readArguments();
        getSupportActionBar().setTitle(languageTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Setting up view pager
        viewPager = (ViewPager) findViewById(R.id.languagehome_viewpager);
        pageIndicator = (PageIndicatorView) findViewById(R.id.languagehome_page_indicator);

        // Init ui
        recycler = (RecyclerView) findViewById(R.id.languagehome_recycler);
        loadingBar = (ProgressBar) findViewById(R.id.languagehome_process_loading);
        errorLayout = (LinearLayout) findViewById(R.id.languagehome_layout_errorLayout);
        retryText = (TextView) findViewById(R.id.languagehome_tv_retry);
        comingSoonText = (TextView) findViewById(R.id.language_tv_coming_soon);

        // Animation
        fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);

        // Init ads view
        adView = (AdView) findViewById(R.id.adview_language_home);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Setting up recycler model
        recycler.setNestedScrollingEnabled(false);
        menuGroups = new ArrayList<>();

        // Init models
        banners = new ArrayList<>();

        // Setting up the menu adapter
        menuAdapter = new SectionAdapter(this, menuGroups, languageIds);
        // Vertical list with normal ordering; each Section becomes one row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(linearLayoutManager);
        recycler.setAdapter(menuAdapter);

        // Loading data
        loadData();

        // Retry button listener
        retryText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The retry sends both requests again; showError and hideError only toggle
                        // visibility, so repeated retries leave consistent screens.
                        view.startAnimation(fadeInAnimation);
                        loadData();
                    }
                }
        );

    }

    // Reading bundle arguments
    public void readArguments() {
        // Bundle.getString gives null for a missing key, and that null would then be sent as
        // app_language_id.
        languageIds = extras.getString("ids");
        languageTitle = extras.getString("title");
    }

    // Action method
    public void loadData() {
        // Loading slider videos
        if (AppUtils.isNetworkAvailable(this)) {
            // Params
            RequestParams params = new RequestParams();
            // The slider request carries the same two parameters as the category request below.
            params.put("app_id", AppSettings.appId);
            params.put("app_language_id", languageIds);
            ConfigFactory.create().post(AppData.videoSliderUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String response = new String(responseBody, "UTF-8");
                        // The raw body is decoded as UTF-8 before parsing; any exception leaves
                        // the slider empty.
                        parseSliderItems(response);
                    } catch (Exception e) {
                    }

                }

                // A slider failure shows no error; the error state depends on the category
                // request.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        } else {
            // With no network, both branches call showError; because it only sets visibilities,
            // the second call changes nothing.
            showError();
        }

        // Loading categoris (home menus)
        if (AppUtils.isNetworkAvailable(this)) {
            // Params
            RequestParams params = new RequestParams();
            params.put("app_id", AppSettings.appId);
            params.put("app_language_id", languageIds);
            // The category response drives the main list and the error state.
            ConfigFactory.create().post(AppData.videoHomeUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String response = new String(responseBody, "UTF-8");
                        parseCategories(response);
                    } catch (Exception e) {
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Only this request's failure switches the screen to the error layout.
                    showError();
                }
            });
        } else {
            showError();
        }
    }

    // Parse categories method
    public void parseCategories(String response) {
        // Parsing data
        try {
            // Clears any earlier error and stops the loading spinner before parsing, so the list
            // is visible even if it ends up empty.
            hideError();
            loadingBar.setVisibility(View.GONE);
            JSONObject object = new JSONObject(response);
            JSONArray categories = object.getJSONArray("app_category");
            // An empty category array shows the coming-soon text over an empty list and is not
            // treated as an error.
            if (categories.length() == 0) {
                comingSoonText.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < categories.length(); i++) {
                JSONObject catObject = categories.getJSONObject(i);
                // getJSONArray and the getString calls below throw when a key is missing, which
                // jumps to the catch and shows the error layout.
                JSONArray videoArray = catObject.getJSONArray("video");
                // A new list for each category, so sections from different categories never share
                // videos.
                videoItems = new ArrayList<>();
                String appCategoryMenuId = catObject.getString("app_menu_id");
                String appCategoryMenuName = catObject.getString("app_menu_name");

                for (int j = 0; j < videoArray.length(); j++) {
                    JSONObject videoItemObject = videoArray.getJSONObject(j);
                    // Every field is read as a string, including likes, views, duration and
                    // download counts.
                    String videoId = videoItemObject.getString("app_video_id");
                    String videoName = videoItemObject.getString("app_video_name");
                    String videoPath = videoItemObject.getString("app_video_path");
                    String videoImagePath = videoItemObject.getString("app_video_image_path");
                    String videoMenuId = videoItemObject.getString("app_menu_id");
                    String videoSubMenuId = videoItemObject.getString("app_sub_menu_id");
                    String videoMenuName = videoItemObject.getString("app_menu_name");
                    String videoLike = videoItemObject.getString("app_video_like");
                    String videoView = videoItemObject.getString("app_video_view");
                    String languageId = videoItemObject.getString("app_language_id");
                    String videoOrientation = videoItemObject.getString("app_video_orientation");
                    String videoDuration = videoItemObject.getString("app_video_duration");
                    String videoDownload = videoItemObject.getString("app_video_download");
                    String videoAddTime = videoItemObject.getString("app_video_add_time");
                    String languageName = videoItemObject.getString("app_language_name");
                    VideoItem videoItem = new VideoItem(
                            videoId,
                            videoName,
                            videoPath,
                            videoImagePath,
                            videoMenuId,
                            videoSubMenuId,
                            videoMenuName,
                            videoLike,
                            videoView,
                            languageId,
                            videoOrientation,
                            videoDuration,
                            videoDownload,
                            videoAddTime,
                            languageName
                    );
                    // Videos keep the server's order within their category.
                    videoItems.add(videoItem);
                }
                // Assign data

                if (i == 0) {
                    Section section = new Section(
                            appCategoryMenuId,
                            appCategoryMenuName,
                            videoItems,
                            1
                    );
                    menuGroups.add(section);
                    section = new Section(
                            appCategoryMenuId,
                            appCategoryMenuName,
                            videoItems,
                            0
                    );
                    menuGroups.add(section);

                } else if (i != 0 && i % 2 == 0) {
                    Section section = new Section(
                            appCategoryMenuId,
                            appCategoryMenuName,
                            videoItems,
                            0
                    );
                    menuGroups.add(section);
                    section = new Section(
                            appCategoryMenuId,
                            appCategoryMenuName,
                            videoItems,
                            1
                    );
                    menuGroups.add(section);
                } else {
                    // Odd indexes produce a single entry.
                    Section section = new Section(
                            appCategoryMenuId,
                            appCategoryMenuName,
                            videoItems,
                            0
                    );
                    menuGroups.add(section);
                }
            }
            // The adapter is notified once, after every category has been appended.
            menuAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            showError();
        }
    }

    // Parse slider items method
    public void parseSliderItems(String response) {
        try {
            JSONObject object = new JSONObject(response);
            // Only scode "200" updates the slider; other codes leave it as it was.
            String code = object.getString("scode").toString();

            if (code.equals("200")) {
                // The parser exposes parallel arrays; the loop is bounded by sliderIds, so every
                // other array must be at least that long.
                SliderVideoParser parser = new SliderVideoParser(response);
                parser.parse();

                // Assing Data
                banners.clear();
                for (int i = 0; i < parser.sliderIds.length; i++) {
                    Banner banner = new Banner(
                            parser.sliderIds[i],
                            parser.sliderNames[i],
                            parser.sliderPaths[i],
                            parser.sliderImagePaths[i],
                            parser.menuIds[i],
                            parser.subMenuIds[i],
                            parser.sliderLikes[i],
                            parser.sliderViews[i],
                            parser.menuNames[i],
                            parser.languageIds[i],
                            parser.sliderOrientations[i],
                            parser.sliderDurations[i],
                            parser.sliderDownloads[i],
                            parser.sliderAddTimes[i],
                            parser.languageNames[i]

                    );
                    banners.add(banner);
                }
                // Setting up adapter
                pagerAdapter = new SliderAdapter(this, banners, languageIds);
                viewPager.setAdapter(pagerAdapter);
                // Returns the slider to its first page, and the page indicator is made visible
                // only after a successful load.
                viewPager.setCurrentItem(0);
                pageIndicator.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    // Show error message method
    public void showError() {
        // Also hides the loading spinner, so the screen never shows both the error and the
        // spinner.
        errorLayout.setVisibility(View.VISIBLE);
        recycler.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
    }

    // Hide error message method
    public void hideError() {
        // Leaves the spinner alone; parseCategories hides it right after calling this.
        errorLayout.setVisibility(View.GONE);
        recycler.setVisibility(View.VISIBLE);
    }

    // Transparent system bars over the gradient background
    public void applyTransparentWindow(Activity activity) {
        // Same transparent bar setup as the language picker, and only on API 21 and later.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.gradient_back);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            w.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
            w.setBackgroundDrawable(background);
        }
    }

    // Overriding onOptionsItemSelected method
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Category and search open their screens and then call helper.handlePlayAdCounter. Up (home)
        // just finishes this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_home_category:
                startActivity(new Intent(HomeActivity.this, CategoryActivity.class));
                helper.handlePlayAdCounter();
                break;
            case R.id.menu_home_search:
                startActivity(new Intent(HomeActivity.this, SearchActivity.class));
                helper.handlePlayAdCounter();
                break;
        }
        // Every case falls through to super, whose return value is passed back.
        return super.onOptionsItemSelected(item);
    }

    // Overriding onCreateOptionsMenu method
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated category and search items appear in the toolbar.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    // Overriding onPause method
    @Override
    protected void onPause() {
        // The ad is paused before the activity and resumed before super.onResume.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    // Overriding onResume method
    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();

    }

    // Overriding onDestroy method
    @Override
    protected void onDestroy() {
        // The ad view is destroyed before the activity finishes its own teardown.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
