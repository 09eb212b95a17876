/*
 * Read-only view over one component whose values are looked up by namespace and key.
 */
package com.adobe.creativesdk.foundation.storage;

import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.AdobeDCXComponent;

/**
 * One representation of an element: a component of the library composite, of one content type,
 * whose values sit under "namespace#key".
 */
public class AdobeLibraryRepresentation {
    private final AdobeDCXComponent component;

    AdobeLibraryRepresentation(AdobeDCXComponent component) {
        this.component = component;
    }

    /**
     * Joins namespace and key with '#', so key data in namespace ns reads the ns#data value that
     * addElement stored.
     */
    public Object getValueForKey(String key, String namespace) {
        return component.getValue(namespace + "#" + key);
    }
}
