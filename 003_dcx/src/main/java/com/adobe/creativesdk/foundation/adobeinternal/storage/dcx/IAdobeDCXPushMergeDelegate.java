/*
 * Answers two questions for the merge after a push, both as state strings such as "modified":
 * which state an uploaded component takes, and which state the merged composite takes.
 */
package com.adobe.creativesdk.foundation.adobeinternal.storage.dcx;

/**
 * Decides the states of a merge after a push: of each locally modified component that was uploaded,
 * and of the composite once nothing in it is modified any more.
 */
public interface IAdobeDCXPushMergeDelegate {
    String stateForMergedComponent(AdobeDCXMutableComponent journaledComponent, AdobeDCXComponent pushedComponent);

    String compositeStateForMergedBranch(AdobeDCXCompositeBranch mergedBranch, AdobeDCXCompositeBranch pushedBranch);
}
