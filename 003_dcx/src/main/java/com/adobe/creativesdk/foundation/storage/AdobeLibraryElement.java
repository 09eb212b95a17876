/*
 * Read-only view over one element's JSON node; each getter reads the node on every call.
 */
package com.adobe.creativesdk.foundation.storage;

import org.json.JSONObject;

/**
 * One element of a library: a child node of the library composite with its id, name, type and
 * times (milliseconds).
 */
public class AdobeLibraryElement {
    private final JSONObject node;

    AdobeLibraryElement(JSONObject node) {
        this.node = node;
    }

    public String getElementId() {
        // Returns null when the node has no id.
        return node.optString("id", null);
    }

    public String getName() {
        return node.optString("name", null);
    }

    public String getType() {
        return node.optString("type", null);
    }

    public long getCreated() {
        // A missing time reads as 0.
        return node.optLong("library#created");
    }

    public long getModified() {
        return node.optLong("library#modified");
    }
}
