/*
 * Owns the set of open libraries and acts as the sync controller's delegate. startupWithOptions
 * must run first: it sets the options, handler and controller, then opens each existing folder,
 * and every library added after that is handed to the controller to track. Composites the
 * controller finds on the service are created by newCompositeWithID and held in pulling until
 * their first pull finishes, when they move into libraries; compositeForCompositeID looks in both
 * maps. Sync events become delegate callbacks queued on the handler.
 */
package com.adobe.creativesdk.foundation.storage;

import android.os.Handler;
import android.os.Looper;

import com.adobe.creativesdk.foundation.adobeinternal.net.AdobeNetworkReachability;
import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.AdobeDCXComposite;
import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.AdobeDCXCompositeBranch;
import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.AdobeDCXCompositeMutableBranch;
import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.AdobeDCXException;
import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.AdobeDCXManifest;
import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.AdobeDCXSyncController;
import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.AdobeDCXUtils;
import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.IAdobeDCXSyncControllerDelegate;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpTaskHandle;
import com.adobe.creativesdk.foundation.internal.storage.model.services.AdobeStorageSession;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The user's libraries, each a composite in its own folder under the options' root folder, kept in
 * sync with the storage service's "/assets/libraries/" by an AdobeDCXSyncController whose delegate
 * this is. Tells its IAdobeLibraryDelegate what a sync did, on the handler's thread (the main
 * thread when none is given).
 */
public class AdobeLibraryManager implements IAdobeDCXSyncControllerDelegate {
    static final String LIBRARIES_HREF = "/assets/libraries/";

    /**
     * Open libraries by composite id, guarded by this. Insertion order makes getLibraries list
     * them in the order they were opened or created.
     */
    private final Map<String, AdobeLibraryComposite> libraries = new LinkedHashMap<>();
    /**
     * Composites created for a pull that has not finished yet, keyed by composite id; guarded by
     * this.
     */
    private final Map<String, AdobeDCXComposite> pulling = new HashMap<>();
    private AdobeLibraryStartupOptions options;
    private IAdobeLibraryDelegate delegate;
    private Handler handler;
    /**
     * Non-null exactly between startup and shutdown. It is volatile because post's runnables read
     * it on the handler's thread without a lock.
     */
    private volatile AdobeDCXSyncController syncController;

    /** Opens the libraries in the root folder and prepares their sync; false if already started. */
    public boolean startupWithOptions(AdobeLibraryStartupOptions options, AdobeStorageSession session, IAdobeLibraryDelegate delegate, Handler handler) throws AdobeLibraryException {
        // A second call returns false and leaves the first call's options, delegate and handler in
        // place.
        if (syncController != null) {
            return false;
        }
        File root = new File(options._rootFolder);
        if (!root.isDirectory() && !root.mkdirs()) {
            throw new AdobeLibraryException("Unable to create the root folder " + root, null);
        }
        this.options = options;
        this.delegate = delegate;
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        // Assigned before the folders are opened so that addLibrary finds the controller and
        // tracks each existing library.
        syncController = new AdobeDCXSyncController(session, LIBRARIES_HREF, this, options._syncAllowedByNetworkStatusMask);
        // listFiles returns null when the folder can't be listed, which is treated as no
        // libraries. Each entry becomes a composite whose id is the entry's name, and entries
        // without a current branch are skipped.
        File[] folders = root.listFiles();
        for (File folder : folders == null ? new File[0] : folders) {
            AdobeDCXComposite composite = new AdobeDCXComposite(folder.getName(), folder.getPath(), null);
            if (composite.getCurrent() != null) {
                addLibrary(composite);
            }
        }
        return true;
    }

    public void setSyncEnabled(boolean enabled) {
        // Valid only after startup; before it, and after shutdown, the controller is null.
        syncController.setSyncEnabled(enabled);
    }

    public synchronized ArrayList<AdobeLibraryComposite> getLibraries() {
        return new ArrayList<>(libraries.values());
    }

