/*
 * Plain settings object whose fields are set directly and read by the manager at startup.
 */
package com.adobe.creativesdk.foundation.storage;

import com.adobe.creativesdk.foundation.adobeinternal.net.AdobeNetworkReachability;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * How a library manager starts: the folder its libraries are kept in, what a sync downloads, the
 * networks it may sync over and the element types it loads.
 */
public class AdobeLibraryStartupOptions {
    /**
     * Must name a folder; startup creates it if it is missing and opens each subfolder as a
     * library.
     */
    public String _rootFolder;
    public AdobeLibraryDownloadPolicyType _autoDownloadPolicy = AdobeLibraryDownloadPolicyType.AdobeLibraryDownloadPolicyTypeManifestOnly;
    /** False is the only value used: the manager syncs when enabled and then on its own schedule. */
    public boolean _syncOnCommit;
    /**
     * Handed to the sync controller at startup; by default, sync may run over Wi-Fi or mobile
     * data.
     */
    public EnumSet<AdobeNetworkReachability.AdobeNetworkStatusCode> _syncAllowedByNetworkStatusMask = EnumSet.of(
            AdobeNetworkReachability.AdobeNetworkStatusCode.AdobeNetworkReachableViaWiFi,
            AdobeNetworkReachability.AdobeNetworkStatusCode.AdobeNetworkReachableViaMobileData);
    /** Element types to load; null loads all. */
    public ArrayList<String> _elementTypesFilter;
}
