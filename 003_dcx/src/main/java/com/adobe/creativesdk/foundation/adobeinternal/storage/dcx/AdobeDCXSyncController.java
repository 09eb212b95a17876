/*
 * Runs sync passes for one collection on a single background thread. While sync is enabled and the
 * current network is in the allowed set, a repeating task runs at once and then waits
 * SYNC_INTERVAL_SECONDS after each pass ends. Each pass lists the collection, pulls what it must,
 * then pushes every tracked composite whose current branch is modified. A push copies the
 * manifest, uploads modified component files, uploads the manifest with the previous etag as
 * If-Match, deletes dropped components, journals each step and finally merges the pushed branch
 * into the current one. The controller's lock guards the tracked list and the scheduling state,
 * and each composite's own lock guards reading and replacing its current branch.
 */
package com.adobe.creativesdk.foundation.adobeinternal.storage.dcx;

import com.adobe.creativesdk.foundation.adobeinternal.net.AdobeNetworkReachability;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpRequestMethod;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpResponse;
import com.adobe.creativesdk.foundation.internal.notification.AdobeInternalNotificationID;
import com.adobe.creativesdk.foundation.internal.notification.AdobeLocalNotificationCenter;
import com.adobe.creativesdk.foundation.internal.notification.AdobeNotification;
import com.adobe.creativesdk.foundation.internal.storage.model.services.AdobeStorageSession;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.network.AdobeNetworkException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the composites of one collection of the storage service (an href such as
 * "/assets/libraries/") in sync, on a background thread: while enabled and on an allowed network it
 * syncs at once and then every SYNC_INTERVAL_SECONDS. A sync pulls the composites the service has
 * that are new here or newer there, then pushes each locally modified composite: uploads its
 * modified components, deletes the deleted ones, uploads the manifest, journals each step and merges
 * the pushed branch into the current one. It reports through its delegate.
 */
public class AdobeDCXSyncController {
    /**
     * Seconds from the end of one pass to the start of the next, because passes are scheduled with
     * a fixed delay.
     */
    static final long SYNC_INTERVAL_SECONDS = 60;

    private final AdobeStorageSession session;
    private final String collectionHref;
    private final IAdobeDCXSyncControllerDelegate delegate;
    private final EnumSet<AdobeNetworkReachability.AdobeNetworkStatusCode> allowedNetworks;
    /**
     * The composites each pass may push; guarded by the controller's lock and copied before a pass
     * walks it.
     */
    private final List<AdobeDCXComposite> composites = new ArrayList<>();
    /**
     * A single thread, so two passes never overlap.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Non-null exactly while repeating passes are scheduled; schedule keeps it in step with
     * enabled and networkAllowed.
     */
    private ScheduledFuture<?> syncs;
    private boolean enabled;
    /** Assumed allowed until a network change says otherwise. */
    private boolean networkAllowed = true;

