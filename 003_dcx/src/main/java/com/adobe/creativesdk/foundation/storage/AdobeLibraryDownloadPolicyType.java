/*
 * The single choice of what a library sync downloads.
 */
package com.adobe.creativesdk.foundation.storage;

public enum AdobeLibraryDownloadPolicyType {
    /** A sync downloads each library's manifest, which holds its elements and their data. */
    AdobeLibraryDownloadPolicyTypeManifestOnly
}
