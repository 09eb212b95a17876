/*
 * Each track call stores one parameter under a fixed key. A repeat call replaces the value but
 * keeps the key's first position, because LinkedHashMap keeps insertion order.
 */
package com.adobe.creativesdk.foundation.internal.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the analytics service, which is not rebuilt here: an app library event collects its
 * parameters and endAndTrackEvent logs the event it would send.
 */
public class AdobeAnalyticsAppLibraryEvent {
    private static final String TAG = "AdobeAnalytics";

    private final String type;
    private final Map<String, String> params = new LinkedHashMap<>();

    public AdobeAnalyticsAppLibraryEvent(String type) {
        this.type = type;
    }

    public void trackSearch(String searchText) {
        params.put("search", searchText);
    }

    public void trackFilter(String category) {
        params.put("filter", category);
    }

    public void trackUIType(String uiType) {
        params.put("ui_type", uiType);
    }

    public void trackConsumer(String packageName) {
        params.put("consumer", packageName);
    }

    /**
     * The map isn't cleared, so a second call logs the same parameters again. For example, type
     * "search" after trackSearch("cats") logs applibrary.search {search=cats}.
     */
    public void endAndTrackEvent() {
        Log.i(TAG, "applibrary." + type + " " + params);
    }
}
