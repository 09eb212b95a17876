package com.adobe.creativesdk.color;

import android.app.Activity;
import android.graphics.Color;

import com.adobe.creativesdk.color.internal.enums.ColorComponentBundleKeys;
import com.adobe.creativesdk.color.internal.launcher.AdobeUXPickerLauncher;
import com.adobe.creativesdk.color.internal.model.AdobeColorThemeParcelable;

/**
 * A launcher of the color picker UI of Mode {@link AdobeColorPickerMode#THEME}
 */
public class AdobeUXThemePickerLauncher extends AdobeUXPickerLauncher {

    ////////////////////////////////////////////////////////////////////
    //
    // INSTANCE VARIABLES
    //
    ////////////////////////////////////////////////////////////////////

    /** The initial theme that the UI will open with */
    private AdobeColorThemeParcelable initialColorTheme;

    ////////////////////////////////////////////////////////////////////
    //
    // CONSTRUCTION
    //
    ////////////////////////////////////////////////////////////////////

    /**
     * The constructor for this class, made private as construction is performed via {@link AdobeUXThemePickerLauncher.Builder#build()}
     *
     * @param context           the context from which it was launched
     * @param requestCode       the requestCode to launch with so that a response can be made
     * @param initialColorTheme   the current theme state of the component
     */
    private AdobeUXThemePickerLauncher(Activity context, int requestCode, AdobeColorThemeParcelable initialColorTheme) {

        // The mode is fixed to THEME for this launcher.
        super(context, requestCode, AdobeColorPickerMode.THEME);

        this.initialColorTheme = initialColorTheme;
    }

    ////////////////////////////////////////////////////////////////////
    //
    // PUBLIC METHODS
    //
    ////////////////////////////////////////////////////////////////////

    /**
     * Launches the color picker UI of Mode {@link AdobeColorPickerMode#THEME} with the initial theme and the
     * theme picker action bar title.
     */
    @Override
    public void launch() {

        // The initial theme is parcelled into the extras before super.launch() runs.
        extras.setParcelable(ColorComponentBundleKeys.THEME_PARCEL, initialColorTheme);
        extras.setString(ColorComponentBundleKeys.ACTIONBAR_TITLE, context.getString(R.string.theme_picker_actionbar_title));
        super.launch();
    }

    ////////////////////////////////////////////////////////////////////
    //
    // DATA STRUCTURES - BUILDER
    //
    ////////////////////////////////////////////////////////////////////

    /**
     * An extension of the super-class' Builder.
     */
    public static class Builder extends AdobeUXPickerLauncher.Builder {

        ////////////////////////////////////////////////////////////////////
        //
        // INSTANCE VARIABLES
        //
        ////////////////////////////////////////////////////////////////////

        AdobeColorThemeParcelable initialColorTheme;

        ////////////////////////////////////////////////////////////////////
        //
        // CONSTRUCTION
        //
        ////////////////////////////////////////////////////////////////////

        /**
         * Create a Builder for the {@link AdobeUXThemePickerLauncher}
         *
         * @param context       to launch the UI in
         * @param requestCode   so that the UI can be launched with a request code.
         */
        public Builder(Activity context, int requestCode) {
            super(context, requestCode);
            // Random default theme, used unless setInitialTheme replaces it.
            this.initialColorTheme = AdobeColorThemeParcelable.getRandomTheme();
        }

        ////////////////////////////////////////////////////////////////////
        //
        // PUBLIC METHODS
        //
        ////////////////////////////////////////////////////////////////////

        /**
         * Sets the initial theme to display in the UI
         *
         * @param theme to open the color picker with
         * @return A reference to the Builder
         */
        public Builder setInitialTheme(int[] theme) {

            // Exactly five colors are required; null or any other length throws an unchecked
            // RuntimeException.
            if (theme == null || theme.length != 5)
                throw new RuntimeException("5 colors needed for theme");

            // Each ARGB color becomes hue 0..360 and saturation and value 0..1, with alpha
            // dropped. Example: 0xFF00FF00 gives {120, 1, 1}.
            float[][] hsvColors = new float[5][3];

            for(int i = 0; i < 5; i++) {
                float[] hsv = new float[3];
                Color.colorToHSV(theme[i], hsv);
                hsvColors[i] = hsv;
            }

            // Only the colors are given; base index, active index and rule are whatever this
            // constructor assigns.
            initialColorTheme = new AdobeColorThemeParcelable(hsvColors);

            return this;
        }

        /**
         * Build a {@link AdobeUXThemePickerLauncher}
         */
        @Override
        public AdobeUXThemePickerLauncher build() {
            return new AdobeUXThemePickerLauncher(context, requestCode, initialColorTheme);
        }

    }
}
