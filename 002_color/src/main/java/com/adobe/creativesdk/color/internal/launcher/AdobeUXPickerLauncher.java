package com.adobe.creativesdk.color.internal.launcher;

import android.app.Activity;
import android.content.Intent;

import com.adobe.creativesdk.color.AdobeColorPickerMode;
import com.adobe.creativesdk.color.internal.enums.ColorComponentBundleKeys;
import com.adobe.creativesdk.color.internal.enums.PickerActionMode;
import com.adobe.creativesdk.color.internal.ui.activity.ColorThemeEditActivity;
import com.adobe.creativesdk.color.internal.utils.BundleWrapper;

/**
 * This class abstracts launching the instances of the Color Picker UX.
 * This class will be extended to provide custom launcher methods for the various launch protocols
 * specific to their respective UX instances.
 */
public abstract class AdobeUXPickerLauncher {

    /**
     * Extras passed to the activity that hosts the Color Picker UX
     */
    protected BundleWrapper<ColorComponentBundleKeys> extras = new BundleWrapper<ColorComponentBundleKeys>();

    /**
     * This is the context of the calling activity to communicate the Color Theme
     */
    protected Activity context;

    /**
     * This is the requestCode specified by the calling Activity
     */
    protected int requestCode;

    /**
     * This is the enumeration specifying whether a user wants to edit a theme with the Color Picker or
     * is just using the Color Wheel to select a color.
     */
    protected AdobeColorPickerMode mode;

    /**
     * MODE and ACTIONMODE go into extras at construction, so every launch carries them unless a
     * subclass overwrites those keys before launch().
     */
    protected AdobeUXPickerLauncher(Activity context, int requestCode, AdobeColorPickerMode mode){
        this.context = context;
        this.requestCode = requestCode;
        this.mode = mode;

        this.extras.setParcelable(ColorComponentBundleKeys.MODE, this.mode);
        this.extras.setParcelable(ColorComponentBundleKeys.ACTIONMODE, PickerActionMode.PICK);
    }

    /**
     * Starts the Color Picker activity with the collected extras for a result.
     */
    protected void launch() {
        // The result comes back to the calling activity's onActivityResult with this requestCode.
        Intent intent = new Intent(this.context, ColorThemeEditActivity.class);
        intent.putExtras(this.extras.getBundleCopy());
        this.context.startActivityForResult(intent, this.requestCode);
    }

    /**
     * Holds only the calling activity and request code. Each subclass supplies the mode and the
     * concrete launcher in build().
     */
    protected static abstract class Builder {
        protected Activity context;
        protected int requestCode;

        public Builder(Activity context, int requestCode) {
            this.context = context;
            this.requestCode = requestCode;
        }

        public abstract AdobeUXPickerLauncher build();
    }
}
