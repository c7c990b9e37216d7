/*
 * Shows an endlessly paged, single-column wall of status videos with a banner ad and a menu entry
 * into CategoryActivity. onCreate hides the list, shows the spinner, binds the statuses list to
 * the adapter and requests page 1. The scroll listener's onLoadMore advances pageNumber and
 * requests the next page, and Retry requests pageNumber again. Each body is decoded as UTF-8 and
 * passed to parseStatuses, which on code 200 appends the page to statuses and refreshes the
 * adapter. The ads screen opens only on the first parsed response, tracked by adsPending.
 */
package com.lorlevia.yoyostatus;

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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lorlevia.yoyostatus.Dialog.AdsActivity;
import com.lorlevia.yoyostatus.Utility.AppData;
import com.lorlevia.yoyostatus.Utility.AppNavigator;
import com.lorlevia.yoyostatus.Utility.AppSettings;
import com.lorlevia.yoyostatus.Utility.AppUtils;
import com.lorlevia.yoyostatus.Utility.EndlessScrollListener;
import com.lorlevia.yoyostatus.adapter.StatusWallAdapter;
import com.lorlevia.yoyostatus.parser.AppVideoListParser;
import com.lorlevia.yoyostatus.model.StatusWallItem;
import com.lorlevia.yoyostatus.paging.ConfigFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StatusWallActivity extends AppCompatActivity {

    // View components
    RecyclerView recyclerView;
    ProgressBar loadingProgress;
    ProgressBar loadMoreProgress;
    StatusWallAdapter adapter;
    List<StatusWallItem> statuses;
    GridLayoutManager layoutManager;
    EndlessScrollListener scrollListener;
    LinearLayout errorLayout;
    TextView retryButton;
    Animation fadeInAnimation;
    AppNavigator languageHelper;

    // Paging state
    public int pageNumber = 1;
    /**
     * Page size sent as "perpage" on every request, including load-more and retry.
     */
    int perPage = 20;

    /**
     * Cleared by showAds, so parseStatuses opens the ads screen at most once per activity
     * instance, whichever branch reaches it first.
     */
    boolean adsPending = true;


    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyWindowStyle(this);
        setContentView(R.layout.activity_status_wall);
        setSupportActionBar((Toolbar) findViewById(R.id.row_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Status Wall");

        languageHelper = new AppNavigator(this);
        recyclerView = (RecyclerView) findViewById(R.id.statuswall_recycler);
        loadingProgress = (ProgressBar) findViewById(R.id.statuswall_process_loading);
        loadMoreProgress = (ProgressBar) findViewById(R.id.statuswall_process_loadmore);
        errorLayout = (LinearLayout) findViewById(R.id.statuswall_layout_errorLayout);
        retryButton = (TextView) findViewById(R.id.statuswall_tv_retry);
        fadeInAnimation = AnimationUtils.loadAnimation(StatusWallActivity.this, android.R.anim.fade_in);

        // Start state: only the full-screen spinner shows; parseStatuses reveals the list on the
        // first 200 response.
        hideVisibility(recyclerView);
        showVisibility(loadingProgress);
        hideVisibility(loadMoreProgress);


        adView = (AdView) findViewById(R.id.adview_status_wall);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Passed to the adapter below and only appended to by parseStatuses, which then calls
        // notifyDataSetChanged.
        statuses = new ArrayList<StatusWallItem>();


        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(StatusWallActivity.this, R.anim.anim2);
        recyclerView.setLayoutAnimation(controller);
        // A span count of 1 gives a single column, matched by the decoration's span argument.
        layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new AppUtils.GridSpacingItemDecoration(1, AppUtils.dpToPx(0, StatusWallActivity.this), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        adapter = new StatusWallAdapter(recyclerView, statuses, StatusWallActivity.this);
        recyclerView.setAdapter(adapter);

        // Attached before the first loadPage, so scrolling is tracked from the start.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadMoreProgress.setVisibility(View.VISIBLE);
                // pageNumber starts at 1 and is advanced before the request, so the first
                // load-more asks for page 2; a page that fails keeps the advanced number.
                pageNumber++;
                loadPage(pageNumber, perPage);
                // Called right after the request is queued, before its response arrives.
                adapter.resetLoading();
            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        loadPage(pageNumber, perPage);


        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner is shown again, but errorLayout stays visible until a 200 response
                // hides it.
                v.startAnimation(fadeInAnimation);
                showVisibility(loadingProgress);
                loadPage(pageNumber, perPage);
            }
        });

    }

    public void hideVisibility(View view) {
        view.setVisibility(View.GONE);
    }

    public void showVisibility(View view) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home and category break out to the final super call; any other id returns super's result
        // directly.
        switch (id){
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_statuswall_category:
                startActivity(new Intent(StatusWallActivity.this, CategoryActivity.class));
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_status_wall, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }



    /**
     * Sends the app id, the page, the page size, a fixed sub-menu id of "0" and the language ids.
     * Without network, every view but errorLayout is hidden and nothing is requested; a failed
     * request does the same, so Retry asks for that page again.
     */
    public void loadPage(int pageNumber, int pageSize) {


        if (AppUtils.isNetworkAvailable(StatusWallActivity.this)) {

            RequestParams params = new RequestParams();
            params.put("app_id", AppSettings.appId);
            // The parameter pageNumber shadows the field of the same name; every caller passes the
            // field.
            params.put("page", pageNumber);
            params.put("perpage", pageSize);
            params.put("app_sub_menu_id", "0");
            params.put("app_language_id", languageHelper.loadLanguageIds());

            // loopj runs both callbacks on the thread that created the handler, here the main
            // thread, so they can change view visibility.
            ConfigFactory.create().post(AppData.videoPageUrl, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String response = new String(responseBody, "UTF-8");
                        parseStatuses(response);
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    hideVisibility(recyclerView);
                    hideVisibility(loadingProgress);
                    hideVisibility(loadMoreProgress);
                    showVisibility(errorLayout);
                }
            });
        } else {
            hideVisibility(recyclerView);
            hideVisibility(loadingProgress);
            hideVisibility(loadMoreProgress);
            showVisibility(errorLayout);
        }

    }


    public void parseStatuses(String response) {
        try {
            JSONObject mainObject = new JSONObject(response);
            // org.json's getString returns numbers as text, so a JSON scode of 200 or "200" both
            // match; a missing key throws into the empty catch.
            String scode = mainObject.getString("scode").toString();

            if (scode.equals("200")) {

                if(adsPending){
                    showAds();
                }

                // Success restores the list after a retry or failure that hid it, and clears both
                // spinners and the error layout.
                showVisibility(recyclerView);
                hideVisibility(loadingProgress);
                hideVisibility(loadMoreProgress);
                hideVisibility(errorLayout);

                AppVideoListParser videoListParser = new AppVideoListParser(response);
                videoListParser.parse();

                // A page of n entries adds n + 1 items. For 20 entries that is 20 items of type 0
                // plus a type-1 copy of the last, so statuses grows by 21, and after two pages the
                // type-1 items sit at positions 20 and 41. Every parser array must be at least as
                // long as videoIds.
                for (int i = 0; i < videoListParser.videoIds.length; i++) {
                    if (i != videoListParser.videoIds.length - 1) {
                        StatusWallItem normalItem = new StatusWallItem(videoListParser.videoIds[i], videoListParser.videoNames[i], videoListParser.videoPaths[i], videoListParser.videoImagePaths[i], videoListParser.menuIds[i], videoListParser.subMenuIds[i], videoListParser.menuNames[i], videoListParser.videoLikes[i], videoListParser.videoViews[i], 0, videoListParser.languageIds[i], videoListParser.videoOrientations[i], videoListParser.videoDurations[i], videoListParser.videoDownloads[i], videoListParser.videoAddTimes[i], videoListParser.languageNames[i]);
                        statuses.add(normalItem);
                    } else {
                        // The last entry is added a second time with view type 1
                        StatusWallItem normalItem = new StatusWallItem(videoListParser.videoIds[i], videoListParser.videoNames[i], videoListParser.videoPaths[i], videoListParser.videoImagePaths[i], videoListParser.menuIds[i], videoListParser.subMenuIds[i], videoListParser.menuNames[i], videoListParser.videoLikes[i], videoListParser.videoViews[i], 0, videoListParser.languageIds[i], videoListParser.videoOrientations[i], videoListParser.videoDurations[i], videoListParser.videoDownloads[i], videoListParser.videoAddTimes[i], videoListParser.languageNames[i]);
                        statuses.add(normalItem);
                        StatusWallItem loadingItem = new StatusWallItem(videoListParser.videoIds[i], videoListParser.videoNames[i], videoListParser.videoPaths[i], videoListParser.videoImagePaths[i], videoListParser.menuIds[i], videoListParser.subMenuIds[i], videoListParser.menuNames[i], videoListParser.videoLikes[i], videoListParser.videoViews[i], 1, videoListParser.languageIds[i], videoListParser.videoOrientations[i], videoListParser.videoDurations[i], videoListParser.videoDownloads[i], videoListParser.videoAddTimes[i], videoListParser.languageNames[i]);
                        statuses.add(loadingItem);
                    }
                }
                // One refresh per page, after all of the page's items are in statuses.
                adapter.notifyDataSetChanged();

            } else {
                if(adsPending){
                    showAds();
                }
                // A non-200 reply on a later page only hides the load-more spinner and keeps the
                // loaded items.
                hideVisibility(loadMoreProgress);
                // An empty first page leaves no list to show: the error layout and its Retry.
                if (statuses.size() < 1) {
                    hideVisibility(loadingProgress);
                    showVisibility(errorLayout);
                }
            }


        } catch (Exception e) {

        }


    }


    public void applyWindowStyle(Activity activity) {

        // Bar colours exist only from API 21; the flag lets the window draw behind the transparent
        // bars, so the gradient shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.gradient_back);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }

    }

    public void showAds(){
        // Cleared before the launch, so a later response never starts the ads screen again.
        adsPending = false;
        startActivity(new Intent(StatusWallActivity.this, AdsActivity.class));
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
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }


}