    /** A new, empty library, pushed by the next sync; null if it can't be written. */
    public AdobeLibraryComposite createLibraryWithName(String name) {
        // The random id names both the composite and its folder under the root folder. There is no
        // href yet, since nothing exists on the service.
        String id = UUID.randomUUID().toString();
        AdobeDCXComposite composite = new AdobeDCXComposite(id, AdobeDCXUtils.stringByAppendingLastPathComponent(options._rootFolder, id), null);
        try {
            long now = System.currentTimeMillis();
            // The manifest starts in state modified with an empty children array, so the library
            // counts as a local change and elements can be added to it at once.
            JSONObject manifest = new JSONObject().put("id", id).put("name", name).put("type", "application/vnd.adobe.library+dcx")
                    .put("state", "modified").put("library#created", now).put("library#modified", now).put("children", new JSONArray());
            composite.setCurrent(AdobeDCXCompositeMutableBranch.getCompositeBranchWithComposite(composite, new AdobeDCXManifest(manifest)));
        } catch (JSONException | AdobeDCXException e) {
            AdobeLogger.log(Level.ERROR, AdobeLibraryManager.class.getSimpleName(), "Unable to create library " + name, e);
            // Failures are logged, not thrown, and nothing is added to libraries.
            return null;
        }
        return addLibrary(composite);
    }

    /**
     * Stops the controller and clears its reference first, which also makes callbacks still queued
     * on the handler skip themselves; the library map is then emptied under the lock. A second
     * call does nothing more than clear the already empty map.
     */
    public void shutdown() {
        if (syncController != null) {
            syncController.stop();
            syncController = null;
        }
        synchronized (this) {
            libraries.clear();
        }
    }

    /**
     * Wraps the composite with the startup element filter and replaces any library already stored
     * under the same id. The controller is read once into a local, so a concurrent shutdown can't
     * null it between the check and the call; with no controller, the library is kept but not
     * tracked.
     */
    private synchronized AdobeLibraryComposite addLibrary(AdobeDCXComposite composite) {
        AdobeLibraryComposite library = new AdobeLibraryComposite(composite, options._elementTypesFilter);
        libraries.put(composite.getCompositeId(), library);
        AdobeDCXSyncController controller = syncController;
        if (controller != null) {
            controller.trackComposite(composite);
        }
        return library;
    }

