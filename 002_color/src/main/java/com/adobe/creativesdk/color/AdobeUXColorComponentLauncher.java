package com.adobe.creativesdk.color;

import android.app.Activity;
import android.content.Intent;

import com.adobe.creativesdk.color.internal.enums.ColorComponentBundleKeys;
import com.adobe.creativesdk.color.internal.model.AdobeColorTheme;
import com.adobe.creativesdk.color.internal.ui.activity.ColorComponentActivity;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * A launcher of {@link ColorComponentActivity} with application themes pre-configured.
 */
public class AdobeUXColorComponentLauncher extends AdobeUXColorPickerLauncher {

    ////////////////////////////////////////////////////////////////////
    //
    // INSTANCE VARIABLES
    //
    ////////////////////////////////////////////////////////////////////

    /**
     * The themes to set the Application Themes mode to (set through {@link Builder#setAppThemes(ArrayList)}).
     */
    private ArrayList<AdobeColorTheme> appThemes;

    ////////////////////////////////////////////////////////////////////
    //
    // CONSTRUCTION
    //
    ////////////////////////////////////////////////////////////////////

    /**
     * The constructor for this class, made private as construction is performed via {@link AdobeUXColorComponentLauncher.Builder#build()}
     *
     * @param context                the context from which it was launched
     * @param requestCode            the requestCode to launch with so that a response can be made
     * @param hsv                    the current color selection of the component
     * @param appThemes              the application themes to display
     * @param allColorsOptionEnabled whether or not to enabled the All Colors option
     * @param allColorsOptionSelected whether or not to select the All Colors option
     * @param adobeColorPickerTypes  to select, which all picker types can be used
     */
    private AdobeUXColorComponentLauncher(Activity context, int requestCode, float[] hsv, ArrayList<AdobeColorTheme> appThemes, boolean allColorsOptionEnabled, boolean allColorsOptionSelected, EnumSet<AdobeColorPickerType> adobeColorPickerTypes) {
        // The Builder always passes false for both All Colors flags.
        super(context, requestCode, hsv, allColorsOptionEnabled, allColorsOptionSelected, adobeColorPickerTypes);

        this.appThemes = appThemes; // must be non-null - this will be set when the builder constructs the object

    }

    ////////////////////////////////////////////////////////////////////
    //
    // PUBLIC METHODS
    //
    ////////////////////////////////////////////////////////////////////

    /**
     * Launches the color component UI with the configured color and application themes.
     */
    @Override
    public void launch() {

        // This launch() does not call super.launch(). Only HSV and APP_THEMES are written here, so
        // the title, All Colors flags and picker types written by the parent launch() are not
        // added at this point.
        extras.setFloatArray(ColorComponentBundleKeys.HSV, hsv);
        extras.setParcelableArrayList(ColorComponentBundleKeys.APP_THEMES, appThemes);

        // Starts ColorComponentActivity directly rather than going through the superclass launch
        // path.
        Intent intent = new Intent(context, ColorComponentActivity.class);

        /* The intent bundle is set up as a copy of the data given to it at this point, so any further edits to
         * the launcher's bundle are not propagated.
         */
        intent.putExtras(extras.getBundleCopy());
        // The result comes back to context's onActivityResult under requestCode, where
        // AdobeColorPickerResult.fromResultIntent reads it.
        context.startActivityForResult(intent, requestCode);
    }

    ////////////////////////////////////////////////////////////////////
    //
    // DATA STRUCTURES - BUILDER
    //
    ////////////////////////////////////////////////////////////////////

    /**
     * An extension of the super-class' Builder with augmented functionality.
     */
    public static class Builder extends AdobeUXColorPickerLauncher.Builder {

        ////////////////////////////////////////////////////////////////////
        //
        // INSTANCE VARIABLES
        //
        ////////////////////////////////////////////////////////////////////

        /**
         * The themes to set the Application Themes mode to (set through {@link #setAppThemes(ArrayList)}).
         */
        private ArrayList<AdobeColorTheme> appThemes;

        ////////////////////////////////////////////////////////////////////
        //
        // CONSTRUCTION
        //
        ////////////////////////////////////////////////////////////////////

        /**
         * Create a Builder for the {@link AdobeUXColorComponentLauncher}
         *
         * @param context the activity to launch the UI from
         * @param requestCode the request code with which the UI is launched
         */
        public Builder(Activity context, int requestCode) {
            super(context, requestCode);
            // Starts as an empty list so build() never passes null, even if setAppThemes is never
            // called.
            this.appThemes = new ArrayList<>();
        }

        ////////////////////////////////////////////////////////////////////
        //
        // PUBLIC METHODS
        //
        ////////////////////////////////////////////////////////////////////

        /**
         * Configure the application themes to be displayed in the custom applications set mode
         * of the color picker
         *
         * @param themes sets of length 5 arrays, containing alternative colors with which to overwrite the component's defaults
         * @return a reference to the builder
         */
        public Builder setAppThemes(ArrayList<int[]> themes) {
            // Null is ignored. Each call appends rather than replaces, so calling it twice
            // accumulates themes. Array lengths are not checked here.
            if (themes != null) {
                for (int[] theme : themes) {
                    this.appThemes.add(new AdobeColorTheme(theme, true));
                }
            }
            return this;
        }

        /**
         * Build a {@link AdobeUXColorComponentLauncher}
         */
        @Override
        public AdobeUXColorComponentLauncher build() {
            // Both All Colors flags are hard-coded false, so calling the inherited
            // setAllColorsOption* setters on this builder has no effect on the launcher.
            return new AdobeUXColorComponentLauncher(context, requestCode, hsv, appThemes, false, false, adobeColorPickerTypes);
        }
    }

}
