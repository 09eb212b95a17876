/*
 * Robolectric tests of InstallAdobeCaptureDialogActivity. Its install button opens a market VIEW
 * intent, tags the outcome and closes the dialog. When no store can take the intent, a toast
 * appears instead. Back tags a cancel and closes. Each test builds a fresh activity with setup(),
 * so the layout is inflated before views are looked up by id, and events are checked through the
 * log lines AdobeImageAnalyticsTracker writes.
 */
package com.adobe.creativesdk.aviary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.aviary.android.feather.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InstallAdobeCaptureDialogActivityTest {

    /**
     * Matches by suffix because the tracker prefixes every event with "tagEvent: "; false when no
     * line under the tag ends with the event.
     */
    private static boolean logged(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdobeImageAnalytics")) {
            if (item.msg.endsWith(event)) return true;
        }
        return false;
    }

    @Test
    public void buttonOpensStorePageTagsAndCloses() {
        InstallAdobeCaptureDialogActivity activity =
                Robolectric.buildActivity(InstallAdobeCaptureDialogActivity.class).setup().get();
        TextView text = (TextView) activity.findViewById(R.id.AdobeTextView18);
        assertTrue(text.getText().toString().contains("shapes"));

        activity.findViewById(R.id.AppCompatButton02).performClick();

        // Robolectric only records started intents, so the store page is checked through the next
        // started intent rather than opened.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.adobe.creativeapps.gather", store.getDataString());
        assertTrue(logged("shape_install_message: succeeded"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buttonWithoutStoreShowsToastAndStillCloses() {
        InstallAdobeCaptureDialogActivity activity =
                Robolectric.buildActivity(InstallAdobeCaptureDialogActivity.class).setup().get();
        // checkActivities(true) makes starting an intent with no matching activity throw, which is
        // how this test stands for a device without a store.
        shadowOf(activity.getApplication()).checkActivities(true);

        activity.findViewById(R.id.AppCompatButton02).performClick();

        assertTrue(ShadowToast.getTextOfLatestToast().contains("cannot be found"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backTagsCancelledAndCloses() {
        InstallAdobeCaptureDialogActivity activity =
                Robolectric.buildActivity(InstallAdobeCaptureDialogActivity.class).setup().get();

        activity.onBackPressed();

        assertTrue(logged("shape_install_message: cancelled"));
        assertTrue(activity.isFinishing());
    }
}
