/*
 * Shows an update prompt whose body is the HTML in the "desc" extra and offers a skip option only
 * when the "skip" extra is "yes". Tapping update opens this app's store listing, then closes the
 * main screen, cancels the home banner timer if one exists, and closes the prompt. Touches outside
 * the dialog and the back key do nothing, so only these two choices leave the prompt.
 */
package com.lorlevia.yoyostatus.Dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.lorlevia.yoyostatus.MainActivity;
import com.lorlevia.yoyostatus.R;
import com.lorlevia.yoyostatus.fragment.HomeFragment;

public class DialogUpdateActivity extends AppCompatActivity {
    // Declairing activity variables
    Animation fadeInAnimation;
    /**
     * Read once in onCreate; both the "desc" and "skip" keys are read from it straight away, so
     * the starting intent has to carry both.
     */
    Bundle intentExtras;

    // Declairing ui variables
    TextView detailText;
    TextView updateNowText;
    TextView skipText;

    // Overriding onCreate method
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        // Together with the empty onBackPressed, this keeps the prompt open until the user picks
        // update or skip.
        setFinishOnTouchOutside(false);

        // Getting bundle
        intentExtras = getIntent().getExtras();

        // Loading animation
        fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);

        // Init ui
        detailText = (TextView) findViewById(R.id.dialog_update_tv_detail);
        updateNowText = (TextView) findViewById(R.id.dialog_update_tv_updatenow);
        skipText = (TextView) findViewById(R.id.dialog_update_tv_skip);

        // Setter
        detailText.setText(Html.fromHtml(intentExtras.getString("desc")));

        // Checking the update feature
        if (intentExtras.getString("skip").toString().equals("yes")) {
            // Only the exact string "yes" shows skip; any other value uses GONE, so the option
            // also takes no layout space.
            skipText.setVisibility(View.VISIBLE);
        } else {
            skipText.setVisibility(View.GONE);
        }

        // Action
        updateNowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(fadeInAnimation);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market scheme with this app's own package id points the viewer at this app's
                // store listing.
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                try {
                    // startActivity comes first: if it throws, the lines after it are skipped, so
                    // the main screen and the timer stay as they were and the prompt stays open.
                    startActivity(intent);
                    MainActivity.instance.finish();
                    if (HomeFragment.bannerTimer != null) {
                        // bannerTimer is a static field, so it would outlive the finished main
                        // screen unless it is cancelled here.
                        HomeFragment.bannerTimer.cancel();
                    }
                    finish();
                } catch (Exception e) {
                }

            }
        });
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip closes only this prompt and leaves the main screen running.
                finish();
            }
        });


    }

    // Back key listener
    @Override
    public void onBackPressed() {

    }
}
