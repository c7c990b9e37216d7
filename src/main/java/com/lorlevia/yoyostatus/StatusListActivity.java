/*
 * Shows a paged, one-column list of status videos fetched from a server service named in the
 * intent extras. onCreate binds the views and requests a banner ad, and the list is built only
 * once the ad loads or fails, through setupList, which then loads page 1. loadPage posts the query
 * to the service, and parseResponse turns a "200" reply into StatusItem rows appended to the items
 * list. The endless scroll listener requests later pages. The first reply of any kind opens
 * AdsActivity once, and when the list is empty, a failed or non-200 reply swaps the list for the
 * error layout.
 */
package com.lorlevia.yoyostatus;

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
import android.util.Log;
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
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.lorlevia.yoyostatus.Dialog.AdsActivity;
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

public class StatusListActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    ProgressBar loadingBar;
    ProgressBar loadMoreBar;
    /**
     * Null until setupList runs, which is also what makes setupList build only once. The adapter
     * holds this same list, so rows are added here and then announced with notifyDataSetChanged.
     */
    List<StatusItem> items;
    StatusListAdapter adapter;
    LinearLayout errorLayout;
    CardView topArrowCard;
    Animation fadeIn; // button click animation
    ///////// Endless Grid Scroll //////////////////////////
    GridLayoutManager layoutManager;
    EndlessScrollListener scrollListener;
    /**
     * Page last requested; starts at 1, and each onLoadMore raises it before the request.
     */
    public int page = 1;
    //////////NATIVE LANGUAGE/////////////
    AppNavigator languageHelper;
    /**
     * Empty unless the search_text extra is set; loadPage sends it only when it is not empty.
     */
    String searchText = "";
    //////////////// API////////////
    Bundle extras;
    /**
     * Endpoint passed to the HTTP client's post, taken from the service extra.
     */
    String service;
    String title;
    /**
     * Sent as app_menu_id with every page request.
     */
    String menuId;
    TextView homeButton;
    //////////////ADS////////////////////
    boolean showAdOnLoad = true;
    AdView adView;
    LinearLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTransparentStatusBar(this);
        setContentView(R.layout.activity_status_list);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.row_toolbar);
        setSupportActionBar(myToolbar);

        //////////////NATIVE LANGUAGE////////////////////////////
        languageHelper = new AppNavigator(this);

        extras = getIntent().getExtras();
        // Must come before the title is set, since it fills title.
        readExtras();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);
        //////////////////////////////////////////////////////////////////
        recyclerView = (RecyclerView) findViewById(R.id.statuslist_recycler);
        loadingBar = (ProgressBar) findViewById(R.id.statuslist_process_loading);
        loadMoreBar = (ProgressBar) findViewById(R.id.statuslist_process_loadmore);
        homeButton = (TextView) findViewById(R.id.statuslist_btn_home);
        errorLayout = (LinearLayout) findViewById(R.id.statuslist_layout_error);
        topArrowCard = (CardView) findViewById(R.id.layout_top_arrow_card);

        ////////Animation on Click Button/////
        fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);

        // Start state: only the loading spinner shows until the first reply arrives.
        hideVisibility(recyclerView);
        showVisibility(loadingBar);
        hideVisibility(loadMoreBar);
        hideVisibility(errorLayout);

        // Keep the soft keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //Banner Ad

            /*************Ads**************************/
        adView = new AdView(this, getString(R.string.banner_placement_id), AdSize.BANNER_HEIGHT_50);
        adContainer = (LinearLayout) findViewById(R.id.layoutAdStatusList);
        // The banner is attached before it loads; its listener decides when the list is built.
        adContainer.addView(adView);
        // setupList is called both from onError and from onAdLoaded(), so the list is built even when the
        // banner fails. Only the first call builds it; a banner that reloads later leaves it as it is.
        adView.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
                // Logs the ad error, then builds the list anyway.
                Log.v("erordsf", error.getErrorMessage());
                setupList();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                setupList();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // Request an ad
        adView.loadAd();

        /*************Ads**************************/

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(fadeIn);
                finish();
            }
        });

        topArrowCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls back to the first row; the card itself is shown and hidden by the
                // listener added in setupList.
                recyclerView.smoothScrollToPosition(0);
            }
        });

    }

    /**
     * Builds the item list and adapter in one column, once. Endless scroll asks for 20 more items
     * per page, and a second listener shows or hides the back-to-top card.
     */
    public void setupList() {
        if (items != null) {
            return;
        }
        items = new ArrayList<>();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(this, R.anim.anim2);
        recyclerView.setLayoutAnimation(controller);
        // One column, and the spacing decoration uses 0 dp, so rows sit edge to edge.
        layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new AppUtils.GridSpacingItemDecoration(1, AppUtils.dpToPx(0, this), true));
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        // The adapter keeps the same items list; parseResponse adds to it and then notifies.
        adapter = new StatusListAdapter(recyclerView, (items), StatusListActivity.this);
        recyclerView.setAdapter(adapter);
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int pageNumber, int totalItemsCount, RecyclerView view) {
                loadMoreBar.setVisibility(View.VISIBLE);
                page++;
                loadPage(page, "20");
                adapter.finishLoading();

            }
        };
        // Adds the scroll listener to RecyclerView
        recyclerView.addOnScrollListener(scrollListener);

        recyclerView.addOnScrollListener(new ShowHideScrollListener(layoutManager, AppSettings.scrollTopThreshold) {
            @Override
            public void onShow() {
                showVisibility(topArrowCard);

            }

            @Override
            public void onHide() {
                hideVisibility(topArrowCard);
            }
        });

        // First request: page 1 with 20 items.
        loadPage(page, "20");

    }

    /**
     * id, title and service are read as given and may be null. search_text only replaces the
     * default empty string when present, so searchText is never null.
     */
    public void readExtras() {
        menuId = extras.getString("id");
        title = extras.getString("title");
        service = extras.getString("service");

        if (extras.getString("search_text") != null) {
            searchText = extras.getString("search_text");
        }

    }

    public void hideVisibility(View view) {
        view.setVisibility(View.GONE);
    }

    public void showVisibility(View view) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen, like the home button.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Posts one page request with the app id, page number, page size, language ids from
     * AppNavigator, the menu id and, when set, the search text. It runs only after setupList, so
     * items is non-null in the callbacks. Without a network nothing is sent and the views stay as
     * they are, for example the loading spinner on the first page.
     */
    public void loadPage(int pageCode, String numberPerPage) {
        if (AppUtils.isNetworkAvailable(this)) {
            RequestParams params = new RequestParams();
            params.put("app_id", AppSettings.appId);
            params.put("page", pageCode);
            params.put("perpage", numberPerPage);
            params.put("app_language_id", languageHelper.loadLanguageIds());
            params.put("app_menu_id", menuId);
            if (!searchText.toString().equals("")) {
                params.put("search_text", searchText);
            }

            ConfigFactory.create().post(service, params, new com.loopj.android.http.AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    try {
                        // The body is decoded as UTF-8 before parsing; parseResponse catches its
                        // own errors.
                        String output = new String(bytes, "UTF-8");
                        parseResponse(output);
                    } catch (Exception e) {

                    }

                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // As a failed response: with no items, the error layout replaces the list.
                    hideVisibility(loadMoreBar);
                    if (items.size() < 1) {
                        hideVisibility(recyclerView);
                        hideVisibility(loadingBar);
                        showVisibility(errorLayout);
                    }
                }
            });
        }
    }

    /**
     * Reads scode. On "200", AppVideoArrayParser.parse fills the parser's static arrays, which are
     * all read by the same index i. Each video becomes one row with type 0, and the last video of
     * the reply is added a second time with type 1, so a reply of 3 videos adds 4 rows. Any other
     * scode shows the error layout only when no rows exist yet, so a later empty page just hides
     * the load-more bar. A JSON error shows its message in a toast.
     */
    public void parseResponse(String data) {
        try {
            JSONObject reader = new JSONObject(data);
            String success = reader.getString("scode");

            if (success.toString().equals("200")) {
                // Opens AdsActivity on the first reply only, because openAds clears the flag.
                if (showAdOnLoad) {
                    openAds();
                }
                showVisibility(recyclerView);
                hideVisibility(loadingBar);
                hideVisibility(loadMoreBar);
                AppVideoArrayParser videoParser = new AppVideoArrayParser(data);
                videoParser.parse();
                for (int i = 0; i < AppVideoArrayParser.videoIds.length; i++) {
                    if (i == AppVideoArrayParser.videoIds.length - 1) {
                        StatusItem normalItem = new StatusItem(
                                AppVideoArrayParser.videoIds[i],
                                AppVideoArrayParser.videoNames[i],
                                AppVideoArrayParser.videoPaths[i],
                                AppVideoArrayParser.videoImagePaths[i],
                                AppVideoArrayParser.menuIds[i],
                                AppVideoArrayParser.subMenuIds[i],
                                AppVideoArrayParser.menuNames[i],
                                AppVideoArrayParser.videoLikes[i],
                                AppVideoArrayParser.videoViews[i],
                                0,
                                AppVideoArrayParser.languageIds[i],
                                AppVideoArrayParser.videoOrientations[i],
                                AppVideoArrayParser.videoDurations[i],
                                AppVideoArrayParser.videoDownloads[i],
                                AppVideoArrayParser.videoAddTimes[i],
                                AppVideoArrayParser.languageNames[i]
                        ); // 0 for normal
                        items.add(normalItem);

                        StatusItem bannerItem = new StatusItem(
                                AppVideoArrayParser.videoIds[i],
                                AppVideoArrayParser.videoNames[i],
                                AppVideoArrayParser.videoPaths[i],
                                AppVideoArrayParser.videoImagePaths[i],
                                AppVideoArrayParser.menuIds[i],
                                AppVideoArrayParser.subMenuIds[i],
                                AppVideoArrayParser.menuNames[i],
                                AppVideoArrayParser.videoLikes[i],
                                AppVideoArrayParser.videoViews[i],
                                1,
                                AppVideoArrayParser.languageIds[i],
                                AppVideoArrayParser.videoOrientations[i],
                                AppVideoArrayParser.videoDurations[i],
                                AppVideoArrayParser.videoDownloads[i],
                                AppVideoArrayParser.videoAddTimes[i],
                                AppVideoArrayParser.languageNames[i]
                        );
                        items.add(bannerItem);
                    } else {
                        StatusItem normalItem = new StatusItem(
                                AppVideoArrayParser.videoIds[i],
                                AppVideoArrayParser.videoNames[i],
                                AppVideoArrayParser.videoPaths[i],
                                AppVideoArrayParser.videoImagePaths[i],
                                AppVideoArrayParser.menuIds[i],
                                AppVideoArrayParser.subMenuIds[i],
                                AppVideoArrayParser.menuNames[i],
                                AppVideoArrayParser.videoLikes[i],
                                AppVideoArrayParser.videoViews[i],
                                0,
                                AppVideoArrayParser.languageIds[i],
                                AppVideoArrayParser.videoOrientations[i],
                                AppVideoArrayParser.videoDurations[i],
                                AppVideoArrayParser.videoDownloads[i],
                                AppVideoArrayParser.videoAddTimes[i],
                                AppVideoArrayParser.languageNames[i]
                        ); // 0 for normal
                        items.add(normalItem);
                    }
                }
                // One notification after all rows of the page are added.
                adapter.notifyDataSetChanged();
            } else {
                if (showAdOnLoad) {
                    openAds();
                }
                if (items.size() >= 1) {
                    hideVisibility(loadMoreBar);
                } else {

                    hideVisibility(loadMoreBar);
                    hideVisibility(recyclerView);
                    hideVisibility(loadingBar);
                    showVisibility(errorLayout);
                }
            }

        } catch (Exception e) {
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * From API 21 on, draws the gradient window background behind transparent status and
     * navigation bars; older versions keep their default bars.
     */
    public void applyTransparentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.gradient_back);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }

    /**
     * Clears the flag before starting the ad screen, so later replies do not open it again.
     */
    public void openAds() {
        showAdOnLoad = false;
        startActivity(new Intent(this, AdsActivity.class));
    }

    @Override
    protected void onDestroy() {
        languageHelper.resetMainScreen();
        // Releases the banner created in onCreate.
        adView.destroy();
        super.onDestroy();
    }

}
