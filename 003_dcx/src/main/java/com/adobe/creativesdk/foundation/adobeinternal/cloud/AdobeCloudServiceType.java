/*
 * The kinds of service a cloud can give a session for; only storage exists.
 */
package com.adobe.creativesdk.foundation.adobeinternal.cloud;

public enum AdobeCloudServiceType {
    AdobeCloudServiceTypeStorage
}
