/*
 * The base for a cloud service session: it holds the HTTP service used to reach the service's
 * endpoint, and subclasses such as AdobeStorageSession pass that service in.
 */
package com.adobe.creativesdk.foundation.adobeinternal.cloud;

import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpService;

/**
 * A session with one service of a cloud: the HTTP service that reaches its endpoint.
 */
public class AdobeCloudServiceSession {
    /**
     * Final and protected, so subclasses use it but never replace it.
     */
    protected final AdobeNetworkHttpService service;

    protected AdobeCloudServiceSession(AdobeNetworkHttpService service) {
        this.service = service;
    }
}
