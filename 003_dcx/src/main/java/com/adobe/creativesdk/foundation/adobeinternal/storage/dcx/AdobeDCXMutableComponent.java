/*
 * A component whose JSON values can be set; each setter writes straight into the inherited
 * dictionary.
 */
package com.adobe.creativesdk.foundation.adobeinternal.storage.dcx;

import org.json.JSONException;
import org.json.JSONObject;

public class AdobeDCXMutableComponent extends AdobeDCXComponent {

    AdobeDCXMutableComponent(JSONObject dict) {
        super(dict);
    }

    /**
     * New components start out modified, so the next push uploads them.
     */
    public AdobeDCXMutableComponent(String componentId, String type, String nodeId) {
        this(new JSONObject());
        setValue("id", componentId);
        setValue("type", type);
        setValue("node", nodeId);
        setState("modified");
    }

    public void setState(String state) {
        setValue("state", state);
    }

    public void setLength(long length) {
        setValue("length", length);
    }

    public void setEtag(String etag) {
        setValue("etag", etag);
    }

    /**
     * A JSONException, such as the one for a non-finite number, is rethrown unchecked as
     * IllegalArgumentException.
     */
    public void setValue(String key, Object value) {
        try {
            dict.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
