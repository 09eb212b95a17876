/*
 * Checks ColorLibraryManager against the stub server. Each test first signs in a new user, has the
 * manager log in, and registers a listener, then waits for that listener's firstSyncDone. Every
 * listener writes "name callback" strings into the shared events list, and the assertions count or
 * look up those strings. waitFor keeps running the main looper, because sync answers arrive from
 * other threads and are handled there. The last test starts a second library manager on the same
 * storage session to act as the user's other device.
 */
package com.adobe.creativesdk.color.internal.controller.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.adobe.creativesdk.color.internal.model.AdobeColor;
import com.adobe.creativesdk.color.internal.model.AdobeColorTheme;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudManager;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudServiceType;
import com.adobe.creativesdk.foundation.adobeinternal.net.AdobeNetworkReachability;
import com.adobe.creativesdk.foundation.adobeinternal.storage.library.AdobeDesignLibraryUtilsInternal;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.foundation.internal.notification.AdobeInternalNotificationID;
import com.adobe.creativesdk.foundation.internal.notification.AdobeLocalNotificationCenter;
import com.adobe.creativesdk.foundation.internal.notification.AdobeNotification;
import com.adobe.creativesdk.foundation.internal.storage.model.services.AdobeStorageSession;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryComposite;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryElement;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryManager;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryStartupOptions;
import com.adobe.creativesdk.foundation.storage.IAdobeLibraryDelegate;

import org.json.JSONObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/** ColorLibraryManager's rules: first sync, current library, ordering and the library format of themes and colours. */
@RunWith(RobolectricTestRunner.class)
public class ColorLibraryManagerTest {
    /**
     * One stub server for the whole class: it is started before the first test and stopped after
     * the last.
     */
    private static StubServer server;
    /**
     * Static, because JUnit makes a new test instance for each test; the count keeps rising across
     * tests, so each sign-in uses a new address (manager1, manager2, and so on).
     */
    private static int users;
    private ColorLibraryManager manager;
    /**
     * An instance field, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A new user each time, whose libraries folder is new, so the first sync happens again. */
    @Before
    public void signIn() throws Exception {
        // The pre-increment means the first test signs in with suffix 1.
        AdobeUXAuthManager.getSharedAuthManager().login("manager" + (++users) + "@example.com");
        manager = ColorLibraryManager.getInstance(RuntimeEnvironment.getApplication());
        manager.onLogin();
        manager.registerListener(new Listener("first"));
        // Fails the test through waitFor's final assertion if the first sync has not reported
        // within about 20 s.
        waitFor(() -> events.contains("first firstSyncDone"));
    }

    @After
    public void signOut() {
        // Undoes signIn in reverse order: the manager is told first, then the shared auth manager
        // signs out.
        manager.onLogOut();
        AdobeUXAuthManager.getSharedAuthManager().logout();
    }

    /**
     * Implements both listener interfaces, so one class can be registered for all libraries or for
     * the current library only; the name tells apart which registration heard an event.
     */
    private class Listener implements ColorLibraryManager.LibrariesUpdateListener, ColorLibraryManager.LibraryUpdateListener {
        private final String name;

        Listener(String name) {
            this.name = name;
        }

        @Override
        public void librariesUpdated() {
            events.add(name + " librariesUpdated");
        }

        @Override
        public void libraryUpdated() {
            events.add(name + " libraryUpdated");
        }

        @Override
        public void firstSyncDone() {
            events.add(name + " firstSyncDone");
        }

        @Override
        public void onLogout() {
            events.add(name + " onLogout");
        }
    }

    /** The sorted libraries' names, leaving out My Library, which the background sync may touch at any time. */
    private String names() {
        // Only libraries other than My Library are joined. A separator goes in only once something
        // has been written, so C, B and A give "C, B, A", and My Library alone gives "".
        StringBuilder names = new StringBuilder();
        for (AdobeLibraryComposite library : manager.getSortedLibraries()) {
            if (!library.getName().equals("My Library")) names.append(names.length() > 0 ? ", " : "").append(library.getName());
        }
        return names.toString();
    }

