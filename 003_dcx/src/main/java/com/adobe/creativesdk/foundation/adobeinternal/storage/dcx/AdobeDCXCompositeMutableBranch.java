/*
 * The branch type used for manifests that will be changed. Its constructor is package-private, so
 * code outside the package makes one through the static factory.
 */
package com.adobe.creativesdk.foundation.adobeinternal.storage.dcx;

public class AdobeDCXCompositeMutableBranch extends AdobeDCXCompositeBranch {

    AdobeDCXCompositeMutableBranch(AdobeDCXComposite composite, AdobeDCXManifest manifest) {
        super(composite, manifest);
    }

    public static AdobeDCXCompositeMutableBranch getCompositeBranchWithComposite(AdobeDCXComposite composite, AdobeDCXManifest manifest) {
        // No copy is made: the branch keeps the manifest it is given.
        return new AdobeDCXCompositeMutableBranch(composite, manifest);
    }
}
