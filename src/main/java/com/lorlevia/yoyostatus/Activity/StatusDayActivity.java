/*
 * Shows a single-column list of the day's status videos under a banner ad, fetched once each time
 * the screen is created. onCreate styles the window, sets up the toolbar and banner, then
 * setupViews finds the views. loadData binds an empty list to a new adapter, and requestStatusDays
 * posts the app id and language ids. A successful body is decoded as UTF-8 and passed to
 * parseStatusDays, which opens the ads screen, turns the parser's parallel arrays into StatusDay
 * items in the shared list and refreshes the adapter. A failed request hides the spinner and shows
 * the error layout.
 */
package com.lorlevia.yoyostatus.Activity;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lorlevia.yoyostatus.Dialog.AdsActivity;
import com.lorlevia.yoyostatus.R;
import com.lorlevia.yoyostatus.Utility.AppData;
import com.lorlevia.yoyostatus.Utility.AppNavigator;
import com.lorlevia.yoyostatus.Utility.AppSettings;
import com.lorlevia.yoyostatus.Utility.AppUtils;
import com.lorlevia.yoyostatus.adapter.StatusDayAdapter;
import com.lorlevia.yoyostatus.model.StatusDay;
import com.lorlevia.yoyostatus.parser.AppVideoParser;
import com.lorlevia.yoyostatus.paging.ConfigFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StatusDayActivity extends AppCompatActivity {

    // View Components

    RecyclerView recyclerView;
    ProgressBar loadingProgress;
    LinearLayout errorLayout;
    TextView homeButton;
    /**
     * Built in onCreate; it supplies the language ids sent with the request, and its
     * resetMainScreen is called in onDestroy.
     */
    AppNavigator languageHelper;

    // Model Components
    List<StatusDay> statusDays;
    /**
     * Bound to statusDays in loadData; parseStatusDays appends to that list and then calls
     * notifyDataSetChanged on this adapter, so the two are recreated together.
     */
    StatusDayAdapter adapter;

    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the window background and bar colours are in place before
        // the layout is inflated.
        applyWindowStyle(this);
        setContentView(R.layout.activity_status_day);
        // The toolbar must be installed before getSupportActionBar is used on the next lines, or
        // it returns null and they throw.
        setSupportActionBar((Toolbar) findViewById(R.id.row_toolbar));
        languageHelper = new AppNavigator(StatusDayActivity.this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Status of the day");


        adView = (AdView) findViewById(R.id.adview_status_day);
        AdRequest adRequest = new AdRequest.Builder().build();

        // The banner loads on its own, independent of the status request started below.
        adView.loadAd(adRequest);

        // setupViews must come first, because loadData uses recyclerView and loadingProgress,
        // which are found there.
        setupViews();
        loadData();

    }


    public void setupViews() {
        recyclerView = (RecyclerView) findViewById(R.id.status_day_recycler);
        loadingProgress = (ProgressBar) findViewById(R.id.status_day_process_loading);
        errorLayout = (LinearLayout) findViewById(R.id.status_day_layout_error);
        homeButton = (TextView) findViewById(R.id.status_day_btn_home);
        // A span count of 1 gives a single column; the decoration's span argument matches it, and
        // its spacing is computed from 0 dp.
        GridLayoutManager layoutManager = new GridLayoutManager(StatusDayActivity.this, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new AppUtils.GridSpacingItemDecoration(1, AppUtils.dpToPx(0, StatusDayActivity.this), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

    }


    public void loadData() {

        loadingProgress.setVisibility(View.VISIBLE);
        // A fresh list on each call, so calling loadData again drops earlier items instead of
        // appending to them.
        statusDays = new ArrayList<>();
        adapter = new StatusDayAdapter(StatusDayActivity.this, statusDays);
        recyclerView.setAdapter(adapter);
        requestStatusDays();

    }


    public void requestStatusDays() {

        // With no network the request is skipped and no view is changed here.
        if (AppUtils.isNetworkAvailable(StatusDayActivity.this)) {

            RequestParams params = new RequestParams();
            params.put("app_id", AppSettings.appId);
            params.put("app_language_id", languageHelper.loadLanguageIds());
            // loopj runs onSuccess and onFailure on the thread that created the handler, here the
            // main thread, so both may update views directly.
            ConfigFactory.create().post(AppData.videoDayUrl, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String response = new String(responseBody, "UTF-8");
                        parseStatusDays(response);
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    loadingProgress.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
            });

        }
    }


    public void parseStatusDays(String response) {

        try {

            JSONObject mainObject = new JSONObject(response);
            // org.json's getString returns numbers as text, so a JSON scode of 200 or "200" both
            // match; a missing key throws and ends in the catch below.
            String scode = mainObject.getString("scode").toString();

            // A non-200 response (nothing for today) adds no items and shows the error layout.
            // Exceptions are swallowed, leaving the spinner visible.
            if (scode.equals("200")) {

                // The ads screen is started on every successful response, before the list is
                // filled.
                showAds();

                loadingProgress.setVisibility(View.GONE);

                AppVideoParser videoParser = new AppVideoParser(response);
                videoParser.parse();
                // The loop is bounded by videoIds, so each other parser array must be at least as
                // long; otherwise an index error jumps to the catch, and the items added so far
                // are never announced to the adapter.
                for (int i = 0; i < videoParser.videoIds.length; i++) {
                    StatusDay statusDay = new StatusDay(videoParser.videoIds[i], videoParser.videoNames[i], videoParser.videoPaths[i], videoParser.videoImagePaths[i], videoParser.menuIds[i], videoParser.subMenuIds[i], videoParser.menuNames[i], videoParser.videoLikes[i], videoParser.videoViews[i],videoParser.languageIds[i], videoParser.videoOrientations[i], videoParser.videoDurations[i], videoParser.videoDownloads[i], videoParser.videoAddTimes[i], videoParser.languageNames[i]);
                    statusDays.add(statusDay);
                }

                adapter.notifyDataSetChanged();
            } else {
                loadingProgress.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {


        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The up arrow closes the screen; super is still called for every item.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    // Look and feel enhancement

    public void applyWindowStyle(Activity activity) {

        // Status and navigation bar colours exist only from API 21. The flag lets the window draw
        // the system bar backgrounds, so the gradient shows through their transparent colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.gradient_back);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }

    }


    @Override
    protected void onPause() {
        // The banner follows the activity: it is paused here, resumed in onResume and released in
        // onDestroy.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Runs before the banner is destroyed and before super.onDestroy.
        languageHelper.resetMainScreen();
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    public void showAds(){
        // Launched from parseStatusDays on each successful response.
        startActivity(new Intent(StatusDayActivity.this, AdsActivity.class));
    }


}
