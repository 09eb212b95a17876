package com.adobe.creativesdk.foundation.internal.net;

/**
 * A request that has been handed to a service.
 */
public class AdobeNetworkHttpTaskHandle {
}
