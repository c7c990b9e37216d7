/*
 * Shows a dialog screen that the user cannot close by touching outside it. After two seconds it
 * loads a Facebook Audience Network interstitial, and it closes itself when the ad loads, fails or
 * is dismissed. The timer and the ad are kept in fields so that onDestroy can stop or release
 * whichever of them exists.
 */
package com.lorlevia.yoyostatus.Dialog;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.lorlevia.yoyostatus.R;

public class AdsActivity extends AppCompatActivity {

    InterstitialAd interstitialAd;
     CountDownTimer adTimer;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ads);
        setFinishOnTouchOutside(false);
        // Wait two seconds before loading the ad.
        this.adTimer = new CountDownTimer(2000, 1000) {
            // Ticks come every second and are ignored; only the end of the countdown matters.
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                AdsActivity.this.loadInterstitialAd();
            }
        };
        this.adTimer.start();
    }



    /**
     * The listener is attached before loadAd, so the result of the load reaches it.
     */
    public void loadInterstitialAd() {
        this.interstitialAd = new InterstitialAd(this, getString(R.string.interstitial_placement_id));
        this.interstitialAd.setAdListener(new InterstitialAdListener() {


            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                AdsActivity.this.finish();
            }

            // Any load error is logged and closes the screen, so the dialog never waits forever
            // for an ad.
            public void onError(Ad ad, AdError adError) {
                Log.v("sfsfhjd",adError.getErrorMessage());
                AdsActivity.this.finish();
            }

            // The ad is shown as soon as it is loaded, and this screen finishes right after
            // instead of waiting for the dismissal callback.
            public void onAdLoaded(Ad ad) {
                AdsActivity.this.interstitialAd.show();
                AdsActivity.this.finish();
            }

            public void onAdClicked(Ad ad) {
            }

            public void onLoggingImpression(Ad ad) {
            }
        });
        this.interstitialAd.loadAd();
    }

    protected void onDestroy() {
        // Leaving within the first two seconds stops the timer, so no ad is made for a dead
        // screen; the ad field stays null until the timer fires.
        this.adTimer.cancel();
        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Left empty, so the back key does nothing and the screen closes only through the ad
     * callbacks.
     */
    public void onBackPressed() {
    }
}
