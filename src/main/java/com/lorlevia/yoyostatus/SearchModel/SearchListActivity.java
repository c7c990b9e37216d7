/*
 * Shows paged status results for the filters passed in the intent bundle and loads more as the
 * user scrolls. onCreate reads the extras and requests a banner ad; whichever ad callback comes
 * first runs initListAndLoad, which builds the list and fetches page 1. fetchPage posts the
 * filters and page number to the service URL, parsePage appends the parsed items and shows the
 * list, and the endless scroll listener raises page and fetches the next one. The page counter,
 * the statuses list and the one-time adPending flag are shared by these callbacks. A failed or
 * non-200 reply with nothing loaded yet switches to the error layout.
 */
package com.lorlevia.yoyostatus.SearchModel;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.lorlevia.yoyostatus.Dialog.AdsActivity;
import com.lorlevia.yoyostatus.R;
import com.lorlevia.yoyostatus.Utility.AppNavigator;
import com.lorlevia.yoyostatus.Utility.AppSettings;
import com.lorlevia.yoyostatus.Utility.AppUtils;
import com.lorlevia.yoyostatus.Utility.EndlessScrollListener;
import com.lorlevia.yoyostatus.adapter.StatusListAdapter;
import com.lorlevia.yoyostatus.model.StatusItem;
import com.lorlevia.yoyostatus.paging.ConfigFactory;
import com.lorlevia.yoyostatus.paging.ShowHideScrollListener;
import com.lorlevia.yoyostatus.parser.AppVideoArrayParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchListActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    ProgressBar loadingBar;
    ProgressBar loadMoreBar;
    LinearLayout emptyStateLayout;
    StatusListAdapter statusAdapter;
    List<StatusItem> statuses;
    /**
     * The last page requested. It starts at 1, and only the scroll listener increases it, before
     * each later fetch.
     */
    public int page = 1;

    TextView homeButton;
    String service;
    /**
     * True until the first server reply of any scode; parsePage then shows the interstitial once
     * for this activity.
     */
    boolean adPending = true;
    String menuId;

    GridLayoutManager layoutManager;

    EndlessScrollListener mListener;
    /**
     * The bundle from the starting intent. readIntentExtras needs it set first, and its keys are
     * the ones written by SearchActivity.openSearchResults.
     */
    Bundle extras;
    String title;

    AdView adView;
    LinearLayout adContainer;
    CardView scrollTopCard;

    /**
     * These start empty, but readIntentExtras overwrites them with the bundle values.
     */
    String searchText="";
    String videoOrientation="";
    String languageId="";

    AppNavigator activityHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTransparentStatusBar(this);

        setContentView(R.layout.activity_status_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.row_toolbar);
        setSupportActionBar(toolbar);

        activityHelper=new AppNavigator(this);
        extras = getIntent().getExtras();
        // Runs before the action bar title is set, because title comes from the extras.
        readIntentExtras();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);

        recyclerView = (RecyclerView) findViewById(R.id.statuslist_recycler);
        loadingBar = (ProgressBar) findViewById(R.id.statuslist_process_loading);
        loadMoreBar = (ProgressBar) findViewById(R.id.statuslist_process_loadmore);
        homeButton = (TextView) findViewById(R.id.statuslist_btn_home);
        emptyStateLayout = (LinearLayout) findViewById(R.id.statuslist_layout_error);
        scrollTopCard=(CardView)findViewById(R.id.layout_top_arrow_card);

        fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);

        // Starting state: only the main progress bar is visible until the first page arrives or
        // fails.
        hideVisibility(recyclerView);
        showVisibility(loadingBar);
        hideVisibility(loadMoreBar);
        hideVisibility(emptyStateLayout);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The list does not load until this banner reports either loaded or error, so the first
        // fetch waits on the ad request.
        adView = new AdView(this, this.getString(R.string.banner_placement_id), AdSize.BANNER_HEIGHT_50);
        adContainer = (LinearLayout)findViewById(R.id.layoutAdStatusList);
        adContainer.addView(adView);
        // The list is loaded once the banner has either failed or loaded; a later reload keeps it
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                initListAndLoad();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                initListAndLoad();
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        adView.loadAd();

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(SearchListActivity.this.fadeInAnimation);
                finish();

            }
        });

        scrollTopCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.smoothScrollToPosition(0);
            }
        });

    }

    public void initListAndLoad() {

        // Builds the list, adapter and listeners on the first call only. statuses is null before
        // this runs, and only this method starts the first fetch.
        if (statuses != null) {
            return;
        }
        statuses = new ArrayList<>();

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(SearchListActivity.this, R.anim.anim2);
        recyclerView.setLayoutAnimation(controller);

        // A one-column grid with zero dp spacing, so items lay out as a plain vertical list.
        layoutManager = new GridLayoutManager(SearchListActivity.this, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new AppUtils.GridSpacingItemDecoration(1,
                AppUtils.dpToPx(0, SearchListActivity.this), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        statusAdapter = new StatusListAdapter(recyclerView, statuses, SearchListActivity.this);
        recyclerView.setAdapter(statusAdapter);
        // Ignores the listener's own page argument and uses the activity's counter: after page 1
        // the first trigger fetches page 2 and the next one page 3. finishLoading is called once
        // the request is sent, not when it returns.
        mListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, final RecyclerView view) {
                loadMoreBar.setVisibility(View.VISIBLE);
                SearchListActivity.this.page++;
                fetchPage(SearchListActivity.this.page, "20");
                statusAdapter.finishLoading();
            }
        };
        recyclerView.addOnScrollListener(mListener);
        // The scroll-to-top card follows this listener's onShow and onHide calls, which are tuned
        // by AppSettings.scrollTopThreshold.
        recyclerView.addOnScrollListener(new ShowHideScrollListener(layoutManager, AppSettings.scrollTopThreshold) {
            @Override
            public void onShow() {
                showVisibility(scrollTopCard);
            }

            @Override
            public void onHide() {
                hideVisibility(scrollTopCard);
            }
        });

        // The first fetch asks for page 1 with 20 items per page; later pages come only from the
        // scroll listener.
        fetchPage(page, "20");
    }

    /**
     * A key missing from the bundle gives null. id holds the comma-separated category ids, which
     * fetchPage sends as app_menu_id.
     */
    public void readIntentExtras() {
        menuId = extras.getString("id");
        title = extras.getString("title");

        service = extras.getString("service");
        searchText=extras.getString("search_text");
        videoOrientation=extras.getString("app_video_orientation");
        languageId=extras.getString("app_language_id");
    }

    Animation fadeInAnimation;

    public void hideVisibility(View view) {
        view.setVisibility(View.GONE);
    }

    public void showVisibility(View view) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The up arrow closes the screen, and the item is still passed to the superclass.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void fetchPage(int page, String perPage) {

        // With no network, nothing is sent and no view changes, so on the first load the progress
        // bar stays visible.
        if (AppUtils.isNetworkAvailable(this)) {

            RequestParams params = new RequestParams();
            params.put("app_id", AppSettings.appId);
            // page is sent as an int, and perPage as the string "20" that both callers pass.
            params.put("page", page);
            params.put("perpage", perPage);
            params.put("app_language_id",languageId);
            params.put("app_video_orientation",videoOrientation);
            params.put("app_menu_id", menuId);
            params.put("search_text",searchText);
            // The URL comes from the bundle; SearchActivity sets it to AppData.videoSearchUrl.
            ConfigFactory.create().post(this.service, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String response = new String(responseBody, "UTF-8");
                        // Decoding and parsing errors are swallowed, so the bars keep their
                        // current state.
                        parsePage(response);

                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // As a non-200 reply: with no items, the empty state replaces the list.
                    hideVisibility(loadMoreBar);
                    if (statuses.size() < 1) {
                        hideVisibility(recyclerView);
                        hideVisibility(loadingBar);
                        showVisibility(emptyStateLayout);
                    }
                }
            });
        }
    }

    /**
     * Handles one page reply. A "200" reply shows the list and appends items. Any other scode
     * hides the load more bar, and switches to the empty state only if nothing has been loaded
     * yet. The first reply of either kind shows the interstitial.
     */
    public void parsePage(String response) {
        try {
            JSONObject jobject = new JSONObject(response);

            if (jobject.getString("scode").toString().equals("200")) {

                if (adPending) {
                    showInterstitialAd();
                }

                showVisibility(recyclerView);
                hideVisibility(loadingBar);
                hideVisibility(loadMoreBar);

                // parse fills static arrays on AppVideoArrayParser, and the loop below reads all
                // of them at the same index x.
                AppVideoArrayParser arrayParser = new AppVideoArrayParser(response);
                arrayParser.parse();
                // For a page of 3 videos, indexes 0 and 1 add one item each and index 2 adds two,
                // so statuses grows by 4 and holds the last video twice, once with view type 0 and
                // once with 1.
                for (int x = 0; x < AppVideoArrayParser.videoIds.length; x++) {
                    // The last item is added a second time with view type 1
                    if (x == AppVideoArrayParser.videoIds.length - 1) {
                        statuses.add(new StatusItem(AppVideoArrayParser.videoIds[x],
                                AppVideoArrayParser.videoNames[x],
                                AppVideoArrayParser.videoPaths[x],
                                AppVideoArrayParser.videoImagePaths[x],
                                AppVideoArrayParser.menuIds[x],
                                AppVideoArrayParser.subMenuIds[x],
                                AppVideoArrayParser.menuNames[x],
                                AppVideoArrayParser.videoLikes[x],
                                AppVideoArrayParser.videoViews[x],
                                0, AppVideoArrayParser.languageIds[x],
                                AppVideoArrayParser.videoOrientations[x],
                                AppVideoArrayParser.videoDurations[x],
                                AppVideoArrayParser.videoDownloads[x],
                                AppVideoArrayParser.videoAddTimes[x],
                                AppVideoArrayParser.languageNames[x]));

                        statuses.add(new StatusItem(AppVideoArrayParser.videoIds[x],
                                AppVideoArrayParser.videoNames[x],
                                AppVideoArrayParser.videoPaths[x],
                                AppVideoArrayParser.videoImagePaths[x],
                                AppVideoArrayParser.menuIds[x],
                                AppVideoArrayParser.subMenuIds[x],
                                AppVideoArrayParser.menuNames[x],
                                AppVideoArrayParser.videoLikes[x],
                                AppVideoArrayParser.videoViews[x],
                                1, AppVideoArrayParser.languageIds[x],
                                AppVideoArrayParser.videoOrientations[x],
                                AppVideoArrayParser.videoDurations[x],
                                AppVideoArrayParser.videoDownloads[x],
                                AppVideoArrayParser.videoAddTimes[x],
                                AppVideoArrayParser.languageNames[x]));
                    } else {
                        statuses.add(new StatusItem(AppVideoArrayParser.videoIds[x],
                                AppVideoArrayParser.videoNames[x],
                                AppVideoArrayParser.videoPaths[x],
                                AppVideoArrayParser.videoImagePaths[x],
                                AppVideoArrayParser.menuIds[x],
                                AppVideoArrayParser.subMenuIds[x],
                                AppVideoArrayParser.menuNames[x],
                                AppVideoArrayParser.videoLikes[x],
                                AppVideoArrayParser.videoViews[x],
                                0,
                                AppVideoArrayParser.languageIds[x],
                                AppVideoArrayParser.videoOrientations[x],
                                AppVideoArrayParser.videoDurations[x],
                                AppVideoArrayParser.videoDownloads[x],
                                AppVideoArrayParser.videoAddTimes[x],
                                AppVideoArrayParser.languageNames[x]));
                    }
                }

                // One full change notice is sent after the whole page has been appended, not one
                // per item.
                statusAdapter.notifyDataSetChanged();

            } else {

                if (adPending) {
                    showInterstitialAd();
                }

                // Earlier pages stay on screen when a later reply is not "200"; only the load more
                // bar is hidden.
                if(statuses.size() >=1){
                    hideVisibility(loadMoreBar);
                }else{
                    hideVisibility(loadMoreBar);
                    hideVisibility(recyclerView);
                    hideVisibility(loadingBar);
                    showVisibility(emptyStateLayout);
                }

            }

        } catch (Exception e) {

        }
    }

    /**
     * Same window setup as in SearchActivity: on Lollipop and later the bars are transparent and
     * the gradient drawable fills the window background.
     */
    public void setTransparentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window w = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.gradient_back);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            w.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            w.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
            w.setBackgroundDrawable(background);
        }
    }


    /**
     * The flag is cleared before AdsActivity starts, so later replies never open it again.
     */
    public void showInterstitialAd(){
        adPending=false;
        startActivity(new Intent(SearchListActivity.this, AdsActivity.class));
    }

    @Override
    protected void onDestroy() {
        activityHelper.resetMainScreen();
        // Releases the banner created in onCreate.
        adView.destroy();
        super.onDestroy();
    }
}
