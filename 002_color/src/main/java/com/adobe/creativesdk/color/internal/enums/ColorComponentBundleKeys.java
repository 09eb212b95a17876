/*
 * Renaming a constant changes the key its value is saved under, so bundles written under the old
 * name are no longer read back.
 */
package com.adobe.creativesdk.color.internal.enums;

/**
 * Keys of the colour component's extras and saved state; BundleWrapper stores each value under the
 * constant's name().
 */
public enum ColorComponentBundleKeys {
    MODE, ACTIONMODE, PICKERTYPE, HSV, THEME_PARCEL, APP_THEMES, COLOR_ITEM_NAME, ACTIONBAR_TITLE,
    ALL_COLORS_OPTION_ENABLED, ALL_COLORS_OPTION_SELECTED, ENABLED_PICKER_TYPES
}
