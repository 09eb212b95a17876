/*
 * Bottom-sheet activity that lists the workflow actions matching a filter from the launching
 * intent, grouped by action type. onCreate reads the filter. It then shows the filtered actions if
 * the shared manager already holds any; if not, it fetches them and shows a progress indicator
 * until the callback fills the list or shows a message. setAdapter reduces the actions to distinct
 * localized and non-localized type labels for ActionFilterAdapter, whose rows each show the apps
 * of one type. Leaving with back reports a cancelled result.
 */
package com.adobe.creativesdk.foundation.applibrary.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import ch.tutti.android.bottomsheet.BottomSheetActivity;

import com.adobe.creativesdk.foundation.IAdobeGenericCompletionCallback;
import com.adobe.creativesdk.foundation.IAdobeGenericErrorCallback;
import com.adobe.creativesdk.foundation.adobeinternal.adobe360.Adobe360WorkflowAction;
import com.adobe.creativesdk.foundation.adobeinternal.adobe360.Adobe360WorkflowActionFilter;
import com.adobe.creativesdk.foundation.adobeinternal.adobe360.Adobe360WorkflowActionType;
import com.adobe.creativesdk.foundation.adobeinternal.adobe360.Adobe360WorkflowActionsManager;
import com.adobe.creativesdk.foundation.applibrary.R;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity box for listing apps.
 */

public class ActionResolverActivity extends BottomSheetActivity {
    private static final String TAG = "ActionResolverActivity";
    // flag for calligraphy initialization.
    private static boolean sCalligraphyInitialized = false;
    /**
     * Intent parameter key for types.
     */
    public static final String KEY_TYPES = "types";
    /**
     * Intent parameter key for subtypes.
     */
    public static final String KEY_SUBTYPES = "subtypes";
    /**
     * Intent parameter key for inputs.
     */
    public static final String KEY_INPUTS = "inputs";
    /**
     * Intent parameter key for outputs.
     */
    public static final String KEY_OUTPUTS = "outputs";

    /**
     * Intent parameter key for FILTER_CRITERIA
     */
    public static final String FILTER_CRITERIA = "filter-criteria";

