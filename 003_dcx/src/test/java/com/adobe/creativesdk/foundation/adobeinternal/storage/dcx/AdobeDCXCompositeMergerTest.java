/*
 * Tests how AdobeDCXCompositeMerger folds a finished push back into a composite. Each test builds
 * a current branch in memory, writes a pushed manifest file and records a push journal, then
 * merges and checks component states, lengths, etags, composite state, href and the errors for bad
 * journals. Manifests are written with single quotes, which are swapped for double quotes before
 * parsing. The journal's href is fixed, while the composite's href is null or different, which the
 * mismatch test relies on.
 */
package com.adobe.creativesdk.foundation.adobeinternal.storage.dcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdobeDCXCompositeMergerTest {
    private static final String HREF = "/assets/libraries/L/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Components the test names "changed" were edited during the push; the composite advances to "unmodified". */
    private final IAdobeDCXPushMergeDelegate delegate = new IAdobeDCXPushMergeDelegate() {
        // Merged components whose id begins with changed stay modified; every other merged
        // component becomes unmodified.
        @Override
        public String stateForMergedComponent(AdobeDCXMutableComponent journaledComponent, AdobeDCXComponent pushedComponent) {
            return journaledComponent.getComponentId().startsWith("changed") ? "modified" : "unmodified";
        }

        // Always answers unmodified, yet the first test asserts the merged composite is modified
        // while a component stays modified, so this answer alone does not decide the state.
        @Override
        public String compositeStateForMergedBranch(AdobeDCXCompositeBranch mergedBranch, AdobeDCXCompositeBranch pushedBranch) {
            return "unmodified";
        }
    };

    /**
     * Builds a manifest for composite L in state modified from a comma-separated list of component
     * JSON strings.
     */
    private static AdobeDCXManifest manifest(String components) throws Exception {
        return new AdobeDCXManifest(new JSONObject(("{'id':'L','state':'modified','components':[" + components + "]}").replace('\'', '"')));
    }

    /**
     * When etag is null, the etag field is left out entirely, so the component has no etag rather
     * than a null one.
     */
    private static String component(String id, String state, long length, String etag) {
        return String.format("{'id':'%s','state':'%s','length':%d%s}", id, state, length, etag == null ? "" : ",'etag':'" + etag + "'");
    }

    /**
     * Each call uses a fresh temporary folder, so composites built in one test don't share files.
     */
    private AdobeDCXComposite composite(URI href, String current, String pushed) throws Exception {
        String path = folder.newFolder().getPath();
        AdobeDCXComposite composite = new AdobeDCXComposite("L", path, href);
        composite.setCurrent(new AdobeDCXCompositeBranch(composite, manifest(current)));
        manifest(pushed).writeToFile(composite.getPushedManifestBasePath(), false);
        return composite;
    }

    /**
     * Every uploaded component is recorded as unmodified with length 3 and etag pushed-<id>, so
     * merged lengths of 3 and those etags come from the journal. The journal is left incomplete so
     * that callers choose whether to call setComplete.
     */
    private static AdobeDCXPushJournal journal(AdobeDCXComposite composite, String... uploaded) throws Exception {
        AdobeDCXPushJournal journal = AdobeDCXPushJournal.newJournal(composite.getPushJournalPath(), HREF);
        for (String id : uploaded) {
            journal.recordUploadedComponent(manifest(component(id, "unmodified", 3, "pushed-" + id)).getAllComponents().get(id));
        }
        journal.recordManifestEtag("manifest-etag");
        return journal;
    }

    @Test
    public void mergeAppliesTheJournalToTheCurrentBranch() throws Exception {
        // The current branch has changed (length 7) and same (length 5), both modified, plus
        // pending and deleted awaiting deletion. The pushed branch has changed, same and gone,
        // where gone exists only on the pushed side.
        AdobeDCXComposite composite = composite(null,
                component("changed", "modified", 7, null) + "," + component("same", "modified", 5, null) + ","
                        + component("pending", "pendingDelete", 4, "e3") + "," + component("deleted", "pendingDelete", 4, "e4"),
                component("changed", "unmodified", 3, "pushed-changed") + "," + component("same", "unmodified", 3, "pushed-same") + ","
                        + component("gone", "unmodified", 2, "e5"));
        AdobeDCXPushJournal journal = journal(composite, "changed", "same");
        AdobeDCXComponent pending = composite.getCurrent().getManifest().getAllComponents().get("pending");
        journal.recordComponentPendingDeletion(pending);
        AdobeDCXComponent deleted = composite.getCurrent().getManifest().getAllComponents().get("deleted");
        journal.recordComponentPendingDeletion(deleted);
        // deleted is recorded as both pending and deleted, while pending is only recorded as
        // pending; that difference decides between dropping a component and marking it
        // committedDelete.
        journal.recordComponentDeleted(deleted);
        journal.setComplete();

        AdobeDCXManifest merged = AdobeDCXCompositeMerger.mergePushedBranchWithCurrentOfComposite(composite, delegate).getManifest();

        Map<String, AdobeDCXComponent> components = merged.getAllComponents();
        // changed keeps its local length 7 and stays modified per the delegate, but takes the etag
        // its upload got.
        assertEquals("modified", components.get("changed").getState());
        assertEquals(7, components.get("changed").getLength());
        assertEquals("pushed-changed", components.get("changed").getEtag());
        assertEquals("unmodified", components.get("same").getState());
        assertEquals(3, components.get("same").getLength());
        assertEquals("committedDelete", components.get("pending").getState());
        assertFalse(components.containsKey("deleted"));
        // gone, absent from the current branch, comes back marked pendingDelete.
        assertEquals("pendingDelete", components.get("gone").getState());
        assertEquals("modified", merged.getCompositeState());
        // The composite had no href and takes the journal's.
        assertEquals(URI.create(HREF), composite.getHref());
        assertEquals(HREF, merged.getCompositeHref());
        assertEquals("manifest-etag", merged.getEtag());
        // The merged states are also written back to the pushed manifest file.
        AdobeDCXManifest written = AdobeDCXManifest.createManifestWithContentsOfFile(composite.getPushedManifestPath());
        assertEquals("committedDelete", written.getAllComponents().get("pending").getState());
    }

    @Test
    public void compositeStateAdvancesOnlyWhenNothingIsModified() throws Exception {
        // The same setup runs twice with only the component id changed: same merges to unmodified
        // and lets the composite advance, while changed stays modified and keeps the composite
        // modified.
        AdobeDCXComposite composite = composite(null, component("same", "modified", 3, null), component("same", "unmodified", 3, "pushed-same"));
        journal(composite, "same").setComplete();
        assertEquals("unmodified", AdobeDCXCompositeMerger.mergePushedBranchWithCurrentOfComposite(composite, delegate).getManifest().getCompositeState());

        composite = composite(null, component("changed", "modified", 3, null), component("changed", "unmodified", 3, "pushed-changed"));
        journal(composite, "changed").setComplete();
        assertEquals("modified", AdobeDCXCompositeMerger.mergePushedBranchWithCurrentOfComposite(composite, delegate).getManifest().getCompositeState());
    }

    @Test
    public void incompleteOrMismatchedJournalFailsTheMerge() throws Exception {
        AdobeDCXComposite composite = composite(null, component("same", "modified", 3, null), component("same", "unmodified", 3, "pushed-same"));
        // The journal is never marked complete.
        journal(composite, "same");
        assertMergeFails(composite, AdobeDCXErrorCode.AdobeDCXErrorIncompleteJournal);

        // The journal is complete, but the composite's href differs from the journal's; the failed
        // merge leaves the current manifest's etag unset.
        composite = composite(URI.create("/assets/libraries/other/"), component("same", "modified", 3, null), component("same", "unmodified", 3, "pushed-same"));
        journal(composite, "same").setComplete();
        assertMergeFails(composite, AdobeDCXErrorCode.AdobeDCXErrorInvalidJournal);
        assertNull(composite.getCurrent().getManifest().getEtag());
    }

    /**
     * Besides the error code, the exception must carry the journal's path.
     */
    private void assertMergeFails(AdobeDCXComposite composite, AdobeDCXErrorCode code) {
        try {
            AdobeDCXCompositeMerger.mergePushedBranchWithCurrentOfComposite(composite, delegate);
            fail("merge should fail with " + code);
        } catch (AdobeDCXException e) {
            assertEquals(code, e.getErrorCode());
            assertEquals(composite.getPushJournalPath(), e.getPath());
        }
    }
}
