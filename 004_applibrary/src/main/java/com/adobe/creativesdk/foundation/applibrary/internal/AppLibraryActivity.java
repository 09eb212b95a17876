/*
 * A screen that lists apps from AppLibraryJSONManager. It can filter them by a category spinner or
 * by a typed search. onCreate builds the views, shows a progress state and starts the manager's
 * init. The InitComplete handler then fills the list and spinner, or shows an error dialog that
 * closes the screen. Search mode is not a separate flag: a hidden category spinner means
 * searching, and several methods rely on that. The handler is detached in onPause and attached
 * again in onResume. The spinner position and the query are saved across recreation.
 */
package com.adobe.creativesdk.foundation.applibrary.internal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.adobeinternal.analytics.AdobeAnalyticsEventParams;
import com.adobe.creativesdk.foundation.applibrary.R;
import com.adobe.creativesdk.foundation.internal.analytics.AdobeAnalyticsAppLibraryEvent;
import com.adobe.creativesdk.foundation.internal.storage.controllers.AdobeAssetViewUtils;
import com.adobe.creativesdk.foundation.internal.utils.UiUtils;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AppLibraryActivity extends AppCompatActivity {

    /**
     * Log tag, also used by SubCategoryTabListener.
     */
    static final String T = AppLibraryActivity.class.getSimpleName();

    private Toolbar mToolbar;
    Spinner mCategorySpinner;
    TabLayout mSubCategoryTabs;
    /**
     * Package-visible so SubCategoryTabListener can read the app list.
     */
    AppLibraryJSONManager mJSONManager;
    private CategorySpinnerAdapter mSpinnerAdapter;
    private EditText mSearchEditText;
    private RecyclerView mRecyclerView;
    private Menu mMenu;
    private View mAppBar;

    private TextView mNoAppMessage;

    private RelativeLayout mParentLayout;
    private View mStatusBarView;

    /**
     * Bundle keys. The search key holds the query, and its mere presence marks that search mode
     * was active.
     */
    private static final String CATEGORY_SPINNER_SELECTION = "CatSpinnerSelection";
    private static final String IS_IN_SEARCH_MODE = "InSearchMode";

    private static final boolean SHOW_SUB_CATEGORY = false;

    // Set once onPause has detached the completion handler.
    private boolean mInitHandlerDetached;

    // upto 820 dp is single list view afterwards is grid
    private static int GRID_VIEW_THRESHOLD = 820;




    @Override
    protected void onStop() {
        super.onStop();
        // clear memory cache
        AppIconDownloadManager.getInstance().clearCache();
    }

    /**
     * Order matters: the recycler view and search box must exist before showProgressDialog, which
     * hides the recycler view. Init is started last, so its handler finds every view in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_library);


        boolean isLoki = AdobeAssetViewUtils.shouldEnableLokiSpecificFeatures(AppLibraryActivity.this);

        // The status bar colour is only set when the Loki check passes and the API level supports
        // setStatusBarColor.
        if(isLoki) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ContextCompat.getColor(AppLibraryActivity.this, R.color.adobe_loki_status_bar));
            }
        }

        mToolbar = (Toolbar) findViewById(R.id.adobe_csdk_toolbar);
        setSupportActionBar(mToolbar);

        mParentLayout = (RelativeLayout)findViewById(R.id.parent_layout);
        mStatusBarView = findViewById(R.id.status_bar_spacer);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            UiUtils.handleTranslucency(this, this.
                            getResources().
                            getConfiguration().
                            orientation
                    , mStatusBarView, mParentLayout, false);
        }

        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mSubCategoryTabs = (TabLayout) findViewById(R.id.adobe_csdk_sub_category_tabs);
        mCategorySpinner = (Spinner)mToolbar.findViewById(R.id.adobe_csdk_category_spinner);
        mAppBar = findViewById(R.id.adobe_csdk_appbar);

        initRecyclerView();

        mNoAppMessage = (TextView)findViewById(R.id.adobe_csdk_no_apps_message_text);

        initSearch();

        // Before Lollipop, a separate shadow view is shown.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            View v = findViewById(R.id.adobe_csdk_shadow);
            if (v != null) {
                v.setVisibility(View.VISIBLE);
            }
        }

        showProgressDialog();

        mJSONManager = AppLibraryJSONManager.getInstance();
        // A fresh start forces a new load. After recreation, forceInit is false, so the manager
        // may reuse data it already has.
        boolean forceInit = (savedInstanceState == null);
        mJSONManager.init(this, mInitCompleteHandler, forceInit);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        try {
            super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Search mode is inferred from the spinner being GONE, which enterSearchMode sets and
     * exitSearchMode clears.
     */
    private boolean isInSearchMode() {
        return (mCategorySpinner.getVisibility() == View.GONE)? true : false;
    }

    private void enterSearchMode() {
        mCategorySpinner.setVisibility(View.GONE);
        mSearchEditText.setVisibility(View.VISIBLE);
        KeyboardUtil.attachSoftKeyboard(this, mSearchEditText);

        // The menu may not exist yet, for example when search mode is restored before
        // onCreateOptionsMenu. In that case onCreateOptionsMenu sets the close icon itself.
        if (mMenu != null) {
            MenuItem searchMenu = mMenu.findItem(R.id.adobe_csdk_action_search);
            searchMenu.setIcon(R.drawable.ic_close_black_24dp);
            // While searching, this listener turns the toolbar action into a close button that
            // leaves search mode.
            searchMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (mSearchEditText != null && mSearchEditText.getVisibility() == View.VISIBLE) {
                        exitSearchMode();
                        return true;
                    }

                    return false;
                }
            });
        }
        mSearchEditText.requestFocus();

        mSubCategoryTabs.setVisibility(View.GONE);
    }

    /**
     * Leaving search mode redraws the list for the spinner's current category, which replaces the
     * search results.
     */
    private void exitSearchMode() {
        mCategorySpinner.setVisibility(View.VISIBLE);
        mSearchEditText.setVisibility(View.GONE);
        KeyboardUtil.hideSoftKeyboard(this, mSearchEditText);
        MenuItem searchMenu = mMenu.findItem(R.id.adobe_csdk_action_search);
        searchMenu.setIcon(R.drawable.ic_search_black_24dp);

        displayCategory(mCategorySpinner.getSelectedItemPosition());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mJSONManager != null) {
            mJSONManager.cancelInit();
        }
    }

    /**
     * Back unwinds in steps: first it leaves search, then it returns the spinner to position 0
     * (all apps), and only then does it close the activity.
     */
    @Override
    public void onBackPressed() {
        if (isInSearchMode()) {
            exitSearchMode();
            return;
        }

        // back to all apps
        if (mCategorySpinner.getSelectedItemPosition() > 0) {
            mCategorySpinner.setSelection(0);
            return;
        }

        super.onBackPressed();
    }

    /**
     * The manager returns a list of integers for the query, and the adapter uses them together
     * with the full app list.
     */
    private void search() {
        AdobeLogger.log(Level.DEBUG, T, "Search " + mSearchEditText.getText());

        String searchText  = mSearchEditText.getText().toString();
        ArrayList<Integer> searchList = mJSONManager.search(searchText);
        updateAppListUI(new AppListAdapter(searchList, AppLibraryActivity.this, mJSONManager.getApps()));

        AdobeAnalyticsAppLibraryEvent appLibraryEvent = new AdobeAnalyticsAppLibraryEvent(AdobeAnalyticsEventParams.Type.AdobeEventTypeAppSearch.getValue());
        appLibraryEvent.trackSearch(searchText);
        appLibraryEvent.endAndTrackEvent();
    }

    private void initSearch() {
        mSearchEditText = (EditText)findViewById(R.id.adobe_csdk_search_app_list);

        // Only Enter on key-down runs the search and consumes the key. Escape leaves search mode
        // but returns false, so the event still goes on to default handling.
        mSearchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    search();
                    String searchText = mSearchEditText.getText().toString();
                    AdobeAnalyticsAppLibraryEvent appLibraryEvent = new AdobeAnalyticsAppLibraryEvent(AdobeAnalyticsEventParams.Type.AdobeEventTypeAppSearch.getValue());
                    appLibraryEvent.trackSearch(searchText);
                    appLibraryEvent.endAndTrackEvent();
                    return true;
                }
                else if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
                    exitSearchMode();
                }

                return false;
            }
        });
    }

    /**
     * Chooses the layout by screen width in dp, which is widthPixels divided by density. For
     * example, 1080 px at density 3.0 gives 360 dp, which is below 820, so a single-column list is
     * used. 2560 px at density 2.0 gives 1280 dp, which gives a two-column grid.
     */
    private void initRecyclerView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.adobe_csdk_apps_list);
        mRecyclerView.setHasFixedSize(true); // perforamance

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float dpWidth = metrics.widthPixels / metrics.density;
        AdobeLogger.log(Level.DEBUG, T, "width dp " + dpWidth);

        if (dpWidth < GRID_VIEW_THRESHOLD) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        } else {
            mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        }

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Keeps up to 20 off-screen item views cached.
        mRecyclerView.setItemViewCacheSize(20);

        // handle nav bar overlay
        mRecyclerView.setClipToPadding(false);
        // Bottom padding equal to the nav bar height, together with clipToPadding false, lets the
        // last rows scroll clear of the navigation bar.
        int navBarHeight = UiUtils.getNavBarHeightInternal(AppLibraryActivity.this);
        mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), mRecyclerView.getPaddingTop(), mRecyclerView.getPaddingRight(), navBarHeight);

        AdobeAnalyticsAppLibraryEvent appLibraryEvent = new AdobeAnalyticsAppLibraryEvent(AdobeAnalyticsEventParams.Type.AdobeEventTypeAppOpen.getValue());
        // Records "grid" or "list" depending on which layout manager was just chosen.
        appLibraryEvent.trackUIType((mRecyclerView.getLayoutManager() instanceof GridLayoutManager)? "grid" : "list");
        appLibraryEvent.endAndTrackEvent();
    }

    /**
     * The tab row is hidden here, whatever list is passed in.
     */
    private void initSubCategoryTabs(ArrayList<String> subCategoryList) {
        mSubCategoryTabs.setVisibility(View.GONE);
    }


    /**
     * Index 0 is "all apps" and uses a null filter. Any other index looks up the category id from
     * the spinner adapter and filters the list by that category's subcategory list. Filter
     * analytics are only sent for a real category.
     */
    private void displayCategory(int nCategoryIdx) {
        if (nCategoryIdx == 0) {
            updateAppListUI(new AppListAdapter(this, mJSONManager.getApps(), null));
            mSubCategoryTabs.setVisibility(View.GONE);
            return;
        }

        String categoryID = (String) mSpinnerAdapter.getItem(nCategoryIdx);
        ArrayList<String> subCategories = mJSONManager.getSubcategoryList(categoryID);
        AdobeLogger.log(Level.DEBUG, T, "main cat selected : " + categoryID + " subcats : " + subCategories.size());
        updateAppListUI(new AppListAdapter(this, mJSONManager.getApps(), subCategories));
        initSubCategoryTabs(subCategories);

        // analytics
        AdobeAnalyticsAppLibraryEvent appLibraryEvent = new AdobeAnalyticsAppLibraryEvent(AdobeAnalyticsEventParams.Type.AdobeEventTypeAppSearch.getValue());
        appLibraryEvent.trackFilter(categoryID);
        appLibraryEvent.endAndTrackEvent();
    }


    /**
     * Runs only after data has loaded, because the adapter is built from mJSONManager. Selecting
     * an item shows that category.
     */
    private void initSpinnerView() {
        mSpinnerAdapter = new CategorySpinnerAdapter(this, mJSONManager);
        mCategorySpinner.setAdapter(mSpinnerAdapter);
        mCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                displayCategory(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The progress view's visibility also serves as the "still loading" signal that onResume
     * checks.
     */
    private void showProgressDialog() {
        View progressBar = findViewById(R.id.adobe_csdk_progress);
        progressBar.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mAppBar.setVisibility(View.GONE);
    }

    /**
     * Reverses showProgressDialog. It is called on both success and failure, so the progress view
     * never stays up.
     */
    private void dismissProgressDialog() {
        View progressBar = findViewById(R.id.adobe_csdk_progress);
        progressBar.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mAppBar.setVisibility(View.VISIBLE);
    }

    /**
     * Leaving this dialog, by OK or by cancelling it (back), finishes the activity.
     */
    private void showNoInternetDialogAndClose() {
        new AlertDialog.Builder(this).
                setTitle("").
                setMessage(getString(R.string.IDS_APPLIBRARY_ERROR)).
                setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * The spinner position is always saved. The query is saved only while searching, because its
     * key doubles as the search-mode flag.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt(CATEGORY_SPINNER_SELECTION, mCategorySpinner.getSelectedItemPosition());

        if (isInSearchMode()) {
            bundle.putString(IS_IN_SEARCH_MODE, mSearchEditText.getText().toString());
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int nCategory = savedInstanceState.getInt(CATEGORY_SPINNER_SELECTION);
        // Before data has loaded, the spinner has no items, so the saved selection is not applied.
        if (mCategorySpinner.getCount() > 0) {
            mCategorySpinner.setSelection(nCategory);
        }

        // Restores the query, then re-enters search mode and reruns the search. Without data yet,
        // onInitComplete runs it.
        if (savedInstanceState.containsKey(IS_IN_SEARCH_MODE)) {
            mSearchEditText.setText(savedInstanceState.getString(IS_IN_SEARCH_MODE));
            enterSearchMode();
            if (mJSONManager.getApps() != null) {
                search();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaches the completion handler so a callback does not reach this activity while it is
        // paused. onResume attaches it again.
        mJSONManager.setOnInitCompleteHandler(null);
        mInitHandlerDetached = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mJSONManager.setOnInitCompleteHandler(mInitCompleteHandler);
        // A callback that came while paused was dropped, so a list still loading asks the manager
        // again: it reports data that is ready, downloads again after a failed load, or lets a
        // running download report.
        if (mInitHandlerDetached && findViewById(R.id.adobe_csdk_progress).getVisibility() == View.VISIBLE) {
            mJSONManager.init(this, mInitCompleteHandler, false);
        }
    }

    /**
     * Manager callbacks. On success, the list is shown (or the search is rerun), the spinner is
     * built and the loading state is cleared. On failure, the loading state is cleared and a
     * dialog closes the screen.
     */
    private AppLibraryJSONManager.InitComplete mInitCompleteHandler = new AppLibraryJSONManager.InitComplete() {

        @Override
        public void onInitComplete() {
            AdobeLogger.log(Level.DEBUG, T, "onInitComplete");

            // setup app list and category spinner; in search mode the search runs on the new data
            if (isInSearchMode()) {
                search();
            } else {
                updateAppListUI(new AppListAdapter(AppLibraryActivity.this, mJSONManager.getApps(), null));
            }
            initSpinnerView();
            dismissProgressDialog();

            AdobeAnalyticsAppLibraryEvent appLibraryEvent = new AdobeAnalyticsAppLibraryEvent(AdobeAnalyticsEventParams.Type.AdobeEventTypeAppView.getValue());
            appLibraryEvent.endAndTrackEvent();
        }

        @Override
        public void onInitFail() {
            AdobeLogger.log(Level.DEBUG, T, "onInitFail");
            dismissProgressDialog();
            showNoInternetDialogAndClose();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_app_library, menu);
        // Kept so enterSearchMode and exitSearchMode can change the search item's icon.
        mMenu = menu;

        // Search mode can already be active here after a restore, so the close icon is applied on
        // creation.
        if (isInSearchMode()) {
            MenuItem searchMenu = mMenu.findItem(R.id.adobe_csdk_action_search);
            searchMenu.setIcon(R.drawable.ic_close_black_24dp);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.adobe_csdk_action_search) {
           // Outside search mode, this action opens the search box. Inside it, the query text is
           // cleared.
           if (!isInSearchMode()) {
               enterSearchMode();
           }
           else {
               mSearchEditText.setText("");
           }
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Used for every list change: category, search, initial load and sub-category tabs. It tells
     * the adapter which layout is in use and shows the empty message when the adapter has no
     * items.
     */
    final void updateAppListUI(AppListAdapter adapter) {
        adapter.setIsGridLayout(mRecyclerView.getLayoutManager() instanceof GridLayoutManager);
        mRecyclerView.setAdapter(adapter);

        if (adapter.getItemCount() > 0) {
            mNoAppMessage.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        else {
            mRecyclerView.setVisibility(View.GONE);
            mNoAppMessage.setVisibility(View.VISIBLE);
        }
    }



}
