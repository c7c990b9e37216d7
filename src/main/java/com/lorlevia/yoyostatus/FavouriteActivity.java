/*
 * Shows the favourites kept in the local db_fav table as a one-column list that grows by pages of
 * twenty as the user scrolls. A banner ad and a button that opens StatusWallActivity sit alongside
 * the list. Each page comes from loadFavourites, which runs the query again on the shared
 * AppData.database into the shared AppData.cursor. It then appends that page's rows to the list
 * the adapter displays. When the table is empty, an error layout takes the place of the list.
 */
package com.lorlevia.yoyostatus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lorlevia.yoyostatus.Utility.AppData;
import com.lorlevia.yoyostatus.Utility.AppNavigator;
import com.lorlevia.yoyostatus.Utility.AppUtils;
import com.lorlevia.yoyostatus.adapter.StatusPlayListAdapter;
import com.lorlevia.yoyostatus.model.StatusItem;

import java.util.ArrayList;
import java.util.List;

public class FavouriteActivity extends AppCompatActivity {

    com.lorlevia.yoyostatus.Utility.EndlessScrollListener scrollListener;
    RecyclerView recyclerView;
    ProgressBar loadingBar, loadMoreBar;
    LinearLayout errorLayout;
    Animation fadeAnimation;
    TextView viewAllButton;
    StatusPlayListAdapter adapter;
    List<StatusItem> favourites;
    AdView adView;
    /**
     * pageNumber is the last page requested and grows by one per scroll load; pageSize is the
     * number of rows per page.
     */
    public int pageNumber = 1, pageSize = 20;
    /**
     * Set on each load to rowCount / pageSize + 1, so 45 rows give 3.
     */
    int lastPage = 0;
    GridLayoutManager layoutManager;
    AppNavigator adManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        makeStatusBarTransparent(this);
        setContentView(R.layout.activity_favourite);
        Toolbar toolbar = (Toolbar) findViewById(R.id.row_toolbar);
        setSupportActionBar(toolbar);
        // Its resetMainScreen is called in onDestroy.
        adManager = new AppNavigator(this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Favourite Videos");

        /****  UI Configuration  ****/
        recyclerView = (RecyclerView) findViewById(R.id.favourite_recycler);
        loadingBar = (ProgressBar) findViewById(R.id.favourite_process_loading);
        loadMoreBar = (ProgressBar) findViewById(R.id.favourite_process_loadmore);
        errorLayout = (LinearLayout) findViewById(R.id.favourite_layout_error);
        viewAllButton = (TextView) findViewById(R.id.favourite_btn_allstatus);
        fadeAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        adView = (AdView) findViewById(R.id.adview_favourite);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        hideVisibility(recyclerView);
        showVisibility(loadingBar);
        hideVisibility(loadMoreBar);
        favourites = new ArrayList<>();
        LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(this, R.anim.anim2);
        recyclerView.setLayoutAnimation(animationController);
        // A grid with span 1 lays the items out as a single column.
        layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new AppUtils.GridSpacingItemDecoration(1, AppUtils.dpToPx(0, this), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new StatusPlayListAdapter(recyclerView, favourites, this);
        recyclerView.setAdapter(adapter);
        scrollListener = new com.lorlevia.yoyostatus.Utility.EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The load below runs synchronously on the UI thread and hides this bar again once
                // rows exist.
                loadMoreBar.setVisibility(View.VISIBLE);
                pageNumber += 1;
                loadFavourites(pageNumber, pageSize);
                adapter.finishLoading();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        // Loads page 1 at start; later pages come only from the scroll listener.
        loadFavourites(pageNumber, pageSize);

        viewAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(fadeAnimation);
                startActivity(new Intent(FavouriteActivity.this, StatusWallActivity.class));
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
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home)
            this.finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void loadFavourites(int pageNo, int pageSize) {
        try {
            // Every call re-queries all favourites, newest id first, into the shared
            // AppData.cursor, and closes it once the page is read.
            AppData.cursor = AppData.database.rawQuery("select * from db_fav order by id DESC", null);
            if (AppData.cursor.getCount() >= 1) {
                showVisibility(recyclerView);
                hideVisibility(loadingBar);
                hideVisibility(loadMoreBar);
                hideVisibility(errorLayout);
                // Jumps to the first row of the requested page, such as row 20 for page 2 with
                // pageSize 20.
                AppData.cursor.moveToPosition((pageNo - 1) * pageSize);
                lastPage = AppData.cursor.getCount() / pageSize + 1;
                // Pages past the end add nothing: with 45 rows lastPage is 3, so page 3 reads rows
                // 40 to 44 and page 4 skips the loop.
                if (lastPage >= pageNo) {

                    // The page's end is clamped to the row count, so a short last page stops at
                    // the final row.
                    int limit = pageNo * pageSize;
                    if (limit >= AppData.cursor.getCount())
                        limit = AppData.cursor.getCount();
                    for (int a = (pageNo - 1) * pageSize; a < limit; a++) {
                        // The last row of each page is added twice, and the second copy differs
                        // only by passing 1 instead of 0 as the tenth argument; page 1 of 45 rows
                        // therefore adds 21 items, with row 19 twice.
                        if (a == (limit - 1)) {
                            // Column 9 is passed before columns 7 and 8, so the argument order
                            // does not follow the column order.
                            StatusItem temp = new StatusItem(AppData.cursor.getString(1), AppData.cursor.getString(2), AppData.cursor.getString(3),
                                    AppData.cursor.getString(4), AppData.cursor.getString(5), AppData.cursor.getString(6),
                                    AppData.cursor.getString(9), AppData.cursor.getString(7), AppData.cursor.getString(8), 0, "",
                                    "", "", "", "", "");
                            favourites.add(temp);

                            temp = new StatusItem(AppData.cursor.getString(1), AppData.cursor.getString(2), AppData.cursor.getString(3),
                                    AppData.cursor.getString(4), AppData.cursor.getString(5), AppData.cursor.getString(6),
                                    AppData.cursor.getString(9), AppData.cursor.getString(7), AppData.cursor.getString(8), 1, "",
                                    "", "", "", "", "");
                            favourites.add(temp);
                        } else {
                            StatusItem temp = new StatusItem(AppData.cursor.getString(1), AppData.cursor.getString(2), AppData.cursor.getString(3),
                                    AppData.cursor.getString(4), AppData.cursor.getString(5), AppData.cursor.getString(6),
                                    AppData.cursor.getString(9), AppData.cursor.getString(7), AppData.cursor.getString(8), 0, "",
                                    "", "", "", "", "");
                            favourites.add(temp);
                        }
                        // Rows are read in sequence from the position set above, one step per loop
                        // pass.
                        AppData.cursor.moveToNext();
                    }
                    // Items are only appended, so earlier pages stay in the list and the adapter
                    // redraws it as a whole.
                    adapter.notifyDataSetChanged();
                }
            } else {
                hideVisibility(loadMoreBar);
                hideVisibility(loadingBar);
                hideVisibility(recyclerView);
                showVisibility(errorLayout);
            }
            // Closed after every load because the next call replaces AppData.cursor with a fresh
            // query.
            AppData.cursor.close();
        } catch (Exception error) {
        }
    }

    public void makeStatusBarTransparent(Activity a) {
        // Status and navigation bar colours can be set only from API 21, so older devices keep
        // their default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = a.getWindow();
            Drawable background = a.getResources().getDrawable(R.drawable.gradient_back);
            // This flag lets the window draw the bar backgrounds, so the transparent colours take
            // effect and the gradient window background shows through.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(a.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(a.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }

    @Override
    protected void onPause() {
        // The ad view follows the activity's pause, resume and destroy steps; the null checks
        // cover a view that was never bound.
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
        adManager.resetMainScreen();
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
