/*
 * Adds colour and colour-theme elements to a library composite, each as one JSON representation,
 * and wraps element removal and library renaming so their failures are logged instead of thrown.
 */
package com.adobe.creativesdk.foundation.adobeinternal.storage.library;

import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryComposite;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryElement;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryException;

import org.json.JSONObject;

/**
 * Colour and colour-theme elements of design libraries: each has one JSON representation whose
 * data is the colour or the theme.
 */
public class AdobeDesignLibraryUtilsInternal {

    public static AdobeLibraryElement addColor(JSONObject color, String name, AdobeLibraryComposite library) throws AdobeLibraryException {
        // Passes the name and fixed type strings with the colour data to the library, which does
        // the work; its AdobeLibraryException reaches the caller unchanged.
        return library.addElement(name, "application/vnd.adobe.element.color+dcx", "application/vnd.adobe.color+json", "color", color);
    }

    public static AdobeLibraryElement addColorTheme(JSONObject theme, String name, AdobeLibraryComposite library) throws AdobeLibraryException {
        // Same as addColor, with the theme's own type strings and the theme data.
        return library.addElement(name, "application/vnd.adobe.element.colortheme+dcx", "application/vnd.adobe.colortheme+json", "colortheme", theme);
    }

    public static void deleteElement(String elementId, AdobeLibraryComposite library) {
        try {
            // A failure is logged at error level and swallowed, so the caller cannot tell that the
            // removal failed.
            library.removeElement(elementId);
        } catch (AdobeLibraryException e) {
            AdobeLogger.log(Level.ERROR, AdobeDesignLibraryUtilsInternal.class.getSimpleName(), "Unable to delete element " + elementId, e);
        }
    }

    public static void renameLibrary(String name, AdobeLibraryComposite library) {
        try {
            // As with deletion, an AdobeLibraryException is logged with the library id and is not
            // passed on.
            library.setName(name);
        } catch (AdobeLibraryException e) {
            AdobeLogger.log(Level.ERROR, AdobeDesignLibraryUtilsInternal.class.getSimpleName(), "Unable to rename library " + library.getLibraryId(), e);
        }
    }
}
