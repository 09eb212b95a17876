/*
 * Keeps the current user profile as the only sign-in state; null means signed out. Reads and
 * writes of the profile take the instance lock. login and logout post their notification only
 * after releasing the lock, on the caller's thread, so observers already see the new state.
 */
package com.adobe.creativesdk.foundation.auth;

import com.adobe.creativesdk.foundation.internal.notification.AdobeInternalNotificationID;
import com.adobe.creativesdk.foundation.internal.notification.AdobeLocalNotificationCenter;
import com.adobe.creativesdk.foundation.internal.notification.AdobeNotification;

/**
 * Stand-in for the sign-in service, which is not rebuilt here: it holds one local user, signed in and
 * out by the host, and posts the login and logout notifications that the screens observe.
 */
public class AdobeUXAuthManager {
    private static final AdobeUXAuthManager sSharedAuthManager = new AdobeUXAuthManager();

    private AdobeAuthUserProfile userProfile;

    public static AdobeUXAuthManager getSharedAuthManager() {
        return sSharedAuthManager;
    }

    public synchronized boolean isAuthenticated() {
        return userProfile != null;
    }

    public synchronized AdobeAuthUserProfile getUserProfile() {
        return userProfile;
    }

    /**
     * Each call replaces the profile and posts again, even for the same id, and a null id still
     * counts as signed in.
     */
    public void login(String adobeID) {
        synchronized (this) {
            userProfile = new AdobeAuthUserProfile(adobeID);
        }
        post(AdobeInternalNotificationID.AdobeAuthLoginNotification);
    }

    public void logout() {
        synchronized (this) {
            userProfile = null;
        }
        post(AdobeInternalNotificationID.AdobeAuthLogoutNotification);
    }

    private static void post(AdobeInternalNotificationID id) {
        AdobeLocalNotificationCenter.getDefaultNotificationCenter().postNotification(new AdobeNotification(id, null));
    }
}
