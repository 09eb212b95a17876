/*
 * Wraps one component entry of a manifest as a JSON object. The getters read fixed keys and give a
 * default when a key is missing. getMutableCopy copies the whole entry through its JSON text, so
 * changing the copy never touches this entry.
 */
package com.adobe.creativesdk.foundation.adobeinternal.storage.dcx;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One component of a composite as its manifest lists it: id, type, the node it belongs to, its
 * state ("modified", "unmodified", "pendingDelete", "committedDelete"), and what the service gave it
 * (etag, length). Further values sit under "namespace#key".
 */
public class AdobeDCXComponent {
    /**
     * Held, not copied, so it is the very object passed in and shows later changes made to it.
     */
    protected final JSONObject dict;

    AdobeDCXComponent(JSONObject dict) {
        this.dict = dict;
    }

    public String getComponentId() {
        return dict.optString("id", null);
    }

    public String getType() {
        return dict.optString("type", null);
    }

    public String getNodeId() {
        return dict.optString("node", null);
    }

    public String getState() {
        // An entry without a state counts as "unmodified".
        return dict.optString("state", "unmodified");
    }

    public String getEtag() {
        return dict.optString("etag", null);
    }

    public long getLength() {
        // 0 when no length was recorded.
        return dict.optLong("length", 0);
    }

    public Object getValue(String key) {
        return dict.opt(key);
    }

    public AdobeDCXMutableComponent getMutableCopy() {
        return new AdobeDCXMutableComponent(copy(dict));
    }

    JSONObject getDictionary() {
        return dict;
    }

    static JSONObject copy(JSONObject dict) {
        try {
            // Round-tripping through text also copies nested objects and arrays. A parse failure
            // is rethrown unchecked, since text written from a JSONObject is expected to parse.
            return new JSONObject(dict.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
