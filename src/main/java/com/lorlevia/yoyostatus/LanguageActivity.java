/*
 * Shows a three-column grid of languages fetched from the server, saves the ones the user picks
 * into the db_lang table and then opens MainActivity. onCreate binds the views and shows the
 * loading bar, then calls setupList, which builds an empty list and adapter and calls
 * loadLanguages. loadLanguages posts app_id and passes a successful body to onLanguagesLoaded,
 * which parses it and fills the shared list. No network, a failed request or bad JSON shows the
 * error layout instead, and its retry button runs setupList again. The fab writes one row per
 * selected language; skip writes a single row of zeros.
 */
package com.lorlevia.yoyostatus;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.lorlevia.yoyostatus.Utility.AppData;
import com.lorlevia.yoyostatus.Utility.AppSettings;
import com.lorlevia.yoyostatus.Utility.AppUtils;
import com.lorlevia.yoyostatus.adapter.LanguageAdapter;
import com.lorlevia.yoyostatus.model.LanguageItem;
import com.lorlevia.yoyostatus.paging.ConfigFactory;
import com.lorlevia.yoyostatus.parser.LanguageParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LanguageActivity extends AppCompatActivity {
    RecyclerView languageList;
    LanguageAdapter adapter;
    GridLayoutManager layoutManager;
    LinearLayout skipLayout;
    FloatingActionButton fab;
    ProgressBar loadingBar,doneBar;
    Animation fadeAnimation;
    LinearLayout errorLayout;
    RelativeLayout contentLayout;
    TextView retryButton;

    /**
     * Same list object the adapter was built on, so onLanguagesLoaded adds straight into it and
     * only has to notify; setupList swaps in a new instance on every call.
     */
    List<LanguageItem> languages;
    /**
     * Set true as soon as the fab loop meets a selected item; it decides whether the fab leaves
     * this screen or only shows a toast.
     */
    boolean languageSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_language_select);
        loadingBar = (ProgressBar) findViewById(R.id.language_process);
        doneBar = (ProgressBar) findViewById(R.id.language_process_done);
        doneBar.setVisibility(View.GONE);
        languageList = (RecyclerView) findViewById(R.id.recycler_language);
        contentLayout = findViewById(R.id.language_select_layout_main);
        errorLayout = findViewById(R.id.language_select_layout_errorLayout);
        retryButton = findViewById(R.id.language_select_tv_retry);
        // Start in loading state: the grid stays hidden and the spinner spins until
        // onLanguagesLoaded gets an scode of "200".
        languageList.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        fab = (FloatingActionButton) findViewById(R.id.fab_language);
        skipLayout = (LinearLayout) findViewById(R.id.language_layout_skip);
        fadeAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);

        setupList();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks every item and inserts one row per selected item, with status "1" and
                // values bound to the placeholders; for example, 6 languages with 2 ticked insert
                // 2 rows.
                for(int i = 0; i<languages.size(); i++){
                    if(languages.get(i).isSelected()){
                        languageSelected = true;

                        AppData.database.execSQL("insert into db_lang(l_id,l_name,l_color,status)" +
                                "values(?,?,?,?)",
                                new Object[]{languages.get(i).getId().toString(),
                                        languages.get(i).getName().toString(),
                                        languages.get(i).getColor().toString(), "1"});
                    }
                }

                // With nothing ticked, no row is written and the user stays here to choose again.
                if(languageSelected){
                    fab.setVisibility(View.GONE);
                    // The done spinner replaces the fab, then MainActivity starts and finish()
                    // drops this screen from the back stack.
                    doneBar.setVisibility(View.VISIBLE);
                    startActivity(new Intent(LanguageActivity.this, MainActivity.class));
                    finish();
                }else{
                    Toast.makeText(LanguageActivity.this,"Please choose at least 1 language",Toast.LENGTH_SHORT).show();
                }
            }
        });

        skipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(fadeAnimation);

                // Skipping stores one row whose four columns are all "0" in place of a real
                // language, then goes on to MainActivity the same way the fab does.
                AppData.database.execSQL("insert into db_lang(l_id,l_name,l_color,status)" +
                        "values('"+(0)+"','"+(0)+"','"+(0)+"','"+(0)+"')");

                startActivity(new Intent(LanguageActivity.this, MainActivity.class));
                finish();
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(fadeAnimation);
                // The button stays disabled until showErrorState turns it back on, so a second tap
                // cannot start another request while one is running.
                retryButton.setEnabled(false);
                // Calls setupList rather than loadLanguages so the list and adapter start empty
                // again before reloading.
                setupList();
            }
        });
    }

    public void setupList(){
        languages = new ArrayList<>();

        // Three columns with 0 dp spacing between cells.
        layoutManager = new GridLayoutManager(this, 3);
        languageList.setLayoutManager(layoutManager);
        languageList.addItemDecoration(new AppUtils.GridSpacingItemDecoration(3, AppUtils.dpToPx(0, this), true));
        languageList.setItemAnimator(new DefaultItemAnimator());

        adapter = new LanguageAdapter(this, languages);
        languageList.setAdapter(adapter);

        loadLanguages();
    }

    public void loadLanguages(){
        // Offline, no request is sent and the error layout shows at once.
        if(AppUtils.isNetworkAvailable(this)) {
            RequestParams params = new RequestParams();
            params.put("app_id", AppSettings.appId);

            ConfigFactory.create().post(AppData.languageUrl, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // The body is decoded as UTF-8. An exception here is caught and dropped,
                        // leaving the loading spinner up, because onLanguagesLoaded catches its
                        // own parse errors.
                        String data = new String(responseBody, "UTF-8");
                        onLanguagesLoaded(data);
                    } catch (Exception e) { }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Any HTTP failure switches to the error layout, where retry is enabled.
                    showErrorState();
                }
            });
        }else{
            showErrorState();
        }
    }

    public void onLanguagesLoaded(String jsonString){
        try {
            JSONObject root = new JSONObject(jsonString);
            // scode is compared as a string. Only "200" fills the grid; any other value skips
            // choosing and opens MainActivity. Malformed JSON or a missing scode lands in the
            // catch and shows the error state.
            String status_code = root.getString("scode").toString();

            if (status_code.equals("200")) {
                showContentState();
                languageList.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);

                // LanguageParser reads the same JSON into parallel arrays. The loop length comes
                // from languageIds, and the same index is used in the names, colors and English
                // names arrays.
                LanguageParser parser = new LanguageParser(jsonString);
                parser.parse();

                for(int i = 0; i<parser.languageIds.length; i++){
                    // Every item starts unselected, so the fab finds nothing until the user ticks
                    // one.
                    LanguageItem item = new LanguageItem(parser.languageIds[i], parser.languageNames[i], false, parser.languageColors[i], parser.languageEnglishNames[i]);
                    languages.add(item);
                }

                // Notified once after all items are added, not after each add.
                adapter.notifyDataSetChanged();

            }else{
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        } catch (Exception e) {
            showErrorState();
        }
    }

    /**
     * Also re-enables retry, which its click handler disabled.
     */
    public void showErrorState(){
        errorLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        retryButton.setEnabled(true);
    }

    public void showContentState(){
        errorLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }
}
