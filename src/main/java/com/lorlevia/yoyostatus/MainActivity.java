/*
 * Main screen: a three-page ViewPager (Home, Friends Status, Download) tied to a SmartTabLayout, a
 * navigation drawer opened from the floating search view's menu button, and a four-entry bottom
 * bar. onCreate fills the static viewPager, pagerAdapter and instance fields so other classes can
 * reach them, and selectBottomTab reads instance, so it only works once onCreate has set it.
 * Search, trending and the drawer's trending entry all open StatusListActivity with a Bundle of
 * title, id, optional search_text and a service URL. Favourites and category go through
 * AppNavigator.navigateWithAdLimit. On back, a row count in db_setting decides between exiting and
 * opening DBackScreenActivity.
 */
package com.lorlevia.yoyostatus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.google.android.gms.ads.MobileAds;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.lorlevia.yoyostatus.Activity.StatusDayActivity;
import com.lorlevia.yoyostatus.Dialog.DBackScreenActivity;
import com.lorlevia.yoyostatus.Language.ChangeLanguageActivity;
import com.lorlevia.yoyostatus.SearchModel.SearchActivity;
import com.lorlevia.yoyostatus.Utility.AppApi;
import com.lorlevia.yoyostatus.Utility.AppData;
import com.lorlevia.yoyostatus.Utility.AppNavigator;
import com.lorlevia.yoyostatus.Utility.AppUtils;
import com.lorlevia.yoyostatus.Utility.InterstitialAds;
import com.lorlevia.yoyostatus.fragment.DownloadFragment;
import com.lorlevia.yoyostatus.fragment.HomeFragment;
import com.lorlevia.yoyostatus.fragment.StatusFragment;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static so code outside this activity can switch pages; assigned in onCreate, so it is null
     * until then.
     */
    public static ViewPager viewPager;
    public static com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter pagerAdapter;

    /**
     * Set in onCreate before the first selectBottomTab call, which reads colors through it.
     */
    public static MainActivity instance;
    public FloatingSearchView searchView;
    public NavigationView navigationView;
    public TextView bottomHomeText, bottomTrendingText, bottomFavouriteText, bottomCategoryText;
    public ImageView bottomHomeIcon, bottomTrendingIcon, bottomFavouriteIcon, bottomCategoryIcon;
    public LinearLayout bottomHomeLayout, bottomTrendingLayout, bottomFavouriteLayout, bottomCategoryLayout;
    AppNavigator tabNavigator;
    FloatingActionButton wallFab;

    SmartTabLayout tabLayout;

    /**
     * Passed to UnityAds.initialize; all four callbacks are empty, so ad events change nothing
     * here.
     */
    private AdsListener adsListener = new AdsListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Called before setContentView so the window flags and background apply before the layout
        // is drawn.
        setTransparentStatusBar(this);
        setContentView(R.layout.activity_main);

        instance = this;
        tabNavigator = new com.lorlevia.yoyostatus.Utility.AppNavigator(MainActivity.this);
        searchView = findViewById(R.id.floating_search_view_main);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        MobileAds.initialize(this, getString(R.string.ads_app_id));

        // The search view's menu button opens the drawer, which is why the drawer is found before
        // the search view is wired.
        searchView.attachNavigationDrawerToMenuButton(drawer);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        wallFab = (FloatingActionButton) findViewById(R.id.fab_status_wall);

        bottomHomeLayout = (LinearLayout) findViewById(R.id.bottom_layout_home);
        bottomTrendingLayout = (LinearLayout) findViewById(R.id.bottom_layout_trending);
        bottomFavouriteLayout = (LinearLayout) findViewById(R.id.bottom_layout_favourite);
        bottomCategoryLayout = (LinearLayout) findViewById(R.id.bottom_layout_category);

        bottomHomeIcon = (ImageView) findViewById(R.id.bottom_img_home);
        bottomTrendingIcon = (ImageView) findViewById(R.id.bottom_img_trending);
        bottomFavouriteIcon = (ImageView) findViewById(R.id.bottom_img_fabourite);
        bottomCategoryIcon = (ImageView) findViewById(R.id.bottom_img_category);

        bottomHomeText = (TextView) findViewById(R.id.bottom_tv_home);
        bottomTrendingText = (TextView) findViewById(R.id.bottom_tv_trending);
        bottomFavouriteText = (TextView) findViewById(R.id.bottom_tv_favourite);
        bottomCategoryText = (TextView) findViewById(R.id.bottom_tv_category);

        InterstitialAds.loadAd(this);
        // The Home entry starts highlighted, matching the first page set by setCurrentItem(0)
        // below.
        selectBottomTab(0);

        // Page order sets the indices used everywhere else: 0 Home, 1 Friends Status, 2 Download,
        // as in onPageSelected and the drawer's setCurrentItem calls.
        pagerAdapter = new com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter(getSupportFragmentManager(),
                com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems.with(this).add("Home", HomeFragment.class)
                .add("Friends Status", StatusFragment.class).add("Download", DownloadFragment.class)
                .create());

        com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems.with(this).add("", DownloadFragment.class);

        viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        // With only three pages, a limit of 3 keeps every page alive once created, so swiping back
        // does not rebuild a fragment.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
        // Keeps the drawer's checked item in step with the page: page 1 checks menu position 5,
        // page 2 checks position 4 and page 0 checks position 0. These are positions in the menu,
        // not ids, so reordering the menu changes which item gets checked.
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 1) {
                    navigationView.getMenu().getItem(5).setChecked(true);
                } else if (position == 2) {
                    navigationView.getMenu().getItem(4).setChecked(true);
                } else if (position == 0) {
                    navigationView.getMenu().getItem(0).setChecked(true);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        AppApi.loadMenu(MainActivity.this);
        UnityAds.initialize(this, getString(R.string.ads_game_id), adsListener);

        wallFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, StatusWallActivity.class));
            }
        });

        searchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSearchAction(String s) {
                // An empty query only shows a toast and opens no screen.
                if (s.toString().equals("")) {
                    Toast.makeText(MainActivity.this,
                            "Please enter search keyword", Toast.LENGTH_SHORT).show();
                } else {
                    // Only spaces are encoded; "funny song" becomes "funny%20song" and other
                    // characters pass through unchanged.
                    String searchQuery = s.replaceAll(" ", "%20");

                    // id is empty for a search; search_text carries the encoded query and service
                    // carries AppData.videoSearchUrl for StatusListActivity.
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Search Status");
                    bundle.putString("id", "");
                    bundle.putString("search_text", searchQuery);
                    bundle.putString("service", AppData.videoSearchUrl);

                    startActivity(new Intent(MainActivity.this, StatusListActivity.class)
                            .putExtras(bundle));
                }
            }

            @Override
            public void onSuggestionClicked(com.arlib.floatingsearchview.suggestions.model.SearchSuggestion suggestion) {
            }
        });

        searchView.setOnMenuItemClickListener(new FloatingSearchView.OnMenuItemClickListener() {
            @Override
            public void onActionMenuItemSelected(MenuItem item) {
                if (item.getItemId() == R.id.action_search) {
                    // An empty query puts focus on the search field; otherwise the same Bundle as
                    // onSearchAction is sent.
                    if (searchView.getQuery().toString().equals("")) {
                        searchView.setSearchFocused(true);
                    } else {
                        String searchQuery = searchView.getQuery().replaceAll(" ", "%20");

                        Bundle bundle = new Bundle();
                        bundle.putString("title", "Search Status");
                        bundle.putString("id", "");
                        bundle.putString("search_text", searchQuery);
                        bundle.putString("service", AppData.videoSearchUrl);

                        startActivity(new Intent(MainActivity.this, StatusListActivity.class)
                                .putExtras(bundle));
                        // Hides the soft keyboard after the results screen has started.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                } else if (item.getItemId() == R.id.action_filter) {
                    startActivity(new Intent(MainActivity.this, SearchActivity.class));
                }
            }
        });

        // Only Home changes the pager page; the other three entries move the highlight and open a
        // different screen.
        bottomHomeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
                selectBottomTab(0);
            }
        });

        bottomTrendingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same videoMostViewUrl as the drawer's trending entry, with a different
                // title.
                selectBottomTab(1);
                Bundle bundle = new Bundle();
                bundle.putString("title", "Most View Status");
                bundle.putString("id", "");
                bundle.putString("service", AppData.videoMostViewUrl);

                startActivity(new Intent(MainActivity.this, StatusListActivity.class).putExtras(bundle));
            }
        });

        bottomFavouriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBottomTab(2);
                tabNavigator.navigateWithAdLimit("fav");
            }
        });

        bottomCategoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBottomTab(3);

                tabNavigator.navigateWithAdLimit("category");
            }
        });

        AppApi.checkVersion(this);
    }

    @Override
    public void onBackPressed() {
        // db_setting is queried again on every back press that reaches this branch, so a row added
        // elsewhere changes the outcome on the next press.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // With the drawer handled above, going back exits only if db_setting has at least one
            // row. Otherwise DBackScreenActivity is shown and this activity stays open. The cursor
            // is kept in AppData.cursor and closed once counted.
            AppData.cursor = AppData.database.rawQuery("select * from db_setting", null);
            int settings = AppData.cursor.getCount();
            AppData.cursor.close();

            if (settings >= 1) {
                // The banner timer lives in a static field of HomeFragment, so it is cancelled
                // here before the activity finishes.
                if (HomeFragment.bannerTimer != null) {
                    HomeFragment.bannerTimer.cancel();
                }
                super.onBackPressed();
            } else {
                startActivity(new Intent(MainActivity.this, DBackScreenActivity.class));
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Cancelled again on destroy, covering exits that do not pass through onBackPressed.
        if (HomeFragment.bannerTimer != null) {
            HomeFragment.bannerTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Drawer ids map to pager pages home 0, status 1 and download 2; the other entries open
        // screens or external apps.
        if (id == R.id.nav_home) {
            viewPager.setCurrentItem(0);
        } else if (id == R.id.nav_trending) {

            Bundle bundle = new Bundle();
            bundle.putString("title", "Trending Status Videos");
            bundle.putString("id", "");
            bundle.putString("service", AppData.videoMostViewUrl);

            startActivity(new Intent(MainActivity.this, StatusListActivity.class).putExtras(bundle));
        } else if (id == R.id.nav_category) {
            tabNavigator.navigateWithAdLimit("category");

        } else if (id == R.id.nav_favourite) {
            tabNavigator.navigateWithAdLimit("fav");

        } else if (id == R.id.nav_download) {
            viewPager.setCurrentItem(2);

        } else if (id == R.id.nav_day_status) {
            startActivity(new Intent(MainActivity.this, StatusDayActivity.class));

        } else if (id == R.id.nav_status) {
            viewPager.setCurrentItem(1);

        } else if (id == R.id.nav_disclaimer) {
            startActivity(new Intent(MainActivity.this, DisclaimerActivity.class));

        } else if (id == R.id.nav_share) {
            AppUtils.shareApp(MainActivity.this);

        } else if (id == R.id.nav_rate) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Store link built from this app's own package name; if no app can handle the market
            // URI, the exception is caught and the tap does nothing.
            i.setData(Uri.parse("market://details?id=" + getPackageName()));
            try {
                startActivity(i);
            } catch (Exception e) {
            }

        } else if (id == R.id.nav_contact) {
            Intent i = new Intent(Intent.ACTION_SENDTO);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            i.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
            i.setData(Uri.parse("mailto:" + getResources().getString(R.string.developer_email)));
            // With no mail app, starting it throws; the tap then does nothing, as rate above.
            try {
                startActivity(i);
            } catch (Exception e) {
            }
        } else if (id == R.id.nav_privacy) {
            startActivity(new Intent(MainActivity.this, PrivacyPolicyActivity.class));
        } else if (id == R.id.nav_language) {
            startActivity(new Intent(MainActivity.this, ChangeLanguageActivity.class));
        }else if (id == R.id.nav_search) {
            startActivity(new Intent(MainActivity.this, SearchActivity.class));
        }

        // The drawer closes after any item, and returning true marks the tapped item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Below Lollipop this does nothing. From API 21 it makes the status and navigation bars
     * transparent and sets gradient_back as the window background drawn behind them.
     */
    public void setTransparentStatusBar(Activity activity) {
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
     * type 0 to 3 selects Home, Trending, Favourite or Category. The chosen entry's icon and text
     * get colorPrimary and the other three get dark_gray; any other value leaves all colors
     * unchanged.
     */
    public void selectBottomTab(int type) {
        if (type == 0) {
            AppApi.tintIcon(instance, bottomHomeIcon, R.color.colorPrimary);
            AppApi.tintIcon(instance, bottomTrendingIcon, R.color.dark_gray);
            AppApi.tintIcon(instance, bottomFavouriteIcon, R.color.dark_gray);
            AppApi.tintIcon(instance, bottomCategoryIcon, R.color.dark_gray);

            bottomHomeText.setTextColor(instance.getResources()
                    .getColor(R.color.colorPrimary));
            bottomTrendingText.setTextColor(instance.getResources()
                    .getColor(R.color.dark_gray));
            bottomFavouriteText.setTextColor(instance.getResources()
                    .getColor(R.color.dark_gray));
            bottomCategoryText.setTextColor(instance.getResources()
                    .getColor(R.color.dark_gray));
        } else if (type == 1) {
            AppApi.tintIcon(instance, bottomHomeIcon, R.color.dark_gray);
            AppApi.tintIcon(instance, bottomTrendingIcon, R.color.colorPrimary);
            AppApi.tintIcon(instance, bottomFavouriteIcon, R.color.dark_gray);
            AppApi.tintIcon(instance, bottomCategoryIcon, R.color.dark_gray);

            bottomHomeText.setTextColor(instance.getResources()
                    .getColor(R.color.dark_gray));
            bottomTrendingText.setTextColor(instance.getResources()
                    .getColor(R.color.colorPrimary));
            bottomFavouriteText.setTextColor(instance.getResources()
                    .getColor(R.color.dark_gray));
            bottomCategoryText.setTextColor(instance.getResources()
                    .getColor(R.color.dark_gray));
        } else if (type == 2) {
            AppApi.tintIcon(instance, bottomHomeIcon, R.color.dark_gray);
            AppApi.tintIcon(instance, bottomTrendingIcon, R.color.dark_gray);
            AppApi.tintIcon(instance, bottomFavouriteIcon, R.color.colorPrimary);
            AppApi.tintIcon(instance, bottomCategoryIcon, R.color.dark_gray);

            bottomHomeText.setTextColor(instance.getResources()
                    .getColor(R.color.dark_gray));
            bottomTrendingText.setTextColor(instance.getResources()
                    .getColor(R.color.dark_gray));
            bottomFavouriteText.setTextColor(instance.getResources()
                    .getColor(R.color.colorPrimary));
            bottomCategoryText.setTextColor(instance.getResources()
                    .getColor(R.color.dark_gray));
        } else if (type == 3) {
            AppApi.tintIcon(instance, bottomHomeIcon, R.color.dark_gray);
            AppApi.tintIcon(instance, bottomTrendingIcon, R.color.dark_gray);
            AppApi.tintIcon(instance, bottomFavouriteIcon, R.color.dark_gray);
            AppApi.tintIcon(instance, bottomCategoryIcon, R.color.colorPrimary);

            bottomHomeText.setTextColor(instance.getResources()
                    .getColor(R.color.dark_gray));
            bottomTrendingText.setTextColor(instance.getResources()
                    .getColor(R.color.dark_gray));
            bottomFavouriteText.setTextColor(instance.getResources()
                    .getColor(R.color.dark_gray));
            bottomCategoryText.setTextColor(instance.getResources()
                    .getColor(R.color.colorPrimary));
        }
    }

    /**
     * Meets the listener interface required by UnityAds.initialize; each callback is empty.
     */
    private class AdsListener implements IUnityAdsListener {
        @Override
        public void onUnityAdsReady(String s) {

        }

        @Override
        public void onUnityAdsStart(String s) {

        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {

        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

        }
    }
}
