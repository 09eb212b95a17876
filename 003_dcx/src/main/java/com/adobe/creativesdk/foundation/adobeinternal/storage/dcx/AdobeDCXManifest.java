/*
 * Holds a composite manifest as a JSON object, with its components split out into a map keyed by
 * component id, in the order the file lists them. The constructor moves the "components" array out
 * of the given object into that map, and toJSON puts it back as a fresh array on a copy, so while
 * the manifest is alive the map is the only place component data lives. Reading and writing files
 * go through UTF-8 JSON text, and I/O or parse failures become an AdobeDCXException that carries
 * the path.
 */
package com.adobe.creativesdk.foundation.adobeinternal.storage.dcx;

import com.adobe.creativesdk.foundation.internal.storage.model.util.AdobeStorageErrorUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The JSON description of a composite: its id, name, type, state, href and etag, further values under
 * "namespace#key", its child nodes ("children") and its components ("components", each naming its
 * node).
 */
public class AdobeDCXManifest {
    /**
     * Everything except the components; the getters and setters read and write it directly.
     */
    private final JSONObject dict;
    private final LinkedHashMap<String, AdobeDCXComponent> components = new LinkedHashMap<>();

    public AdobeDCXManifest(JSONObject dict) {
        this.dict = dict;
        // remove also takes the array out of the caller's object, which no longer holds
        // "components" afterwards; a missing array leaves the map empty.
        JSONArray list = (JSONArray) dict.remove("components");
        for (int i = 0; list != null && i < list.length(); i++) {
            AdobeDCXComponent component = new AdobeDCXComponent(list.optJSONObject(i));
            // A repeated id replaces the earlier entry but keeps its first position, because
            // LinkedHashMap order is fixed by first insertion.
            components.put(component.getComponentId(), component);
        }
        // Ensures getChildren returns an array for a new manifest, so callers can append to it
        // without a null check.
        if (dict.optJSONArray("children") == null) {
            setValue("children", new JSONArray());
        }
    }

    public static AdobeDCXManifest createManifestWithContentsOfFile(String path) throws AdobeDCXException {
        try {
            return new AdobeDCXManifest(new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            throw AdobeStorageErrorUtils.createDCXError(AdobeDCXErrorCode.AdobeDCXErrorManifestReadFailure, "Unable to read manifest.", e, path);
        }
    }

    public String getCompositeState() {
        // A manifest without "state" counts as modified, so the sync controller will push it.
        return dict.optString("state", "modified");
    }

    public void setCompositeState(String state) {
        setValue("state", state);
    }

    public String getCompositeHref() {
        return dict.optString("href", null);
    }

    public void setCompositeHref(URI href) {
        setValue("href", href.toString());
    }

    public String getEtag() {
        return dict.optString("etag", null);
    }

    public void setEtag(String etag) {
        // Passing null removes the "etag" key, as org.json's put does for null values; the push
        // relies on this to upload a manifest without its old etag.
        setValue("etag", etag);
    }

    public Object getValue(String key) {
        return dict.opt(key);
    }

    public void setValue(String key, Object value) {
        try {
            dict.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The child nodes, in order; changing the array changes the manifest. */
    public JSONArray getChildren() {
        return dict.optJSONArray("children");
    }

    public Map<String, AdobeDCXComponent> getAllComponents() {
        return components;
    }

    /** Puts a copy of the component in place of the one with its id (or adds it) and returns the copy. */
    public AdobeDCXComponent updateComponent(AdobeDCXComponent component) {
        // Storing a copy means later changes to the caller's component do not reach the manifest.
        AdobeDCXComponent stored = new AdobeDCXComponent(AdobeDCXComponent.copy(component.getDictionary()));
        components.put(stored.getComponentId(), stored);
        return stored;
    }

    public void removeComponent(AdobeDCXComponent component) {
        components.remove(component.getComponentId());
    }

    public AdobeDCXManifest getMutableCopy() {
        // Rebuilds from a copy of the full JSON, components included, instead of sharing this
        // manifest's component map.
        return new AdobeDCXManifest(AdobeDCXComponent.copy(toJSON()));
    }

    public JSONObject toJSON() {
        JSONObject json = AdobeDCXComponent.copy(dict);
        JSONArray list = new JSONArray();
        for (AdobeDCXComponent component : components.values()) {
            // Component dictionaries are added as they are, in map order.
            list.put(component.getDictionary());
        }
        try {
            json.put("components", list);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /** Writes the manifest; atomically goes through a temporary file beside it. */
    public void writeToFile(String path, boolean atomically) throws AdobeDCXException {
        File file = new File(path);
        // For path "m/manifest" an atomic write first goes to "m/manifest.new" and is then moved
        // over the old file, so a reader sees either the old manifest or the new one and never a
        // partial file.
        File target = atomically ? new File(path + ".new") : file;
        try {
            // Creates missing parent folders before writing.
            file.getParentFile().mkdirs();
            Files.write(target.toPath(), toJSON().toString().getBytes(StandardCharsets.UTF_8));
            if (atomically) {
                Files.move(target.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            }
        } catch (IOException e) {
            throw new AdobeDCXException(AdobeDCXErrorCode.AdobeDCXErrorManifestWriteFailure, "Unable to write manifest.", e, path);
        }
    }
}
