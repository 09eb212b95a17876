package com.adobe.creativesdk.color.internal.controller.network;

import com.adobe.creativesdk.foundation.adobeinternal.net.AdobeNetworkReachability;
import com.adobe.creativesdk.foundation.internal.notification.AdobeInternalNotificationID;
import com.adobe.creativesdk.foundation.internal.notification.AdobeLocalNotificationCenter;
import com.adobe.creativesdk.foundation.internal.notification.AdobeNotification;

import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * Keeps track of the network status and broadcasts it to whoever registered for it.
 */
public class NetworkStatusNotificationCenter {
    /**
     * A HashSet holds each listener once, however often it registers, and calls listeners in no
     * fixed order.
     */
    private Set<OnNetworkStatusChangeListener> networkStatusChangeListeners = new HashSet<>();

    private Observer networkReachabilityObserver;
    /**
     * Assumed online until the first notification arrives, so listeners registered before then are
     * told wentOnline.
     */
    private boolean online = true;

    private static NetworkStatusNotificationCenter instance;

    /**
     * Initialize the network status notification center by register for notifications coming from the AdobeAndroidSDK
     */
    private NetworkStatusNotificationCenter() {
        // The observer is registered once, when the singleton is built, and stays registered for
        // as long as that instance exists.
        networkReachabilityObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                AdobeNotification notification = (AdobeNotification)data;
                AdobeNetworkReachability.AdobeNetworkStatus networkStatus =
                        (AdobeNetworkReachability.AdobeNetworkStatus)notification.getInfo().get("AdobeNetworkReachabilityStatusKey");
                // Only WiFi and mobile data count as online; every other status code counts as
                // offline. Listeners hear every notification, even when the state did not change.
                switch (networkStatus.networkStatusCode) {

                    case AdobeNetworkReachableViaWiFi:
                    case AdobeNetworkReachableViaMobileData:
                        online = true;
                        notifyOnline();
                        break;
                    default:
                        online = false;
                        notifyOffline();
                        break;
                }
            }
        };
        AdobeLocalNotificationCenter.getDefaultNotificationCenter().addObserver(
                AdobeInternalNotificationID.AdobeNetworkStatusChangeNotification,
                networkReachabilityObserver);
    }

    /**
     * Loop through all listeners and broadcast the network status
     */
    private void notifyOnline() {
        // Listeners must not register or unregister from inside these callbacks; changing the set
        // while iterating it throws ConcurrentModificationException.
        for(OnNetworkStatusChangeListener l: networkStatusChangeListeners){
            l.wentOnline();
        }
    }

    private void notifyOffline() {
        for(OnNetworkStatusChangeListener l: networkStatusChangeListeners){
            l.wentOffline();
        }
    }

    /**
     * Returns an singleton instance of the {@link NetworkStatusNotificationCenter}
     * @return the shared {@link NetworkStatusNotificationCenter}
     */
    public static synchronized NetworkStatusNotificationCenter getInstance(){
        // Lazy creation is guarded by the method's synchronized lock, so only one instance is ever
        // built.
        if(instance == null){
            instance = new NetworkStatusNotificationCenter();
        }
        return instance;
    }

    /**
     * Clients can register for listening to the network status change notification.
     * The listener is told the current status right away.
     *
     * @param listener the listener to register
     */
    public void registerListener(OnNetworkStatusChangeListener listener){
        // The current state is reported right away on the caller's thread, before any notification
        // arrives.
        networkStatusChangeListeners.add(listener);
        if(online){
            listener.wentOnline();
        } else {
            listener.wentOffline();
        }
    }

    public void unregisterListener(OnNetworkStatusChangeListener listener){
        // Removing a listener that was never registered does nothing.
        networkStatusChangeListeners.remove(listener);
    }

    /**
     * Interface containing the methods for getting notified about a network status change.
     * When the network is reachable via WiFi or mobile data wentOnline will be called back,
     * otherwise wentOffline will be called.
     */
    public interface OnNetworkStatusChangeListener {
        void wentOnline();
        void wentOffline();
    }
}
