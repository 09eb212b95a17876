/*
 * Tests the CMYK picker fragment against ColorPickerController, the singleton that holds the
 * active colour the fragment shows and changes. The test loads a colour as HSV, adds the fragment,
 * reads the C, M, Y and K labels, then drags the cyan slider and checks both the label and the
 * controller's colour. tearDown shuts the singleton down so later tests do not see this colour.
 */
package com.adobe.creativesdk.color.internal.ui.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.adobe.creativesdk.color.R;
import com.adobe.creativesdk.color.internal.controller.ColorPickerController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CMYKPickerFragmentTest {

    @After
    public void tearDown() {
        ColorPickerController.getInstance().shutDown();
    }

    private static String text(FragmentActivity host, int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    @Test
    public void showsActiveColourAsCmykAndASliderChangesIt() {
        ColorPickerController controller = ColorPickerController.getInstance();
        float[] hsv = new float[3];
        // The controller takes HSV, so the RGB test colour is converted first.
        Color.colorToHSV(0xFF3366CC, hsv);
        controller.loadColor(hsv, null);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once; the looper run after it handles whatever the
        // fragment posted while setting up.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CMYKPickerFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // 0x3366CC: K = 1 - 0.8 = 20, C = (1 - 0.2 - 0.2) / 0.8 = 75, M = 50, Y = 0
        assertEquals("75 50 0 20", text(host, R.id.CVal) + " " + text(host, R.id.MVal) + " "
                + text(host, R.id.YVal) + " " + text(host, R.id.KVal));

        View picker = host.findViewById(R.id.CMYKPicker);
        long now = SystemClock.uptimeMillis();
        // The test takes this x, a fifth of the width, to be on the cyan slider.
        float x = picker.getWidth() * 0.2f;
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, picker.getHeight() / 2f, 0));
        // Down at mid-height, then a move to the full height, which is the bottom edge; both
        // events carry the same timestamps.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, picker.getHeight(), 0));

        // cyan dragged to the bottom is 0: red comes up to (1 - K)
        assertEquals("0", text(host, R.id.CVal));
        // With C = 0 and K = 0.2, red becomes (1 - 0) × 0.8 = 0.8, or 0xCC. Green and blue stay
        // 0x66 and 0xCC, which gives 0xFFCC66CC.
        assertEquals(0xFFCC66CC, Color.HSVToColor(controller.getActiveColor()));
    }
}
