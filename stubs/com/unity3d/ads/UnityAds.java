// Stand-in for com.unity3d.ads.UnityAds (Unity Ads SDK, an ad service): never ready; a show reports an error.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { SHOW_ERROR }

    private static IUnityAdsListener listener;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        UnityAds.listener = listener;
    }

    public static void setListener(IUnityAdsListener listener) {
        UnityAds.listener = listener;
    }

    /**
     * Always false here, unlike the SDK, which turns true once an ad is ready.
     */
    public static boolean isReady() {
        return false;
    }

    public static void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "No ad to show");
                }
            }
        });
    }
}
