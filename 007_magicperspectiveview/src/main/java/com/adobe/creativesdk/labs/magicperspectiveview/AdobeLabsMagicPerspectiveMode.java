package com.adobe.creativesdk.labs.magicperspectiveview;

/**
 * Perspective transform modes
 */
public enum AdobeLabsMagicPerspectiveMode {
    /**
     *The transform tool automatically selects the correct transform tool based on detected vanishing lines
     */
    AdobeLabsMagicPerspectiveModeAutomatic,
    /**
     * The transform tool will rectify horizontal lines in the image
     */
    AdobeLabsMagicPerspectiveModeHorizontal,
    /**
     * The transform tool will rectify vertical lines in the image
     */
    AdobeLabsMagicPerspectiveModeVertical,
    /**
     * The transform tool will level the image by aligning the lines with the most horizontal rotation to horizontal, and using the
     * average rotation of other lines to make them vertical.
     */
    AdobeLabsMagicPerspectiveModeLevel,
    /**
     * The transform tool will make the horizontal and vertical lines horizontal and vertical
     */
    AdobeLabsMagicPerspectiveModeRectify,
    /**
     * No transform will be applied
     */
    AdobeLabsMagicPerspectiveModeNone
}
