/*
 * Shows a disclaimer text fetched from the server, with a Facebook banner ad created in code.
 * onCreate builds and loads the ad, then prepareContent shows the spinner and calls
 * fetchDisclaimer. That method posts the app id to AppData.disclaimerUrl and renders the first
 * returned entry as HTML. A "200" reply hides the spinner, while a failed request or an early
 * parse error leaves it visible and the text unchanged.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.lorlevia.yoyostatus.Utility.AppData;
import com.lorlevia.yoyostatus.Utility.AppNavigator;
import com.lorlevia.yoyostatus.Utility.AppSettings;
import com.lorlevia.yoyostatus.paging.ConfigFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisclaimerActivity extends AppCompatActivity {

    TextView descriptionView;
    ProgressBar loadingBar;
    AdView adView;
    LinearLayout adContainer;
    AppNavigator prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyWindowStyle(DisclaimerActivity.this);
        setContentView(R.layout.activity_disclaimer);

        setSupportActionBar((Toolbar) findViewById(R.id.row_toolbar));
        prefs = new AppNavigator(DisclaimerActivity.this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Yo Yo Status");

        descriptionView = (TextView) findViewById(R.id.disclaimer_tv_desc);
        loadingBar = (ProgressBar) findViewById(R.id.disclaimer_process_loading);

        // The banner is built with the placement id from resources and a 50-dp-high size, then
        // attached to the layout's container.
        adView = new AdView(DisclaimerActivity.this, getString( R.string.banner_placement_id ), AdSize.BANNER_HEIGHT_50);
        adContainer = (LinearLayout) findViewById(R.id.layoutAdDisclaimer);

        adContainer.addView(adView);
        // All listener callbacks are empty, so ad errors, loads, clicks and impressions are
        // ignored.
        adView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
            }
        });
        adView.loadAd();

        prepareContent();
    }

    /**
     * LinkMovementMethod lets links in the HTML text respond to taps. It is set before the text
     * arrives, so links work as soon as the text is shown.
     */
    public void prepareContent() {
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        loadingBar.setVisibility(View.VISIBLE);

        fetchDisclaimer();
    }

    @Override
    protected void onDestroy() {

        // resetMainScreen runs before the ad is destroyed, as in CategoryActivity.
        prefs.resetMainScreen();
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the activity; the item is still passed to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void applyWindowStyle(Activity mContext) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = mContext.getWindow();
            Drawable background = mContext.getResources().getDrawable(R.drawable.gradient_back);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(mContext.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(mContext.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }

    /**
     * Unlike CategoryActivity.loadCategories, no network check is made here. The request is always
     * sent, and an unreachable server ends in onFailure, which does nothing.
     */
    public void fetchDisclaimer() {

        RequestParams params = new RequestParams();
        params.put("app_id", AppSettings.appId);

        ConfigFactory.create().post(AppData.disclaimerUrl, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                try {

                    String result = new String(response, "UTF-8");
                    JSONObject mObj = new JSONObject(result);

                    // Only the string "200" counts as success. The spinner is hidden before the
                    // array is read, so a missing app_disclaimer_desc key still hides it.
                    if (mObj.getString("scode").toString().equals("200")) {

                        loadingBar.setVisibility(View.GONE);

                        JSONArray parentArray = mObj.getJSONArray("app_disclaimer_desc");

                        // Only the first element is rendered; an empty array leaves the text view
                        // unchanged with the spinner already hidden.
                        if(parentArray.length() >= 1) {
                            JSONObject childObj = parentArray.getJSONObject(0);
                            // Html.fromHtml converts the markup into styled text, so tags in the
                            // description show as formatting and links.
                            descriptionView.setText(Html.fromHtml(childObj.getString("app_disclaimer_desc")));
                        }
                    }

                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }
}
