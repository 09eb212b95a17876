/*
 * Handles selection of a sub-category tab by showing only the apps in that sub-category. It reads
 * the tab's tag as the sub-category name, wraps it in a one-element filter list and builds an
 * AppListAdapter over the activity's app list. It hands the adapter to the activity's
 * updateAppListUI, which also handles the empty case. It then sends a filter analytics event.
 * Unselecting or reselecting a tab changes nothing.
 */
package com.adobe.creativesdk.foundation.applibrary.internal;

import android.support.design.widget.TabLayout;

import com.adobe.creativesdk.foundation.adobeinternal.analytics.AdobeAnalyticsEventParams;
import com.adobe.creativesdk.foundation.internal.analytics.AdobeAnalyticsAppLibraryEvent;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

import java.util.ArrayList;

class SubCategoryTabListener implements TabLayout.OnTabSelectedListener {

    final AppLibraryActivity activity;

    SubCategoryTabListener(AppLibraryActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        // The tag is expected to hold the sub-category name as a String.
        String subCategory = (String) tab.getTag();

        AdobeLogger.log(Level.DEBUG, AppLibraryActivity.T, "sub cat tab : " + subCategory);

        // A filter list with a single entry limits the adapter to that one sub-category.
        ArrayList<String> subCategories = new ArrayList<String>();
        subCategories.add(subCategory);
        AppListAdapter adapter =new AppListAdapter(activity, activity.mJSONManager.getApps(), subCategories);
        activity.updateAppListUI(adapter);

        // analytics
        AdobeAnalyticsAppLibraryEvent appLibraryEvent = new AdobeAnalyticsAppLibraryEvent(AdobeAnalyticsEventParams.Type.AdobeEventTypeAppSearch.getValue());
        appLibraryEvent.trackFilter(subCategory);
        appLibraryEvent.endAndTrackEvent();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
