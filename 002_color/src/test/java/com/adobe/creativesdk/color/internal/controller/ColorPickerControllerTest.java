/*
 * Checks ColorPickerController's harmony rules and HarmonyEngine's colour extraction from an RGBA
 * buffer. setUp loads five HSV colours with hues 0, 10, 40, 30 and 40, each at saturation 0.8 and
 * value 0.9. The base turns out to be index 2, and offset() measures every hue against it, so each
 * rule's result reads as five offsets. The shared controller is shut down after every test.
 */
package com.adobe.creativesdk.color.internal.controller;

import static org.junit.Assert.*;

import com.adobe.creativesdk.color.internal.controller.harmony.ColorExtractRet;
import com.adobe.creativesdk.color.internal.controller.harmony.HarmonyEngine;
import com.adobe.creativesdk.color.internal.model.AdobeColorThemeParcelable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerControllerTest {
    private ColorPickerController controller;

    @Before
    public void setUp() {
        controller = ColorPickerController.getInstance();
        float[][] hsv = new float[5][];
        for (int i = 0; i < 5; i++) {
            hsv[i] = new float[]{i * 10f, 0.8f, 0.9f};
        }
        // Replaces the hue-20 entry, so index 2 and index 4 both have hue 40.
        hsv[2] = new float[]{40f, 0.8f, 0.9f};
        controller.loadTheme(new AdobeColorThemeParcelable(hsv), null);
    }

    @After
    public void tearDown() {
        controller.shutDown();
    }

    /** Hue of colour i minus the base hue, in 0..360. */
    private float offset(int i) {
        // Adding 360 before the second modulo turns Java's negative remainder into 0..360. For
        // example, hue 0 against base 40 gives -40, then 320.
        return ((controller.getColor(i)[0] - controller.getColor(controller.getBaseIndex())[0]) % 360 + 360) % 360;
    }

    private void assertOffsets(HarmonyEngine.Rule rule, float... offsets) {
        // Applies the rule first, then checks all five offsets in index order.
        controller.setRule(rule, null);
        for (int i = 0; i < 5; i++) {
            assertEquals(rule + " colour " + i, offsets[i], offset(i), 0.01f);
        }
    }

    @Test
    public void eachRuleGivesItsHueRelationsFromTheBaseColour() {
        // CUSTOM keeps setUp's hues: against base 40, hues 0, 10 and 30 give 320, 330 and 350.
        assertOffsets(HarmonyEngine.Rule.CUSTOM, 320, 330, 0, 350, 0);
        assertOffsets(HarmonyEngine.Rule.COMPLEMENTARY, 0, 0, 0, 180, 180);
        assertOffsets(HarmonyEngine.Rule.TRIAD, 240, 240, 0, 120, 120);
        assertOffsets(HarmonyEngine.Rule.ANALOGOUS, 300, 330, 0, 30, 60);
        assertOffsets(HarmonyEngine.Rule.COMPOUND, 30, 30, 0, 150, 210);
        assertOffsets(HarmonyEngine.Rule.MONOCHROMATIC, 0, 0, 0, 0, 0);
        assertOffsets(HarmonyEngine.Rule.SHADES, 0, 0, 0, 0, 0);
        // After SHADES the non-base colours keep saturation 0.8 and get values below 0.9.
        for (int i : new int[]{0, 1, 3, 4}) {
            assertEquals(0.8f, controller.getColor(i)[1], 0.001f);
            assertTrue(controller.getColor(i)[2] < 0.9f);
        }
        // custom keeps what the last rule made
        assertOffsets(HarmonyEngine.Rule.CUSTOM, 0, 0, 0, 0, 0);
        assertEquals(0.9f, controller.getColor(2)[2], 0.001f);
    }

    @Test
    public void changedColourMovesTheOthersAndTheBaseMovesWithItsIndex() {
        controller.setRule(HarmonyEngine.Rule.COMPLEMENTARY, null);
        controller.setActiveIndex(3, null);
        // Moving active colour 3 to hue 300 under COMPLEMENTARY moves base 2 to 120, the opposite
        // hue, and colour 4 stays opposite the base.
        controller.setActiveColor(new float[]{300f, 0.8f, 0.9f}, null);
        assertEquals(300f, controller.getColor(3)[0], 0.01f);
        assertEquals(120f, controller.getColor(2)[0], 0.01f);
        assertEquals(180f, offset(4), 0.01f);

        controller.setRule(HarmonyEngine.Rule.TRIAD, null);
        // Moving the base to index 0 under TRIAD gives colour 0 the values below, and colours 2
        // and 4 are laid out from it.
        controller.setBaseIndex(0, null);
        assertEquals(0, controller.getBaseIndex());
        assertArrayEquals(new float[]{0f, 0.8f, 0.54f}, controller.getColor(0), 0.01f);
        assertEquals(120f, offset(2), 0.01f);
        assertEquals(240f, offset(4), 0.01f);
    }

    @Test
    public void extractColorFromImageFindsTheThreeBlocksAndWhereTheyAre() {
        // Three vertical bands 30, 10 and 20 pixels wide; each pixel is four bytes R, G, B, A,
        // with alpha 255.
        int[][] blocks = {{229, 57, 53}, {67, 160, 71}, {30, 136, 229}};
        int w = 60, h = 20;
        // A direct buffer of four bytes per pixel is what ExtractColorFromImage is handed.
        ByteBuffer pixels = ByteBuffer.allocateDirect(w * h * 4);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int[] c = blocks[x < 30 ? 0 : x < 40 ? 1 : 2];
                pixels.put((byte) c[0]).put((byte) c[1]).put((byte) c[2]).put((byte) 255);
            }
        }
        ColorExtractRet found = new ColorExtractRet();
        HarmonyEngine.ExtractColorFromImage(pixels, w, h, found, 3);

        assertEquals(3, found.getCount());
        // Colours come back as flat r,g,b triples. Here the 30-wide band is first, then the
        // 20-wide one, then the 10-wide one.
        assertArrayEquals(new int[]{229, 57, 53, 30, 136, 229, 67, 160, 71}, found.getColor());
        int[] at = found.getCoords();
        // The even entries hold each colour's x position, in the same order as the colours.
        assertTrue(at[0] < 30 && at[2] >= 40 && at[4] >= 30 && at[4] < 40);
        HarmonyEngine.ExtractColorFromImage(pixels, w, h, found, 3);
        assertArrayEquals("the same result object used again", new int[]{229, 57, 53, 30, 136, 229, 67, 160, 71}, found.getColor());

        // A zero-filled image of the same size gives a single colour, so the reused result
        // object's count drops from 3 to 1.
        HarmonyEngine.ExtractColorFromImage(ByteBuffer.wrap(new byte[w * h * 4]), w, h, found, 3);
        assertEquals(1, found.getCount());
    }
}
