/*
 * The ids of the notifications carried by AdobeLocalNotificationCenter; each id has its own
 * observer channel.
 */
package com.adobe.creativesdk.foundation.internal.notification;

public enum AdobeInternalNotificationID {
    AdobeAuthLoginNotification,
    AdobeAuthLoginExternalNotification,
    AdobeAuthLogoutNotification,
    AdobeNetworkStatusChangeNotification
}
