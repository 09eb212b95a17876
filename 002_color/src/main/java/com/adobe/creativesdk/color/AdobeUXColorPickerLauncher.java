package com.adobe.creativesdk.color;

import android.app.Activity;
import android.graphics.Color;

import com.adobe.creativesdk.color.internal.enums.ColorComponentBundleKeys;
import com.adobe.creativesdk.color.internal.launcher.AdobeUXPickerLauncher;
import com.adobe.creativesdk.color.internal.utils.ColorConversionUtil;

import java.util.EnumSet;

/**
 * A launcher of the color picker UI where the mode is set to {@link AdobeColorPickerMode#SINGLECOLOR}
 */
public class AdobeUXColorPickerLauncher extends AdobeUXPickerLauncher {

    ////////////////////////////////////////////////////////////////////
    //
    // INSTANCE VARIABLES
    //
    ////////////////////////////////////////////////////////////////////

    /** The hsv values to initially show on the color picker */
    protected final float[] hsv;

    /** Flag to determine whether the All Colors option is available*/
    private boolean allColorsOptionEnabled = false;

    /**
     * Whether the All Colors option starts checked; written to the extras on launch.
     */
    private boolean allColorsOptionSelected = false;

    /**
     * Stored and serialized as given; may be null if the caller passed null to
     * setEnabledPickerTypes.
     */
    private EnumSet<AdobeColorPickerType> adobeColorPickerTypes;

    ////////////////////////////////////////////////////////////////////
    //
    // CONSTRUCTION
    //
    ////////////////////////////////////////////////////////////////////

    /**
     * The constructor for this class, made protected as construction is performed via {@link AdobeUXColorPickerLauncher.Builder#build()}
     * @param context                      the context from which it was launched
     * @param requestCode                  the requestCode to launch with so that a response can be made
     * @param hsv                          the current color selection of the component
     * @param allColorsOptionEnabled       flag to determine whether the All Colors option is available from the UI
     * @param allColorsOptionSelected      flag to determine whether the All Colors option is selected by default
     * @param adobeColorPickerTypes        the color picker Types to select
     */
    protected AdobeUXColorPickerLauncher(Activity context, int requestCode, float[] hsv, boolean allColorsOptionEnabled, boolean allColorsOptionSelected, EnumSet<AdobeColorPickerType> adobeColorPickerTypes) {

        // The mode is fixed to SINGLECOLOR for this class and its subclasses.
        super(context, requestCode, AdobeColorPickerMode.SINGLECOLOR);

        // Stores a copy, so a later setInitialColor on the same builder leaves this launcher's color.
        this.hsv = hsv.clone();
        this.allColorsOptionEnabled = allColorsOptionEnabled;
        this.allColorsOptionSelected = allColorsOptionSelected;
        this.adobeColorPickerTypes = adobeColorPickerTypes;
    }

    ////////////////////////////////////////////////////////////////////
    //
    // PUBLIC METHODS
    //
    ////////////////////////////////////////////////////////////////////

    /**
     * Puts the initial color, the action bar title, the All Colors option flags and the enabled picker types
     * into the launch extras and launches the color picker UI.
     */
    @Override
    public void launch() {

        // All keys are written before delegating to super.launch(), so they are already in the
        // extras when it runs.
        extras.setFloatArray(ColorComponentBundleKeys.HSV, hsv);
        // The title is resolved from resources at launch time, through the launching activity.
        extras.setString(ColorComponentBundleKeys.ACTIONBAR_TITLE, context.getString(R.string.color_picker_actionbar_title));
        extras.setBoolean(ColorComponentBundleKeys.ALL_COLORS_OPTION_ENABLED, allColorsOptionEnabled);
        extras.setBoolean(ColorComponentBundleKeys.ALL_COLORS_OPTION_SELECTED, allColorsOptionSelected);
        // EnumSet is Serializable, so the set goes into the extras as-is.
        extras.setSerializable(ColorComponentBundleKeys.ENABLED_PICKER_TYPES, adobeColorPickerTypes);

        super.launch();
    }

