/*
 * Exercises the app library screen with the stub server started before each test. It covers
 * listing, filtering by category, searching, stepping back out of each, launching an app or
 * opening its store page, and binding icons in a reused row. It also covers a load that ends while
 * the screen is paused, a search kept across a new process, and the error dialog when nothing can
 * be loaded. newProcess clears the catalogue singleton by reflection, so the next screen loads as
 * if in a fresh process.
 */
package com.adobe.creativesdk.foundation.applibrary.internal;

import static com.adobe.creativesdk.foundation.applibrary.internal.Waits.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.adobe.creativesdk.foundation.applibrary.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Semaphore;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLibraryActivityTest {
    /**
     * Set to null by the test that stops the server itself, so the teardown skips it.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    /** As in a new process: no catalogue loaded yet. */
    private static void newProcess() throws Exception {
        // Clears the static sInstance field, so the next getInstance starts without a loaded
        // catalogue.
        Field instance = AppLibraryJSONManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /**
     * Waits until the progress view is gone, meaning the load has ended.
     */
    private static AppLibraryActivity open() throws Exception {
        ActivityController<AppLibraryActivity> controller = Robolectric.buildActivity(AppLibraryActivity.class).setup();
        AppLibraryActivity activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.adobe_csdk_progress).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * Number of apps the list currently shows.
     */
    private static int shown(AppLibraryActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.adobe_csdk_apps_list)).getAdapter().getItemCount();
    }

    @Test
    public void listsFiltersSearchesStepsBackAndLaunches() throws Exception {
        AppLibraryActivity activity = open();
        // Five apps are listed, and each icon is cached in AppLibraryIconCache as "<app id>.png".
        assertEquals(5, shown(activity));
        File icons = new File(activity.getCacheDir(), "AppLibraryIconCache");
        waitFor(() -> new File(icons, "photo-fix.png").exists());

        Spinner spinner = activity.findViewById(R.id.adobe_csdk_category_spinner);
        // The spinner offers five entries; choosing the second leaves two apps.
        assertEquals(5, spinner.getCount());
        spinner.setSelection(1);
        waitFor(() -> shown(activity) == 2);

        // The search field opens from the menu, and Enter applies "sketch", leaving one app.
        shadowOf(activity).clickMenuItem(R.id.adobe_csdk_action_search);
        EditText search = activity.findViewById(R.id.adobe_csdk_search_app_list);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setText("sketch");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(1, shown(activity));

        // The first back closes the search and restores the spinner with its two-app category. The
        // second back returns to all five apps, and the third finishes the screen.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(2, shown(activity));
        activity.onBackPressed();
        waitFor(() -> shown(activity) == 5);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // Sketch pad is installed before the screen opens again, so its row says OPEN while photo
        // fix's row says GET.
        ComponentName sketchPad = new ComponentName("com.example.sketchpad", "com.example.sketchpad.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(sketchPad);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(sketchPad, launcher);
        AppLibraryActivity again = open();
        RecyclerView list = again.findViewById(R.id.adobe_csdk_apps_list);
        Button get = list.getChildAt(0).findViewById(R.id.adobe_csdk_launch_app_button);
        Button open = list.getChildAt(1).findViewById(R.id.adobe_csdk_launch_app_button);
        assertEquals("GET", get.getText().toString());
        assertEquals("OPEN", open.getText().toString());
        // GET opens the store page for photo fix; OPEN starts sketch pad's launcher activity.
        get.performClick();
        assertEquals("market://details?id=com.example.photofix", shadowOf(again).getNextStartedActivity().getDataString());
        open.performClick();
        assertEquals(sketchPad, shadowOf(again).getNextStartedActivity().getComponent());
    }

    @Test
    public void aRowBoundAgainShowsOnlyItsNewApp() throws Exception {
        AppLibraryActivity activity = open();
        File icons = new File(activity.getCacheDir(), "AppLibraryIconCache");
        File photoFix = new File(icons, "photo-fix.png"), sketchPad = new File(icons, "sketch-pad.png");
        waitFor(() -> photoFix.exists() && sketchPad.exists());
        RecyclerView list = activity.findViewById(R.id.adobe_csdk_apps_list);
        AppListAdapter adapter = (AppListAdapter) list.getAdapter();
        // A holder is created and bound twice by hand, as when the list reuses a row for another
        // position.
        adapter.setIsGridLayout(true);
        AppViewHolder row = adapter.onCreateViewHolder(list, 0);
        // Photo Fix's icon is downloaded again and comes after the row shows Sketch Pad
        assertTrue(photoFix.delete());
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        waitFor(photoFix::exists);
        // The shown bitmap's first pixel must equal the first pixel of sketch pad's cached icon,
        // not photo fix's late one.
        Bitmap icon = ((BitmapDrawable) ((ImageView) row.itemView.findViewById(R.id.adobe_csdk_app_logo)).getDrawable()).getBitmap();
        assertEquals(BitmapFactory.decodeFile(sketchPad.getPath()).getPixel(0, 0), icon.getPixel(0, 0));
        // in a grid, at an odd position: on the left only
        assertEquals(0, ((RelativeLayout.LayoutParams) row.itemView.findViewById(R.id.adobe_csdk_card_view).getLayoutParams())
                .getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
    }

    /** Opens the screen as in a new process and pauses it; only then does the download run and end. */
    private static ActivityController<AppLibraryActivity> pausedWhileLoading() throws Exception {
        // Both semaphores start with no permits. The first task blocks the serial executor, so
        // anything setup queues there waits behind it until the screen has been paused.
        newProcess();
        Semaphore paused = new Semaphore(0), ended = new Semaphore(0);
        AsyncTask.SERIAL_EXECUTOR.execute(paused::acquireUninterruptibly);
        ActivityController<AppLibraryActivity> controller = Robolectric.buildActivity(AppLibraryActivity.class).setup().pause();
        // Queued after the load, so once its permit appears the load has run, because the serial
        // executor runs tasks in order.
        AsyncTask.SERIAL_EXECUTOR.execute(ended::release);
        paused.release();
        waitFor(() -> ended.availablePermits() > 0);
        // Delivers the load's answer on the main looper while the screen is still paused.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void aLoadThatEndsWhileTheScreenIsAwayShowsOnReturn() throws Exception {
        // A catalogue that finished loading during the pause is shown once the screen resumes.
        AppLibraryActivity activity = pausedWhileLoading().resume().get();
        waitFor(() -> activity.findViewById(R.id.adobe_csdk_progress).getVisibility() == View.GONE);
        assertEquals(5, shown(activity));

        // a failed load (no service, no cached copy) is tried again
        server.stop();
        // With no server and no cached copy, the paused load fails. The server is back before
        // resume, so five apps showing proves the load was tried again.
        assertTrue(new File(activity.getFilesDir(), "AppLibrary/AppLibrary.json").delete());
        ActivityController<AppLibraryActivity> failed = pausedWhileLoading();
        server = StubServer.start();
        AppLibraryActivity again = failed.resume().get();
        waitFor(() -> again.findViewById(R.id.adobe_csdk_progress).getVisibility() == View.GONE);
        assertEquals(5, shown(again));
    }

    @Test
    public void aSearchIsKeptWhenTheScreenComesBackInANewProcess() throws Exception {
        // The search is opened and filled. The singleton is then cleared before recreate, so the
        // restored screen must reload the catalogue and apply "sketch" again.
        ActivityController<AppLibraryActivity> controller = Robolectric.buildActivity(AppLibraryActivity.class).setup();
        waitFor(() -> controller.get().findViewById(R.id.adobe_csdk_progress).getVisibility() == View.GONE);
        shadowOf(controller.get()).clickMenuItem(R.id.adobe_csdk_action_search);
        ((EditText) controller.get().findViewById(R.id.adobe_csdk_search_app_list)).setText("sketch");
        newProcess();
        AppLibraryActivity activity = controller.recreate().get();
        waitFor(() -> activity.findViewById(R.id.adobe_csdk_progress).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adobe_csdk_search_app_list).getVisibility());
        assertEquals(1, shown(activity));
    }

    @Test
    public void withoutServiceOrCachedCopyShowsErrorAndOkCloses() throws Exception {
        // With no service and no cached copy, an error dialog appears; its positive button
        // finishes the screen.
        server.stop();
        server = null;
        AppLibraryActivity activity = Robolectric.buildActivity(AppLibraryActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.IDS_APPLIBRARY_ERROR), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
