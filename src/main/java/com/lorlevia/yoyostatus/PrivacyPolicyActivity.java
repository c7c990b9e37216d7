/*
 * Fetches the app's privacy policy from the server and shows it as HTML with clickable links.
 * onCreate sets up the toolbar with an up arrow, hides the text, shows the spinner and posts
 * app_id when a network is available. A successful body goes to showPolicy, which checks scode and
 * renders the policy text. With no network, a failed request or bad JSON, the spinner simply stays
 * on screen.
 */
package com.lorlevia.yoyostatus;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorlevia.yoyostatus.Utility.AppData;
import com.lorlevia.yoyostatus.Utility.AppSettings;
import com.lorlevia.yoyostatus.Utility.AppUtils;
import com.lorlevia.yoyostatus.paging.ConfigFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivacyPolicyActivity extends AppCompatActivity {
    TextView policyText;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTransparentStatusBar(this);
        setContentView(R.layout.activity_privacy_policy);

        Toolbar toolbar = (Toolbar) findViewById(R.id.row_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Privacy Policy");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        policyText = (TextView) findViewById(R.id.privacy_tv_policy);
        // Lets links inside the HTML policy text respond to taps.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
        progressBar = (ProgressBar) findViewById(R.id.privacy_process_policy);
        policyText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // Offline, no request is sent and the screen stays in its loading state.
        if (AppUtils.isNetworkAvailable(this)) {
            RequestParams params = new RequestParams();
            params.put("app_id", AppSettings.appId);

            ConfigFactory.create().post(AppData.privacyPolicyUrl, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String data = new String(responseBody, "UTF-8");
                        showPolicy(data);
                    } catch (Exception e) { }
                }

                // A failed request changes nothing on screen, so the spinner keeps showing.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void showPolicy(String jsonString) {
        try {
            JSONObject root = new JSONObject(jsonString);
            // The array is read before scode is checked, so a response without app_privacy_policy
            // throws into the empty catch even when scode is "200".
            JSONArray dataArray = root.getJSONArray("app_privacy_policy");
            String status_code = root.getString("scode").toString();

            if (status_code.equals("200")) {
                policyText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                // Each entry overwrites the text, so only the last one is shown; with two entries,
                // the second one's description is displayed.
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject item = dataArray.getJSONObject(i);
                    policyText.setText(Html.fromHtml(item.getString("app_privacy_policy_desc")));
                }
            } else {
                // Any scode other than "200" keeps the loading state rather than showing an error.
                policyText.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) { }
    }

    /**
     * Same window setup as in MainActivity: it takes effect only from API 21, with transparent
     * system bars over gradient_back.
     */
    public void setTransparentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.gradient_back);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }
}
