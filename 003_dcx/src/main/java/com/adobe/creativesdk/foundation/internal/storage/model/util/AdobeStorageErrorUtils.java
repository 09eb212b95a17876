/*
 * Builds AdobeDCXException values. The two-argument form is for errors that have neither an
 * underlying cause nor a file path.
 */
package com.adobe.creativesdk.foundation.internal.storage.model.util;

import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.AdobeDCXErrorCode;
import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.AdobeDCXException;

public class AdobeStorageErrorUtils {

    public static AdobeDCXException createDCXError(AdobeDCXErrorCode code, String description) {
        // Delegates to the four-argument form with a null cause and a null path.
        return createDCXError(code, description, null, null);
    }

    public static AdobeDCXException createDCXError(AdobeDCXErrorCode code, String description, Throwable cause, String path) {
        return new AdobeDCXException(code, description, cause, path);
    }
}
