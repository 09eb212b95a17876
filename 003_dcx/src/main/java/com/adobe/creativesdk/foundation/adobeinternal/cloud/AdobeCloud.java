/*
 * A cloud is known by a GUID derived from its storage endpoint, and it owns the one storage
 * session on that endpoint. getSessionForService hands that session out as the base session type.
 */
package com.adobe.creativesdk.foundation.adobeinternal.cloud;

import com.adobe.creativesdk.foundation.internal.storage.model.services.AdobeStorageSession;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A cloud the user's data lives in, known by a GUID, with a session for its storage service.
 */
public class AdobeCloud {
    private final String guid;
    private final AdobeStorageSession storageSession;

    AdobeCloud(String storageEndpoint) {
        // A name-based UUID built from the endpoint's UTF-8 bytes, so the same endpoint always
        // gives the same GUID, on every run.
        this.guid = UUID.nameUUIDFromBytes(storageEndpoint.getBytes(StandardCharsets.UTF_8)).toString();
        this.storageSession = new AdobeStorageSession(storageEndpoint);
    }

    public String getGUID() {
        return guid;
    }

    public AdobeCloudServiceSession getSessionForService(AdobeCloudServiceType type) {
        // Storage is the only type that gets a session; any other type gets null.
        return type == AdobeCloudServiceType.AdobeCloudServiceTypeStorage ? storageSession : null;
    }
}
