/*
 * Feeds app entries from the catalog's JSON array into a RecyclerView, inflating one item view per
 * row and handing each JSON object to AppViewHolder for binding. Rows come from a list of array
 * indices, built from all visible apps, from visible apps in given sub-categories, or taken as
 * supplied, such as search results.
 */
package com.adobe.creativesdk.foundation.applibrary.internal;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.creativesdk.foundation.applibrary.R;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter positions map through mAppFilter to indices in mAppList. The two-argument constructor
 * fills it with every visible app, the three-argument constructors then set their own filter, and
 * counting and binding both read it.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppViewHolder> {
    private static String T = AppListAdapter.class.getSimpleName();
    /*show only apps from the looked up the categoryList*/
    ArrayList<Integer> mAppFilter;
    /**
     * Catalog array from the manager; hidden flags it sets there are read directly by isAppHidden.
     */
    JSONArray mAppList;
    Activity mActivity;
    /**
     * Applied to each holder when it is created, so setIsGridLayout affects only holders created
     * afterwards.
     */
    boolean mIsGridLayout = false;

    public AppListAdapter(Activity activity, JSONArray appList) {
        mActivity = activity;
        mAppList = appList;
        this.mAppFilter = new ArrayList<>();
        initFromCategories(null);
    }

    public AppListAdapter(Activity activity, JSONArray appList, ArrayList<String> categoryFilter) {
        this(activity, appList);
        // The delegated constructor already built the full list; it is discarded and rebuilt with
        // only the apps in categoryFilter.
        this.mAppFilter = new ArrayList<>();
        initFromCategories(categoryFilter);
    }

    public AppListAdapter(ArrayList<Integer> jsonObjFilter, Activity activity, JSONArray appList) {
        this(activity, appList);

        // Used as given, with no hidden-app check, and held by reference, so later changes to the
        // caller's list change the rows.
        this.mAppFilter = jsonObjFilter;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.app_library_item, parent, false);

        AppViewHolder viewHolder = new AppViewHolder(view, mActivity);
        viewHolder.setIsInGridLayout(mIsGridLayout);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        // get next element from the filter list..
        // which should be the index of the element in the json array
        int jsonIdx = mAppFilter.get(position);
        JSONObject appDetails;
        try {
            // jsonIdx is an index into mAppList, while the holder still gets the adapter position.
            appDetails = mAppList.getJSONObject(jsonIdx);
            holder.onBind(appDetails, position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mAppFilter.size();
    }

    public void setIsGridLayout(boolean isGridLayout) {
        mIsGridLayout = isGridLayout;
    }

    /**
     * Only the presence of the hidden key counts, not its value; an unreadable entry counts as
     * visible.
     */
    private boolean isAppHidden(int idx) {
        try {
            JSONObject jsonObject = mAppList.getJSONObject(idx);
            return jsonObject.has(AppLibraryJSONManager.APP_ENTRY_HIDDEN);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void initFromCategories(ArrayList<String> categoryFilter) {
        mAppFilter.clear();

        // A null filter means every visible app, in array order.
        if (null == categoryFilter) {
            for (int idx = 0; idx < mAppList.length(); idx++) {
                if (!isAppHidden(idx) && !mAppFilter.contains(idx)) {
                    mAppFilter.add(idx);
                }
            }

            return;
        }

        // An app is kept if any of its sub-category IDs is in categoryFilter. With categories a
        // and b and a filter of b and c, the app is added once. An app without sub_categories
        // falls to the catch and is left out.
        for (int idx = 0; idx < mAppList.length(); idx++) {
            if (isAppHidden(idx))
                continue;

            JSONObject appDetails;
            try {

                appDetails = (JSONObject) mAppList.get(idx);
                JSONArray categoryArray = (JSONArray) appDetails.get(AppLibraryJSONManager.APP_SUB_CATEGORIES);

                // check if one of the app categories match with the user given
                for (int j = 0; j < categoryArray.length(); j++) {
                    String category = categoryArray.getString(j);
                    AdobeLogger.log(Level.DEBUG, T, "category for app "
                            + appDetails.get(AppLibraryJSONManager.APP_NAME)
                            + ":"
                            + category);

                    if (categoryFilter.contains(category)) {
                        if (!mAppFilter.contains(idx))
                            mAppFilter.add(idx);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AdobeLogger.log(Level.DEBUG, T, "filter " + mAppFilter.size());
    }
}
