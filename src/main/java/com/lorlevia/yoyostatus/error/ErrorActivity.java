/*
 * Shows a maintenance screen with a retry action. onCreate styles the window, sets the toolbar
 * title and wires the retry text. A tap plays a fade from AppNavigator, starts MainActivity and
 * finishes this activity.
 */
package com.lorlevia.yoyostatus.error;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorlevia.yoyostatus.MainActivity;
import com.lorlevia.yoyostatus.R;
import com.lorlevia.yoyostatus.Utility.AppNavigator;

public class ErrorActivity extends AppCompatActivity {

    AppNavigator animationProvider;
    TextView retryView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.styleWindow(this);
        setContentView(R.layout.activity_error);
        Toolbar toolbar = (Toolbar) findViewById(R.id.row_toolbar);
        setSupportActionBar(toolbar);

        animationProvider = new AppNavigator(this);

        // This works only after the setSupportActionBar call above; before it getSupportActionBar
        // would return null.
        getSupportActionBar().setTitle("Under Maintenance");

        retryView=(TextView)findViewById(R.id.error_tv_retry);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fade starts on the tapped view, but the next activity launches at once
                // without waiting for the animation to end.
                v.startAnimation(animationProvider.createFadeAnimation());
                Intent goToNextActivity = new Intent(ErrorActivity.this, MainActivity.class);
                startActivity(goToNextActivity);
                finish();

            }
        });
    }


    public void styleWindow(Activity activity) {
        // Status and navigation bar colours need API 21, so on older devices the window keeps its
        // theme styling and gets no gradient.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.gradient_back);
            // This flag must be set for the transparent bar colours below to take effect, which
            // lets the gradient background show behind the bars.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }

}
