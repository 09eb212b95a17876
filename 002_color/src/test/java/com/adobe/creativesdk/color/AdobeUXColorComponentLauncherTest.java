/*
 * Drives the colour component end to end under Robolectric, against a StubServer started once for
 * the whole class. Each test signs in a new user, launches the component from a bare host activity
 * and opens every screen it starts by hand. Robolectric only records started intents, so open()
 * builds the activity named by the caller's last intent and records its caller, intent and
 * controller. finish() then hands a finished screen's result back to that caller and destroys the
 * screen. idle() and waitFor() pump the main looper so posted work and server answers are
 * delivered. A test must open each screen in the order it was started.
 */
package com.adobe.creativesdk.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.adobe.creativesdk.color.internal.controller.ColorPickerController;
import com.adobe.creativesdk.color.internal.controller.library.ColorLibraryManager;
import com.adobe.creativesdk.color.internal.ui.fragment.KulerThemesFragment;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/** The colour component as a host opens it, with its themes and libraries pages and the library chooser. */
@RunWith(RobolectricTestRunner.class)
public class AdobeUXColorComponentLauncherTest {
    private static StubServer server;
    /**
     * Static because JUnit makes a new instance for each test; it keeps rising, so every test
     * signs in a user no earlier test used.
     */
    private static int users;
    private Activity host;
    /**
     * Each opened screen maps to the activity that started it, which receives its result in
     * finish().
     */
    private final Map<Activity, Activity> callers = new HashMap<>();
    /**
     * Keeps the exact started intent, because receiveResult finds the pending request by that
     * intent.
     */
    private final Map<Activity, Intent> intents = new HashMap<>();
    /**
     * Lifecycle drivers for screens still open; finish() removes a screen, and tearDown destroys
     * whatever is left.
     */
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A new user each time, so each test starts with a first sync. */
    @Before
    public void setUp() {
        AdobeUXAuthManager.getSharedAuthManager().login("component" + (++users) + "@example.com");
        // A plain Activity as host, so the component's start is only recorded on its shadow, where
        // open() picks it up.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws InterruptedException {
        // answers still on their way arrive, as they would on a device, before the looper is reset
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            idle();
        }
        // Screens a test did not pass through finish() are still here, and they are destroyed
        // after the pending answers have arrived.
        for (ActivityController<? extends Activity> screen : controllers.values()) {
            screen.pause().stop().destroy();
        }
        // Every test reaches ColorPickerController through getInstance(), so it is shut down here
        // before the next test.
        ColorPickerController.getInstance().shutDown();
        // Pairs with the login in setUp, after the screens are gone.
        AdobeUXAuthManager.getSharedAuthManager().logout();
    }

    private AppCompatActivity launch() throws Exception {
        // Two five-colour themes and one three-colour theme. The three-colour one becomes row 2 of
        // the app themes list, whose fourth strip the themes test expects hidden.
        ArrayList<int[]> appThemes = new ArrayList<>();
        appThemes.add(new int[]{0xFF112233, 0xFF445566, 0xFF778899, 0xFFAABBCC, 0xFFDDEEFF});
        appThemes.add(new int[]{0xFF800000, 0xFF008000, 0xFF000080, 0xFF808000, 0xFF008080});
        appThemes.add(new int[]{0xFF202020, 0xFF404040, 0xFF606060});
        // Request code 9 and start colour 0xFF336699, which OK on the picker page later returns
        // unchanged.
        new AdobeUXColorComponentLauncher.Builder(host, 9).setAppThemes(appThemes).setInitialColor(0xFF336699).build().launch();
        return (AppCompatActivity) open(host);
    }

    /** Builds the activity the caller last started. */
    private Activity open(Activity caller) throws Exception {
        // Idles first, so an intent started from posted work has been recorded before it is read.
        idle();
        Intent intent = shadowOf(caller).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs the lifecycle through resume and makes the activity visible, so its views
        // exist when the test looks them up.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        callers.put(controller.get(), caller);
        intents.put(controller.get(), intent);
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Hands a finished screen's result to its caller and closes it. */
    private void finish(Activity screen) {
        // Fails loudly if the screen did not finish, instead of handing back a result it never
        // set.
        assertTrue(screen.isFinishing());
        shadowOf(callers.get(screen)).receiveResult(intents.get(screen), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Removed from controllers so tearDown does not destroy it a second time.
        controllers.remove(screen).pause().stop().destroy();
        // Lets the caller finish handling the result, such as refreshing a list, before the test
        // asserts.
        idle();
    }

    private static AdobeColorPickerResult result(Activity screen) {
        return AdobeColorPickerResult.fromResultIntent(shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 2000 tries 10 ms apart, about 20 seconds, idling each time so answers posted from
        // other threads reach the main looper.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Checked once more after the loop, so a timeout fails here with the condition still
        // false.
        assertTrue(condition.getAsBoolean());
    }

    private static View row(RecyclerView list, int position) {
        idle();
        // Measures and lays out the list by hand, 480 wide and at most 4000 tall, so rows up to
        // the requested position are bound. A row past that height would give a null holder here.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Finds the themes page's list among the component's fragments; null while that page's
     * fragment has not been created.
     */
    private static RecyclerView themes(FragmentActivity component) {
        for (Fragment fragment : component.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof KulerThemesFragment) {
                return (RecyclerView) fragment.getView().findViewById(R.id.color_items_listView);
            }
        }
        return null;
    }

    private static RecyclerView libraries(Activity screen) throws InterruptedException {
        RecyclerView libraries = (RecyclerView) screen.findViewById(R.id.library_listView);
        // Blocks until the first sync has filled the list, since a new user starts with nothing
        // loaded.
        waitFor(() -> libraries.getAdapter().getItemCount() > 0);
        return libraries;
    }

    /**
     * Types the name, taps the done button, then hands the editor's result back to whichever
     * screen opened it.
     */
    private void enterName(Activity editor, String name) {
        ((EditText) editor.findViewById(R.id.edit_text)).setText(name);
        editor.findViewById(R.id.edit_button).performClick();
        finish(editor);
    }

    @Test
    public void tabsSwitchPagesAndThePickersPageReturnsTheColour() throws Exception {
        AppCompatActivity component = launch();
        ViewPager pager = (ViewPager) component.findViewById(R.id.pager);
        // Tab three selects pager index 2 and shows the tab's second child.
        component.findViewById(R.id.tab3).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, ((ViewGroup) component.findViewById(R.id.tab3)).getChildAt(1).getVisibility());
        // Back on the component finishes it with a cancelled result.
        component.onBackPressed();
        assertTrue(component.isFinishing());
        assertTrue(result(component).isCancelled());

        component = launch();
        // OK on the picker page returns the start colour in SINGLECOLOR mode.
        shadowOf(component).clickMenuItem(R.id.picker_ok);
        AdobeColorPickerResult picked = result(component);
        assertEquals(AdobeColorPickerMode.SINGLECOLOR, picked.getMode());
        assertEquals(0xFF336699, picked.getColor());
    }

    @Test
    public void themesPageListsTheServiceThemesOrTheAppThemesAndReturnsATappedColour() throws Exception {
        AppCompatActivity component = launch();
        component.findViewById(R.id.tab2).performClick();
        RecyclerView themes = themes(component);
        // Service themes come from the stub server asynchronously, so the test waits for the first
        // one.
        waitFor(() -> themes.getAdapter().getItemCount() > 0);
        assertEquals("Ocean Breeze", ((TextView) row(themes, 0).findViewById(R.id.theme_name_textview)).getText().toString());

        // Switching to the app themes shows the three themes passed in launch().
        shadowOf(component).clickMenuItem(R.id.app_themes);
        assertEquals(3, themes.getAdapter().getItemCount());
        assertEquals("a strip past a theme's colours is hidden", View.GONE, ((ViewGroup) row(themes, 2).findViewById(R.id.theme_view)).getChildAt(3).getVisibility());
        assertTrue(shadowOf(component).getOptionsMenu().findItem(R.id.copy_themes).isVisible());
        // Copy mode is entered, and Up must only leave it.
        shadowOf(component).clickMenuItem(R.id.copy_themes);
        shadowOf(component).clickMenuItem(android.R.id.home);
        assertFalse("Up leaves copy mode first", component.isFinishing());
        ((ViewGroup) row(themes, 1).findViewById(R.id.theme_view)).getChildAt(2).performClick();
        assertEquals(0xFF000080, result(component).getColor());

        // The controller is still stored under the old activity, and tearDown destroys whichever
        // activity it now drives.
        component = (AppCompatActivity) controllers.get(component).recreate().get();
        assertEquals("recreated with the app themes shown", 3, themes(component).getAdapter().getItemCount());
    }

    @Test
    public void librariesPageSyncsCreatesOpensAndEditsALibrary() throws Exception {
        AppCompatActivity component = launch();
        component.findViewById(R.id.tab3).performClick();
        RecyclerView libraries = libraries(component);
        // A new user's first sync yields a single library named My Library.
        assertEquals("My Library", ((TextView) row(libraries, 0).findViewById(R.id.library_name)).getText().toString());

        component.findViewById(R.id.add_lib_button).performClick();
        // The new library is added, making two rows, and row 0 is the one that opens as Palette.
        enterName(open(component), "Palette");
        assertEquals(2, libraries.getAdapter().getItemCount());
        row(libraries, 0).performClick();
        AppCompatActivity library = (AppCompatActivity) open(component);
        assertEquals("Palette", library.getSupportActionBar().getTitle());

        // add_color opens the picker from the library screen, and OK there adds the picker's
        // colour, making the first item.
        shadowOf(library).clickMenuItem(R.id.add_color);
        Activity picker = open(library);
        shadowOf(picker).clickMenuItem(R.id.picker_ok);
        finish(picker);
        RecyclerView items = (RecyclerView) library.findViewById(R.id.color_items_listView);
        assertEquals(1, items.getAdapter().getItemCount());
        assertEquals("the first colour shows the list", View.VISIBLE, library.findViewById(R.id.color_items_list_container).getVisibility());
        shadowOf(library).clickMenuItem(R.id.rename_library);
        enterName(open(library), "Renamed");
        assertEquals("Renamed", library.getSupportActionBar().getTitle());

        // Tapping a library colour finishes the library screen. Once its result is handed back,
        // the component returns SINGLECOLOR to the host.
        row(items, 0).findViewById(R.id.actual_color_view).performClick();
        finish(library);
        assertEquals(AdobeColorPickerMode.SINGLECOLOR, result(component).getMode());

        component = launch();
        // Signing out while the component is open switches the libraries page to its signed-out
        // view.
        AdobeUXAuthManager.getSharedAuthManager().logout();
        idle();
        assertEquals(View.VISIBLE, component.findViewById(R.id.library_list_logged_out_view).getVisibility());
        // Finished by hand so finish() can pass its result to the host and destroy it before the
        // next launch.
        component.finish();
        finish(component);
        // Launched again while signed out, the libraries page opens straight on the signed-out
        // view.
        component = launch();
        component.findViewById(R.id.tab3).performClick();
        idle();
        assertEquals("opened signed out", View.VISIBLE, component.findViewById(R.id.library_list_logged_out_view).getVisibility());
    }

    @Test
    public void libraryChooserMakesTheTappedLibraryCurrent() throws Exception {
        AppCompatActivity component = launch();
        component.findViewById(R.id.add_lib_button).performClick();
        enterName(open(component), "Second");
        ColorLibraryManager manager = ColorLibraryManager.getInstance(component);
        // Creating a library makes it the current one.
        assertEquals("Second", manager.getCurrentLibraryName());
        component.findViewById(R.id.tab2).performClick();
        RecyclerView themes = themes(component);
        waitFor(() -> themes.getAdapter().getItemCount() > 0);
        // In copy mode, tapping row 0 selects the first service theme, and copy_to opens the
        // library chooser.
        shadowOf(component).clickMenuItem(R.id.copy_themes);
        row(themes, 0).performClick();
        shadowOf(component).clickMenuItem(R.id.copy_to);

        Activity chooser = open(component);
        RecyclerView libraries = libraries(chooser);
        // The chooser lists Second first, so My Library is row 1.
        assertEquals("My Library", ((TextView) row(libraries, 1).findViewById(R.id.library_name)).getText().toString());
        row(libraries, 1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // Tapping a library makes it current and finishes the chooser with RESULT_OK.
        assertEquals("My Library", manager.getCurrentLibraryName());
        finish(chooser);
        // Once the chooser's result reaches the component, the manager counts one theme, matching
        // the one theme selected.
        assertEquals(1, manager.getThemeCountInArray());
    }
}
