/*
 * Launches the theme picker with five colours and builds its ColorThemeEditActivity from the
 * recorded intent. It checks that tapping a block makes it the active one, that the Triad rule
 * recomputes hues around the base colour, and that OK returns all five colours plus the active
 * one.
 */
package com.adobe.creativesdk.color;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;

import com.adobe.creativesdk.color.internal.controller.ColorPickerController;
import com.adobe.creativesdk.color.internal.ui.activity.ColorThemeEditActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdobeUXThemePickerLauncherTest {

    @After
    public void tearDown() {
        ColorPickerController.getInstance().shutDown();
    }

    @Test
    public void blocksPickTheSwatchRuleRecomputesAndOkReturnsTheTheme() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Index 2, 0xFFCC3333, has equal green and blue below a full red, so its hue is 0. It
        // stays the base as the rule changes.
        int[] initial = {0xFF808080, 0xFF3366CC, 0xFFCC3333, 0xFF33CC66, 0xFFFFCC00};
        new AdobeUXThemePickerLauncher.Builder(host, 9).setInitialTheme(initial).build().launch();
        Intent request = shadowOf(host).getNextStartedActivity();
        ColorThemeEditActivity picker = Robolectric.buildActivity(ColorThemeEditActivity.class, request).setup().get();
        ColorPickerController controller = ColorPickerController.getInstance();
        ViewGroup blocks = (ViewGroup) picker.findViewById(R.id.fragmentRoot);
        assertEquals(5, blocks.getChildCount());

        // The fragment root holds one view per colour, and tapping child 3 makes index 3 active.
        blocks.getChildAt(3).performClick();
        assertEquals(3, controller.getActiveIndex());
        shadowOf(picker).clickMenuItem(R.id.Triad);
        shadowOf(Looper.getMainLooper()).idle();
        float baseHue = controller.getColor(2)[0];
        // The base keeps hue 0 under Triad.
        assertEquals(0f, baseHue, 0.5f);
        // Triad places the others at 120 and 240 from the base's 0: block 3 lands at 120 and block
        // 1 at 240.
        assertEquals(120f, controller.getColor(3)[0], 0.5f);
        assertEquals(240f, controller.getColor(1)[0], 0.5f);
        shadowOf(picker).clickMenuItem(R.id.picker_ok);

        AdobeColorPickerResult result = AdobeColorPickerResult.fromResultIntent(
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(AdobeColorPickerMode.THEME, result.getMode());
        // The base colour comes back exactly as passed in.
        assertEquals(0xFFCC3333, result.getTheme()[2]);
        for (int i = 0; i < 5; i++) {
            assertEquals(Color.HSVToColor(controller.getColor(i)), result.getTheme()[i]);
        }
        // getColor() is the active block's colour, block 3 tapped earlier.
        assertEquals(result.getTheme()[3], result.getColor());
    }
}
