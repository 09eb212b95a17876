/*
 * An exception that carries, besides its message and cause, which DCX failure happened and the
 * file path it concerned.
 */
package com.adobe.creativesdk.foundation.adobeinternal.storage.dcx;

import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;

/**
 * A composite operation that failed: its error code and, where a file was involved, its path.
 */
public class AdobeDCXException extends AdobeCSDKException {
    private final AdobeDCXErrorCode errorCode;
    private final String path;

    public AdobeDCXException(AdobeDCXErrorCode errorCode, String description, Throwable cause, String path) {
        super(description, cause);
        this.errorCode = errorCode;
        // Stored as given, null included, and returned unchanged by getPath.
        this.path = path;
    }

    public AdobeDCXErrorCode getErrorCode() {
        return errorCode;
    }

    public String getPath() {
        return path;
    }
}
