/*
 * Declares the callbacks a sync controller object is handed: lookups that map a composite ID to a
 * composite or build a new one from an ID and href, plus notifications for sync start and finish,
 * sync being enabled or disabled with a network status code, local tracking, eviction, skipped
 * composites, pull and push progress, and composite deletion by ID. The interface holds no state
 * and imposes no call order of its own.
 */
package com.adobe.creativesdk.foundation.adobeinternal.storage.dcx;

import com.adobe.creativesdk.foundation.adobeinternal.net.AdobeNetworkReachability;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpTaskHandle;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;

import java.util.Map;

public interface IAdobeDCXSyncControllerDelegate {

    AdobeDCXComposite compositeForCompositeID(String compositeID);

    AdobeDCXComposite newCompositeWithID(String compositeID, String compositeHref);

    void controllerHasStartedSync(AdobeDCXSyncController controller);
    void controllerHasFinishedSync(AdobeDCXSyncController controller);
    void controllerHasEnabledSync(AdobeDCXSyncController controller, AdobeNetworkReachability.AdobeNetworkStatusCode code);
    void controllerHasDisabledSync(AdobeDCXSyncController controller, AdobeNetworkReachability.AdobeNetworkStatusCode code);

    boolean controllerWillTrackLocalComposite(AdobeDCXSyncController controller, AdobeDCXComposite composite);

    boolean controllerWillEvictComposite(AdobeDCXSyncController controller, AdobeDCXComposite composite);

    void controllerHasEvictedComposite(AdobeDCXSyncController controller, AdobeDCXComposite composite);
    void controllerSkippedUnresolvedComposite(AdobeDCXSyncController controller, AdobeDCXComposite composite);

    /**
     * Pull start passes request options and a network task handle; pull finish passes the new
     * branch, options and an error.
     */
    void controllerHasStartedPull(AdobeDCXSyncController controller, AdobeDCXComposite composite, Map<String, Object> requestOptions, AdobeNetworkHttpTaskHandle taskHandle);
    void controllerHasFinishedPull(AdobeDCXSyncController controller, AdobeDCXComposite composite, AdobeDCXCompositeBranch newBranch, Map<String, Object> requestOptions, AdobeCSDKException error);

    void controllerHasStartedPush(AdobeDCXSyncController controller, AdobeDCXComposite composite, AdobeNetworkHttpTaskHandle taskHandle);
    /**
     * Push finish reports outcome as a boolean together with an error object.
     */
    void controllerHasFinishedPush(AdobeDCXSyncController controller, AdobeDCXComposite composite, boolean success, AdobeCSDKException error);

    void compositeWasDeletedWithID(String compositeID);
}
