/*
 * Runs the library manager under Robolectric against a local stub storage server. One device
 * creates, edits and syncs a library, and a second device with its own root folder pulls it. A
 * lost network is reported as sync being unavailable, and an error status from the service
 * surfaces as an exception carrying that status. Every test gets a fresh temporary folder that
 * also holds the stub's stored data. Delegate callbacks are recorded as strings so the tests can
 * assert on their order.
 */
package com.adobe.creativesdk.foundation.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudManager;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudServiceType;
import com.adobe.creativesdk.foundation.adobeinternal.net.AdobeNetworkReachability;
import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.AdobeDCXComponent;
import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.AdobeDCXManifest;
import com.adobe.creativesdk.foundation.adobeinternal.storage.library.AdobeDesignLibraryUtilsInternal;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpRequestMethod;
import com.adobe.creativesdk.foundation.internal.storage.model.services.AdobeStorageSession;
import com.adobe.creativesdk.foundation.network.AdobeNetworkException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdobeLibraryManagerTest {
    private StubServer server;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Started in the test's sandbox, so the server's TLS runs on the security providers the client uses. */
    @Before
    public void startServer() throws Exception {
        // Points the stub's storage at a fresh folder inside this test's temporary folder; it is
        // set before the server starts.
        System.setProperty("stubs.storage.dir", folder.newFolder("storage").getPath());
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The shared default cloud's storage session, passed to every manager started here and used
     * directly by assertStatus.
     */
    private final AdobeStorageSession session = (AdobeStorageSession) AdobeCloudManager.getSharedCloudManager().getDefaultCloud()
            .getSessionForService(AdobeCloudServiceType.AdobeCloudServiceTypeStorage);

    /**
     * One simulated device: a manager plus a delegate that records every callback it receives.
     */
    private static class Started {
        final AdobeLibraryManager manager = new AdobeLibraryManager();
        /**
         * Synchronized so that entries added by the delegate and reads made by the test loop don't
         * race.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        /**
         * A dynamic proxy stands in for the whole delegate interface. It records the method name,
         * adding the first argument when that is an enum (for example "syncUnavailable
         * AdobeNetworkNotReachable"). It answers false for boolean methods and null for everything
         * else.
         */
        final IAdobeLibraryDelegate delegate = (IAdobeLibraryDelegate) Proxy.newProxyInstance(IAdobeLibraryDelegate.class.getClassLoader(),
                new Class<?>[]{IAdobeLibraryDelegate.class}, (proxy, method, args) -> {
                    events.add(method.getName() + (args != null && args[0] instanceof Enum ? " " + args[0] : ""));
                    return method.getReturnType() == boolean.class ? false : null;
                });

        /** Enables sync (again) and waits until the delegate hears that it finished. */
        void sync() throws InterruptedException {
            // Counts the finishes heard so far so that the wait below needs a new one. Turning
            // sync off first makes the next call a real enable, even when sync is already on from
            // an earlier call.
            int finished = Collections.frequency(events, "syncFinished");
            manager.setSyncEnabled(false);
            manager.setSyncEnabled(true);
            // Polls up to 1000 times at 20 ms, about 20 seconds, idling the main looper each round
            // so posted callbacks run. On timeout, the assertion prints every event heard.
            for (int i = 0; i < 1000 && Collections.frequency(events, "syncFinished") == finished; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(events.toString(), Collections.frequency(events, "syncFinished") > finished);
        }
    }

    /**
     * Each root gets its own folder, so two calls act like two devices sharing one server and one
     * user; startup must report success.
     */
    private Started start(String root) throws Exception {
        AdobeLibraryStartupOptions options = new AdobeLibraryStartupOptions();
        options._rootFolder = folder.newFolder(root).getPath();
        Started started = new Started();
        assertTrue(started.manager.startupWithOptions(options, session, started.delegate, null));
        return started;
    }

    @Test
    public void syncPushesMergesAndAnotherDevicePulls() throws Exception {
        // Logs in first so the managers have a user to sync for.
        AdobeUXAuthManager.getSharedAuthManager().login("ann@example.com");
        Started first = start("first");
        first.sync();
        // With no libraries yet, a sync only reports that it started and finished.
        assertEquals("[syncStarted, syncFinished]", first.events.toString());

        // Adds a colour and a theme, deletes the colour, then renames the library. After the sync,
        // only the theme's component should remain.
        AdobeLibraryComposite library = first.manager.createLibraryWithName("Mine");
        AdobeLibraryElement red = AdobeDesignLibraryUtilsInternal.addColor(new JSONObject("{\"mode\":\"RGB\",\"value\":{\"r\":255,\"g\":0,\"b\":0}}"), "Red", library);
        AdobeDesignLibraryUtilsInternal.addColorTheme(new JSONObject("{\"swatches\":[],\"baseSwatchIndex\":2}"), "Warm", library);
        AdobeDesignLibraryUtilsInternal.deleteElement(red.getElementId(), library);
        AdobeDesignLibraryUtilsInternal.renameLibrary("Ours", library);
        first.sync();

        // After the push, the local manifest and its single component are back to "unmodified",
        // and the push journal on disk has "complete" set to true.
        AdobeDCXManifest merged = library.getComposite().getCurrent().getManifest();
        assertEquals("unmodified", merged.getCompositeState());
        assertEquals(1, merged.getAllComponents().size());
        for (AdobeDCXComponent component : merged.getAllComponents().values()) {
            assertEquals("unmodified", component.getState());
        }
        assertTrue(new JSONObject(new String(Files.readAllBytes(new java.io.File(library.getComposite().getPushJournalPath()).toPath()))).getBoolean("complete"));

        // A second device with an empty root must hear libraryWasAdded and get the same library
        // id, with the renamed name.
        Started second = start("second");
        second.sync();
        assertTrue(second.events.toString(), second.events.contains("libraryWasAdded"));
        AdobeLibraryComposite pulled = second.manager.getLibraries().get(0);
        assertEquals(library.getLibraryId(), pulled.getLibraryId());
        assertEquals("Ours", pulled.getName());
        // An empty filter matches every element, so index 0 is the only one left: the theme.
        AdobeLibraryElement theme = pulled.getElementsWithFilter(new AdobeLibraryElementFilter()).get(0);
        assertEquals("Warm", theme.getName());
        // The baseSwatchIndex of 2 set when the theme was added survives the round trip through
        // the server.
        assertEquals(2, ((JSONObject) pulled.getFirstRepresentationOfType("application/vnd.adobe.colortheme+json", theme)
                .getValueForKey("data", "colortheme")).getInt("baseSwatchIndex"));
        first.manager.shutdown();
        second.manager.shutdown();
    }

    @Test
    public void syncStopsWhenTheNetworkGoes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The reachability notifier is started before startup so the manager hears the change that
        // follows.
        AdobeNetworkReachability.startNotifier(app);
        Started started = start("offline");
        // Clearing the active network and broadcasting CONNECTIVITY_ACTION simulates going
        // offline. The looper is idled twice so that work posted while the broadcast is handled
        // also runs.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        // The delegate hears exactly one event: sync unavailable, with the not-reachable reason.
        assertEquals("[syncUnavailable AdobeNetworkNotReachable]", started.events.toString());
        started.manager.shutdown();
    }

    @Test
    public void unsuccessfulAnswersAreErrors() throws Exception {
        AdobeUXAuthManager.getSharedAuthManager().login("bob@example.com");
        // The stub answers 404 for a manifest of a library it does not hold.
        assertStatus(404, "/assets/libraries/none/manifest");
    }

    /**
     * Sends a GET straight through the session. A normal return fails the test, and an
     * AdobeNetworkException must carry the expected status code.
     */
    private void assertStatus(int status, String href) {
        try {
            session.getResponseForRequest(AdobeNetworkHttpRequestMethod.AdobeNetworkHttpRequestMethodGET, href, null, null);
            fail("expected HTTP " + status);
        } catch (AdobeNetworkException e) {
            assertEquals(status, e.getStatusCode());
        }
    }
}
