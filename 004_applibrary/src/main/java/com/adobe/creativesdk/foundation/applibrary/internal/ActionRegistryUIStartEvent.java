/*
 * Defines one app-library analytics event whose constructor passes the fixed name
 * "action_registry.ui_start" to its base class.
 */
package com.adobe.creativesdk.foundation.applibrary.internal;

import com.adobe.creativesdk.foundation.internal.analytics.AdobeAnalyticsAppLibraryEvent;

/** Analytics event: the action resolver opened. */
class ActionRegistryUIStartEvent extends AdobeAnalyticsAppLibraryEvent {
    ActionRegistryUIStartEvent() {
        super("action_registry.ui_start");
    }
}
