/*
 * Derives its sign-in answers from AdobeUXAuthManager's state instead of holding any state of its
 * own.
 */
package com.adobe.creativesdk.foundation.internal.auth;

import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;

/**
 * Part of the sign-in stand-in: the identity service is not rebuilt here. It answers the production
 * environment, and an access token only while the local user is signed in.
 */
public class AdobeAuthIdentityManagementService {
    private static final AdobeAuthIdentityManagementService sSharedInstance = new AdobeAuthIdentityManagementService();

    public static AdobeAuthIdentityManagementService getSharedInstance() {
        return sSharedInstance;
    }

    public AdobeAuthIMSEnvironment getEnvironment() {
        return AdobeAuthIMSEnvironment.AdobeAuthIMSEnvironmentProductionUS;
    }

    /**
     * The token is "local-" followed by the user's id, or null when signed out, in which case
     * AdobeNetworkHttpService sends no Authorization header.
     */
    public String getAccessToken() {
        AdobeUXAuthManager auth = AdobeUXAuthManager.getSharedAuthManager();
        return auth.isAuthenticated() ? "local-" + auth.getUserProfile().getAdobeID() : null;
    }
}
