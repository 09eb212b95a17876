/*
 * Library-level error with a message and an underlying cause, which may be null.
 */
package com.adobe.creativesdk.foundation.storage;

import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;

public class AdobeLibraryException extends AdobeCSDKException {

    public AdobeLibraryException(String message, Throwable cause) {
        super(message, cause);
    }
}