    @Test
    public void firstSyncMakesMyLibraryCurrentAndLibrariesSortCurrentFirstThenNewest() throws Exception {
        // The message is the whole event list, so a failure shows what did arrive.
        assertTrue(events.toString(), events.contains("first firstSyncDone"));
        assertEquals("My Library", manager.getCurrentLibraryName());
        manager.registerListener(new Listener("late"));
        // Checked right after registering, with no wait, so firstSyncDone must reach a late
        // listener during the registration call itself.
        assertTrue("a listener added after the first sync hears of it", events.contains("late firstSyncDone"));

        AdobeLibraryComposite a = manager.createLibraryWithName("A");
        // The pauses make each library's creation time different, so newest-first order is
        // defined.
        Thread.sleep(5);
        manager.createLibraryWithName("B");
        Thread.sleep(5);
        manager.createLibraryWithName("C");
        // C was created last, so it comes first; My Library is filtered out by names().
        assertEquals("C, B, A", names());
        manager.setCurrentLibrary(a);
        // The current library moves to the front; the rest stay newest first.
        assertEquals("A, C, B", names());
        assertEquals("A", manager.getCurrentLibraryName());

        Listener view = new Listener("view");
        manager.registerListenerForCurrentLibrary(view);
        // Index 0 is the current library A, so index 1 is C.
        manager.setCurrentLibrary(manager.getSortedLibraries().get(1));
        manager.unregisterListenerForCurrentLibrary(view);
        manager.setCurrentLibrary(a);
        // view must have heard firstSyncDone exactly once while registered; switching back to A
        // after unregistering must add nothing.
        assertEquals("a listener taken off after the library changed hears no more", 1, Collections.frequency(events, "view firstSyncDone"));
    }

    @Test
    public void themesAndColoursComeBackFromTheLibraryAsTheyWereAdded() {
        // Five opaque colours. The assertion below compares them in order, so swatch order must be
        // kept.
        int[] colours = {0xFF102030, 0xFF405060, 0xFF708090, 0xFFA0B0C0, 0xFFD0E0F0};
        manager.addThemeToCurrentLibrary(colours, "Five");
        // The alpha of 0x80 is dropped by the check below, which compares only the RGB part.
        manager.addColorToCurrentLibrary(0x80FF8000, "Orange");

        AdobeColorTheme theme = manager.getCurrentLibraryThemes().get(0);
        int[] read = new int[5];
        for (int i = 0; i < 5; i++) {
            // _colors is read in index order; the order must match the array that was added.
            read[i] = theme._colors.get(i).getColor();
        }
        assertEquals("Five", theme.getThemeName());
        assertEquals(java.util.Arrays.toString(colours), java.util.Arrays.toString(read));
        AdobeColor colour = manager.getCurrentLibraryColors().get(0);
        // Masking with 0xFFFFFF removes alpha and %06X pads to six hex digits, so 0x80FF8000
        // prints as FF8000.
        assertEquals("Orange #FF8000", colour.getName() + String.format(" #%06X", colour.getColor() & 0xFFFFFF));

        // Deleting the theme must leave the colour: afterwards there are 0 themes and 1 colour.
        manager.deleteThemeFromCurrentLibrary(theme);
        assertEquals(0, manager.getThemeCountInArray());
        assertEquals(1, manager.getColorCountInArray());

        // The library is taken before shutDown, because after shutDown no library is current.
        AdobeLibraryComposite library = manager.getCurrentLibrary();
        manager.shutDown();
        // Even with no current library, adding to an explicitly given library must return an
        // element.
        assertNotNull("added to a given library while none is current", manager.addThemeToLibrary(theme, library));
    }

    /** Runs the main looper until the condition holds (at most 20 s): syncs answer from other threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks before each pause, so it returns at once if the condition already holds. 2000
        // rounds of 10 ms give about 20 s, and each round runs the tasks waiting on the main
        // looper.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The only failure point: it trips when the limit ran out with the condition still false.
        assertTrue(condition.getAsBoolean());
    }

    /** The network goes and comes back, as the reachability notifier tells it: the library sync runs again. */
    private static void reconnect() {
        // EnumSet iterates in the enum's declaration order, not the order written here, so the two
        // statuses are posted in that order.
        for (AdobeNetworkReachability.AdobeNetworkStatusCode code : EnumSet.of(AdobeNetworkReachability.AdobeNetworkStatusCode.AdobeNetworkNotReachable,
                AdobeNetworkReachability.AdobeNetworkStatusCode.AdobeNetworkReachableViaWiFi)) {
            // Each status is posted as a network status change, with the status object under the
            // reachability status key, which is how it reaches the manager's sync trigger.
            AdobeLocalNotificationCenter.getDefaultNotificationCenter().postNotification(new AdobeNotification(AdobeInternalNotificationID.AdobeNetworkStatusChangeNotification,
                    Collections.<String, Object>singletonMap(AdobeNetworkReachability.AdobeNetworkReachabilityStatusKey, new AdobeNetworkReachability.AdobeNetworkStatus(code))));
        }
    }

