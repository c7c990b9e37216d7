// Stand-in for com.facebook.ads.InterstitialAdListener (Facebook Audience Network SDK, an ad service): the interstitial callbacks.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
