/*
 * Immutable holder of the signed-in user's id, created by AdobeUXAuthManager.login.
 */
package com.adobe.creativesdk.foundation.auth;

public class AdobeAuthUserProfile {
    private final String adobeID;

    AdobeAuthUserProfile(String adobeID) {
        this.adobeID = adobeID;
    }

    public String getAdobeID() {
        return adobeID;
    }
}
