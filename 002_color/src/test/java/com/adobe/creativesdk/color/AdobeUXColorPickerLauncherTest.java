/*
 * Robolectric tests of the single-colour picker as a host launches it. launch() builds
 * ColorThemeEditActivity from the intent the launcher recorded on the host, and results are
 * decoded by AdobeColorPickerResult from the activity's result code and intent. The tests cover
 * OK, Back, the All Colors option, the RGB and hex pickers, and the colour history. The history is
 * read for the host context and builds up across launches within a test.
 */
package com.adobe.creativesdk.color;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.adobe.creativesdk.color.internal.controller.ColorPickerController;
import com.adobe.creativesdk.color.internal.history.ColorHistoryUtil;
import com.adobe.creativesdk.color.internal.ui.activity.ColorThemeEditActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdobeUXColorPickerLauncherTest {
    private Activity host;
    /**
     * The last screen opened; launch() destroys it before opening the next one.
     */
    private ActivityController<ColorThemeEditActivity> screen;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        ColorPickerController.getInstance().shutDown();
    }

    /** Opens the picker as the host does; a screen opened before is closed first, as when it returned. */
    private ColorThemeEditActivity launch(int color) {
        if (screen != null) screen.pause().stop().destroy();
        // Request code 7, with the All Colors option enabled, which
        // allColorsOptionIsReturnedAndBackCancels taps.
        new AdobeUXColorPickerLauncher.Builder(host, 7).setInitialColor(color).setAllColorsOptionEnabled(true).build().launch();
        Intent request = shadowOf(host).getNextStartedActivity();
        screen = Robolectric.buildActivity(ColorThemeEditActivity.class, request).setup();
        return screen.get();
    }

    private static AdobeColorPickerResult result(Activity picker) {
        ShadowActivity shadow = shadowOf(picker);
        return AdobeColorPickerResult.fromResultIntent(shadow.getResultCode(), shadow.getResultIntent());
    }

    private static void menu(Activity picker, int id) {
        shadowOf(picker).clickMenuItem(id);
        // Idles so fragment changes posted by the menu action are done before the test inspects
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shownPicker(ColorThemeEditActivity picker) {
        // Each picker is a child fragment of the fragment in color_theme_edit_root, tagged with
        // its AdobeColorPickerType name. The first type whose tag is found is returned, or null
        // when none is.
        Fragment pickers = picker.getSupportFragmentManager().findFragmentById(R.id.color_theme_edit_root);
        for (AdobeColorPickerType type : AdobeColorPickerType.values()) {
            if (pickers.getChildFragmentManager().findFragmentByTag(type.name()) != null) return type.name();
        }
        return null;
    }

    private static int swatch(Activity picker, int id) {
        // The swatch's background must be a ColorDrawable, or this cast fails.
        return ((ColorDrawable) picker.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void okReturnsTheColourAndItBecomesHistoryAndPreviousColour() {
        ColorThemeEditActivity picker = launch(0xFF3366CC);
        // WHEEL is the picker shown on a first launch with no remembered choice.
        assertEquals("WHEEL", shownPicker(picker));
        assertEquals(0xFF3366CC, swatch(picker, R.id.current_color_view));

        menu(picker, R.id.picker_ok);

        AdobeColorPickerResult result = result(picker);
        assertFalse(result.isCancelled());
        assertEquals(AdobeColorPickerMode.SINGLECOLOR, result.getMode());
        assertEquals(0xFF3366CC, result.getColor());
        assertNull(result.getTheme());
        assertFalse(result.isAllColorsOptionSelected());
        // The next launch, started with black, shows the colour just returned as its previous
        // colour, and tapping that swatch returns it.
        picker = launch(0xFF000000);
        assertEquals(0xFF3366CC, swatch(picker, R.id.previous_color_view));
        picker.findViewById(R.id.previous_color_view).performClick();
        assertEquals(0xFF3366CC, result(picker).getColor());
        List<float[]> history = new ArrayList<float[]>();
        ColorHistoryUtil.getColorHistory(host, history);
        // Two entries: the OK return and the previous-swatch return each added one.
        assertEquals(2, history.size());
    }

    @Test
    public void allColorsOptionIsReturnedAndBackCancels() {
        ColorThemeEditActivity picker = launch(0xFF3366CC);
        picker.findViewById(R.id.all_colors_option).performClick();
        assertTrue(picker.findViewById(R.id.all_colors_tick).isShown());
        // with All Colors chosen the swatch switches back to the single colour instead of returning
        picker.findViewById(R.id.current_color_view).performClick();
        assertFalse(picker.isFinishing());
        // Tapping the option again selects it, so OK returns with All Colors selected.
        picker.findViewById(R.id.all_colors_option).performClick();
        menu(picker, R.id.picker_ok);
        assertTrue(result(picker).isAllColorsOptionSelected());

        picker = launch(0xFF3366CC);
        // Back gives a cancelled result that carries no mode.
        picker.onBackPressed();
        assertTrue(result(picker).isCancelled());
        assertNull(result(picker).getMode());
    }

    @Test
    public void rgbShowsTheChannelsAndTheLastPickerIsRemembered() {
        ColorThemeEditActivity picker = launch(0xFF3366CC);
        menu(picker, R.id.rgb);
        assertEquals("RGB", shownPicker(picker));
        // 0xFF3366CC splits into channels 0x33 = 51, 0x66 = 102 and 0xCC = 204.
        assertEquals("51", ((android.widget.TextView) picker.findViewById(R.id.RVal)).getText().toString());
        assertEquals("204", ((android.widget.TextView) picker.findViewById(R.id.BVal)).getText().toString());
        picker.onBackPressed();

        // A fresh launch opens straight on RGB, the picker last shown.
        assertEquals("RGB", shownPicker(launch(0xFF3366CC)));
    }

    @Test
    public void hexSetsTypedColourAndIgnoresWhatIsNotHex() {
        ColorThemeEditActivity picker = launch(0xFF3366CC);
        menu(picker, R.id.hex);
        EditText hex = (EditText) picker.findViewById(R.id.hex_edittext);
        // The field shows the six RGB digits in upper case, without alpha.
        assertEquals("3366CC", hex.getText().toString());

        // Lower-case input is upper-cased and sets the active colour at once.
        hex.setText("ff8800");
        assertEquals("FF8800", hex.getText().toString());
        assertEquals(0xFFFF8800, Color.HSVToColor(ColorPickerController.getInstance().getActiveColor()));
        // G is not a hex digit, so the active colour stays 0xFFFF8800.
        hex.setText("FF88G0");
        assertEquals(0xFFFF8800, Color.HSVToColor(ColorPickerController.getInstance().getActiveColor()));
        // Input longer than six digits is cut to the first six.
        hex.setText("ABCDEF12");
        assertEquals("ABCDEF", hex.getText().toString());
        // "FF" alone is read as 0x0000FF with full alpha, giving 0xFF0000FF.
        hex.setText("FF");
        assertEquals(0xFF0000FF, Color.HSVToColor(ColorPickerController.getInstance().getActiveColor()));
        picker.findViewById(R.id.hex_current_color).performClick();
        assertEquals(0xFF0000FF, result(picker).getColor());
    }

    @Test
    public void historyListsNewestFirstAndTappedColourIsReturnedAndAppended() {
        // Seeds the history with red first, then green, so green is the newest entry.
        float[] red = new float[3], green = new float[3];
        Color.colorToHSV(0xFFFF0000, red);
        Color.colorToHSV(0xFF00FF00, green);
        ColorHistoryUtil.updateColorHistory(host, red);
        ColorHistoryUtil.updateColorHistory(host, green);
        ColorThemeEditActivity picker = launch(0xFF3366CC);
        menu(picker, R.id.history);
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.color_history_gridview);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Newest first, so row 0 shows green.
        assertEquals(0xFF00FF00, ((ColorDrawable) grid.getChildAt(0).getBackground()).getColor());

        // Row 1 is red; tapping it returns red and appends it as a third entry at the end.
        grid.getChildAt(1).performClick();

        assertEquals(0xFFFF0000, result(picker).getColor());
        List<float[]> history = new ArrayList<float[]>();
        ColorHistoryUtil.getColorHistory(host, history);
        assertEquals(3, history.size());
        assertArrayEquals(red, history.get(2), 0f);
    }
}
