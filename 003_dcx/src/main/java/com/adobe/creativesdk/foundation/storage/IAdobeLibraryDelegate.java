/*
 * Callbacks a library manager makes to its client; the manager queues each call it makes on its
 * handler.
 */
package com.adobe.creativesdk.foundation.storage;

import com.adobe.creativesdk.foundation.adobeinternal.net.AdobeNetworkReachability;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;

/**
 * What a library manager tells its client, on the client's thread: syncs starting and finishing,
 * libraries and elements that a sync brought, network availability and errors.
 */
public interface IAdobeLibraryDelegate {
    void elementWasUpdated(AdobeLibraryComposite library, String elementId);

    void elementWasAdded(AdobeLibraryComposite library, String elementId);

    /**
     * library is the library as it was before the pull, so the removed element can still be looked
     * up in it.
     */
    void elementWasRemoved(AdobeLibraryComposite library, String elementId);

    void libraryWasUpdated(AdobeLibraryComposite library);

    void libraryWasAdded(AdobeLibraryComposite library);

    void libraryWasDeleted(String libraryId);

    void libraryWasUnshared(String libraryId);

    boolean libraryPreDelete(String libraryId);

    void syncStarted();

    void syncFinished();

    void syncAvailable(AdobeNetworkReachability.AdobeNetworkStatusCode networkStatus);

    void syncUnavailable(AdobeNetworkReachability.AdobeNetworkStatusCode networkStatus);

    void onSyncProgress(AdobeLibraryComposite library, long percentComplete);

    /**
     * library is null when the error concerns a composite the manager does not hold, such as one
     * being pulled for the first time.
     */
    void onSyncError(AdobeLibraryComposite library, AdobeCSDKException error);
}
