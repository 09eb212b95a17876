/*
 * Keeps a push journal as one JSON object and rewrites the whole file after every recorded step,
 * so the state of a push is kept up to its last step. newJournal starts the file with the href and
 * empty "uploaded", "pendingDelete" and "deleted" entries. The record methods then add to these in
 * the order the push performs its steps, and setComplete marks the end. The readers, such as
 * getUploadedComponent and componentIsPendingDeletion, answer from the same object, whether it was
 * created here or read back from disk.
 */
package com.adobe.creativesdk.foundation.adobeinternal.storage.dcx;

import com.adobe.creativesdk.foundation.internal.storage.model.util.AdobeStorageErrorUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The record of a push, written after each step: the composite's href, the components uploaded (as
 * the service now has them), those to delete and those deleted, the manifest's new etag, and whether
 * the push completed.
 */
public class AdobeDCXPushJournal {
    private final String path;
    private final JSONObject dict;

    private AdobeDCXPushJournal(String path, JSONObject dict) {
        this.path = path;
        this.dict = dict;
    }

    /** A new, empty journal for a push of the composite to href. */
    public static AdobeDCXPushJournal newJournal(String path, String compositeHref) throws AdobeDCXException {
        AdobeDCXPushJournal journal = new AdobeDCXPushJournal(path, new JSONObject());
        journal.put("compositeHref", compositeHref);
        journal.put("uploaded", new JSONObject());
        journal.put("pendingDelete", new JSONArray());
        journal.put("deleted", new JSONArray());
        // Written at once, replacing any earlier journal at that path, so the file exists before
        // the first upload.
        journal.write();
        return journal;
    }

    public static AdobeDCXPushJournal journalForCompositeWithError(AdobeDCXComposite composite, String path) throws AdobeDCXException {
        try {
            return new AdobeDCXPushJournal(path, new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            // An unreadable file and malformed JSON both end up as AdobeDCXErrorInvalidJournal.
            throw AdobeStorageErrorUtils.createDCXError(AdobeDCXErrorCode.AdobeDCXErrorInvalidJournal, "Unable to read push journal.", e, path);
        }
    }

    public String getCompositeHref() {
        return dict.optString("compositeHref", null);
    }

    public boolean isComplete() {
        // optBoolean gives false when the key is missing, so a journal is incomplete until
        // setComplete has run.
        return dict.optBoolean("complete");
    }

    public boolean isCompositeHasBeenDeleted() {
        return dict.optBoolean("compositeDeleted");
    }

    /** The journaled entry of the component if this push uploaded it, else null. */
    public AdobeDCXMutableComponent getUploadedComponent(AdobeDCXComponent component) {
        // Expects the "uploaded" object that newJournal always writes; the result is built from
        // AdobeDCXComponent.copy of the journal entry.
        JSONObject uploaded = dict.optJSONObject("uploaded").optJSONObject(component.getComponentId());
        return uploaded == null ? null : new AdobeDCXMutableComponent(AdobeDCXComponent.copy(uploaded));
    }

    /** Whether the pushed manifest dropped the component but its file has not been deleted yet. */
    public boolean componentIsPendingDeletion(AdobeDCXComponent component) {
        // Example: with "pendingDelete" ["a"] and "deleted" [], component a is pending; once
        // recordComponentDeleted adds "a" to "deleted", it no longer is.
        return contains("pendingDelete", component) && !componentHasBeenDeleted(component);
    }

    public boolean componentHasBeenDeleted(AdobeDCXComponent component) {
        return contains("deleted", component);
    }

    public void recordUploadedComponent(AdobeDCXComponent component) throws AdobeDCXException {
        // Keyed by component id, so recording the same component again replaces its entry.
        put(dict.optJSONObject("uploaded"), component.getComponentId(), AdobeDCXComponent.copy(component.getDictionary()));
        write();
    }

    public void recordComponentPendingDeletion(AdobeDCXComponent component) throws AdobeDCXException {
        // Ids are appended without a duplicate check; contains needs only one match, so a repeated
        // id changes no answer.
        dict.optJSONArray("pendingDelete").put(component.getComponentId());
        write();
    }

    public void recordComponentDeleted(AdobeDCXComponent component) throws AdobeDCXException {
        dict.optJSONArray("deleted").put(component.getComponentId());
        write();
    }

    public void recordManifestEtag(String etag) throws AdobeDCXException {
        // A null etag removes the key, and updateManifestWithJournalData then leaves the
        // manifest's own etag alone.
        put("etag", etag);
        write();
    }

    public void setComplete() throws AdobeDCXException {
        put("complete", true);
        write();
    }

    /** Gives the manifest what the service answered for the pushed manifest. */
    public void updateManifestWithJournalData(AdobeDCXManifest manifest) {
        // Only a recorded etag is copied; without one, the manifest keeps the etag it has.
        if (dict.optString("etag", null) != null) {
            manifest.setEtag(dict.optString("etag"));
        }
    }

    private boolean contains(String list, AdobeDCXComponent component) {
        JSONArray ids = dict.optJSONArray(list);
        // Linear scan by id; a missing list counts as not containing the component.
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optString(i).equals(component.getComponentId())) {
                return true;
            }
        }
        return false;
    }

    private void put(String key, Object value) {
        put(dict, key, value);
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            // JSON errors, such as a non-finite number, surface as unchecked
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    private void write() throws AdobeDCXException {
        try {
            // Overwrites the whole file with the current object every time, after creating missing
            // parent folders.
            new File(path).getParentFile().mkdirs();
            Files.write(new File(path).toPath(), dict.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AdobeDCXException(AdobeDCXErrorCode.AdobeDCXErrorInvalidJournal, "Unable to write push journal.", e, path);
        }
    }
}
