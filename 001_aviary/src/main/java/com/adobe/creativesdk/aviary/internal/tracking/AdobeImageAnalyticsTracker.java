/*
 * Logs each analytics event at info level under one fixed tag, through one shared instance that is
 * created on first use. Tests find tagged events by reading the log for that tag.
 */
package com.adobe.creativesdk.aviary.internal.tracking;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service: it is not rebuilt here, so each event is logged as it would be sent.
 */
public class AdobeImageAnalyticsTracker {
    /**
     * InstallAdobeCaptureDialogActivityTest filters the log by this exact tag, so renaming it
     * breaks those checks.
     */
    private static final String TAG = "AdobeImageAnalytics";
    private static AdobeImageAnalyticsTracker sInstance;

    /**
     * Synchronized, so two threads cannot both see null and create two instances; the context
     * argument is never read.
     */
    public static synchronized AdobeImageAnalyticsTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdobeImageAnalyticsTracker();
        }
        return sInstance;
    }

    /**
     * String concatenation turns a null event into the text "null" rather than throwing.
     */
    public void tagEvent(String event) {
        Log.i(TAG, "tagEvent: " + event);
    }
}