    /** Another device of the same user removes a colour from the library open here; the next sync here takes it out. */
    @Test
    public void aColourRemovedOnAnotherDeviceLeavesTheCurrentLibrary() throws Exception {
        AdobeLibraryStartupOptions options = new AdobeLibraryStartupOptions();
        // Its own temporary root folder keeps the other manager's local files apart from this
        // manager's.
        options._rootFolder = Files.createTempDirectory("other-device").toString();
        // the other device syncs only when this test enables it, whatever the network does
        options._syncAllowedByNetworkStatusMask = EnumSet.allOf(AdobeNetworkReachability.AdobeNetworkStatusCode.class);
        // A one-element array, so the proxy's lambda can change the count.
        int[] otherSyncs = {0};
        AdobeLibraryManager other = new AdobeLibraryManager();
        // Uses the default cloud's storage session, so both managers reach the same stub service
        // as the same signed-in user.
        other.startupWithOptions(options, (AdobeStorageSession) AdobeCloudManager.getSharedCloudManager().getDefaultCloud()
                .getSessionForService(AdobeCloudServiceType.AdobeCloudServiceTypeStorage), (IAdobeLibraryDelegate) Proxy.newProxyInstance(
                IAdobeLibraryDelegate.class.getClassLoader(), new Class<?>[]{IAdobeLibraryDelegate.class}, (proxy, method, args) -> {
                    // Counts only syncFinished calls; waitFor uses this count to tell when the
                    // other device's push is done.
                    otherSyncs[0] += method.getName().equals("syncFinished") ? 1 : 0;
                    // Methods returning boolean get false; every other method gets null.
                    return method.getReturnType() == boolean.class ? false : null;
                }), null);
        AdobeLibraryComposite shared = other.createLibraryWithName("Shared");
        // Colour values are given in RGB mode as 0-255 channels; the element is kept so it can be
        // deleted later by its id.
        AdobeLibraryElement red = AdobeDesignLibraryUtilsInternal.addColor(new JSONObject("{\"mode\":\"RGB\",\"value\":{\"r\":255,\"g\":0,\"b\":0}}"), "Red", shared);
        AdobeDesignLibraryUtilsInternal.addColor(new JSONObject("{\"mode\":\"RGB\",\"value\":{\"r\":0,\"g\":255,\"b\":0}}"), "Green", shared);
        // Turning sync on starts the first sync, which pushes Shared and its two colours.
        other.setSyncEnabled(true);
        waitFor(() -> otherSyncs[0] == 1);
        reconnect();
        // Waits until this device's sync has pulled Shared. names() leaves out My Library, so
        // "Shared" means no other library came along.
        waitFor(() -> names().equals("Shared"));
        // My Library is current after the first sync and sorts first, so index 1 is Shared.
        manager.setCurrentLibrary(manager.getSortedLibraries().get(1));
        assertEquals(2, manager.getColorCountInArray());

        // The colour is removed only on the other device's local copy.
        AdobeDesignLibraryUtilsInternal.deleteElement(red.getElementId(), shared);
        // Turning sync off and back on starts a second sync there, counted as the second
        // syncFinished.
        other.setSyncEnabled(false);
        other.setSyncEnabled(true);
        waitFor(() -> otherSyncs[0] == 2);
        reconnect();
        // The next sync here must drop the removed colour from the open library, leaving one.
        waitFor(() -> manager.getColorCountInArray() == 1);
        assertEquals("Green", manager.getCurrentLibraryColors().get(0).getName());
        other.shutdown();
    }
}