    ////////////////////////////////////////////////////////////////////
    //
    // DATA STRUCTURES - BUILDER
    //
    ////////////////////////////////////////////////////////////////////

    /**
     * An extension of the super-class' Builder with augmented functionality.
     */
    public static class Builder extends AdobeUXPickerLauncher.Builder {

        ////////////////////////////////////////////////////////////////////
        //
        // INSTANCE VARIABLES
        //
        ////////////////////////////////////////////////////////////////////

        /** The hsv values to initially show the initially selected color selection with*/
        protected float[] hsv;

        /** Flag to determine whether the All Colors option is available */
        private boolean allColorsOptionEnabled = false;

        /** Flag to determine whether All Colors option is selected by default*/
        private boolean allColorsOptionSelected = false;

        /** The color picker Types to select*/
        protected EnumSet<AdobeColorPickerType> adobeColorPickerTypes;

        ////////////////////////////////////////////////////////////////////
        //
        // CONSTRUCTION
        //
        ////////////////////////////////////////////////////////////////////

        /**
         * Create a Builder for the {@link AdobeUXColorPickerLauncher}
         *
         * @param context       to launch the UI in
         * @param requestCode   so that the UI can be launched with a request code.
         */
        public Builder(Activity context, int requestCode) {

            super(context, requestCode);
            // Random default color. setInitialColor later overwrites this same array in place.
            this.hsv = ColorConversionUtil.getRandomHSV();

            this.allColorsOptionEnabled = false;
            this.allColorsOptionSelected = false;

            /** Default enabled color picker types are set to all modes **/
            adobeColorPickerTypes = EnumSet.allOf(AdobeColorPickerType.class);

        }

        ////////////////////////////////////////////////////////////////////
        //
        // PUBLIC METHODS
        //
        ////////////////////////////////////////////////////////////////////

        /**
         * Sets the initial color to display in the UI
         * @param color to open the color picker with
         * @return A reference to the Builder
         */
        public Builder setInitialColor(int color) {

            // Fills the existing array in place, which needs at least three elements: hue 0..360,
            // saturation and value 0..1, alpha dropped. Example: 0xFFFF0000 gives {0, 1, 1}.
            Color.colorToHSV(color, this.hsv);
            return this;
        }

        /**
         * Sets whether or not to enable the All Colors option, which allows the user to explicitly choose "All Colors"
         * versus a selected color.
         * @param enable whether or not to enable the all colors option.
         * @return A reference to the Builder
         */
        public AdobeUXColorPickerLauncher.Builder setAllColorsOptionEnabled(boolean enable) {
            // Declared to return this Builder type, so in a subclass builder, chaining after this
            // loses the subclass methods unless the result is cast.
            this.allColorsOptionEnabled = enable;
            return this;
        }

        /**
         * Sets whether or not the All Colors option is checked at launch. This function has no effect if
         * {@link #setAllColorsOptionEnabled(boolean)} is set to false, which is the default state.
         * @param selected whether or not the All Colors option is selected at launch
         * @return A reference to the Builder
         */
        public AdobeUXColorPickerLauncher.Builder setAllColorsOptionSelected(boolean selected){
            this.allColorsOptionSelected = selected;
            return this;
        }

        /**
         * Set the enabled color picker types to mentioned adobeColorPickerTypes
         * @param adobeColorPickerTypes to select
         * @return A reference to the Builder
         */
        public Builder setEnabledPickerTypes(EnumSet<AdobeColorPickerType> adobeColorPickerTypes) {
            // Stored without copying; null is accepted and passed through to the extras.
            this.adobeColorPickerTypes = adobeColorPickerTypes;
            return this;
        }

        /**
         * Build a {@link AdobeUXColorPickerLauncher}
         */
        @Override
        public AdobeUXColorPickerLauncher build() {
            return new AdobeUXColorPickerLauncher(context, requestCode, hsv, allColorsOptionEnabled, allColorsOptionSelected, adobeColorPickerTypes);
        }

    }
}
