package com.lorlevia.yoyostatus.Utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lorlevia.yoyostatus.CategoryActivity;
import com.lorlevia.yoyostatus.Dialog.AdsActivity;
import com.lorlevia.yoyostatus.FavouriteActivity;
import com.lorlevia.yoyostatus.Language.HomeActivity;
import com.lorlevia.yoyostatus.MainActivity;
import com.lorlevia.yoyostatus.StatusPlayActivity;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.io.File;

/**
 * Wraps one Activity and routes screen changes through counters kept in the db_ad and db_adu
 * tables, so some navigations show an ad first. Every query here overwrites the shared
 * AppData.cursor.
 */
public class AppNavigator {
    Activity activity;

    public AppNavigator(Activity activity) {
        this.activity=activity;
    }

    public Animation createFadeAnimation() {
        return AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
    }

    /**
     * Returns column 1 (l_id) of every db_lang row joined with commas. For example, ids "2" and
     * "4" give "2,4". It returns "" when the table is empty or when column 4 of the first row is
     * "0".
     */
    public String loadLanguageIds() {
        String text="";

        AppData.cursor = AppData.database.rawQuery("select * from db_lang", null);
        if (AppData.cursor.getCount() >= 1) {
            AppData.cursor.moveToFirst();
            if(!AppData.cursor.getString(4).toString().equals("0"))
            {
                String ids="";
                for(int i=0;i<AppData.cursor.getCount();i++)
                {
                    ids=ids+AppData.cursor.getString(1)+",";
                    AppData.cursor.moveToNext();
                }

                // Removes the trailing comma. The loop ran at least once because the count is at
                // least 1, so ids is never empty here.
                ids=ids.substring(0,ids.length()-1);
                text= ids;
            }
        }
        AppData.cursor.close();

        return text;
    }
    /**
     * Builds the loader config with a disk cache under ".yoyostatus/Cache" and hands it to
     * ImageLoader.getInstance(). If anything throws, it retries once with a smaller config. It returns null only if
     * both attempts fail before ImageLoader.getInstance() is reached.
     */
    public ImageLoader createImageLoader() {

        ImageLoader imageLoader = null;

        try {
            File cacheDir = com.nostra13.universalimageloader.utils.StorageUtils.getOwnCacheDirectory(activity, ".yoyostatus/Cache");

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                    .bitmapConfig(android.graphics.Bitmap.Config.RGB_565)
                    .build();
            ImageLoaderConfiguration config_loader = new ImageLoaderConfiguration.Builder(activity)
                    .defaultDisplayImageOptions(options)
                    .diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(cacheDir))
                    .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache())
                    .build();

            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config_loader);
        }
        catch (Exception ex1){
            // The second attempt drops the cache directory and the cacheOnDisk(true) option. Any exception
            // from it is swallowed.
            try {
                DisplayImageOptions options_loader = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                        .bitmapConfig(android.graphics.Bitmap.Config.RGB_565)
                        .build();
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity)
                        .defaultDisplayImageOptions(options_loader)
                        .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache())
                        .build();
                imageLoader = ImageLoader.getInstance();
                imageLoader.init(config);

            }
            catch (Exception ex){
            }
        }

        return imageLoader;
    }


    public void openAdsActivity() {
        activity.startActivity(new Intent(activity,AdsActivity.class));
    }

    /**
     * Column 0 of the first db_ad row is a play counter stored as text. It is incremented on each
     * call, and when it equals AppSettings.playAdLimit it resets to 0 and AdsActivity opens. With
     * playAdLimit 3, the counter steps through 0, 1 and 2, and the fourth call opens the ads
     * screen.
     */
    public void handlePlayAdCounter() {
        AppData.cursor = AppData.database.rawQuery("select * from db_ad", null);
        if (AppData.cursor.getCount() >= 1) {
            AppData.cursor.moveToFirst();
            // parseInt throws if the stored text is not an integer. Only an exact match resets the
            // counter.
            if (Integer.parseInt(AppData.cursor.getString(0)) == AppSettings.playAdLimit) {
                AppData.database.execSQL("update db_ad set ad_play='0'");
                openAdsActivity();
            } else {
                String nextCount = "" + (Integer.parseInt(AppData.cursor.getString(0)) + 1);
                // The update has no WHERE clause, so it applies to every row. The code assumes
                // db_ad holds a single row.
                AppData.database.execSQL("update db_ad set ad_play='" + nextCount + "'");
            }
        } else {
            // An empty table gets its single row with ad_limit already at navigationAdLimit. The
            // next limit check then takes the ad branch.
            AppData.database.execSQL("insert into db_ad(ad_play,ad_limit)values('0','"+ AppSettings.navigationAdLimit+"')");
        }
        AppData.cursor.close();


    }

    /**
     * Column 1 of db_ad counts navigations. When it equals navigationAdLimit it resets to 0 and the
     * interstitial path runs. Otherwise it is incremented and navigation is immediate. Both
     * branches end in openCategoryOrFavourite.
     */
    public void navigateWithAdLimit(final String type) {
        AppData.cursor = AppData.database.rawQuery("select * from db_ad", null);
        if (AppData.cursor.getCount() >= 1) {
            AppData.cursor.moveToFirst();
            if (Integer.parseInt(AppData.cursor.getString(1)) == AppSettings.navigationAdLimit) {
                AppData.database.execSQL("update db_ad set ad_limit='0'");
                showAdmobThenNavigate(type);
            } else {
                String nextCount = "" + (Integer.parseInt(AppData.cursor.getString(1)) + 1);
                AppData.database.execSQL("update db_ad set ad_limit='" + nextCount + "'");
                openCategoryOrFavourite(type);
            }
        } else {
            AppData.database.execSQL("insert into db_ad(ad_play,ad_limit)values('0','"+ AppSettings.navigationAdLimit+"')");
            showAdmobThenNavigate(type);
        }
        AppData.cursor.close();
    }



    /**
     * When interstitialAd.isLoaded() is true, the ad is shown and navigation happens from either listener
     * callback, after another ad load is requested. Otherwise navigation is immediate.
     */
    public void showAdmobThenNavigate(final String type) {
        if (InterstitialAds.interstitialAd.isLoaded()) {
            InterstitialAds.showAd();
            //listener for admob ads closed to invoke any event
            InterstitialAds.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    InterstitialAds.loadAd(activity);
                    openCategoryOrFavourite(type);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    InterstitialAds.loadAd(activity);
                    openCategoryOrFavourite(type);
                }
            });

        } else
            openCategoryOrFavourite(type);

    }

    /**
     * Only "category" and "fav" start a screen. Any other value does nothing, and a null type
     * throws.
     */
    public void openCategoryOrFavourite(String type) {
        if (type.toString().equals("category"))
            activity.startActivity(new Intent(activity, CategoryActivity.class));
        else if (type.toString().equals("fav"))
            activity.startActivity(new Intent(activity, FavouriteActivity.class));
    }

    /**
     * This shares the ad_limit counter with navigateWithAdLimit, so category and play navigations
     * count toward the same limit.
     */
    public void navigateWithBundleAdLimit(final String type,final Bundle bundle) {
        AppData.cursor = AppData.database.rawQuery("select * from db_ad", null);
        if (AppData.cursor.getCount() >= 1) {
            AppData.cursor.moveToFirst();
            if (Integer.parseInt(AppData.cursor.getString(1)) == AppSettings.navigationAdLimit) {
                AppData.database.execSQL("update db_ad set ad_limit='0'");
                showAdmobThenNavigateWithBundle(type,bundle);
            } else {
                String nextCount = "" + (Integer.parseInt(AppData.cursor.getString(1)) + 1);
                AppData.database.execSQL("update db_ad set ad_limit='" + nextCount + "'");
                openPlayOrHomeWithBundle(type,bundle);
            }
        } else {
            AppData.database.execSQL("insert into db_ad(ad_play,ad_limit)values('0','"+ AppSettings.navigationAdLimit+"')");
            showAdmobThenNavigateWithBundle(type,bundle);
        }
        AppData.cursor.close();
    }

    /**
     * Same as showAdmobThenNavigate, but the bundle is carried through to the target screen.
     */
    public void showAdmobThenNavigateWithBundle(final String type,final Bundle bundle) {
        if (InterstitialAds.interstitialAd.isLoaded()) {
            InterstitialAds.showAd();
            //listener for admob ads closed to invoke any event
            InterstitialAds.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    InterstitialAds.loadAd(activity);
                    openPlayOrHomeWithBundle(type,bundle);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    InterstitialAds.loadAd(activity);
                    openPlayOrHomeWithBundle(type,bundle);
                }
            });

        } else
            openPlayOrHomeWithBundle(type,bundle);

    }

    /**
     * "play" and "slider" both open StatusPlayActivity, and "home" opens HomeActivity. The bundle
     * becomes the intent extras, and any other type does nothing.
     */
    public void openPlayOrHomeWithBundle(String type,Bundle bundle) {
        if (type.toString().equals("play"))
            activity.startActivity(new Intent(activity, StatusPlayActivity.class).putExtras(bundle));
        else if(type.toString().equals("home"))
            activity.startActivity(new Intent(activity, HomeActivity.class).putExtras(bundle));
        else if(type.toString().equals("slider"))
            activity.startActivity(new Intent(activity, StatusPlayActivity.class).putExtras(bundle));
    }

    /**
     * Column 0 of db_adu counts taps against unityAdLimit. Unlike db_ad, an empty table inserts 0
     * and starts the intent without an ad. With unityAdLimit 2, the calls see an empty table,
     * then 0, 1 and 2, and only that last call shows an ad.
     */
    public void navigateWithUnityAdLimit(Intent intent) {
        AppData.cursor = AppData.database.rawQuery("select * from db_adu", null);
        if (AppData.cursor.getCount() >= 1) {
            AppData.cursor.moveToFirst();
            if (Integer.parseInt(AppData.cursor.getString(0)) == AppSettings.unityAdLimit) {
                AppData.database.execSQL("update db_adu set ad_limit='0'");
                showUnityAdThenStart(intent);
            } else {
                String nextCount = "" + (Integer.parseInt(AppData.cursor.getString(0)) + 1);
                AppData.database.execSQL("update db_adu set ad_limit='" + nextCount + "'");
                startIntent(intent);
            }
        } else {
            AppData.database.execSQL("insert into db_adu(ad_limit)values('0')");
            startIntent(intent);
        }
        AppData.cursor.close();
    }

    /**
     * The listener is set right after show(). Both finish, whatever the finish state, and error
     * start the intent, so a skipped or failed ad still navigates. The ready and start callbacks
     * are intentionally empty.
     */
    public void showUnityAdThenStart(final Intent intent) {
        if(UnityAds.isReady())
        {
            UnityAds.show(activity);
            UnityAds.setListener(new IUnityAdsListener() {
                @Override
                public void onUnityAdsReady(String s) {

                }

                @Override
                public void onUnityAdsStart(String s) {

                }

                @Override
                public void onUnityAdsFinish(String s,UnityAds.FinishState finishState) {
                    startIntent(intent);
                }

                @Override
                public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                    startIntent(intent);
                }
            });
        }
        else
            startIntent(intent);
    }


    public void startIntent(Intent intent) {
        activity.startActivity(intent);
    }

    /**
     * Requires MainActivity.instance to be set. It checks the first menu item, selects the first
     * bottom tab and clears the search text.
     */
    public void resetMainScreen() {
        MainActivity.instance.navigationView.getMenu().getItem(0).setChecked(true);
        MainActivity.instance.selectBottomTab(0);
        MainActivity.instance.searchView.setSearchText("");
    }
}
