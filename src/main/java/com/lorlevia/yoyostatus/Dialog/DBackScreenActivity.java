/*
 * Shows an exit prompt with three choices: open the app's store page, don't show the prompt again,
 * or leave later. Both the don't and later choices cancel the home banner timer when one exists,
 * and they finish MainActivity along with this dialog. The don't choice also rewrites the settings
 * table so that it holds a single row with s_back set to '1'. Pressing back cancels the timer too,
 * but it closes only the dialog.
 */
package com.lorlevia.yoyostatus.Dialog;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.lorlevia.yoyostatus.MainActivity;
import com.lorlevia.yoyostatus.R;
import com.lorlevia.yoyostatus.Utility.AppData;
import com.lorlevia.yoyostatus.fragment.HomeFragment;

public class DBackScreenActivity extends AppCompatActivity {

    TextView rateNowView, dontView, laterView;
    Animation fadeAnim;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_back_screen);
        // Portrait is forced only on versions before Android O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setFinishOnTouchOutside(false);

        rateNowView = (TextView) findViewById(R.id.dialog_backscreen_tv_ratenow);
        dontView = (TextView) findViewById(R.id.dialog_backscreen_tv_dont);
        laterView = (TextView) findViewById(R.id.dialog_backscreen_tv_later);

        fadeAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);

        rateNowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                view.startAnimation(fadeAnim);
                // The market scheme asks for the store page of this app's own package. If nothing
                // handles it, startActivity throws and the empty catch swallows the error, so
                // finish is skipped and the dialog stays open.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));

                try {
                    startActivity(intent);
                    finish();
                } catch (Exception e) {

                }
            }
        });

        dontView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                view.startAnimation(fadeAnim);
                // Store the back-screen setting.
                AppData.database.execSQL("delete from db_setting");
                AppData.database.execSQL("insert into db_setting(s_back)values('1')");
                // bannerTimer is static on HomeFragment and may be null, so it is checked before
                // it is cancelled.
                if (HomeFragment.bannerTimer != null) {
                    HomeFragment.bannerTimer.cancel();
                }
                // The static instance is used to finish the main screen as well as this dialog.
                MainActivity.instance.finish();
                finish();
            }
        });
        laterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                view.startAnimation(fadeAnim);
                if (HomeFragment.bannerTimer != null) {
                    HomeFragment.bannerTimer.cancel();
                }
                MainActivity.instance.finish();
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {

        // Back stops the banner timer but, unlike the later choice, it leaves MainActivity open.
        if (HomeFragment.bannerTimer != null) {
            HomeFragment.bannerTimer.cancel();
        }
        super.onBackPressed();
    }
}
