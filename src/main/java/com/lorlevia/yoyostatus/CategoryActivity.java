/*
 * Shows the app's menu categories as a two-column grid through HomeCategoryAdapter, with a banner
 * ad. onCreate reuses AppData.menuList when it already holds entries. Otherwise it binds the
 * adapter to an empty list, and loadCategories posts the app id and language ids to
 * AppData.menuImageUrl; parseCategories then turns the response into Category rows appended to
 * that list. The progress bar stays visible until a successful parse or a failed request hides it.
 * The ad view follows the activity's pause, resume and destroy callbacks, and onDestroy also calls
 * prefs.resetMainScreen.
 */
package com.lorlevia.yoyostatus;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.lorlevia.yoyostatus.SearchModel.SearchActivity;
import com.lorlevia.yoyostatus.Utility.AppData;
import com.lorlevia.yoyostatus.Utility.AppNavigator;
import com.lorlevia.yoyostatus.Utility.AppSettings;
import com.lorlevia.yoyostatus.Utility.AppUtils;
import com.lorlevia.yoyostatus.adapter.HomeCategoryAdapter;
import com.lorlevia.yoyostatus.model.Category;
import com.lorlevia.yoyostatus.paging.ConfigFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryActivity extends AppCompatActivity {

    /**
     * Starts hidden and is shown only once categories are available, either from the shared list
     * or freshly parsed.
     */
    RecyclerView categoryList;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Backing list is created only when the shared menu list is empty, and parseCategories appends
     * to it; when the shared-list path is taken it stays null.
     */
    List<Category> categories;
    HomeCategoryAdapter categoryAdapter;
    ProgressBar progressBar;
    AdView adView;
    AppNavigator prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Styles the window before the layout is set, so the content is placed over the gradient
        // background.
        applyWindowStyle(CategoryActivity.this);
        setContentView(R.layout.activity_category);

        setSupportActionBar((Toolbar) findViewById(R.id.row_toolbar));
        getSupportActionBar().setElevation(0.0F);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Category");

        prefs = new AppNavigator(CategoryActivity.this);


        categoryList = (RecyclerView) findViewById(R.id.category_recycler);
        progressBar = (ProgressBar) findViewById(R.id.category_process);
        // Initial state is spinner visible and list hidden, until data is bound.
        categoryList.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        adView = (AdView) findViewById(R.id.adview_category);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Two columns, vertical.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        categoryList.setLayoutManager(layoutManager);

        // A non-empty shared menu list skips the network request entirely, and the adapter is
        // handed that shared list itself.
        if (AppData.menuList.size() >= 1) {

            categoryList.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            categoryAdapter = new HomeCategoryAdapter(CategoryActivity.this, AppData.menuList);
            categoryList.setAdapter(categoryAdapter);

        } else {

            // The adapter is bound to an empty list first, so the grid has an adapter before the
            // asynchronous response arrives. Parsed items are added to this same list and
            // announced with notifyDataSetChanged.
            categories = new ArrayList<>();
            categoryAdapter = new HomeCategoryAdapter(CategoryActivity.this, categories);
            categoryList.setAdapter(categoryAdapter);

            loadCategories();
        }
    }

    /**
     * Sends nothing when the device reports no network, which leaves the spinner showing with no
     * message.
     */
    public void loadCategories() {

        if (AppUtils.isNetworkAvailable(CategoryActivity.this)) {
            RequestParams params = new RequestParams();
            params.put("app_id", AppSettings.appId);
            // Language ids come from prefs, which onCreate creates before this method is called.
            params.put( "app_language_id", prefs.loadLanguageIds() );

            ConfigFactory.create().post(AppData.menuImageUrl, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // Decoding and parsing errors are dropped, so the spinner keeps showing; a
                    // failed request hides it and toasts the error.
                    try {

                        String result = new String(response, "UTF-8");
                        parseCategories(result);

                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    progressBar.setVisibility(View.GONE);
                    // The empty-string prefix turns a null message into the text "null" instead of
                    // throwing.
                    Toast.makeText(CategoryActivity.this, "" + error.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Expects a JSON object whose scode string equals "200" and whose all_menu array holds objects
     * with app_menu_id, app_menu_name, app_menu_color and app_menu_image. Any other scode leaves
     * the screen unchanged. For example, a two-entry all_menu adds two Category items to the end
     * of the list, then one notifyDataSetChanged redraws the grid. Parse errors are swallowed.
     */
    public void parseCategories(String response) {

        try {

            JSONObject resObj = new JSONObject(response);
            if (resObj.getString("scode").toString().equals("200")) {

                categoryList.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                JSONArray menuArray = resObj.getJSONArray("all_menu");
                for (int k = 0; k < menuArray.length(); k++) {

                    JSONObject obj = menuArray.getJSONObject(k);
                    Category category = new Category(obj.getString("app_menu_id"),
                            obj.getString("app_menu_name").toString(),
                            obj.getString("app_menu_color"),
                            obj.getString("app_menu_image"));

                    categories.add(category);
                }

                categoryAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_category, menu);
        return true;
    }

    /**
     * Home finishes the activity and the search item opens SearchActivity. Every item, handled or
     * not, is still passed to the superclass and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.menu_category_search:
                startActivity(new Intent(CategoryActivity.this, SearchActivity.class));
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Runs only on Lollipop and later, where setStatusBarColor and setNavigationBarColor exist. It
     * lets the window draw behind transparent system bars and uses the gradient drawable as the
     * window background. Older versions keep the theme's window.
     */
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

    @Override
    protected void onPause() {

        // The ad view is paused before the superclass call and resumed before it too; the null
        // checks cover an adView that was never assigned.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {

        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        // Calls prefs.resetMainScreen on each destroy, before releasing the ad view.
        prefs.resetMainScreen();

        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }
}
