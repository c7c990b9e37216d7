/*
 * Shows a fullscreen splash for two seconds, then opens MainActivity when the db_lang table holds
 * at least one row and LanguageActivity when it is empty. onCreate calls AppApi.createTables
 * before starting the timer, and the timer's onFinish is the only caller of openNextScreen.
 */
package com.lorlevia.yoyostatus;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.lorlevia.yoyostatus.Utility.AppApi;
import com.lorlevia.yoyostatus.Utility.AppData;

public class SplashActivity extends AppCompatActivity {
    CountDownTimer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        AppApi.createTables(this);

        // 2000 ms in total with a tick every 1000 ms; only onFinish does anything.
        timer = new CountDownTimer(2000, 1000) {
            public void onTick(long millisUntilFinished) {
                // not used
            }
            public void onFinish() {
                openNextScreen();
            }
        };

        timer.start();
    }


    public void openNextScreen() {
        // Queries the shared AppData.database and keeps the cursor in the shared AppData.cursor,
        // which is closed once the next screen is chosen.
        AppData.cursor = AppData.database.rawQuery("select * from db_lang", null);

        if (AppData.cursor.getCount() >= 1) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, LanguageActivity.class);
            startActivity(intent);
            finish();
        }
        AppData.cursor.close();
    }

    @Override
    protected void onDestroy() {
        // Leaving during the splash stops the timer, so no next screen opens after the user left.
        timer.cancel();
        super.onDestroy();
    }
}
