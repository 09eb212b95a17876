/*
 * Reads and edits one library held as a DCX composite. Element nodes come from the manifest's
 * children array, and representations come from components whose node id matches the element's id.
 * Reads go through manifest(), which picks the branch given at construction or else the
 * composite's current branch, afresh on each call. Every edit locks the composite, changes the
 * manifest and then calls commit, which stamps library#modified, sets the composite state to
 * modified and saves with commitChanges. getElements applies the element type filter, so lookups
 * and filters only ever see loaded types.
 */
package com.adobe.creativesdk.foundation.storage;

import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.AdobeDCXComponent;
import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.AdobeDCXComposite;
import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.AdobeDCXCompositeBranch;
import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.AdobeDCXException;
import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.AdobeDCXManifest;
import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.AdobeDCXMutableComponent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A library: a DCX composite whose child nodes are its elements and whose components are their
 * representations. Changes go into the current manifest on disk and mark it modified for the next
 * push.
 */
public class AdobeLibraryComposite {
    private final AdobeDCXComposite composite;
    /**
     * Element types kept by getElements; null keeps every type. The list object comes from the
     * manager's startup options and is shared with them, not copied.
     */
    private final List<String> elementTypesFilter;
    /** The branch read instead of the composite's current one, for the library as it was before a pull; or null. */
    private final AdobeDCXCompositeBranch branch;

    AdobeLibraryComposite(AdobeDCXComposite composite, List<String> elementTypesFilter) {
        this(composite, elementTypesFilter, null);
    }

    AdobeLibraryComposite(AdobeDCXComposite composite, List<String> elementTypesFilter, AdobeDCXCompositeBranch branch) {
        this.composite = composite;
        this.elementTypesFilter = elementTypesFilter;
        this.branch = branch;
    }

    AdobeDCXComposite getComposite() {
        return composite;
    }

    /**
     * Re-read on every call, so a setCurrent on the composite between two calls changes which
     * manifest the later call sees.
     */
    private AdobeDCXManifest manifest() {
        return (branch != null ? branch : composite.getCurrent()).getManifest();
    }

    public String getLibraryId() {
        return composite.getCompositeId();
    }

    public String getName() {
        return (String) manifest().getValue("name");
    }

    /**
     * Reads the value as a long whatever JSON numeric type holds it; if getValue returns null, the
     * longValue call throws a NullPointerException.
     */
    public long getModified() {
        return ((Number) manifest().getValue("library#modified")).longValue();
    }

    /**
     * Scans only the filtered elements, so an element whose type is not loaded yields null, just
     * as an unknown id does.
     */
    public AdobeLibraryElement getElementWithId(String elementId) {
        for (AdobeLibraryElement element : getElements()) {
            if (element.getElementId().equals(elementId)) {
                return element;
            }
        }
        return null;
    }

    public ArrayList<AdobeLibraryElement> getElementsWithFilter(AdobeLibraryElementFilter filter) {
        ArrayList<AdobeLibraryElement> matching = new ArrayList<>();
        // For each element, collects the types of every component whose node id matches and hands
        // that list to the filter. An element with no components gets an empty list, which only a
        // filter with no content types accepts.
        for (AdobeLibraryElement element : getElements()) {
            List<String> types = new ArrayList<>();
            for (AdobeDCXComponent component : manifest().getAllComponents().values()) {
                if (element.getElementId().equals(component.getNodeId())) {
                    types.add(component.getType());
                }
            }
            if (filter.matches(types)) {
                matching.add(element);
            }
        }
        return matching;
    }

    /**
     * Returns the first match in the components map's iteration order, wrapped in a new object on
     * each call; returns null when the element has no component of that type.
     */
    public AdobeLibraryRepresentation getFirstRepresentationOfType(String type, AdobeLibraryElement element) {
        for (AdobeDCXComponent component : manifest().getAllComponents().values()) {
            if (element.getElementId().equals(component.getNodeId()) && type.equals(component.getType())) {
                return new AdobeLibraryRepresentation(component);
            }
        }
        return null;
    }

