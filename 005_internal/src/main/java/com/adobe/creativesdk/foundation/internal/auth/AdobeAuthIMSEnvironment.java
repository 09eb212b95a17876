/*
 * The identity environments; AdobeAuthIdentityManagementService.getEnvironment always answers the
 * production value.
 */
package com.adobe.creativesdk.foundation.internal.auth;

public enum AdobeAuthIMSEnvironment {
    AdobeAuthIMSEnvironmentProductionUS,
    AdobeAuthIMSEnvironmentStageUS
}
