/*
 * The caller and EditNameActivity read and write through these same constants, so renaming one
 * changes the key on both sides.
 */
package com.adobe.creativesdk.color.internal.enums;

/**
 * Keys of EditNameActivity's extras, saved state and result; BundleWrapper stores each value under
 * the constant's name().
 */
public enum EditNameBundleKeys {
    TITLE, TEXT_HINT, CURRENT_NAME, DONE_BUTTON_TEXT, CANCEL_BUTTON_TEXT, NAME
}
