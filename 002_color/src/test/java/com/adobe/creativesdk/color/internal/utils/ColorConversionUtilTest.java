/*
 * Checks the CMYK conversions against RGB and HSV values worked out by hand.
 */
package com.adobe.creativesdk.color.internal.utils;

import static org.junit.Assert.*;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorConversionUtilTest {

    @Test
    public void cmykConversionsAgreeWithRgbAndBlackHasNoInk() {
        float[] cmyk = new float[4];
        // K = 1 - max(0.5, 0.25, 0) = 0.5, C = (1 - 0.5 - 0.5) / 0.5 = 0, M = (1 - 0.25 - 0.5) /
        // 0.5 = 0.5, Y = (1 - 0 - 0.5) / 0.5 = 1.
        ColorConversionUtil.RGBToCMYK(0.5f, 0.25f, 0f, cmyk);
        assertArrayEquals(new float[]{0f, 0.5f, 1f, 0.5f}, cmyk, 1e-6f);
        // For black K = 1, and C, M and Y must be exactly 0 (the tolerance is 0), with no division
        // by 1 - K.
        ColorConversionUtil.RGBToCMYK(0f, 0f, 0f, cmyk);
        assertArrayEquals(new float[]{0f, 0f, 0f, 1f}, cmyk, 0f);

        // Red = 255 × 1 × 0.5 = 127.5 and green = 63.75; these must round to 128 and 64.
        assertEquals(Color.rgb(128, 64, 0), ColorConversionUtil.CMYKToColor(0f, 0.5f, 1f, 0.5f));
        float[] hsv = new float[3];
        ColorConversionUtil.CMYKToHSV(0.75f, 0.5f, 0f, 0.2f, hsv);
        assertEquals(0xFF3366CC, Color.HSVToColor(hsv));
        // Converting the HSV back must give the same CMYK as went in.
        ColorConversionUtil.HSVToCMYK(hsv[0], hsv[1], hsv[2], cmyk);
        assertArrayEquals(new float[]{0.75f, 0.5f, 0f, 0.2f}, cmyk, 1e-6f);
    }
}
