/*
 * An Application subclass whose onCreate only calls the framework's version and does no startup
 * work of its own.
 */
package com.lorlevia.yoyostatus.Utility;

import android.app.Application;

public class ApplicationClass extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
