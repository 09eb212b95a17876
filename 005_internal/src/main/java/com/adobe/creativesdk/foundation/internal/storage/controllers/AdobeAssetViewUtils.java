/*
 * Gives one fixed answer: the check below returns false for any context, null included.
 */
package com.adobe.creativesdk.foundation.internal.storage.controllers;

import android.content.Context;

public class AdobeAssetViewUtils {

    /**
     * No host here turns the Loki-specific look (status bar colour) on.
     */
    public static boolean shouldEnableLokiSpecificFeatures(Context context) {
        return false;
    }
}
