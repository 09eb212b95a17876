/*
 * A branch pairs a composite with one manifest. getMutableCopy gives a mutable branch of the same
 * composite over the manifest's mutable copy.
 */
package com.adobe.creativesdk.foundation.adobeinternal.storage.dcx;

/**
 * One version of a composite: its manifest, for example the current one on disk or the one that was
 * pushed.
 */
public class AdobeDCXCompositeBranch {
    /**
     * The composite the branch belongs to; it is passed on to any copy.
     */
    protected final AdobeDCXComposite composite;
    protected final AdobeDCXManifest manifest;

    AdobeDCXCompositeBranch(AdobeDCXComposite composite, AdobeDCXManifest manifest) {
        this.composite = composite;
        this.manifest = manifest;
    }

    public AdobeDCXManifest getManifest() {
        return manifest;
    }

    public AdobeDCXCompositeBranch getMutableCopy() {
        // The result is a mutable branch, but its declared type is the base class.
        return new AdobeDCXCompositeMutableBranch(composite, manifest.getMutableCopy());
    }
}