    private RecyclerView mRecyclerView;
    /**
     * Stays null when the intent has no extras or no parcelable under FILTER_CRITERIA. The
     * manager's filtered getActions then receives null.
     */
    private Adobe360WorkflowActionFilter mFilterCriteria;
    private TextView mMessageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Calligraphy default config applies to the whole process, so the static flag sets it
        // once per process, not once per activity. It is set before the layout is inflated.
        if (!sCalligraphyInitialized) {
            CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                    .setDefaultFontPath("fonts/AdobeClean-Light.otf")
                    .setFontAttrId(R.attr.fontPath)
                    .build()
            );
            sCalligraphyInitialized = true;
        }
        // The order matters. The filter must be set before initRecyclerView reads it, and
        // initRecyclerView calls setContentView, so findViewById for the message view works only
        // after that call.
        initFilterCriteria();
        initRecyclerView();
        setBottomSheetTitleVisible(false);
        mMessageView = (TextView) findViewById(R.id.message);
        // Fires on every onCreate, including when the platform recreates the activity.
        new ActionRegistryUIStartEvent().endAndTrackEvent();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
            // Wraps the base context so Calligraphy can apply the configured font when views are
            // inflated.
            super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void showProgressDialog() {
        // Both progress helpers look up the indicator on each call and do nothing if the layout
        // has no view with that id.
        View v = findViewById(R.id.adobe_csdk_progress);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    private void dismissProgressDialog() {
        View v = findViewById(R.id.adobe_csdk_progress);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    private void initFilterCriteria() {
        Bundle args = getIntent().getExtras();
        if (args == null) {
            //can't do anything without this
            return;
        }
        Adobe360WorkflowActionFilter filterCriteria = null;
        if (args.containsKey(FILTER_CRITERIA)) {
            filterCriteria = args.getParcelable(FILTER_CRITERIA);
        }
        if (filterCriteria == null) {
            return;
        }
        mFilterCriteria = filterCriteria;
    }

    private void initRecyclerView() {
        setContentView(R.layout.activity_bottom_sheet_recyclverview);
        mRecyclerView = (RecyclerView) findViewById(R.id.adobe_csdk_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        List<Adobe360WorkflowAction> actions = Adobe360WorkflowActionsManager.getSharedInstance().getActions();
        // The unfiltered list only decides whether a fetch is needed. The adapter gets the
        // filtered list, and if that is empty, setAdapter logs and leaves the list blank without
        // showing a message.
        if (actions != null && !actions.isEmpty()) {
            setAdapter(Adobe360WorkflowActionsManager.getSharedInstance().getActions(mFilterCriteria));
        } else {
            //fetch actions from net
            showProgressDialog();
            // new Handler() binds to the looper of the calling thread, which is the main thread in
            // onCreate, so both callbacks can touch views.
            Adobe360WorkflowActionsManager.getSharedInstance()
                    .fetchActions(new IAdobeGenericCompletionCallback<Void>() {
                                      @Override
                                      public void onCompletion(Void requestResult) {
                                          List<Adobe360WorkflowAction> actions = Adobe360WorkflowActionsManager.getSharedInstance().getActions(mFilterCriteria);
                                          if (actions != null && !actions.isEmpty()) {
                                              setAdapter(actions);
                                              dismissProgressDialog();
                                          } else {
                                              // showMessage also hides the progress indicator, so
                                              // this path needs no separate dismiss call.
                                              showMessage(R.string.no_actions_found);
                                          }
                                      }
                                  },
                            new IAdobeGenericErrorCallback<AdobeCSDKException>() {
                                @Override
                                public void onError(AdobeCSDKException error) {
                                    AdobeLogger.log(Level.ERROR, TAG, "error in fetching actions.");
                                    dismissProgressDialog();
                                    showMessage(R.string.no_internet_error);
                                }
                            },
                            new Handler());
            // This log runs as soon as the fetch starts, not when it fails.
            AdobeLogger.log(Level.ERROR, TAG, "workflow actions NULL.");
        }

    }

    /**
     * Takes a string resource id, which setText(int) resolves to text.
     */
    private void showMessage(@StringRes int failureMessage) {
        mMessageView.setText(failureMessage);
        mMessageView.setVisibility(View.VISIBLE);
        dismissProgressDialog();
    }

    @Override
    protected void onPostResume() {
        // Runs on every resume, including the first, so any pending installation that
        // AppInstallUtil tracks is checked each time the sheet comes back to the foreground.
        super.onPostResume();
        AppInstallUtil.checkPendingInstallation(this);
    }

    /**
     * Maps an action type to its localized label. Any type without a case here becomes the empty
     * string.
     */
    String getLocaleString(Adobe360WorkflowActionType type) {
        String typeString = "";
        switch (type) {
            case Adobe360WorkflowActionEdit:
                typeString = getResources().getString(R.string.adobe_csdk_360_edit);
                break;
            case Adobe360WorkflowActionCapture:
                typeString = getResources().getString(R.string.adobe_csdk_360_capture);
                break;
            case Adobe360WorkflowActionEmbed:
                typeString = getResources().getString(R.string.adobe_csdk_360_embed);
                break;
            case Adobe360WorkflowActionCaptureN:
                typeString = getResources().getString(R.string.adobe_csdk_360_captureN);
                break;
            case Adobe360WorkflowActionEmbedN:
                typeString = getResources().getString(R.string.adobe_csdk_360_embedN);
                break;
            default:
                typeString = "";
                break;
        }
        return typeString;
    }

    private void setAdapter(List<Adobe360WorkflowAction> filtered) {
        if (filtered == null || filtered.isEmpty()) {
            AdobeLogger.log(Level.ERROR, "", "360 actions empty");
            return;
        }
        AdobeLogger.log(Level.DEBUG, TAG, "Found actions : " + filtered.size());
        // LinkedHashSet drops duplicates while keeping first-seen order; for example, types Edit,
        // Capture, Edit give two labels in that order. ActionFilterAdapter pairs entry i of each
        // set, so this relies on each distinct type having its own localized label.
        LinkedHashSet<String> uniqueTypes = new LinkedHashSet<>();
        LinkedHashSet<String> nonLocalizedTypes = new LinkedHashSet<>();

        ArrayList<String> uniqueTypesArr = new ArrayList<>();
        ArrayList<String> nonLocalizedTypesArr = new ArrayList<>();
        AdobeLogger.log(Level.DEBUG, TAG, "Filtered actions : " + filtered.size());
        for (Adobe360WorkflowAction action : filtered) {
            uniqueTypes.add(getLocaleString(action.getType()));
            nonLocalizedTypes.add(action.getType().toString());
        }
        for (String nutype : uniqueTypes) {
            uniqueTypesArr.add(nutype);
        }
        for (String nutypenonloc : nonLocalizedTypes) {
            nonLocalizedTypesArr.add(nutypenonloc);
        }

        // The full filtered list goes to every category row, and each row filters it by its
        // non-localized label.
        RecyclerView.Adapter adapter = new ActionFilterAdapter(this, uniqueTypesArr, filtered, nonLocalizedTypesArr);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        AdobeLogger.log(Level.DEBUG, TAG, "Back pressed.");
        // Set before super.onBackPressed, which finishes the activity, so the caller receives
        // RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }
}
