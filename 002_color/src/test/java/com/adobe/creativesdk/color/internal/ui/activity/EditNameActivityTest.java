/*
 * Tests the name editor and the delete confirmation screens. EditNameActivity.launch only asks the
 * host to start an activity, so the test takes the recorded intent and builds the editor from it;
 * this way the title, hint and button labels arrive as extras. The done button keeps the screen
 * open for a blank entry and returns the trimmed text as RESULT_OK under EditNameBundleKeys.NAME.
 * The delete confirmation finishes with OK on remove and CANCELED on cancel.
 */
package com.adobe.creativesdk.color.internal.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.adobe.creativesdk.color.R;
import com.adobe.creativesdk.color.internal.enums.EditNameBundleKeys;
import com.adobe.creativesdk.color.internal.utils.BundleWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditNameActivityTest {

    @Test
    public void doneReturnsTheTrimmedNameOnlyWhenThereIsOne() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditNameActivity.launch(host, 5, "Rename Library", null, "New name", "Rename", "Cancel");
        // The shadow keeps the intent launch started; building from it gives the editor its
        // extras.
        Intent request = shadowOf(host).getNextStartedActivity();
        EditNameActivity edit = Robolectric.buildActivity(EditNameActivity.class, request).setup().get();
        assertEquals("Rename Library", ((TextView) edit.findViewById(R.id.edit_name_title)).getText().toString());
        EditText text = (EditText) edit.findViewById(R.id.edit_text);
        assertEquals("New name", text.getHint().toString());

        // Spaces only count as no name: the screen must not finish.
        text.setText("   ");
        edit.findViewById(R.id.edit_button).performClick();
        assertFalse(edit.isFinishing());
        // Surrounding spaces are trimmed, so "  Blue  " comes back as "Blue".
        text.setText("  Blue  ");
        edit.findViewById(R.id.edit_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Reads the result extras through the same key enum the editor writes with.
        BundleWrapper<EditNameBundleKeys> result = new BundleWrapper<EditNameBundleKeys>(shadowOf(edit).getResultIntent().getExtras());
        assertEquals("Blue", result.getString(EditNameBundleKeys.NAME));
    }

    @Test
    public void deleteConfirmReturnsOkOnRemoveAndNothingOnCancel() {
        DeleteColorItemConfirmActivity confirm = Robolectric.buildActivity(DeleteColorItemConfirmActivity.class).setup().get();
        confirm.findViewById(R.id.remove_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        assertTrue(confirm.isFinishing());

        // A new instance, because the first one has already finished.
        confirm = Robolectric.buildActivity(DeleteColorItemConfirmActivity.class).setup().get();
        confirm.findViewById(R.id.cancel_button).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(confirm).getResultCode());
        assertTrue(confirm.isFinishing());
    }
}
