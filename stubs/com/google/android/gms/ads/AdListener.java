// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK, an ad service): the ad callbacks the app handles.
package com.google.android.gms.ads;

/**
 * The real class also has onAdLoaded and onAdOpened.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
