/*
 * Launches the app in one Robolectric test and prints its second screen. TestApp.server must run
 * first so the app finds the test web service. The splash is then set up and the main looper
 * advanced two seconds so it starts its next activity. That activity is built, and its visible
 * text is printed once it shows more than three lines.
 */
package com.lorlevia.yoyostatus;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start command (README): launches the launcher activity against the stand-in web service,
 * runs through the splash screen and prints what the next screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestApp.server();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Activity next = TestApp.next(splash);
        TestApp.waitFor(() -> TestApp.texts(next.getWindow().getDecorView()).split("\n").length > 3);
        System.out.println("== " + next.getClass().getSimpleName() + " ==");
        System.out.println(TestApp.texts(next.getWindow().getDecorView()));
    }
}