    /** Delivers a callback on the handler's thread unless the manager has been shut down by then. */
    private void post(final Runnable callback) {
        // Runnables posted from one thread run on the handler's thread in the order they were
        // posted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (syncController != null) {
                    callback.run();
                }
            }
        });
    }

    @Override
    public synchronized AdobeDCXComposite compositeForCompositeID(String compositeID) {
        // Known libraries take precedence over pending pulls; an id found in neither map gives
        // null.
        AdobeLibraryComposite library = libraries.get(compositeID);
        return library != null ? library.getComposite() : pulling.get(compositeID);
    }

    @Override
    public synchronized AdobeDCXComposite newCompositeWithID(String compositeID, String compositeHref) {
        // Creates the composite for a library found on the service, placed under the root folder
        // by its id and given the service href. It stays in pulling, not libraries, until its pull
        // finishes.
        AdobeDCXComposite composite = new AdobeDCXComposite(compositeID,
                AdobeDCXUtils.stringByAppendingLastPathComponent(options._rootFolder, compositeID), URI.create(compositeHref));
        pulling.put(compositeID, composite);
        return composite;
    }

    @Override
    public void controllerHasStartedSync(AdobeDCXSyncController controller) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.syncStarted();
            }
        });
    }

    @Override
    public void controllerHasFinishedSync(AdobeDCXSyncController controller) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.syncFinished();
            }
        });
    }

    @Override
    public void controllerHasEnabledSync(AdobeDCXSyncController controller, final AdobeNetworkReachability.AdobeNetworkStatusCode code) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.syncAvailable(code);
            }
        });
    }

    @Override
    public void controllerHasDisabledSync(AdobeDCXSyncController controller, final AdobeNetworkReachability.AdobeNetworkStatusCode code) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.syncUnavailable(code);
            }
        });
    }

    /**
     * Every local composite is tracked, and no composite is ever evicted.
     */
    @Override
    public boolean controllerWillTrackLocalComposite(AdobeDCXSyncController controller, AdobeDCXComposite composite) {
        return true;
    }

    @Override
    public boolean controllerWillEvictComposite(AdobeDCXSyncController controller, AdobeDCXComposite composite) {
        return false;
    }

    @Override
    public void controllerHasEvictedComposite(AdobeDCXSyncController controller, AdobeDCXComposite composite) {
    }

    @Override
    public void controllerSkippedUnresolvedComposite(AdobeDCXSyncController controller, AdobeDCXComposite composite) {
    }

    @Override
    public void controllerHasStartedPull(AdobeDCXSyncController controller, AdobeDCXComposite composite, Map<String, Object> requestOptions, AdobeNetworkHttpTaskHandle taskHandle) {
    }

    /**
     * Makes the pulled branch current and reports a new library, or the elements added, removed and
     * updated in a known one.
     */
    @Override
    public void controllerHasFinishedPull(AdobeDCXSyncController controller, AdobeDCXComposite composite, AdobeDCXCompositeBranch newBranch,
                                          Map<String, Object> requestOptions, final AdobeCSDKException error) {
        // known is null both for a composite first seen in this pull and for a null composite.
        final AdobeLibraryComposite known;
        synchronized (this) {
            known = composite == null ? null : libraries.get(composite.getCompositeId());
        }
        if (error != null) {
            // On error the pulled branch is not applied, and a new library stays in pulling.
            reportError(known, error);
            return;
        }
        // the library as it was, which still answers for the elements the pull removes
        final AdobeLibraryComposite previous = known == null ? null
                : new AdobeLibraryComposite(composite, options._elementTypesFilter, composite.getCurrent());
        // Modified times of the loaded elements before the pull, keyed by element id, captured
        // before setCurrent switches the branch.
        final Map<String, Long> before = new HashMap<>();
        if (known != null) {
            for (AdobeLibraryElement element : known.getElements()) {
                before.put(element.getElementId(), element.getModified());
            }
        }
        try {
            // From here on, reads through known, which has no branch of its own, see the pulled
            // manifest.
            composite.setCurrent(newBranch);
        } catch (AdobeDCXException e) {
            reportError(known, e);
            return;
        }
        if (known == null) {
            final AdobeLibraryComposite library;
            // Moving the composite from pulling to libraries in one locked step means
            // compositeForCompositeID always finds it in one map or the other.
            synchronized (this) {
                pulling.remove(composite.getCompositeId());
                library = addLibrary(composite);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    delegate.libraryWasAdded(library);
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                // The diff runs on the handler's thread against the current branch at delivery
                // time. Example: with before {a:1, b:2} and now a at 1, b at 5 and a new c, a is
                // unchanged, b is updated and c is added; if b were gone instead, it would stay in
                // before and be reported removed against previous.
                for (AdobeLibraryElement element : known.getElements()) {
                    Long modified = before.remove(element.getElementId());
                    if (modified == null) {
                        delegate.elementWasAdded(known, element.getElementId());
                    } else if (modified != element.getModified()) {
                        delegate.elementWasUpdated(known, element.getElementId());
                    }
                }
                // Whatever was not matched above was either removed or changed to a type the
                // filter does not load; both are reported as removed.
                for (String removed : before.keySet()) {
                    delegate.elementWasRemoved(previous, removed);
                }
                // Sent after every successful pull of a known library, even when no element
                // changed.
                delegate.libraryWasUpdated(known);
            }
        });
    }

    @Override
    public void controllerHasStartedPush(AdobeDCXSyncController controller, AdobeDCXComposite composite, AdobeNetworkHttpTaskHandle taskHandle) {
    }

    @Override
    public void controllerHasFinishedPush(AdobeDCXSyncController controller, AdobeDCXComposite composite, boolean success, AdobeCSDKException error) {
        // Only failed pushes reach the delegate; the library is null if the composite is not in
        // libraries.
        if (!success) {
            AdobeLibraryComposite library;
            synchronized (this) {
                library = libraries.get(composite.getCompositeId());
            }
            reportError(library, error);
        }
    }

    @Override
    public void compositeWasDeletedWithID(final String compositeID) {
        // Only reports the id; the library map is left unchanged.
        post(new Runnable() {
            @Override
            public void run() {
                delegate.libraryWasDeleted(compositeID);
            }
        });
    }

    private void reportError(final AdobeLibraryComposite library, final AdobeCSDKException error) {
        // Logged at once on the calling thread; the delegate hears of it later on the handler's
        // thread, with a null library when the composite was not known.
        AdobeLogger.log(Level.ERROR, AdobeLibraryManager.class.getSimpleName(), "Sync error", error);
        post(new Runnable() {
            @Override
            public void run() {
                delegate.onSyncError(library, error);
            }
        });
    }
}