    /** The elements of the loaded types. */
    List<AdobeLibraryElement> getElements() {
        List<AdobeLibraryElement> elements = new ArrayList<>();
        JSONArray children = manifest().getChildren();
        for (int i = 0; i < children.length(); i++) {
            AdobeLibraryElement element = new AdobeLibraryElement(children.optJSONObject(i));
            // A null filter keeps every element. Otherwise an element whose type is not in the
            // list, including one with no type, is dropped.
            if (elementTypesFilter == null || elementTypesFilter.contains(element.getType())) {
                elements.add(element);
            }
        }
        return elements;
    }

    /**
     * Adds an element with one representation holding data under "namespace#data"; the data is
     * also the representation's component file.
     */
    public AdobeLibraryElement addElement(String name, String elementType, String representationType, String namespace, JSONObject data) throws AdobeLibraryException {
        // Serializes this edit with the other locked edits on the same composite, so their
        // manifest changes and commits can't interleave.
        synchronized (composite) {
            long now = System.currentTimeMillis();
            JSONObject node = new JSONObject();
            try {
                // The element id and the component id are fresh random UUIDs. Created and modified
                // share one timestamp, which commit then also writes as the library's modified
                // time.
                node.put("id", UUID.randomUUID().toString()).put("name", name).put("type", elementType)
                        .put("library#created", now).put("library#modified", now);
                AdobeDCXMutableComponent component = new AdobeDCXMutableComponent(UUID.randomUUID().toString(), representationType, node.getString("id"));
                component.setValue(namespace + "#data", data);
                // The file is written before the manifest is touched, so a failed write throws
                // with the children and components unchanged. The recorded length is the UTF-8
                // byte count, not the character count.
                byte[] bytes = data.toString().getBytes(StandardCharsets.UTF_8);
                File file = new File(composite.getComponentPath(component));
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), bytes);
                component.setLength(bytes.length);
                manifest().getChildren().put(node);
                manifest().updateComponent(component);
                commit(now);
            } catch (JSONException | IOException e) {
                throw new AdobeLibraryException("Unable to add element " + name, e);
            }
            return new AdobeLibraryElement(node);
        }
    }

    /**
     * Removes the element. Its representations that the service has wait for the next push to
     * delete them there; the others go at once.
     */
    public void removeElement(String elementId) throws AdobeLibraryException {
        synchronized (composite) {
            AdobeDCXManifest manifest = manifest();
            JSONArray children = manifest.getChildren();
            // Stops at the first matching node because removing index i shifts the later entries
            // down; with unique ids, one removal is enough. An unknown id removes nothing here but
            // still leads to a commit.
            for (int i = 0; i < children.length(); i++) {
                if (elementId.equals(children.optJSONObject(i).optString("id"))) {
                    children.remove(i);
                    break;
                }
            }
            // Iterates over a copy of the component values because removeComponent may change the
            // manifest's map while the loop runs.
            for (AdobeDCXComponent component : new ArrayList<>(manifest.getAllComponents().values())) {
                if (elementId.equals(component.getNodeId())) {
                    // A component with a null etag is dropped from the manifest at once. Any other
                    // component is replaced by a mutable copy in state pendingDelete.
                    if (component.getEtag() == null) {
                        composite.removeComponent(component, manifest);
                    } else {
                        AdobeDCXMutableComponent pending = component.getMutableCopy();
                        pending.setState("pendingDelete");
                        manifest.updateComponent(pending);
                    }
                }
            }
            commit(System.currentTimeMillis());
        }
    }

    public void setName(String name) throws AdobeLibraryException {
        synchronized (composite) {
            manifest().setValue("name", name);
            commit(System.currentTimeMillis());
        }
    }

    /**
     * Every caller holds the composite lock. A save failure surfaces as AdobeLibraryException, and
     * the in-memory manifest keeps the new modified time and state.
     */
    private void commit(long modified) throws AdobeLibraryException {
        manifest().setValue("library#modified", modified);
        manifest().setCompositeState("modified");
        try {
            composite.commitChanges();
        } catch (AdobeDCXException e) {
            throw new AdobeLibraryException("Unable to save library " + getLibraryId(), e);
        }
    }
}
