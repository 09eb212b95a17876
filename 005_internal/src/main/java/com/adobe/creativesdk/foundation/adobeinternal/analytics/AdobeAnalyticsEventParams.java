/*
 * Holds the analytics event types; each Type carries a short name, such as "open" for
 * AdobeEventTypeAppOpen, which getValue returns.
 */
package com.adobe.creativesdk.foundation.adobeinternal.analytics;

public class AdobeAnalyticsEventParams {

    public enum Type {
        AdobeEventTypeAppOpen("open"),
        AdobeEventTypeAppSearch("search"),
        AdobeEventTypeAppStore("store"),
        AdobeEventTypeAppView("view");

        private final String value;

        Type(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
