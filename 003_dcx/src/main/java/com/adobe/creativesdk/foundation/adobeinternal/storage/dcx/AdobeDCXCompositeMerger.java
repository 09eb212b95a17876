package com.adobe.creativesdk.foundation.adobeinternal.storage.dcx;

import com.adobe.creativesdk.foundation.internal.storage.model.util.AdobeStorageErrorUtils;

import java.net.URI;
import java.util.ArrayList;

/**
 * Folds the result of a finished push into the composite's current branch and writes the merged
 * manifest to disk.
 */
public class AdobeDCXCompositeMerger {

    /**
     * Merges a pushed branch with the current version of the composite on disk.
     *
     * @param composite - composite to be merged
     * @param delegate - an instance of IAdobeDCXPushMergeDelegate which defines what states to use for the merged
     *                 components and the overall merged state of the composite.
     *
     * @return The merged composite branch
     *
     * @throws AdobeDCXException An error occurred during merge.
     **/
    static AdobeDCXCompositeBranch mergePushedBranchWithCurrentOfComposite(AdobeDCXComposite composite, IAdobeDCXPushMergeDelegate delegate) throws AdobeDCXException {
        // Asserts run only when the JVM enables assertions; otherwise a null argument fails later
        // with a NullPointerException.
        assert composite != null : "Parameter composite must not be null";

        assert delegate != null : "Parameter delegate must not be null";

        {

            //Get the journal

            AdobeDCXPushJournal journal;
            try {
                journal = AdobeDCXPushJournal.journalForCompositeWithError(composite, composite.getPushJournalPath());
            } catch (AdobeDCXException error) {
                throw error;
            }
            //Sanity checks on journal
            String compositeHrefInJournal = journal.getCompositeHref();
            // The check is skipped when the composite has no href yet; in that case the journal's
            // href is adopted further down.
            if((composite.getHref() != null) && !(composite.getHref().toString().equals(compositeHrefInJournal))) {
                String errorDescription = String.format("Composite href in journal %s doesn't match the href from the composite %s", compositeHrefInJournal, composite.getHref().toString());
                throw AdobeStorageErrorUtils.createDCXError(AdobeDCXErrorCode.AdobeDCXErrorInvalidJournal, errorDescription, null, composite.getPushJournalPath());
            }

            // Merging proceeds only from a journal marked complete.
            if(!journal.isComplete()) {
                String errorDescription = String.format("Journal is not complete.");
                throw AdobeStorageErrorUtils.createDCXError(AdobeDCXErrorCode.AdobeDCXErrorIncompleteJournal, errorDescription, null, composite.getPushJournalPath());
            }


            //Get the current version and the version we pushed

            AdobeDCXManifest pushedManifest = AdobeDCXManifest.createManifestWithContentsOfFile(composite.getPushedManifestBasePath());

            // The pushed branch is used only when asking the delegate for the overall composite
            // state.
            AdobeDCXCompositeBranch pushedBranch = AdobeDCXCompositeMutableBranch.getCompositeBranchWithComposite(composite, pushedManifest);

            AdobeDCXCompositeBranch mergedBranch = null;

            // Both a missing current branch and a missing manifest fail with ManifestReadFailure.
            if(composite.getCurrent() != null) {
                mergedBranch = composite.getCurrent().getMutableCopy();
            }

            AdobeDCXManifest mergedManifest = null;

            if (mergedBranch != null) {
                mergedManifest = mergedBranch.getManifest();
            }

            if(mergedBranch == null || mergedManifest == null)
            {
                String errorDescription = "Unable to read current manifest.";
                throw AdobeStorageErrorUtils.createDCXError(AdobeDCXErrorCode.AdobeDCXErrorManifestReadFailure, errorDescription);
            }

            //Tracks whether the composite state may be advanced
            boolean allComponentsAreUnmodified = true ;

            // Update components on current with the journaled entries
            if(journal.isCompositeHasBeenDeleted() == true) {
                // Components are left untouched here. The flag stays true, but the state is no
                // longer "modified", so the delegate is not asked for a composite state.
                mergedManifest.setCompositeState("committedDelete");
            } else {
                //Walk through current: advance states as necessary and remove components that have been deleted
                ArrayList<String> componentIdsInMergedManifest = new ArrayList<String>(mergedManifest.getAllComponents().size());

                for (String componentGUID : AdobeDCXUtils.getAllKeys(mergedManifest.getAllComponents())) {
                    AdobeDCXComponent mergedComponent = mergedManifest.getAllComponents().get(componentGUID);
                    AdobeDCXMutableComponent journaledComponent = journal.getUploadedComponent(mergedComponent);

                    // The id is recorded before any removal, so the second loop does not re-add
                    // components seen here, including ones removed as deleted.
                    componentIdsInMergedManifest.add(componentGUID);

                    if (journaledComponent != null)//this component exists in journal
                    {
                        // Only locally modified components get a delegate decision; otherwise the
                        // journaled entry is copied as is.
                        if (mergedComponent.getState().equals("modified")) {
                            AdobeDCXComponent pushedComponent = pushedManifest.getAllComponents().get(componentGUID);
                            //Let the delegate decide the state of the merged component
                            journaledComponent.setState(delegate.stateForMergedComponent(journaledComponent, pushedComponent));

                            // Still modified after the merge, so the local content differs from
                            // the pushed one and the local length stays.
                            if (journaledComponent.getState().equals("modified")) {
                                //Keep the length from the local branch
                                journaledComponent.setLength(mergedComponent.getLength());
                            }
                        }
                        //Copy the journaled entry into the merged manifest
                        mergedComponent = mergedManifest.updateComponent(journaledComponent);

                    } else if (journal.componentIsPendingDeletion(mergedComponent)) {
                        AdobeDCXMutableComponent mutableMergedComponent = mergedComponent.getMutableCopy();
                        mutableMergedComponent.setState("committedDelete");
                        mergedComponent = mergedManifest.updateComponent(mutableMergedComponent);
                    } else if (journal.componentHasBeenDeleted(mergedComponent)) {
                        //Remove the deleted component from the merged manifest
                        composite.removeComponent(mergedComponent, mergedManifest);
                        // Cleared so the removed component cannot affect the unmodified flag.
                        mergedComponent = null;
                    }
                    //Clear the flag if the merged component is still modified or pending delete
                    if (allComponentsAreUnmodified && (mergedComponent != null)) {
                        // Once false, the flag stays false because the check is guarded by it.
                        allComponentsAreUnmodified = !(mergedComponent.getState().equals("modified") || mergedComponent.getState().equals("pendingDelete"));
                    }
                }

                //Components on the pushed branch that aren't in the current manifest are added back as pending delete
                for (String deletedComponentGUID : AdobeDCXUtils.getAllKeys(pushedManifest.getAllComponents())) {
                    // ArrayList.contains is a linear scan, so this loop costs about pushed ×
                    // current comparisons.
                    if (componentIdsInMergedManifest.contains(deletedComponentGUID) == false) {
                        AdobeDCXComponent deletedComponent = pushedManifest.getAllComponents().get(deletedComponentGUID);
                        AdobeDCXMutableComponent mutableDeletedComponent = deletedComponent.getMutableCopy();
                        mutableDeletedComponent.setState("pendingDelete");
                        //Add to the current manifest in the pending delete state
                        deletedComponent = composite.addComponent(mutableDeletedComponent, pushedManifest, null, mergedManifest, false, null);
                        if (allComponentsAreUnmodified && (deletedComponent != null)) {
                            allComponentsAreUnmodified = !(deletedComponent.getState().equals("modified") || deletedComponent.getState().equals("pendingDelete"));
                        }
                    }
                }
            }

            //Apply the journal data to the merged manifest
            journal.updateManifestWithJournalData(mergedManifest);

            //Take the composite href from the journal if the composite has none
            if(composite.getHref() == null && compositeHrefInJournal != null) {
                // URI.create throws IllegalArgumentException if the journal href is malformed.
                composite.setHref(URI.create(compositeHrefInJournal));
                mergedManifest.setCompositeHref(URI.create(compositeHrefInJournal));
            }

            //Only modify the composite state if everything is unmodified in the content tree
            if(allComponentsAreUnmodified && mergedManifest.getCompositeState().equals("modified"))
            {
                // Reached only when no component is modified or pending delete and the composite
                // itself is "modified".
                mergedManifest.setCompositeState(delegate.compositeStateForMergedBranch(mergedBranch, pushedBranch));
            }

            //Save the merged manifest
            mergedManifest.writeToFile(composite.getPushedManifestPath(), true);

            return mergedBranch;
        }
    }
}
