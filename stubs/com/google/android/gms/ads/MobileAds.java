// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK, an ad service): nothing to set up, as no ad is ever filled.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing here, unlike the real SDK setup.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
