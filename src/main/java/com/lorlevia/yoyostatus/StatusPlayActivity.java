/*
 * Plays one video status passed in through intent extras and surrounds it with its details, like
 * and favourite toggles, share and download entry points, and two horizontal lists of other
 * videos. onCreate reads the extras and binds the views. It then picks a stored copy of the file
 * over the remote path and sets a full-screen or portrait layout from the current orientation,
 * before updateViews fills the text and starts the network calls. Like and favourite state lives
 * in two local tables keyed by s_id; isSaved reads it and toggleDbRecord flips it. The
 * related-videos request runs first, and only a successful parse of its reply starts the
 * most-viewed request. The bottom share bar is held in static fields next to a static instance, so
 * the static highlightShareTab can tint it without an object reference.
 */
package com.lorlevia.yoyostatus;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.JZVideoPlayerStandard;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.lorlevia.yoyostatus.Utility.AppApi;
import com.lorlevia.yoyostatus.Utility.AppData;
import com.lorlevia.yoyostatus.Utility.AppNavigator;
import com.lorlevia.yoyostatus.Utility.AppSettings;
import com.lorlevia.yoyostatus.Utility.AppUtils;
import com.lorlevia.yoyostatus.adapter.RecommendedAdapter;
import com.lorlevia.yoyostatus.adapter.RelatedAdapter;
import com.lorlevia.yoyostatus.model.MostViewItem;
import com.lorlevia.yoyostatus.model.RecommendedItem;
import com.lorlevia.yoyostatus.paging.ConfigFactory;
import com.lorlevia.yoyostatus.parser.AppVideoParser;
import com.lorlevia.yoyostatus.parser.AppVideoStaticParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatusPlayActivity extends AppCompatActivity {
    TextView titleView, categoryView, viewsView, likeCountView, relatedMoreText, mostViewMoreText, downloadText;

    LinearLayout viewLayout, actionLayout, relatedLayout, mostViewLayout, bottomMenuLayout, downloadLayout;
    /**
     * Static so that the static highlightShareTab can reach them. Each onCreate overwrites them
     * with its own views, so they always refer to the screen created most recently.
     */
    public static LinearLayout bottomLayoutHome, bottomLayoutTrending, bottomLayoutFavourite, bottomLayoutCategory, bottomLayoutTop;
    ImageView backButton;
    public static ImageView bottomImgHome, bottomImgTrending, bottomImgFavourite, bottomImgCategory;
    public static TextView bottomTvHome, bottomTvTrending, bottomTvFavourite, bottomTvCategory;

    /**
     * True while the player fills the screen and the surrounding views are hidden. onCreate sets
     * it from the orientation at load time. The back button and onBackPressed clear it and return
     * to portrait instead of leaving.
     */
    boolean fullScreen = false;

    RecyclerView relatedRecycler, mostViewRecycler;
    LikeButton likeButton, favouriteButton, shareButton;
    FloatingActionButton shareFab;
    Animation fadeAnimation;

    RecommendedAdapter relatedAdapter;
    List<RecommendedItem> relatedList;
    RelatedAdapter mostViewAdapter;
    List<MostViewItem> mostViewList;

    AppNavigator appNavigator;

    /**
     * Filled by readExtras. orientationLabel and downloadLabel are display strings built there,
     * not the raw extras. title can later lose apostrophes and ampersands in toggleDbRecord.
     */
    String title, imageUrl, videoPath, likes, views, categoryName, videoId, menuId, subMenuId, orientationLabel, downloadLabel;

    /**
     * Assigned in onCreate and used as the Context for AppApi.tintIcon and for the color lookups
     * in highlightShareTab and resetShareButtons.
     */
    public static StatusPlayActivity instance;

    /**
     * Must hold the launching intent's extras: readExtras and getLocalVideoPath read from it
     * without a null check.
     */
    Bundle extras;

    JZVideoPlayerStandard videoPlayer;

    ImageLoader imageLoader;

    /**
     * Obtained in onCreate. onResume registers orientationListener on the accelerometer and
     * onPause removes it, so the listener runs only while this screen is in front.
     */
    SensorManager sensorManager;
    //加速度传感器监听
    cn.jzvd.JZVideoPlayer.JZAutoFullscreenListener orientationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window.setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(android.support.v4.content.ContextCompat.getColor(this, android.R.color.background_dark));
        }
        setContentView(R.layout.activity_status_play);

        Toolbar toolbar = (Toolbar) findViewById(R.id.status_play_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0.0F);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Retrieve the extras passed with the intent
        extras = getIntent().getExtras();

        // Read all extras
        readExtras();

        // Has to be set before resetShareButtons runs below, because that method passes instance
        // to AppApi.tintIcon.
        instance = StatusPlayActivity.this;

        appNavigator = new AppNavigator(this);

        // The same loader is later used for the player thumbnail, so it must exist before the
        // player is set up.
        imageLoader = appNavigator.createImageLoader();

        viewLayout = findViewById(R.id.statusplay_layout_view);
        actionLayout = findViewById(R.id.statusplay_layout_action);
        relatedLayout = findViewById(R.id.statusplay_layout_related);
        mostViewLayout = findViewById(R.id.statusplay_layout_mostview);
        bottomMenuLayout = findViewById(R.id.statusplay_layout_bottom_menu);

        titleView = findViewById(R.id.statusplay_tv_title);
        categoryView = findViewById(R.id.statusplay_tv_categoryname);
        viewsView = findViewById(R.id.statusplay_tv_views);
        likeCountView = findViewById(R.id.statusplay_tv_likecount);
        relatedMoreText = findViewById(R.id.statusplay_tv_related_more);
        mostViewMoreText = findViewById(R.id.statusplay_tv_mostview_more);
        downloadText = findViewById(R.id.statusplay_tv_download);

        downloadLayout = findViewById(R.id.statusplay_layout_download);
        likeButton = findViewById(R.id.statusplay_btn_like);
        favouriteButton = findViewById(R.id.statusplay_btn_favourite);
        shareButton = findViewById(R.id.statusplay_btn_share);

        relatedRecycler = findViewById(R.id.statusplay_recycler_related_video);
        mostViewRecycler = findViewById(R.id.statusplay_recycler_mostview_more);
        shareFab = findViewById(R.id.statusplay_fab_wt);

        // Bottom share bar
        bottomLayoutHome = findViewById(R.id.bottom_layout_home);
        bottomLayoutTrending = findViewById(R.id.bottom_layout_trending);
        bottomLayoutFavourite = findViewById(R.id.bottom_layout_favourite);
        bottomLayoutCategory = findViewById(R.id.bottom_layout_category);
        bottomLayoutTop = findViewById(R.id.bottom_layout_top);
        // setPadding takes pixels, so this adds 15 px above and below the bar whatever the screen
        // density.
        bottomLayoutTop.setPadding(0, 15, 0, 15);

        bottomImgHome = findViewById(R.id.bottom_img_home);
        bottomImgTrending = findViewById(R.id.bottom_img_trending);
        bottomImgFavourite = findViewById(R.id.bottom_img_fabourite);
        bottomImgCategory = findViewById(R.id.bottom_img_category);

        bottomTvHome = findViewById(R.id.bottom_tv_home);
        bottomTvTrending = findViewById(R.id.bottom_tv_trending);
        bottomTvFavourite = findViewById(R.id.bottom_tv_favourite);
        bottomTvCategory = findViewById(R.id.bottom_tv_category);

        backButton = findViewById(R.id.statusplay_img_back);


        // Starting state for the share bar: every icon dark gray with its label hidden. A tap on a
        // tab later highlights that tab through highlightShareTab.
        resetShareButtons();

        // Fade in animation for download button
        fadeAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);

        // Set up the player with a local copy if there is one, otherwise the remote video
        videoPlayer = findViewById(R.id.status_play_video_player);
        // getLocalVideoPath reads extras directly and falls back to videoPath, so readExtras must
        // already have run. A matching file on external storage is played instead of the remote
        // path.
        videoPlayer.setUp(getLocalVideoPath(), 0, "");

        // Load the thumbnail image into the player
        imageLoader.displayImage(imageUrl, videoPlayer.thumbImageView);

        // 加速度传感器,检测方向
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        orientationListener = new cn.jzvd.JZVideoPlayer.JZAutoFullscreenListener();

        // Check the current screen at loading time and set the values to full screen
        int orientation = getResources().getConfiguration().orientation;
        // Portrait shows the detail views around the player. Any other orientation counts as full
        // screen: it hides them and stretches the player.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            fullScreen=false;

            showViews();

            cn.jzvd.JZVideoPlayer.goOnPlayOnResume();
        }else {
            fullScreen=true;

            hideViews();

            cn.jzvd.JZVideoPlayer.goOnPlayOnResume();
            // MATCH_PARENT in both directions lets the player take the space freed by hideViews;
            // requestLayout applies the changed params.
            videoPlayer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            videoPlayer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoPlayer.requestLayout();
        }

        // Populate all the views
        updateViews();


        // The two "more" links both open StatusListActivity with the same menuId. They differ only
        // in the title and in the service endpoint the list is loaded from.
        relatedMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "Related Videos");
                bundle.putString("id", menuId);
                bundle.putString("service", AppData.videoPageUrl);
                startActivity(new Intent(StatusPlayActivity.this, StatusListActivity.class).putExtras(bundle));
            }
        });

        mostViewMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "Most Viewed Videos");
                bundle.putString("id", menuId);
                bundle.putString("service", AppData.videoMostViewPageUrl);
                startActivity(new Intent(StatusPlayActivity.this, StatusListActivity.class).putExtras(bundle));
            }
        });

        // Every share entry point passes videoPath, which is the path from the extras and not the
        // stored copy the player may be using, together with a type key for ShareActivity.
        shareFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "wt");
                bundle.putString("video_path", videoPath);
                startActivity(new Intent(StatusPlayActivity.this, ShareActivity.class).putExtras(bundle));
            }
        });

        bottomLayoutHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tab is tinted colorPrimary before ShareActivity opens, and it stays tinted
                // after the user returns.
                highlightShareTab("fb");

                Bundle bundle = new Bundle();
                bundle.putString("type", "fb");
                bundle.putString("video_path", videoPath);
                startActivity(new Intent(StatusPlayActivity.this, ShareActivity.class).putExtras(bundle));
            }
        });

        bottomLayoutTrending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightShareTab("msg");

                Bundle bundle = new Bundle();
                bundle.putString("type", "msg");
                bundle.putString("video_path", videoPath);
                startActivity(new Intent(StatusPlayActivity.this, ShareActivity.class).putExtras(bundle));
            }
        });

        bottomLayoutFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightShareTab("ig");

                Bundle bundle = new Bundle();
                bundle.putString("type", "ig");
                bundle.putString("video_path", videoPath);
                startActivity(new Intent(StatusPlayActivity.this, ShareActivity.class).putExtras(bundle));
            }
        });

        // The highlight key here is "share" while ShareActivity receives "default".
        // highlightShareTab has no "default" branch, so the two keys cannot be swapped.
        bottomLayoutCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightShareTab("share");

                Bundle bundle = new Bundle();
                bundle.putString("type", "default");
                bundle.putString("video_path", videoPath);
                startActivity(new Intent(StatusPlayActivity.this, ShareActivity.class).putExtras(bundle));
            }
        });

        // Besides the path and the type, DownloadActivity receives the title, the category name
        // and the video id from the extras. The fade plays on the layout as the activity starts.
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadLayout.startAnimation(fadeAnimation);
                Bundle bundle=new Bundle();
                bundle.putString("type", "default");
                bundle.putString("video_path", videoPath);
                bundle.putString("title", title);
                bundle.putString("menu_name", categoryName);
                bundle.putString("ids", videoId);
                startActivity(new Intent(StatusPlayActivity.this, DownloadActivity.class).putExtras(bundle));
            }
        });

        // The animation-end listeners on all three buttons are empty. State changes happen in the
        // OnLikeListener callbacks below.
        likeButton.setOnAnimationEndListener(new com.like.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(LikeButton likeButton) {

            }
        });

        // liked and unLiked both call toggleDbRecord, and that method decides between insert and
        // delete by the row count, not by which callback fired. The two stay in step because
        // updateViews set the button from isSaved. Only a like is sent to the server; an unlike
        // changes only the shown count.
        likeButton.setOnLikeListener(new OnLikeListener() {

            @Override
            public void liked(LikeButton likeButton) {
                toggleDbRecord("db_like");
                // Increments the shown number locally first. postLike's reply may then overwrite
                // both counts through parseViewCount.
                incrementLikeCount();
                postLike();

            }

            @Override
            public void unLiked(LikeButton likeButton) {
                toggleDbRecord("db_like");
                decrementLikeCount();
            }
        });

        favouriteButton.setOnAnimationEndListener(new com.like.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(LikeButton likeButton) {

            }
        });

        // Favourite is local only: each toggle inserts or removes the row in db_fav and sends no
        // request.
        favouriteButton.setOnLikeListener(new OnLikeListener() {

            @Override
            public void liked(LikeButton likeButton) {
                toggleDbRecord("db_fav");

            }

            @Override
            public void unLiked(LikeButton likeButton) {
                toggleDbRecord("db_fav");
            }
        });

        shareButton.setOnAnimationEndListener(new com.like.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(LikeButton likeButton) {

            }
        });

        // Used as a plain button: either state change opens ShareActivity with the default type,
        // so every tap shares whichever state the tap flipped it to.
        shareButton.setOnLikeListener(new OnLikeListener() {

            @Override
            public void liked(LikeButton likeButton) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "default");
                bundle.putString("video_path", videoPath);
                startActivity(new Intent(StatusPlayActivity.this, ShareActivity.class).putExtras(bundle));
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "default");
                bundle.putString("video_path", videoPath);
                startActivity(new Intent(StatusPlayActivity.this, ShareActivity.class).putExtras(bundle));
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In full screen, the first tap returns to portrait with a player 200 px high and
                // restores the views. Only a tap outside full screen closes the activity.
                if (fullScreen){
                    fullScreen=false;

                    // Force to portrait mode
                    videoPlayer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    videoPlayer.getLayoutParams().height = 200;
                    videoPlayer.requestLayout();
                    // Requesting portrait after the resize makes the layout and the orientation
                    // change together. The sensor listener can still switch back on a later tilt
                    // while registered.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                    showViews();

                }else {
                    finish();
                }
            }
        });
    }

    /**
     * The title is rendered as HTML so the grey orientation suffix from readExtras shows in color.
     * If no orientation extra came in, orientationLabel is empty and the title stands alone. The
     * like and favourite buttons are set from the tables so later toggles stay in step. The
     * view-count request and the related list load start from here.
     */
    public void updateViews() {
        // likeCountView is not set here; it stays at its layout text until loadViewCount's reply
        // arrives.
        titleView.setText(Html.fromHtml(title+orientationLabel));
        categoryView.setText(categoryName);
        downloadText.setText(downloadLabel);
        viewsView.setText(views);
        // isSaved runs one synchronous query per table on the calling thread, here the main
        // thread.
        if (isSaved("db_like"))
            likeButton.setLiked(true);
        else
            likeButton.setLiked(false);

        if (isSaved("db_fav"))
            favouriteButton.setLiked(true);
        else
            favouriteButton.setLiked(false);

        // Both requests return at once when offline. The view count then keeps the value from the
        // extras and the related list stays empty.
        loadViewCount();

        setupRelatedList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes even in full screen, unlike the back button and onBackPressed.
        // super is still called afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Mirrors the back button: the first press leaves full screen. Otherwise the player
        // library gets the press first, and the activity goes back only if the player reports it
        // did not handle it.
        if (fullScreen){
            fullScreen=false;

            // Force to portrait mode
            videoPlayer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            videoPlayer.getLayoutParams().height = 200;
            videoPlayer.requestLayout();

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            showViews();

        }else {
            if (cn.jzvd.JZVideoPlayer.backPress()) {
                return;
            }
            super.onBackPressed();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering before releasing the players keeps the accelerometer from acting on a
        // paused screen. releaseAllVideos then stops playback.
        sensorManager.unregisterListener(orientationListener);
        cn.jzvd.JZVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onResume() {
        // The media interface is set on every resume, before super.onResume, so the player is
        // configured whenever the screen comes back.
        JZVideoPlayerStandard.setMediaInterface(new JZMediaSystem());
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // SENSOR_DELAY_NORMAL is the slowest standard rate, enough to notice the device being
        // turned.
        sensorManager.registerListener(orientationListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        super.onResume();
    }

    /**
     * "names" goes through Html.fromHtml(...).toString(), so markup and entities in the title
     * become plain text. The orientation value "landscape" becomes " (Wide)"; any other non-null
     * value becomes " (Full Screen)". A download extra of "12" becomes "Download Status (12)".
     * An absent orientation leaves an empty label; an absent download leaves its label unassigned.
     */
    public void readExtras() {
        title = Html.fromHtml(extras.getString("names")).toString();
        imageUrl = extras.getString("images");
        videoPath = extras.getString("video_path");
        likes = extras.getString("likes");
        views = extras.getString("views");
        categoryName = extras.getString("menu_name");
        videoId = extras.getString("ids");
        menuId = extras.getString("menu_id");
        subMenuId = extras.getString("sub_menu_id");
        // Check if we have orientation value
        if (extras.getString("orientation") != null){
            orientationLabel = extras.getString("orientation");
            // The match is exact and case-sensitive: "Landscape" or "portrait" both get the Full
            // Screen label.
            if (orientationLabel.toString().equals("landscape")){
                orientationLabel = "<font color='#b1b1b1'> (Wide)</font>";
            }else {
                orientationLabel = "<font color='#b1b1b1'> (Full Screen)</font>";
            }
        } else {
            orientationLabel = "";
        }
        // Check if we have download video count
        if (extras.getString("download") != null){
            downloadLabel = extras.getString("download");
            downloadLabel = "Download Status ("+downloadLabel+")";
        }
    }

    /**
     * Each call builds a new list and adapter and binds them before loading, so the request only
     * has to append and notify.
     */
    public void setupRelatedList() {
        relatedList = new ArrayList<>();
        relatedAdapter = new RecommendedAdapter(StatusPlayActivity.this, relatedList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(StatusPlayActivity.this, LinearLayoutManager.HORIZONTAL, false);
        relatedRecycler.setLayoutManager(linearLayoutManager);
        relatedRecycler.setAdapter(relatedAdapter);
        loadRelatedVideos();
    }

    public void loadRelatedVideos() {
        // Does nothing when offline. The limit is AppSettings.pageSize, and the sub-menu id is
        // always sent as "0" whatever subMenuId holds.
        if (AppUtils.isNetworkAvailable(StatusPlayActivity.this)) {
            RequestParams params = new RequestParams();
            params.put("app_id", AppSettings.appId);
            params.put("app_menu_id", menuId);
            params.put("app_video_limit", AppSettings.pageSize);
            params.put("app_sub_menu_id", "0");
            params.put("app_language_id", appNavigator.loadLanguageIds());

            // The body is decoded as UTF-8. Exceptions in onSuccess are swallowed, and onFailure
            // is empty, so a failed request changes nothing on screen.
            ConfigFactory.create().post(AppData.videoCustomUrl, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCodes, Header[] headers, byte[] responses) {
                    try {
                        String response = new String(responses, "UTF-8");
                        parseRelatedJson(response);

                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errors, Throwable throwable) {
                }
            });
        }
    }

    /**
     * Only an scode of "200" counts as success. AppVideoParser fills parallel arrays, and index i
     * across them makes one item. The loop length comes from videoIds, so every other array must
     * be at least that long. Any exception, such as a missing scode, shows its message as a toast.
     */
    public void parseRelatedJson(String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.getString("scode").toString().equals("200")) {
                AppVideoParser appVideoParser = new AppVideoParser(response);
                appVideoParser.parse();
                for (int i = 0; i < appVideoParser.videoIds.length; i++) {
                    RecommendedItem recommendedItem = new RecommendedItem(appVideoParser.videoIds[i], appVideoParser.videoNames[i], appVideoParser.videoPaths[i], appVideoParser.videoImagePaths[i], appVideoParser.menuIds[i], appVideoParser.subMenuIds[i], appVideoParser.menuNames[i], appVideoParser.videoLikes[i], appVideoParser.videoViews[i], appVideoParser.languageIds[i], appVideoParser.videoOrientations[i], appVideoParser.videoDurations[i], appVideoParser.videoDownloads[i], appVideoParser.videoAddTimes[i], appVideoParser.languageNames[i]);
                    relatedList.add(recommendedItem);
                }
                relatedAdapter.notifyDataSetChanged();
                // The most-viewed list is set up only here, after the related reply parsed
                // successfully. A failed or non-200 related request leaves the most-viewed section
                // without an adapter.
                setupMostViewList();
            }

        } catch (Exception e) {
            Toast.makeText(StatusPlayActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void setupMostViewList() {
        mostViewList = new ArrayList<>();
        // A new list and adapter on each call; RelatedAdapter here takes MostViewItem rows, while
        // the related section uses RecommendedAdapter.
        mostViewAdapter = new RelatedAdapter(StatusPlayActivity.this, mostViewList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(StatusPlayActivity.this, LinearLayoutManager.HORIZONTAL, false);
        mostViewRecycler.setLayoutManager(linearLayoutManager);
        mostViewRecycler.setAdapter(mostViewAdapter);
        loadMostViewVideos();
    }

    /**
     * Unlike the related request, no menu id is sent, so this list does not depend on the current
     * video's category. It asks for AppSettings.pageSizeLarge items.
     */
    public void loadMostViewVideos() {

        if (AppUtils.isNetworkAvailable(StatusPlayActivity.this)) {
            RequestParams params = new RequestParams();
            params.put("app_id", AppSettings.appId);
            params.put("app_video_limit", AppSettings.pageSizeLarge);
            params.put("app_language_id", appNavigator.loadLanguageIds());

            ConfigFactory.create().post(AppData.videoMostViewUrl, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCodes, Header[] headers, byte[] responses) {
                    try {
                        String response = new String(responses, "UTF-8");
                        parseMostViewJson(response);

                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errors, Throwable throwable) {
                }
            });
        }

    }

    /**
     * Same flow as parseRelatedJson, but through AppVideoStaticParser into MostViewItem. Errors
     * are dropped silently, with no toast.
     */
    public void parseMostViewJson(String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.getString("scode").toString().equals("200")) {
                AppVideoStaticParser appVideoStaticParser = new AppVideoStaticParser(response);
                appVideoStaticParser.parse();
                for (int i = 0; i < appVideoStaticParser.videoIds.length; i++) {
                    MostViewItem mostViewItem = new MostViewItem(appVideoStaticParser.videoIds[i], appVideoStaticParser.videoNames[i], appVideoStaticParser.videoPaths[i], appVideoStaticParser.videoImagePaths[i], appVideoStaticParser.menuIds[i], appVideoStaticParser.subMenuIds[i], appVideoStaticParser.menuNames[i], appVideoStaticParser.videoLikes[i], appVideoStaticParser.videoViews[i], appVideoStaticParser.languageIds[i], appVideoStaticParser.videoOrientations[i], appVideoStaticParser.videoDurations[i], appVideoStaticParser.videoDownloads[i], appVideoStaticParser.videoAddTimes[i], appVideoStaticParser.languageNames[i]);
                    mostViewList.add(mostViewItem);
                }
                mostViewAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {

        }
    }

    /**
     * Sends the app id and the video id to the view endpoint and passes the reply to
     * parseViewCount. Offline, nothing is sent and the views text keeps the extras value.
     */
    public void loadViewCount() {
        if (AppUtils.isNetworkAvailable(this)) {
            RequestParams params = new RequestParams();
            params.put("app_id", AppSettings.appId);
            params.put("app_video_id", videoId);

            ConfigFactory.create().post(AppData.videoViewUrl, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCodes, Header[] headers, byte[] responses) {
                    try {
                        String response = new String(responses, "UTF-8");
                        parseViewCount(response);

                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errors, Throwable throwable) {
                }
            });
        }
    }

    /**
     * Example: a reply with scode "200" and app_video_view
     * [{"app_video_view":"120","app_video_like":"8"}] shows 120 views and sets the like count to
     * 8. Any other scode hides the views text. An empty array throws after the views text was made
     * visible, leaving both counts as they were.
     */
    public void parseViewCount(String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.getString("scode").toString().equals("200")) {
                viewsView.setVisibility(View.VISIBLE);
                JSONArray detailsArray = object.getJSONArray("app_video_view");
                JSONObject details = detailsArray.getJSONObject(0);
                viewsView.setText(details.getString("app_video_view"));
                likeCountView.setText(details.getString("app_video_like"));
            } else {
                viewsView.setVisibility(View.GONE);
            }

        } catch (Exception e) {

        }
    }

    // Prefer a downloaded or shared copy of the video if one exists on storage
    public String getLocalVideoPath() {
        // Example: a path ending in clip.mp4 gives clip.mp4. That name is looked up first under
        // external storage in the AppData.appName folder, then in its Share subfolder. The first
        // existing file wins; otherwise the remote videoPath is returned.
        String file_name = URLUtil.guessFileName(extras.getString("video_path"), null, null);
        String download_file_path = Environment.getExternalStorageDirectory().toString() + "/" + AppData.appName + "/" + file_name;
        if (new File(download_file_path).exists()) {
            return download_file_path;
        }
        String share_file_path = Environment.getExternalStorageDirectory().toString() + "/" + AppData.appName + "/" + "Share" + "/" + file_name;
        if (new File(share_file_path).exists()) {
            return share_file_path;
        }
        return videoPath;

    }


    // Check if video id is already exists in db
    public boolean isSaved(String tableName) {
        // True when at least one row has s_id equal to videoId. Table names can't be bound as "?"
        // parameters, so tableName is spliced in; only the fixed names db_like and db_fav are
        // passed here. The cursor is stored in the shared AppData.cursor, replacing whatever was
        // there, and closed once counted.
        AppData.cursor = AppData.database.rawQuery("select * from "
                + tableName + " where s_id=?", new String[]{String.valueOf(videoId)});
        int rows = AppData.cursor.getCount();
        AppData.cursor.close();
        // Example: zero matching rows gives false; one or more, including duplicates for the same
        // id, gives true.
        if (rows < 1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sends only when online. The reply goes to parseViewCount, so if it carries scode "200" and
     * the app_video_view array, it replaces the locally incremented like count; other scodes hide
     * the views text.
     */
    public void postLike() {
        if (AppUtils.isNetworkAvailable(StatusPlayActivity.this)) {
            RequestParams params = new RequestParams();
            params.put("app_id", AppSettings.appId);
            params.put("app_video_id", videoId);
            params.put("video_like", "like");

            ConfigFactory.create().post(AppData.videoLikeUrl, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCodes, Header[] headers, byte[] responses) {
                    try {
                        String response = new String(responses, "UTF-8");
                        parseViewCount(response);

                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errors, Throwable throwable) {
                }
            });
        }

    }

    // If the status id already exists in db we will delete it otherwise we just insert into db
    public void toggleDbRecord(String tableName) {
        // Check if single video id already exist
        AppData.cursor = AppData.database.rawQuery("select * from "
                + tableName + " where s_id=?", new String[]{String.valueOf(videoId)});
        // Same count query as isSaved. The shared AppData.cursor is overwritten and closed before
        // any write, so no cursor stays open across the insert or delete.
        int rows = AppData.cursor.getCount();
        AppData.cursor.close();
        // Example: with no row for the id, a title of Rock & Roll's is stored as "Rock   Roll s".
        // The field itself is reassigned, so later inserts and the download link also get the
        // altered title.
        if (rows == 0) {
            // Insert into the table if not already present
            title = title.replaceAll("'", " ");
            title = title.replaceAll("&", " ");
            // Values are bound as parameters. String.valueOf turns a null extra into the text
            // "null" rather than SQL NULL, so such a row reads back as "null".
            AppData.database.execSQL("insert into " + tableName + "(s_id,s_name,s_path,s_image,s_menuid,s_submenuid,s_like,s_view,s_menuname)" +
                    "values(?,?,?,?,?,?,?,?,?)", new Object[]{String.valueOf(videoId), title, String.valueOf(videoPath),
                    String.valueOf(imageUrl), String.valueOf(menuId), String.valueOf(subMenuId), String.valueOf(likes),
                    String.valueOf(views), String.valueOf(categoryName)});
        } else {
            // Delete if the video id already exists
            AppData.database.execSQL("delete from " + tableName + " where s_id=?", new Object[]{String.valueOf(videoId)});
        }
    }

    //Increment the like count view and display
    public void incrementLikeCount() {
        // likeCountView must hold a plain integer, as parseViewCount sets it. Example: 8 becomes
        // 9.
        int likeCount = Integer.parseInt(likeCountView.getText().toString());
        ++likeCount;
        likeCountView.setText(likeCount + "");
    }

    //Decrement the like count view and display
    public void decrementLikeCount() {
        // No lower bound is applied: 0 becomes -1.
        int likeCount = Integer.parseInt(likeCountView.getText().toString());
        --likeCount;
        likeCountView.setText(likeCount + "");
    }

    //Highlight the bottom menu bar
    public static void highlightShareTab(String shareType) {
        // Relies on instance and on the static views assigned in onCreate. Each branch swaps in
        // its icon, hides that tab's label, tints the chosen tab colorPrimary and tints the other
        // three dark_gray. A type matching no branch, such as "default", changes nothing.
        if (shareType.toString().equals("fb")) {
            bottomImgHome.setImageResource(R.drawable.ic_fb);
            bottomTvHome.setVisibility(View.GONE);

            AppApi.tintIcon(instance, bottomImgHome, R.color.colorPrimary);
            AppApi.tintIcon(instance, bottomImgTrending, R.color.dark_gray);
            AppApi.tintIcon(instance, bottomImgFavourite, R.color.dark_gray);
            AppApi.tintIcon(instance, bottomImgCategory, R.color.dark_gray);

            bottomTvHome.setTextColor(instance.getResources().getColor(R.color.colorPrimary));
            bottomTvTrending.setTextColor(instance.getResources().getColor(R.color.dark_gray));
            bottomTvFavourite.setTextColor(instance.getResources().getColor(R.color.dark_gray));
            bottomTvCategory.setTextColor(instance.getResources().getColor(R.color.dark_gray));

        } else if (shareType.toString().equals("msg")) {
            bottomImgTrending.setImageResource(R.drawable.ic_msg);
            bottomTvTrending.setVisibility(View.GONE);

            AppApi.tintIcon(instance, bottomImgHome, R.color.dark_gray);
            AppApi.tintIcon(instance, bottomImgTrending, R.color.colorPrimary);
            AppApi.tintIcon(instance, bottomImgFavourite, R.color.dark_gray);
            AppApi.tintIcon(instance, bottomImgCategory, R.color.dark_gray);

            bottomTvHome.setTextColor(instance.getResources().getColor(R.color.dark_gray));
            bottomTvTrending.setTextColor(instance.getResources().getColor(R.color.colorPrimary));
            bottomTvFavourite.setTextColor(instance.getResources().getColor(R.color.dark_gray));
            bottomTvCategory.setTextColor(instance.getResources().getColor(R.color.dark_gray));

        }else if (shareType.toString().equals("ig")) {
            bottomImgFavourite.setImageResource(R.drawable.ic_ig);
            bottomTvFavourite.setVisibility(View.GONE);

            AppApi.tintIcon(instance, bottomImgHome, R.color.dark_gray);
            AppApi.tintIcon(instance, bottomImgTrending, R.color.dark_gray);
            AppApi.tintIcon(instance, bottomImgFavourite, R.color.colorPrimary);
            AppApi.tintIcon(instance, bottomImgCategory, R.color.dark_gray);

            bottomTvHome.setTextColor(instance.getResources().getColor(R.color.dark_gray));
            bottomTvTrending.setTextColor(instance.getResources().getColor(R.color.dark_gray));
            bottomTvFavourite.setTextColor(instance.getResources().getColor(R.color.colorPrimary));
            bottomTvCategory.setTextColor(instance.getResources().getColor(R.color.dark_gray));

        }else if (shareType.toString().equals("share")) {
            bottomImgCategory.setImageResource(R.drawable.ic_share);
            bottomTvCategory.setVisibility(View.GONE);

            AppApi.tintIcon(instance, bottomImgHome, R.color.dark_gray);
            AppApi.tintIcon(instance, bottomImgTrending, R.color.dark_gray);
            AppApi.tintIcon(instance, bottomImgFavourite, R.color.dark_gray);
            AppApi.tintIcon(instance, bottomImgCategory, R.color.colorPrimary);

            bottomTvHome.setTextColor(instance.getResources().getColor(R.color.dark_gray));
            bottomTvTrending.setTextColor(instance.getResources().getColor(R.color.dark_gray));
            bottomTvFavourite.setTextColor(instance.getResources().getColor(R.color.dark_gray));
            bottomTvCategory.setTextColor(instance.getResources().getColor(R.color.colorPrimary));

        }

    }

    // Reset the bottom menu bar
    public void resetShareButtons() {
        // Shared start state: the four icons are set again, their labels hidden and all tinted
        // dark_gray. bottomLayoutTop is not touched here.
        bottomImgHome.setImageResource(R.drawable.ic_fb);
        bottomImgTrending.setImageResource(R.drawable.ic_msg);
        bottomImgFavourite.setImageResource(R.drawable.ic_ig);
        bottomImgCategory.setImageResource(R.drawable.ic_share);

        bottomTvHome.setVisibility(View.GONE);
        bottomTvTrending.setVisibility(View.GONE);
        bottomTvFavourite.setVisibility(View.GONE);
        bottomTvCategory.setVisibility(View.GONE);

        AppApi.tintIcon(instance, bottomImgHome, R.color.dark_gray);
        AppApi.tintIcon(instance, bottomImgTrending, R.color.dark_gray);
        AppApi.tintIcon(instance, bottomImgFavourite, R.color.dark_gray);
        AppApi.tintIcon(instance, bottomImgCategory, R.color.dark_gray);
    }

    /**
     * Hides exactly the ten views that showViews shows, so the two always leave the screen in
     * matching states. The toolbar, back button and player are left as they are.
     */
    public void hideViews(){
        titleView.setVisibility(View.GONE);
        viewLayout.setVisibility(View.GONE);
        actionLayout.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        relatedLayout.setVisibility(View.GONE);
        relatedRecycler.setVisibility(View.GONE);
        mostViewLayout.setVisibility(View.GONE);
        mostViewRecycler.setVisibility(View.GONE);
        bottomMenuLayout.setVisibility(View.GONE);
        shareFab.setVisibility(View.GONE);
    }

    /**
     * Called when returning to portrait, right after the player was given its 200 px height, and
     * on a portrait start in onCreate.
     */
    public void showViews(){
        titleView.setVisibility(View.VISIBLE);
        viewLayout.setVisibility(View.VISIBLE);
        actionLayout.setVisibility(View.VISIBLE);
        downloadLayout.setVisibility(View.VISIBLE);
        relatedLayout.setVisibility(View.VISIBLE);
        relatedRecycler.setVisibility(View.VISIBLE);
        mostViewLayout.setVisibility(View.VISIBLE);
        mostViewRecycler.setVisibility(View.VISIBLE);
        bottomMenuLayout.setVisibility(View.VISIBLE);
        shareFab.setVisibility(View.VISIBLE);
    }
}
