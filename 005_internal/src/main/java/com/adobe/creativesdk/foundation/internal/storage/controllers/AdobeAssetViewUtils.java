package com.adobe.creativesdk.foundation.internal.storage.controllers;

import android.content.Context;

public class AdobeAssetViewUtils {

    /**
     * The screens' Loki look (status bar colour) belongs to one host app of the maker, which isn't one
     * of the hosts here: no host asks for it.
     */
    public static boolean shouldEnableLokiSpecificFeatures(Context context) {
        return false;
    }
}
