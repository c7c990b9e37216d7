/*
 * Tests the disclaimer, privacy, interstitial-ad and maintenance screens under Robolectric. Each
 * test builds its screen and then either waits on TestApp.waitFor or steps the main looper by
 * fixed amounts before checking views, finishing and started intents. The network-dependent tests
 * change the shadow ConnectivityManager's active network before building the screen. The ad tests
 * also reach the listener that AdsActivity gives its interstitial through reflection, so they can
 * call its callbacks directly.
 */
package com.lorlevia.yoyostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.lorlevia.yoyostatus.Dialog.AdsActivity;
import com.lorlevia.yoyostatus.error.ErrorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** Jobs 23-25: disclaimer and privacy texts, the ad screen, the maintenance screen. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @Before
    public void setUp() {
        // Every test starts from TestApp.server() and an already created SplashActivity, so each
        // screen is built after the splash, as in the app.
        TestApp.server();
        Robolectric.buildActivity(SplashActivity.class).setup();
    }

    /** The disclaimer and the privacy policy show the service's HTML as text. */
    @Test
    public void disclaimerAndPrivacyShowServiceText() {
        DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        TextView text = disclaimer.findViewById(R.id.disclaimer_tv_desc);
        // The text arrives from a request after setup() returns, so the test polls until it is
        // non-empty before reading it.
        assertTrue(TestApp.waitFor(() -> text.getText().length() > 0));
        assertTrue(text.getText().toString().startsWith("Disclaimer"));
        assertTrue(text.getText().toString().contains("48 status videos in 5 categories and 4 languages"));
        // No raw "<p>" left in the text means the HTML was rendered to styled text, not shown as
        // markup.
        assertFalse(text.getText().toString().contains("<p>"));
        assertEquals(View.GONE, disclaimer.findViewById(R.id.disclaimer_process_loading).getVisibility());

        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        TextView policy = privacy.findViewById(R.id.privacy_tv_policy);
        // The privacy screen shows its text view only once the reply arrives, so the test waits on
        // visibility rather than on text length.
        assertTrue(TestApp.waitFor(() -> policy.getVisibility() == View.VISIBLE));
        assertTrue(policy.getText().toString().startsWith("Privacy Policy"));
        assertTrue(policy.getText().toString().contains("keeps your chosen languages"));
        assertFalse(policy.getText().toString().contains("<h3>"));
        assertEquals(View.GONE, privacy.findViewById(R.id.privacy_process_policy).getVisibility());
    }

    /** Offline (network disconnected), the privacy screen sends nothing and keeps its spinner. */
    @Test
    public void privacyOfflineKeepsLoading() throws InterruptedException {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi NetworkInfo, not a null network, is what this test treats as
        // offline.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        // Real time passes first so any background request could finish. Idling the looper then
        // runs its callbacks, and the spinner must still be showing.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, privacy.findViewById(R.id.privacy_tv_policy).getVisibility());
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.privacy_process_policy).getVisibility());
    }

    /** Back does nothing; after 2 s an interstitial is asked for and its error closes the screen. */
    @Test
    public void adsWaitsThenClosesOnError() {
        AdsActivity ads = Robolectric.buildActivity(AdsActivity.class).setup().get();
        // Back is pressed before any time passes, and the check at 1900 ms shows that it did not
        // finish the screen.
        ads.onBackPressed();
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertFalse(ads.isFinishing());
        // 1900 ms plus 200 ms is 2100 ms, just past the 2 s delay. The ad request's error then
        // finishes the screen.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(ads.isFinishing());
    }

    /** A dismissed or a loaded interstitial also closes the screen. */
    @Test
    public void adsClosesOnDismissalAndLoad() throws Exception {
        AdsActivity dismissed = Robolectric.buildActivity(AdsActivity.class).setup().get();
        // The ad argument is null. The check only covers the listener finishing the screen.
        listener(dismissed).onInterstitialDismissed(null);
        assertTrue(dismissed.isFinishing());

        AdsActivity loaded = Robolectric.buildActivity(AdsActivity.class).setup().get();
        listener(loaded).onAdLoaded(null);
        assertTrue(loaded.isFinishing());
    }

    /** The maintenance screen's Retry opens MainActivity and closes it. */
    @Test
    public void errorRetryOpensMain() {
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class).setup().get();
        assertEquals("Under Maintenance", error.getSupportActionBar().getTitle());
        error.findViewById(R.id.error_tv_retry).performClick();
        // getNextStartedActivity removes the intent it returns from the shadow's queue.
        Intent intent = shadowOf(error).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(error.isFinishing());
    }

    /** The listener AdsActivity gives its interstitial, asked for directly instead of after 2 s. */
    private static InterstitialAdListener listener(AdsActivity ads) throws Exception {
        // The ad is loaded now so that the interstitialAd field is set without waiting out the 2 s
        // delay.
        ads.loadInterstitialAd();
        Field adField = AdsActivity.class.getDeclaredField("interstitialAd");
        adField.setAccessible(true);
        // This reads the library's private adListener field. If that name or AdsActivity's field
        // name changes, getDeclaredField throws NoSuchFieldException and the calling test fails.
        Field listenerField = InterstitialAd.class.getDeclaredField("adListener");
        listenerField.setAccessible(true);
        return (InterstitialAdListener) listenerField.get(adField.get(ads));
    }
}
