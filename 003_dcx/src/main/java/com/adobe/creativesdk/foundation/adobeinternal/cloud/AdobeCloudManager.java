/*
 * A single shared instance that holds one default cloud, made when the class loads.
 */
package com.adobe.creativesdk.foundation.adobeinternal.cloud;

/**
 * Knows the clouds; the default one is the public cloud whose storage service is at
 * https://storage.adobe.io.
 */
public class AdobeCloudManager {
    private static final AdobeCloudManager sSharedCloudManager = new AdobeCloudManager();

    /**
     * A fixed endpoint, so the default cloud's GUID is the same on every run.
     */
    private final AdobeCloud defaultCloud = new AdobeCloud("https://storage.adobe.io");

    public static AdobeCloudManager getSharedCloudManager() {
        return sSharedCloudManager;
    }

    public AdobeCloud getDefaultCloud() {
        return defaultCloud;
    }
}
