/*
 * Each id gets its own Observable channel, created on first use and kept in an EnumMap for the
 * life of the process. Adding, removing and posting all go through channel, whose lock makes two
 * threads asking for a new id share the same channel.
 */
package com.adobe.creativesdk.foundation.internal.notification;

import java.util.EnumMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Delivers each posted notification to the observers of its id, on the poster's thread.
 */
public class AdobeLocalNotificationCenter {
    private static final AdobeLocalNotificationCenter sDefault = new AdobeLocalNotificationCenter();

    private final Map<AdobeInternalNotificationID, Channel> channels =
            new EnumMap<>(AdobeInternalNotificationID.class);

    private static class Channel extends Observable {
        void post(AdobeNotification notification) {
            // Observable notifies only after setChanged, so without this line a post would reach
            // no observer; each observer receives the AdobeNotification as its argument.
            setChanged();
            notifyObservers(notification);
        }
    }

    public static AdobeLocalNotificationCenter getDefaultNotificationCenter() {
        return sDefault;
    }

    private synchronized Channel channel(AdobeInternalNotificationID id) {
        Channel channel = channels.get(id);
        if (channel == null) {
            channel = new Channel();
            channels.put(id, channel);
        }
        return channel;
    }

    public void addObserver(AdobeInternalNotificationID id, Observer observer) {
        channel(id).addObserver(observer);
    }

    /**
     * Removing an observer from an id that was never used creates an empty channel for that id.
     */
    public void removeObserver(AdobeInternalNotificationID id, Observer observer) {
        channel(id).deleteObserver(observer);
    }

    public void postNotification(AdobeNotification notification) {
        channel(notification.getId()).post(notification);
    }
}
