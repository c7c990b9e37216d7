/*
 * Lets the user build a status search from free text, category and language chips and a portrait
 * or landscape choice, then opens SearchListActivity with those filters. onCreate wires the views
 * and listeners. initAdaptersAndChips fills the category chips from AppData.menuList or a server
 * POST, and fills the language chips from the local db_lang table. The static selectedItems list
 * and filterChipView hold the chosen filters that the search button reads, and the static
 * showFilterChips and hideEmptyFilterLabel work on them, so onCreate must have set them first. The
 * two orientation flags and videoOrientation are changed only by three methods, and each of them
 * sets all three together.
 */
package com.lorlevia.yoyostatus.SearchModel;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.loopj.android.http.RequestParams;
import com.plumillonforge.android.chipview.ChipView;
import com.lorlevia.yoyostatus.Language.ChangeLanguageActivity;
import com.lorlevia.yoyostatus.R;
import com.lorlevia.yoyostatus.Utility.AppData;
import com.lorlevia.yoyostatus.Utility.AppNavigator;
import com.lorlevia.yoyostatus.Utility.AppSettings;
import com.lorlevia.yoyostatus.Utility.AppUtils;
import com.lorlevia.yoyostatus.chip.CategoryChipAdapter;
import com.lorlevia.yoyostatus.chip.FilterChipAdapter;
import com.lorlevia.yoyostatus.chip.LangChipAdapter;
import com.lorlevia.yoyostatus.paging.ConfigFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    FloatingSearchView searchView;
    ChipView categoryChipView;
    ChipView languageChipView;
    /**
     * Static so the static helpers below can reach it; it points to the view of the most recently
     * created SearchActivity.
     */
    public static ChipView filterChipView;

    com.plumillonforge.android.chipview.ChipViewAdapter categoryAdapter;
    com.lorlevia.yoyostatus.chip.LangChipAdapter languageAdapter;
    /**
     * Created in initAdaptersAndChips and attached only by showFilterChips.
     */
    public static com.plumillonforge.android.chipview.ChipViewAdapter filterAdapter;

    CardView fullscreenCard;
    CardView wideCard;

    TextView fullscreenLabel;
    TextView wideLabel;

    TextView searchButton;

    public static TextView selectedItemLabel;

    List<com.plumillonforge.android.chipview.Chip> categoryItems;
    List<com.plumillonforge.android.chipview.Chip> languageItems;
    /**
     * Its size decides whether the search may run and how many filter chips the search button
     * reads; each initAdaptersAndChips call replaces it with a new empty list.
     */
    public static List<com.plumillonforge.android.chipview.Chip> selectedItems;

    boolean portraitSelected = false;
    boolean landscapeSelected = false;
    /**
     * Only ever "", "portrait" or "landscape"; the empty string means no orientation filter and
     * counts as nothing selected.
     */
    public String videoOrientation="";

    LinearLayout languageLayout;
    CardView changeLanguageCard;

    AppNavigator activityHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTransparentStatusBar(this);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = (Toolbar) findViewById(R.id.row_toolbar);
        setSupportActionBar(toolbar);

        activityHelper=new AppNavigator(this);

        // Relies on setSupportActionBar having run above, so the toolbar now serves as the action
        // bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Search Status");

        searchView = (FloatingSearchView) findViewById(R.id.floating_search_view_search);
        categoryChipView = (ChipView) findViewById(R.id.search_chip_tagview_category);
        languageChipView = (ChipView) findViewById(R.id.search_chip_tagview_language);
        filterChipView = (ChipView) findViewById(R.id.search_chip_tagview_filter);

        fullscreenCard = (CardView) findViewById(R.id.search_cardview_fullscreen);
        wideCard = (CardView) findViewById(R.id.search_cardview_wide);

        fullscreenLabel = (TextView) findViewById(R.id.search_tv_fullscreen);
        wideLabel = (TextView) findViewById(R.id.search_tv_wide);

        searchButton = (TextView) findViewById(R.id.search_tv_searchbutton);

        selectedItemLabel=(TextView)findViewById(R.id.search_tv_selected_item_label);

        languageLayout=(LinearLayout)findViewById(R.id.search_layout_language);
        changeLanguageCard=(CardView)findViewById(R.id.search_cardview_changelanguage);

        // Loaded before the click listeners are set, because the search and change language clicks
        // play it.
        fadeInAnimation = AnimationUtils.loadAnimation(this,
                android.R.anim.fade_in);

        // Must run before any listener can fire, since it creates selectedItems, which the search
        // button reads.
        initAdaptersAndChips();

        fullscreenCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected card again clears the choice; tapping it otherwise selects
                // portrait and unselects landscape.
                if (portraitSelected) {

                    clearOrientationSelection();

                }else{
                    selectPortraitMode();
                }
            }
        });

        wideCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (landscapeSelected) {
                    clearOrientationSelection();
                }else{
                    selectLandscapeMode();

                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(SearchActivity.this.fadeInAnimation);
                // Blocks the search only when all three are empty: no query text, no orientation
                // and no selected chip. Any one of them is enough, such as only "landscape".
                if (searchView.getQuery().toString().equals("") && videoOrientation.toString().equals("") && selectedItems.size()==0) {
                    Toast.makeText(SearchActivity.this, "AtLeast you have to select any one item", Toast.LENGTH_SHORT).show();
                } else {
                    String str_languageId = "";
                    String str_categoryIds = "";

                    // Category chips are joined into a comma separated list, a language chip sets the language
                    for (int x = 0; x < selectedItems.size(); x++) {
                        // Reads the chip at the same index from the filter view's list, so that
                        // list must hold at least as many chips as selectedItems.
                        FilterChip mChip = (FilterChip) filterChipView.getChipList().get(x);
                        if (mChip.getType().toString().equals("category")) {
                            str_categoryIds = str_categoryIds + mChip.getId() + ",";

                        } else if (mChip.getType().toString().equals("lang")) {
                            // A later language chip overwrites an earlier one, so only one
                            // language id is sent.
                            str_languageId = mChip.getId();
                        }
                    }

                    // Drops the trailing comma. Chips category 3, lang 2 and category 7 give
                    // "3,7," here, then "3,7", with language id "2". With no category chip the
                    // string stays empty.
                    if (str_categoryIds.length() >= 1) {
                        str_categoryIds = str_categoryIds.substring(0, str_categoryIds.length() - 1);
                    }

                    openSearchResults(searchView.getQuery(), str_categoryIds, str_languageId, videoOrientation);

                }
            }
        });

        changeLanguageCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(SearchActivity.this.fadeInAnimation);
                startActivity(new Intent(SearchActivity.this, ChangeLanguageActivity.class));
                // finish removes this screen, so going back from the language screen does not
                // return here.
                finish();
            }
        });

        searchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSearchAction(String s) {
                // Keyboard search goes through the button's handler, so it gets the same empty
                // check and chip reading.
                searchButton.callOnClick();
            }

            @Override
            public void onSuggestionClicked(com.arlib.floatingsearchview.suggestions.model.SearchSuggestion searchSuggestion) {

            }
        });
    }

    /**
     * Packs the filters into the bundle keys that SearchListActivity.readIntentExtras reads, then
     * starts that activity. The comma-separated category ids travel under "id" and are later sent
     * as app_menu_id.
     */
    public void openSearchResults(String searchText, String categoryId, String strLanguageId, String videoOrientation) {
        // Only spaces are replaced: "happy birthday" becomes "happy%20birthday", and other
        // characters pass through unchanged.
        String str_encoded_query = searchText.replaceAll(" ", "%20");

        Bundle bundle = new Bundle();
        bundle.putString("title", "Search Result");
        bundle.putString("id", categoryId);
        bundle.putString("app_video_orientation", this.videoOrientation);
        bundle.putString("app_language_id", strLanguageId);
        bundle.putString("search_text", str_encoded_query);
        // The list screen posts its page requests to this URL.
        bundle.putString("service", AppData.videoSearchUrl);

        Intent intent = new Intent(SearchActivity.this, SearchListActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    /**
     * Highlights the fullscreen card, resets the wide card, and sets the flags so that portrait is
     * the only selection.
     */
    public void selectPortraitMode() {
        fullscreenCard.setCardBackgroundColor(Color.parseColor("#C33764"));
        wideCard.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        fullscreenLabel.setTextColor(Color.parseColor("#FFFFFF"));
        wideLabel.setTextColor(Color.parseColor("#000000"));
        portraitSelected = true;

        videoOrientation="portrait";
        landscapeSelected=false;

    }

    public void selectLandscapeMode() {
        fullscreenCard.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        wideCard.setCardBackgroundColor(Color.parseColor("#C33764"));
        fullscreenLabel.setTextColor(Color.parseColor("#000000"));
        wideLabel.setTextColor(Color.parseColor("#FFFFFF"));

        videoOrientation="landscape";
        landscapeSelected = true;
        portraitSelected = false;

    }

    /**
     * Resets both cards to white with black text and clears the orientation filter.
     */
    public void clearOrientationSelection() {
        wideCard.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        wideLabel.setTextColor(Color.parseColor("#000000"));

        fullscreenCard.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        fullscreenLabel.setTextColor(Color.parseColor("#000000"));

        videoOrientation="";
        portraitSelected=false;
        landscapeSelected=false;
    }

    /**
     * Each call makes new lists and adapters; the two loads then fill categoryItems and
     * languageItems.
     */
    public void initAdaptersAndChips() {

        categoryItems = new ArrayList<>();
        languageItems = new ArrayList<>();
        selectedItems = new ArrayList<>();

        categoryAdapter = new CategoryChipAdapter(this);
        languageAdapter = new LangChipAdapter(this);
        filterAdapter = new FilterChipAdapter(this);

        loadCategoryChips();
        loadLanguageChips();
    }

    /**
     * Attaches the filter adapter and shows the selected items label. Being static, it depends on
     * filterChipView, filterAdapter and selectedItemLabel, which stay null until onCreate and
     * initAdaptersAndChips have run.
     */
    public static void showFilterChips() {
        filterChipView.setAdapter(filterAdapter);
        selectedItemLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the label only when no chip is selected and never shows it; showing it is left to
     * showFilterChips.
     */
    public static void hideEmptyFilterLabel() {
        if (selectedItems.size() == 0) {
            selectedItemLabel.setVisibility(View.GONE);
        }
    }

    public void loadCategoryChips() {
        // Use the cached menu list if present, otherwise fetch the menus from the server
        if (AppData.menuList.size() >= 1) {
            for (int x = 0; x < AppData.menuList.size(); x++) {

                categoryItems.add(new MenuChip(AppData.menuList.get(x).getId(),
                        AppData.menuList.get(x).getTitle(), AppData.menuList.get(x).getColor(),
                        AppData.menuList.get(x).getImage(), false));

            }
            // The adapter is set before the chip list here and in parseCategoryChips.
            categoryChipView.setAdapter(categoryAdapter);
            categoryChipView.setChipList(categoryItems);
        } else {

            // With no network and an empty menu list, nothing is requested and the category view
            // stays empty; a failed request is ignored in the same way.
            if (AppUtils.isNetworkAvailable(this)) {

                RequestParams params = new RequestParams();
                params.put("app_id", AppSettings.appId);
                ConfigFactory.create().post(AppData.menuImageUrl, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String response = new String(responseBody, "UTF-8");
                            // Decoding and parsing errors are swallowed, so the category chips
                            // stay unchanged.
                            parseCategoryChips(response);

                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    }
                });

            }

        }
    }

    /**
     * Adds one chip per all_menu entry when scode is "200"; any other code, a missing key or
     * malformed JSON adds nothing. This method does not add the chips to AppData.menuList.
     */
    public void parseCategoryChips(String response) {
        try {
            JSONObject jobject = new JSONObject(response);
            if (jobject.getString("scode").toString().equals("200")) {
                JSONArray menuArray = jobject.getJSONArray("all_menu");
                for (int x = 0; x < menuArray.length(); x++) {

                    JSONObject mMenuObj = menuArray.getJSONObject(x);
                    // The name is lowercased before " status" is removed, so "Love Status" becomes
                    // "love status" and then "love". Every occurrence is removed, not only a
                    // trailing one.
                    categoryItems.add(new MenuChip(mMenuObj.getString("app_menu_id"),
                            mMenuObj.getString("app_menu_name").toString().toLowerCase().replaceAll(" status", ""),
                            mMenuObj.getString("app_menu_color"),
                            mMenuObj.getString("app_menu_image"),
                            false));
                }

                categoryChipView.setAdapter(categoryAdapter);
                categoryChipView.setChipList(categoryItems);

            }

        } catch (Exception e) {

        }
    }

    public void loadLanguageChips() {

        // The cursor is kept in the shared AppData.cursor, closed once the chips are made. Columns 1,
        // 2 and 3 become the id, name and colour of each chip.
        AppData.cursor=AppData.database.rawQuery("select * from db_lang", null);
        // An empty table shows the change language layout instead of the chips.
        if(AppData.cursor.getCount() >=1){

            languageLayout.setVisibility(View.GONE);
            languageChipView.setVisibility(View.VISIBLE);

            // Moves to the first row; the column check below reads only that row, and the loop
            // then starts from it.
            AppData.cursor.moveToFirst();
            // A "0" in the fifth column of the first row shows the change language card instead of the chips
            if(AppData.cursor.getString(4).toString().equals("0")){
                languageLayout.setVisibility(View.VISIBLE);
                languageChipView.setVisibility(View.GONE);
            }else{
                // Reads the current row and then advances, getCount times, so each row gives one
                // chip in table order.
                for(int x=0;x<AppData.cursor.getCount();x++){

                    languageItems.add(new LanguageChip(
                            AppData.cursor.getString(1),
                            AppData.cursor.getString(2),
                            false,AppData.cursor.getString(3)));
                    AppData.cursor.moveToNext();
                }

                languageChipView.setAdapter(languageAdapter);
                languageChipView.setChipList(languageItems);
            }
        }else{
            languageLayout.setVisibility(View.VISIBLE);
            languageChipView.setVisibility(View.GONE);
        }
        AppData.cursor.close();
    }

    Animation fadeInAnimation;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The up arrow closes this screen, and the item is still passed to the superclass.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Acts only on Lollipop and later: it makes the status and navigation bars transparent and
     * draws the gradient drawable as the window background behind them. Older versions keep the
     * theme's bars.
     */
    public void setTransparentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.gradient_back);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            w.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            w.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
            w.setBackgroundDrawable(background);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        activityHelper.resetMainScreen();
        super.onDestroy();
    }
}
