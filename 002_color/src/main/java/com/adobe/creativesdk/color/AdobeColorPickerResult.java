package com.adobe.creativesdk.color;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import com.adobe.creativesdk.color.internal.enums.ColorComponentBundleKeys;
import com.adobe.creativesdk.color.internal.model.AdobeColorThemeParcelable;
import com.adobe.creativesdk.color.internal.utils.BundleWrapper;

/**
 * {@link AdobeColorPickerResult} lets the caller retrieve information about any color picker UI invoked by one of
 * the {@link AdobeUXColorPickerLauncher} launchers. The information includes a theme of colors or a single color, the
 * active color chosen by the user, the chosen {@link AdobeColorPickerMode} and whether the color picker UI was
 * cancelled without a result.
 */
public class AdobeColorPickerResult {

    ////////////////////////////////////////////////////////////////////
    //
    // INSTANCE VARIABLES
    //
    ////////////////////////////////////////////////////////////////////

    private int color;
    private int activeIndex;
    private int[] theme;
    private boolean cancelled = false;
    private AdobeColorPickerMode mode;
    private boolean allColorsOptionSelected = false;

    ////////////////////////////////////////////////////////////////////
    //
    // CONSTRUCTION
    //
    ////////////////////////////////////////////////////////////////////

    private AdobeColorPickerResult() {
    }

    ////////////////////////////////////////////////////////////////////
    //
    // PUBLIC METHODS
    //
    ////////////////////////////////////////////////////////////////////

    /**
     * Builds a {@link AdobeColorPickerResult} from the result of a color picker launcher.
     * Color picker launchers operate by being launched from an activity, and by returning a result via
     * onActivityResult(). Calling this function within onActivityResult() will provide details of the activity's
     * result i.e. a chosen theme of single color, or if the activity was canceled without
     * a result, via {@link AdobeColorPickerResult#isCancelled()}.
     *
     * @param resultCode the resultCode as an integer from
     *                   {@link Activity#onActivityResult(int requestCode, int resultCode, Intent data)}
     * @param data       the result Intent from
     *                   {@link Activity#onActivityResult(int requestCode, int resultCode, Intent data)}
     */
    public static AdobeColorPickerResult fromResultIntent(int resultCode, Intent data) {
        AdobeColorPickerResult colorPickerResult = new AdobeColorPickerResult();
        // Any code other than RESULT_OK counts as cancelled, and data is never read, so it may be
        // null here. The result then keeps its defaults: color 0, theme null, mode null.
        if (resultCode != Activity.RESULT_OK) {
            colorPickerResult.cancelled = true;
        } else {
            // On RESULT_OK, data must be non-null because getExtras() is called on it directly.
            BundleWrapper<ColorComponentBundleKeys> extras = new BundleWrapper<ColorComponentBundleKeys>(data.getExtras());
            colorPickerResult.mode = (AdobeColorPickerMode) extras.getParcelable(ColorComponentBundleKeys.MODE);
            // Only SINGLECOLOR reads HSV. Any other mode, including a missing (null) mode, takes
            // the theme branch and needs THEME_PARCEL. In single color mode, theme stays null and
            // activeIndex stays 0.
            if (colorPickerResult.mode == AdobeColorPickerMode.SINGLECOLOR) {
                colorPickerResult.color = Color.HSVToColor(extras.getFloatArray(ColorComponentBundleKeys.HSV));
            } else {
                colorPickerResult.theme = new int[5];
                AdobeColorThemeParcelable theme = (AdobeColorThemeParcelable) extras.getParcelable(ColorComponentBundleKeys.THEME_PARCEL);
                float[][] hsvColors = theme.getHsvColors();
                // Assumes the parcel holds at least five HSV triples; fewer throws
                // ArrayIndexOutOfBoundsException.
                for (int i = 0; i < 5; i++) {
                    colorPickerResult.theme[i] = Color.HSVToColor(hsvColors[i]);
                }
                colorPickerResult.activeIndex = theme.getActiveIndex();
                // The chosen color is the theme entry at the active index, so that index must lie
                // in 0..4.
                colorPickerResult.color = colorPickerResult.theme[colorPickerResult.activeIndex];
            }
            // Read in both modes; false if the key is absent.
            colorPickerResult.allColorsOptionSelected = extras.getBoolean(ColorComponentBundleKeys.ALL_COLORS_OPTION_SELECTED);
        }
        return colorPickerResult;
    }

    /**
     * Returns the chosen color as ARGB int value.
     * @return The chosen color as an integer.
     */
    public int getColor() {
        return color;
    }


    /**
     * Returns an array of all five colors in the returned theme
     *
     * @return an array of all five colors in the returned theme
     */
    public int[] getTheme() {
        // Returns the internal array itself, so caller edits show in later calls. Null when
        // cancelled or in SINGLECOLOR mode.
        return theme;
    }


    /**
     * Returns whether or not the color picker UI was cancelled without having made a selection.
     *
     * @return whether or not the color picker UI was cancelled without having made a selection
     */
    public boolean isCancelled() {
        return cancelled;
    }


    /**
     * Returns which {@link AdobeColorPickerMode} was set when the result was generated
     *
     * @return which {@link AdobeColorPickerMode} was set when the result was generated
     */
    public AdobeColorPickerMode getMode() {
        return mode;
    }


    /**
     * If {@link AdobeUXColorPickerLauncher.Builder#setAllColorsOptionEnabled(boolean enable)} was
     * true, this method will tell you whether or not the user had explicitly chosen the All Colors option at the
     * time of returning the result.
     *
     * @return whether the All Colors option was selected at the time of returning result.
     */
    public boolean isAllColorsOptionSelected() {
        return allColorsOptionSelected;
    }
}
