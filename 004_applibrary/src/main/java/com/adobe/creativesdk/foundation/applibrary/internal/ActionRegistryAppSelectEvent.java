/*
 * Defines one app-library analytics event whose constructor passes the fixed name
 * "action_registry.app_select" to its base class.
 */
package com.adobe.creativesdk.foundation.applibrary.internal;

import com.adobe.creativesdk.foundation.internal.analytics.AdobeAnalyticsAppLibraryEvent;

/** Analytics event: an app was chosen in the action resolver. */
class ActionRegistryAppSelectEvent extends AdobeAnalyticsAppLibraryEvent {
    ActionRegistryAppSelectEvent() {
        super("action_registry.app_select");
    }
}