    private final Observer networkObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // Expects the notification's info to hold a status under
            // AdobeNetworkReachabilityStatusKey; otherwise the cast fails.
            AdobeNetworkReachability.AdobeNetworkStatus status = (AdobeNetworkReachability.AdobeNetworkStatus)
                    ((AdobeNotification) data).getInfo().get(AdobeNetworkReachability.AdobeNetworkReachabilityStatusKey);
            networkChanged(status.networkStatusCode);
        }
    };

    public AdobeDCXSyncController(AdobeStorageSession session, String collectionHref, IAdobeDCXSyncControllerDelegate delegate,
                                  EnumSet<AdobeNetworkReachability.AdobeNetworkStatusCode> allowedNetworks) {
        this.session = session;
        this.collectionHref = collectionHref;
        this.delegate = delegate;
        this.allowedNetworks = allowedNetworks;
        // Network changes are observed from construction on; only stop removes the observer.
        AdobeLocalNotificationCenter.getDefaultNotificationCenter().addObserver(AdobeInternalNotificationID.AdobeNetworkStatusChangeNotification, networkObserver);
    }

    public synchronized void trackComposite(AdobeDCXComposite composite) {
        // Adding a composite that is already tracked (by equals) is ignored, so one pass never
        // pushes it twice.
        if (!composites.contains(composite)) {
            composites.add(composite);
        }
    }

    public synchronized void setSyncEnabled(boolean enabled) {
        this.enabled = enabled;
        // Enabling starts passes only if the network is allowed as well; disabling cancels future
        // passes but lets a running one finish.
        schedule();
    }

    /** Stops syncing for good; a sync under way finishes. */
    public synchronized void stop() {
        enabled = false;
        schedule();
        AdobeLocalNotificationCenter.getDefaultNotificationCenter().removeObserver(AdobeInternalNotificationID.AdobeNetworkStatusChangeNotification, networkObserver);
        // shutdown lets a running pass end; sync and pullAll check isShutdown between composites
        // and stop early.
        executor.shutdown();
    }

    private synchronized void networkChanged(AdobeNetworkReachability.AdobeNetworkStatusCode code) {
        boolean allowed = allowedNetworks.contains(code);
        // Only a change in whether the network is allowed is reported and rescheduled; moving
        // between two allowed networks does nothing.
        if (allowed != networkAllowed) {
            networkAllowed = allowed;
            if (allowed) {
                delegate.controllerHasEnabledSync(this, code);
            } else {
                delegate.controllerHasDisabledSync(this, code);
            }
            schedule();
        }
    }

    /**
     * Not synchronized itself; every caller holds the controller's lock, which keeps syncs
     * consistent with the two flags.
     */
    private void schedule() {
        boolean run = enabled && networkAllowed;
        if (run && syncs == null) {
            // An initial delay of 0 runs the first pass at once; each later pass starts 60 seconds
            // after the previous one finished, however long it took.
            syncs = executor.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    sync();
                }
            }, 0, SYNC_INTERVAL_SECONDS, TimeUnit.SECONDS);
        } else if (!run && syncs != null) {
            // cancel(false) does not interrupt a pass under way, so that pass runs to its end and
            // only later passes are dropped.
            syncs.cancel(false);
            syncs = null;
        }
    }

    private void sync() {
        delegate.controllerHasStartedSync(this);
        // A failed listing is reported as a failed pull with no composite, and the pass still goes
        // on to push.
        try {
            pullAll();
        } catch (AdobeCSDKException | JSONException e) {
            // A JSONException from an unreadable listing is wrapped, so the delegate always
            // receives an AdobeCSDKException.
            delegate.controllerHasFinishedPull(this, null, null, null, e instanceof AdobeCSDKException
                    ? (AdobeCSDKException) e : new AdobeCSDKException("Unreadable list of " + collectionHref, e));
        }
        List<AdobeDCXComposite> tracked;
        // Copies the list under the lock, so composites tracked meanwhile do not disturb this
        // walk; they are pushed on the next pass.
        synchronized (this) {
            tracked = new ArrayList<>(composites);
        }
        for (AdobeDCXComposite composite : tracked) {
            // After stop() the pass ends between composites, and controllerHasFinishedSync is not
            // reported.
            if (executor.isShutdown()) {
                return;
            }
            AdobeDCXCompositeBranch current = composite.getCurrent();
            // Only a current branch in state modified is pushed; a composite without a current
            // branch is skipped.
            if (current != null && "modified".equals(current.getManifest().getCompositeState())) {
                push(composite);
            }
        }
        delegate.controllerHasFinishedSync(this);
    }

    /** Pulls each composite of the collection that is missing here, or changed there and not here. */
    private void pullAll() throws AdobeCSDKException, JSONException {
        JSONArray children;
        try {
            children = new JSONObject(session.getResponseForRequest(AdobeNetworkHttpRequestMethod.AdobeNetworkHttpRequestMethodGET,
                    collectionHref, null, null).getDataString()).getJSONArray("children");
        } catch (AdobeNetworkException e) {
            // A missing collection (404) counts as empty, so there is nothing to pull; any other
            // failure propagates.
            if (e.getStatusCode() != 404) {
                throw e;
            }
            children = new JSONArray();
        }
        for (int i = 0; i < children.length() && !executor.isShutdown(); i++) {
            JSONObject child = children.getJSONObject(i);
            String id = child.getString("name");
            // Example: collection "/assets/libraries/" and name "x1" give "/assets/libraries/x1/".
            String href = collectionHref + id + "/";
            AdobeDCXComposite composite = delegate.compositeForCompositeID(id);
            // A composite the delegate does not know is created, tracked, and then pulled.
            if (composite == null) {
                composite = delegate.newCompositeWithID(id, href);
                trackComposite(composite);
            } else if (composite.getCurrent() != null
                    && (child.optString("etag").equals(composite.getCurrent().getManifest().getEtag())
                    || !"unmodified".equals(composite.getCurrent().getManifest().getCompositeState()))) {
                // Skipped when the listed etag equals the local manifest's etag, because there is
                // nothing new, or when the local branch is not unmodified, so a pull never
                // overwrites local changes; those go out by push first. Example: listed "e2",
                // local "e1" and unmodified gives a pull.
                continue;
            }
            pull(composite, href);
        }
    }

    private void pull(AdobeDCXComposite composite, String href) {
        delegate.controllerHasStartedPull(this, composite, null, null);
        try {
            AdobeNetworkHttpResponse response = session.getResponseForRequest(AdobeNetworkHttpRequestMethod.AdobeNetworkHttpRequestMethodGET,
                    href + "manifest", null, null);
            // The manifest body carries no etag of its own; the response header supplies it, and
            // state unmodified marks the manifest as matching the service.
            AdobeDCXManifest manifest = new AdobeDCXManifest(new JSONObject(response.getDataString()));
            manifest.setEtag(etag(response));
            manifest.setCompositeState("unmodified");
            // Sets the composite's href and only hands the new branch to the delegate; this method
            // does not replace the current branch.
            composite.setHref(URI.create(href));
            delegate.controllerHasFinishedPull(this, composite, new AdobeDCXCompositeBranch(composite, manifest), null, null);
        } catch (AdobeCSDKException e) {
            delegate.controllerHasFinishedPull(this, composite, null, null, e);
        } catch (JSONException e) {
            delegate.controllerHasFinishedPull(this, composite, null, null, new AdobeCSDKException("Unreadable manifest at " + href, e));
        }
    }

    private void push(final AdobeDCXComposite composite) {
        delegate.controllerHasStartedPush(this, composite, null);
        try {
            AdobeDCXManifest pushed;
            synchronized (composite) {
                // The copy is taken under the composite's lock, so the push works on a consistent
                // snapshot while the current branch stays editable.
                pushed = composite.getCurrent().getManifest().getMutableCopy();
            }
            // The etag the manifest had at its last sync, or null if it has none; it guards the
            // manifest upload below.
            String lastEtag = pushed.getEtag();
            // A composite without an href gets one built from the collection and its id, the same
            // way pullAll builds it.
            String href = composite.getHref() != null ? composite.getHref().toString() : collectionHref + composite.getCompositeId() + "/";
            // Starts a new journal at the composite's journal path, replacing any earlier one.
            AdobeDCXPushJournal journal = AdobeDCXPushJournal.newJournal(composite.getPushJournalPath(), href);
            List<AdobeDCXComponent> deleted = new ArrayList<>();
            // Walks a copy of the ids, because removeComponent changes the map inside the loop and
            // walking the live key set would throw ConcurrentModificationException.
            for (String id : AdobeDCXUtils.getAllKeys(pushed.getAllComponents())) {
                AdobeDCXComponent component = pushed.getAllComponents().get(id);
                if ("modified".equals(component.getState())) {
                    // Reads the whole component file into memory, both for the upload and for its
                    // md5.
                    byte[] data = Files.readAllBytes(new File(composite.getComponentPath(component)).toPath());
                    AdobeNetworkHttpResponse response = session.getResponseForRequest(AdobeNetworkHttpRequestMethod.AdobeNetworkHttpRequestMethodPUT,
                            href + "components/" + id, data, null);
                    // The service's etag, the byte count and the md5 go onto a copy, which is
                    // marked unmodified because the service now holds that content.
                    AdobeDCXMutableComponent uploaded = component.getMutableCopy();
                    uploaded.setEtag(etag(response));
                    uploaded.setLength(data.length);
                    uploaded.setValue("md5", md5(data));
                    uploaded.setState("unmodified");
                    // updateComponent replaces the entry in the pushed manifest and returns the
                    // stored copy, and that copy is what gets journaled.
                    journal.recordUploadedComponent(pushed.updateComponent(uploaded));
                } else if ("pendingDelete".equals(component.getState()) || "committedDelete".equals(component.getState())) {
                    // Components in either delete state are left out of the pushed manifest; their
                    // files on the service are deleted only after the manifest upload below.
                    journal.recordComponentPendingDeletion(component);
                    pushed.removeComponent(component);
                    deleted.add(component);
                }
            }
            pushed.setCompositeState("unmodified");
            pushed.setCompositeHref(URI.create(href));
            // Removes the old etag from the uploaded JSON. The old value is sent as If-Match
            // instead, so a service manifest that changed since lastEtag makes the upload fail and
            // the push end as failed.
            pushed.setEtag(null);
            AdobeNetworkHttpResponse response = session.getResponseForRequest(AdobeNetworkHttpRequestMethod.AdobeNetworkHttpRequestMethodPUT,
                    href + "manifest", pushed.toJSON().toString().getBytes(StandardCharsets.UTF_8), lastEtag);
            pushed.setEtag(etag(response));
            // Journaled before the local write, so the new etag is on record even if writing the
            // pushed manifest fails.
            journal.recordManifestEtag(pushed.getEtag());
            pushed.writeToFile(composite.getPushedManifestBasePath(), true);
            for (AdobeDCXComponent component : deleted) {
                try {
                    session.getResponseForRequest(AdobeNetworkHttpRequestMethod.AdobeNetworkHttpRequestMethodDELETE,
                            href + "components/" + component.getComponentId(), null, null);
                    journal.recordComponentDeleted(component);
                } catch (AdobeNetworkException e) {
                    // A failed delete does not fail the push: 404 means the file is already gone
                    // and counts as deleted, and any other error leaves the component only pending
                    // in the journal.
                    if (e.getStatusCode() == 404) {
                        journal.recordComponentDeleted(component);
                    }
                }
            }
            // All service-side steps are done here; what follows is local.
            journal.setComplete();
            synchronized (composite) {
                // The current branch is replaced under the same lock that guarded the snapshot at
                // the start.
                composite.setCurrent(AdobeDCXCompositeMerger.mergePushedBranchWithCurrentOfComposite(composite, mergeDelegate(composite)));
            }
            delegate.controllerHasFinishedPush(this, composite, true, null);
        } catch (AdobeCSDKException e) {
            delegate.controllerHasFinishedPush(this, composite, false, e);
        } catch (IOException e) {
            // A component file that cannot be read fails the whole push before the manifest
            // upload, and the journal stays incomplete.
            delegate.controllerHasFinishedPush(this, composite, false, new AdobeCSDKException("Unable to read a component of " + composite.getCompositeId(), e));
        }
    }

    /**
     * A component changed here during the push stays modified, the others are as pushed; the
     * composite is unmodified unless its name or elements changed during the push.
     */
    private static IAdobeDCXPushMergeDelegate mergeDelegate(final AdobeDCXComposite composite) {
        return new IAdobeDCXPushMergeDelegate() {
            @Override
            public String stateForMergedComponent(AdobeDCXMutableComponent journaledComponent, AdobeDCXComponent pushedComponent) {
                try {
                    // Compares the md5 of the local file now with the md5 recorded at upload;
                    // equal means the file did not change during the push. An unreadable file
                    // stays modified, so the next push tries it again.
                    byte[] local = Files.readAllBytes(new File(composite.getComponentPath(journaledComponent)).toPath());
                    return md5(local).equals(pushedComponent.getValue("md5")) ? "unmodified" : "modified";
                } catch (IOException e) {
                    return "modified";
                }
            }

            @Override
            public String compositeStateForMergedBranch(AdobeDCXCompositeBranch mergedBranch, AdobeDCXCompositeBranch pushedBranch) {
                AdobeDCXManifest merged = mergedBranch.getManifest();
                AdobeDCXManifest pushed = pushedBranch.getManifest();
                // Compares name and children as text; String.valueOf turns a missing name into
                // "null" on both sides, so two missing names match, and reordered children count
                // as a change.
                boolean same = String.valueOf(merged.getValue("name")).equals(String.valueOf(pushed.getValue("name")))
                        && merged.getChildren().toString().equals(pushed.getChildren().toString());
                return same ? "unmodified" : "modified";
            }
        };
    }

    private static String etag(AdobeNetworkHttpResponse response) {
        // Looks up the header under the key "etag" exactly as written and returns its first value,
        // or null when it is absent.
        List<String> etag = response.getHeaders().get("etag");
        return etag == null || etag.isEmpty() ? null : etag.get(0);
    }

    static String md5(byte[] data) {
        try {
            // BigInteger(1, …) reads the digest as a positive number and %032x pads it to 32 hex
            // digits; a digest beginning with byte 0x0a would otherwise lose its leading zero and
            // come out 31 digits long.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
