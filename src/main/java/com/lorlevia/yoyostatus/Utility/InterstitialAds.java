/*
 * Keeps one shared interstitial ad: loadAd creates it and requests content for an activity, and
 * showAd displays it only once loading has finished. showAd uses the field directly, so loadAd
 * must have run first.
 */
package com.lorlevia.yoyostatus.Utility;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lorlevia.yoyostatus.R;

public class InterstitialAds {

    public static InterstitialAd interstitialAd;

    public static void loadAd(Activity activity) {
        // Each call replaces any earlier ad object, whether or not it was shown.
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.interstitial_ads_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    public static void showAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
