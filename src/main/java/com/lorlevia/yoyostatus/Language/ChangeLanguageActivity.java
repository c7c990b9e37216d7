/*
 * Lets the user choose content languages from a three-column grid filled from the server, and
 * stores the choice in the local db_lang table. onCreate shows a progress bar, then setupRecycler
 * builds the list and adapter and calls loadLanguages, which posts app_id to AppData.languageUrl.
 * parseLanguages fills the shared list and marks an item selected when isLanguageSaved finds its
 * id in db_lang. The floating button rewrites db_lang from the selected items, or writes one row
 * of '0' values when none is selected. It then reloads HomeFragment's languages, finishes
 * MainActivity.instance and starts a new MainActivity. onDestroy calls helper.resetMainScreen on
 * every exit path.
 */
package com.lorlevia.yoyostatus.Language;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lorlevia.yoyostatus.MainActivity;
import com.lorlevia.yoyostatus.R;
import com.lorlevia.yoyostatus.Utility.AppData;
import com.lorlevia.yoyostatus.Utility.AppNavigator;
import com.lorlevia.yoyostatus.Utility.AppSettings;
import com.lorlevia.yoyostatus.Utility.AppUtils;
import com.lorlevia.yoyostatus.adapter.LanguageAdapter;
import com.lorlevia.yoyostatus.fragment.HomeFragment;
import com.lorlevia.yoyostatus.model.LanguageItem;
import com.lorlevia.yoyostatus.parser.LanguageParser;
import com.lorlevia.yoyostatus.paging.ConfigFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChangeLanguageActivity extends AppCompatActivity {

    /**
     * Used here only by onDestroy, which calls resetMainScreen.
     */
    AppNavigator helper;

    // Declairing model variables
    List<LanguageItem> languages;
    /**
     * Wraps the same list instance as languages, so items that parseLanguages appends appear after
     * notifyDataSetChanged without rebuilding the adapter.
     */
    LanguageAdapter adapter;

    // Declairing view variables
    RecyclerView languageRecycler;
    GridLayoutManager layoutManager;

    // Delcairing ui variables
    ProgressBar progressBar;
    FloatingActionButton fab;
    /**
     * Stays hidden until the floating button is tapped, then is shown while the main screen
     * restarts.
     */
    TextView labelText;

    // Delcairing animation variables
    Animation fadeInAnimation;

    // Delcairing other variables
    boolean languageChanged=false;

    // Delcairing google admob view
    AdView adView;

    // Overriding onCreate method
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the window background and bar colours are in place before
        // the layout is drawn.
        applyTransparentWindow(this);
        setContentView(R.layout.activity_language_change);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.row_toolbar);
        this.setSupportActionBar(toolbar);
        helper=new AppNavigator(this);
        // getSupportActionBar returns the toolbar only because setSupportActionBar ran just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Change Language");

        //Init ui view
        progressBar = (ProgressBar) findViewById(R.id.language_chnage_process);
        languageRecycler = (RecyclerView) findViewById(R.id.recycler_language_chnage);
        labelText = (TextView) findViewById(R.id.change_language_tv_label);
        // Starting state is list hidden and progress shown; only a parsed "200" response swaps
        // them.
        languageRecycler.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        labelText.setVisibility(View.GONE);
        fab = (FloatingActionButton) findViewById(R.id.fab_language_change);
        fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        adView = (AdView) findViewById(R.id.adview_language);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Must follow the findViewById calls, because setupRecycler configures languageRecycler
        // and starts the network load.
        setupRecycler();

        // Save the selected languages and restart the main screen
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clear saved languages when any language is selected
                for (int i = 0; i < languages.size(); i++) {
                    // The table is cleared as soon as any selected item is found; further selected
                    // items re-run the delete on an already empty table with the same result. With
                    // no selection, nothing is deleted here.
                    if ((languages.get(i)).isSelected() == true) {
                        AppData.database.execSQL("delete from db_lang");
                    }
                }
                // Each selected item is inserted with status '1'; for example, selecting ids 2 and
                // 5 leaves exactly two rows.
                for (int i = 0; i < languages.size(); i++) {
                    if ((languages.get(i)).isSelected() == true) {
                        languageChanged = true;
                        AppData.database.execSQL("insert into db_lang(l_id,l_name,l_color,status)values(?,?,?,'1')",
                                new Object[]{languages.get(i).getId().toString(), languages.get(i).getName().toString(), languages.get(i).getColor().toString()});
                    }
                }
                // check language selected
                if (languageChanged) {
                    // The label is shown and the floating button hidden before the main screen is
                    // finished and restarted.
                    labelText.setVisibility(View.VISIBLE);
                    fab.setVisibility(View.GONE);
                    // Called only after db_lang has been rewritten, so it runs against the new
                    // rows.
                    HomeFragment.loadLanguages(ChangeLanguageActivity.this);
                    // The old main screen is finished and a new one started, so the main screen is
                    // built again under the new choice.
                    MainActivity.instance.finish();
                    startActivity(new Intent(ChangeLanguageActivity.this, MainActivity.class));
                    finish();
                } else {
                    labelText.setVisibility(View.VISIBLE);
                    fab.setVisibility(View.GONE);
                    // Save the default entry when nothing is selected
                    AppData.database.execSQL("delete from db_lang");
                    // With nothing selected, the table holds a single placeholder row with l_id
                    // '0' and status '0' instead of being left empty.
                    AppData.database.execSQL("insert into db_lang(l_id,l_name,l_color,status)values('0','0','0','0')");
                    HomeFragment.loadLanguages(ChangeLanguageActivity.this);
                    MainActivity.instance.finish();
                    startActivity(new Intent(ChangeLanguageActivity.this, MainActivity.class));
                    finish();
                }
            }
        });
    }

    // Overriding onBackPressed method
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // Overriding onOptionsItemSelected method
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen; the call still falls through to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    // Setup recycler method
    public void setupRecycler() {
        languages = new ArrayList<>();

        // Three columns; the spacing decoration below must use the same span count of 3.
        layoutManager = new GridLayoutManager(this, 3);
        languageRecycler.setLayoutManager(layoutManager);

        // Zero-dp spacing with edge spacing enabled, so cells sit flush.
        languageRecycler.addItemDecoration(new AppUtils.GridSpacingItemDecoration(3, AppUtils.dpToPx(0, this), true));
        languageRecycler.setItemAnimator(new DefaultItemAnimator());
        adapter = new LanguageAdapter(this, languages);
        languageRecycler.setAdapter(adapter);
        // Runs after the adapter is attached, so a fast response can still be shown through
        // notifyDataSetChanged.
        loadLanguages();
    }


    // Load language method
    public void loadLanguages() {
        // Without a network no request is made, and the progress bar stays visible with the list
        // hidden.
        if (AppUtils.isNetworkAvailable(this)) {
            // Params
            RequestParams params = new RequestParams();
            params.put("app_id", AppSettings.appId);
            // Posts only app_id; the response body goes to parseLanguages as text.
            ConfigFactory.create().post(AppData.languageUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // Decoding or parsing errors end in the catch, which leaves the loading
                        // state on screen.
                        String response = new String(responseBody, "UTF-8");
                        parseLanguages(response);
                    } catch (Exception e) {
                    }

                }

                // A failed request changes nothing, so the progress bar keeps showing.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });
        }
    }

    // Parse languages method
    public void parseLanguages(String response) {
        try {
            JSONObject object = new JSONObject(response);
            // scode is compared as a string; any value other than "200" leaves the progress bar
            // visible and the list empty.
            String code = object.getString("scode").toString();
            if (code.equals("200")) {
                languageRecycler.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // The parser fills parallel arrays; the loop is bounded by languageIds, so the
                // name, colour and English-name arrays must be at least that long.
                LanguageParser parser = new LanguageParser(response);
                parser.parse();

                // Assinging data
                for (int i = 0; i < parser.languageIds.length; i++) {
                    LanguageItem item = new LanguageItem(
                            parser.languageIds[i],
                            parser.languageNames[i],
                            isLanguageSaved(parser.languageIds[i]),
                            parser.languageColors[i],
                            parser.languageEnglishNames[i]
                    );
                    languages.add(item);
                }
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }

    }

    // Transparent system bars over the gradient background
    public void applyTransparentWindow(Activity activity){
        // Applies only on API 21 and later; older devices keep the default window.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.gradient_back);
            // This flag is what makes the status and navigation bar colours set below take effect.
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            w.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
            // The gradient drawable becomes the window background and shows through the now
            // transparent bars.
            w.setBackgroundDrawable(background);
        }
    }

    // Checks whether the language is saved
    public boolean isLanguageSaved(String language_id) {
        // A language is pre-selected when db_lang already has a row with its l_id. The shared
        // AppData.cursor is overwritten on each call, and closed once counted.
        AppData.cursor = AppData.database.rawQuery("select * from db_lang where l_id=?", new String[]{String.valueOf(language_id)});
        int count = AppData.cursor.getCount();
        AppData.cursor.close();
        // Any matching row counts; for example, two rows with l_id "5" give a count of 2, which
        // still returns true.
        if (count >= 1) {
            return true;
        }
        return false;
    }

    // Overriding onPause method
    @Override
    protected void onPause() {
        // Pauses the ad before the activity pauses; resume and destroy below follow the same
        // pattern.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    // Overriding onResume method
    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();

    }

    // Overriding onDestroy method
    @Override
    protected void onDestroy() {
        // Runs on every destroy, whether the screen closes after the floating button, Up or back.
        helper.resetMainScreen();
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
