/*
 * startNotifier registers a single process-wide receiver for connectivity broadcasts. Each
 * broadcast makes the receiver recompute the status with getNetworkStatusCode and post it through
 * the default AdobeLocalNotificationCenter. getNetworkStatusCode can also be called directly to
 * read the current state without registering anything.
 */
package com.adobe.creativesdk.foundation.adobeinternal.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.adobe.creativesdk.foundation.internal.notification.AdobeInternalNotificationID;
import com.adobe.creativesdk.foundation.internal.notification.AdobeLocalNotificationCenter;
import com.adobe.creativesdk.foundation.internal.notification.AdobeNotification;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches Android's connectivity and posts AdobeNetworkStatusChangeNotification, with the new
 * AdobeNetworkStatus under "AdobeNetworkReachabilityStatusKey", each time it changes.
 */
public class AdobeNetworkReachability {
    public static final String AdobeNetworkReachabilityStatusKey = "AdobeNetworkReachabilityStatusKey";

    public enum AdobeNetworkStatusCode {
        AdobeNetworkNotReachable,
        AdobeNetworkReachableViaWiFi,
        AdobeNetworkReachableViaMobileData
    }

    public static class AdobeNetworkStatus {
        public AdobeNetworkStatusCode networkStatusCode;

        public AdobeNetworkStatus(AdobeNetworkStatusCode networkStatusCode) {
            this.networkStatusCode = networkStatusCode;
        }
    }

    /**
     * The class lock in startNotifier guards this field, and it is non-null once the receiver is
     * registered, which is what makes repeat calls return early.
     */
    private static BroadcastReceiver sReceiver;

    /** Starts watching connectivity through the application context; later calls do nothing. */
    public static synchronized void startNotifier(Context context) {
        if (sReceiver != null) {
            return;
        }
        sReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Map<String, Object> info = new HashMap<>();
                // The status is computed fresh from the system rather than read from the intent's
                // extras, so the posted value is whatever network is active at delivery time.
                info.put(AdobeNetworkReachabilityStatusKey, new AdobeNetworkStatus(getNetworkStatusCode(context)));
                AdobeLocalNotificationCenter.getDefaultNotificationCenter().postNotification(
                        new AdobeNotification(AdobeInternalNotificationID.AdobeNetworkStatusChangeNotification, info));
            }
        };
        // Registering on the application context keeps the receiver alive past any activity that
        // called startNotifier.
        context.getApplicationContext().registerReceiver(sReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static AdobeNetworkStatusCode getNetworkStatusCode(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        // A network that is still connecting counts as not reachable, because isConnected stays
        // false until it is up.
        if (network == null || !network.isConnected()) {
            return AdobeNetworkStatusCode.AdobeNetworkNotReachable;
        }
        // Any connected network other than Wi-Fi, Ethernet for example, is reported as mobile
        // data.
        return network.getType() == ConnectivityManager.TYPE_WIFI
                ? AdobeNetworkStatusCode.AdobeNetworkReachableViaWiFi : AdobeNetworkStatusCode.AdobeNetworkReachableViaMobileData;
    }
}
