/*
 * A composite kept in one folder. The constructor loads the current branch from the manifest file,
 * if there is one, and takes the composite's href from that manifest when none was passed in.
 * setCurrent writes a branch's manifest and makes it current, and commitChanges writes the current
 * manifest after in-place edits; both, like the href and current accessors, lock on the composite.
 * The path helpers place every file relative to the folder.
 */
package com.adobe.creativesdk.foundation.adobeinternal.storage.dcx;

import java.io.File;
import java.net.URI;

/**
 * A composite kept in its own folder: the current manifest ("manifest"), the component files
 * ("components/ID") and what the last push left ("push/journal", "push/manifest.base", the manifest as
 * it was pushed). Its href is where the storage service keeps it; null until its first push.
 */
public class AdobeDCXComposite {
    private final String compositeId;
    private final String path;
    /**
     * Not final: a push can set it, and the constructor may fill it from the manifest.
     */
    private URI href;
    /**
     * Null when the folder has no readable manifest.
     */
    private AdobeDCXCompositeBranch current;

    /** Opens the composite in the folder, with its current manifest when there is one. */
    public AdobeDCXComposite(String compositeId, String path, URI href) {
        this.compositeId = compositeId;
        this.path = path;
        this.href = href;
        // With no manifest file, current stays null and href stays as passed.
        if (new File(getCurrentManifestPath()).exists()) {
            try {
                current = new AdobeDCXCompositeBranch(this, AdobeDCXManifest.createManifestWithContentsOfFile(getCurrentManifestPath()));
                String manifestHref = current.getManifest().getCompositeHref();
                // An href passed in wins; the manifest's composite href is used only when none was
                // given.
                if (href == null && manifestHref != null) {
                    this.href = URI.create(manifestHref);
                }
            } catch (AdobeDCXException e) {
                // An unreadable manifest is treated like a missing one.
                current = null;
            }
        }
    }

    public String getCompositeId() {
        return compositeId;
    }

    /**
     * The href and current accessors share the composite's lock, so a reader never sees a
     * half-done setCurrent.
     */
    public synchronized URI getHref() {
        return href;
    }

    public synchronized void setHref(URI href) {
        this.href = href;
    }

    public synchronized AdobeDCXCompositeBranch getCurrent() {
        return current;
    }

    /** Makes the branch current and writes its manifest. */
    public synchronized void setCurrent(AdobeDCXCompositeBranch branch) throws AdobeDCXException {
        // The file is written first. If the write throws, the old branch stays current.
        branch.getManifest().writeToFile(getCurrentManifestPath(), true);
        // The new branch is tied to this composite but shares the given branch's manifest object.
        current = new AdobeDCXCompositeBranch(this, branch.getManifest());
    }

    /** Writes the current manifest after it was changed in place. */
    public synchronized void commitChanges() throws AdobeDCXException {
        // Needs a current branch; with none, current is null and this throws NullPointerException.
        current.getManifest().writeToFile(getCurrentManifestPath(), true);
    }

    public String getCurrentManifestPath() {
        // Every path is the composite's folder joined with a fixed relative name.
        return AdobeDCXUtils.stringByAppendingLastPathComponent(path, "manifest");
    }

    public String getPushJournalPath() {
        return AdobeDCXUtils.stringByAppendingLastPathComponent(path, "push/journal");
    }

    public String getPushedManifestBasePath() {
        return AdobeDCXUtils.stringByAppendingLastPathComponent(path, "push/manifest.base");
    }

    /** Where a merge after a push writes the merged manifest: the current manifest's file. */
    public String getPushedManifestPath() {
        return getCurrentManifestPath();
    }

    public String getComponentPath(AdobeDCXComponent component) {
        return AdobeDCXUtils.stringByAppendingLastPathComponent(path, "components/" + component.getComponentId());
    }

    /**
     * Adds the component's entry to the target manifest and returns the added copy. The merger, its
     * only caller, re-adds entries without files, so the source and file arguments are not used.
     */
    public AdobeDCXComponent addComponent(AdobeDCXComponent component, AdobeDCXManifest sourceManifest, String sourcePath,
                                          AdobeDCXManifest targetManifest, boolean copy, String newPath) {
        return targetManifest.updateComponent(component);
    }

    /** Removes the component from the manifest and its local file. */
    public void removeComponent(AdobeDCXComponent component, AdobeDCXManifest manifest) {
        manifest.removeComponent(component);
        // The result of delete is ignored, so a component with no local file is removed from the
        // manifest without error.
        new File(getComponentPath(component)).delete();
    }
}
