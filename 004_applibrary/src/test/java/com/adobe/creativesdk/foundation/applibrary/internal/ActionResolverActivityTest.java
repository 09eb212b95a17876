/*
 * Drives the action resolver screen under Robolectric. Without the stub server, the screen shows
 * an offline message. With the server running, it lists actions under headings, and the shared
 * actions manager filters them by type, subtype and output. Choosing an action returns it as the
 * result when its app is installed; otherwise the store page opens, and the action is returned
 * once the app appears. Back cancels.
 */
package com.adobe.creativesdk.foundation.applibrary.internal;

import static com.adobe.creativesdk.foundation.applibrary.internal.Waits.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.adobeinternal.adobe360.Adobe360WorkflowActionFilter;
import com.adobe.creativesdk.foundation.adobeinternal.adobe360.Adobe360WorkflowActionsManager;
import com.adobe.creativesdk.foundation.applibrary.R;
import com.adobe.creativesdk.foundation.applibrary.adobeinternal.AdobeAppLibraryActionResolverResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActionResolverActivityTest {

    /**
     * Builds a filter from a one-key Bundle whose value is a list of strings.
     */
    private static Adobe360WorkflowActionFilter filter(String key, String... values) {
        Bundle criteria = new Bundle();
        criteria.putStringArrayList(key, new ArrayList<>(Arrays.asList(values)));
        return new Adobe360WorkflowActionFilter(criteria);
    }

    /**
     * Every opening asks for actions that take image/png as input. It waits until either the list
     * has an adapter or the message is visible, which covers both the online and the offline case.
     */
    private static ActivityController<ActionResolverActivity> open() throws Exception {
        Intent intent = new Intent().putExtra(ActionResolverActivity.FILTER_CRITERIA,
                filter(ActionResolverActivity.KEY_INPUTS, "image/png"));
        ActivityController<ActionResolverActivity> controller =
                Robolectric.buildActivity(ActionResolverActivity.class, intent).setup();
        RecyclerView list = controller.get().findViewById(R.id.adobe_csdk_list);
        waitFor(() -> list.getAdapter() != null || controller.get().findViewById(R.id.message).getVisibility() == View.VISIBLE);
        return controller;
    }

    /**
     * Each heading row of the outer list holds a nested RecyclerView with the same id; heading
     * picks the outer row and row picks the action inside it.
     */
    private static View action(Activity activity, int heading, int row) {
        RecyclerView list = activity.findViewById(R.id.adobe_csdk_list);
        return ((RecyclerView) list.getChildAt(heading).findViewById(R.id.adobe_csdk_list)).getChildAt(row);
    }

    /**
     * Registers a launcher activity "<package>.Main" with the shadow package manager, so the app
     * counts as installed and launchable.
     */
    private static void install(Activity activity, String packageName) {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /**
     * Requires RESULT_OK, then rebuilds the resolver result from the result intent and reads the
     * chosen action's id.
     */
    private static String actionId(Activity activity) {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return AdobeAppLibraryActionResolverResult.createActionResolverResult(shadowOf(activity).getResultIntent())
                .getSelectedAction().getActionId();
    }

    @Test
    public void fetchesGroupsFiltersAndReturnsTheChosenAction() throws Exception {
        // Opened before any server starts, so no service is reachable.
        ActionResolverActivity offline = open().get();
        assertEquals("No internet connection.", ((TextView) offline.findViewById(R.id.message)).getText().toString());

        StubServer server = StubServer.start();
        try {
            ActionResolverActivity activity = open().get();
            RecyclerView list = activity.findViewById(R.id.adobe_csdk_list);
            // The png actions fall under three headings: "Edit" first and "Capture several" third.
            assertEquals(3, list.getAdapter().getItemCount());
            assertEquals("Edit", ((TextView) list.getChildAt(0).findViewById(R.id.adobe_csdk_category)).getText().toString());
            assertEquals("Capture several", ((TextView) list.getChildAt(2).findViewById(R.id.adobe_csdk_category)).getText().toString());

            Adobe360WorkflowActionsManager actions = Adobe360WorkflowActionsManager.getSharedInstance();
            // There are five actions in all: one of type embed, two of subtype drawing, and none
            // that output gif.
            assertEquals(5, actions.getActions().size());
            assertEquals(1, actions.getActions(filter(ActionResolverActivity.KEY_TYPES, "embed")).size());
            assertEquals(2, actions.getActions(filter(ActionResolverActivity.KEY_SUBTYPES, "drawing")).size());
            assertEquals(0, actions.getActions(filter(ActionResolverActivity.KEY_OUTPUTS, "image/gif")).size());

            // Photo fix is installed before the click, so choosing its action finishes the screen
            // with that action.
            install(activity, "com.example.photofix");
            action(activity, 0, 0).performClick();
            assertTrue(activity.isFinishing());
            assertEquals("photofix.edit", actionId(activity));

            ActivityController<ActionResolverActivity> controller = open();
            ActionResolverActivity again = controller.get();
            // Sketch pad is not installed yet, so the click opens its store page and the screen
            // stays open. After the install, pause and resume return the action.
            action(again, 0, 1).performClick();
            assertEquals("market://details?id=com.example.sketchpad", shadowOf(again).getNextStartedActivity().getDataString());
            assertFalse(again.isFinishing());
            install(again, "com.example.sketchpad");
            controller.pause().resume();
            assertEquals("sketchpad.edit", actionId(again));

            ActionResolverActivity back = open().get();
            // Back with nothing chosen ends with RESULT_CANCELED.
            back.onBackPressed();
            assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        } finally {
            server.stop();
        }
    }
}
