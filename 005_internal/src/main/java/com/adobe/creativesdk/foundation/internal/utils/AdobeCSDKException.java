/*
 * A checked exception that carries a message and, optionally, the cause it wraps.
 */
package com.adobe.creativesdk.foundation.internal.utils;

public class AdobeCSDKException extends Exception {

    public AdobeCSDKException(String message) {
        super(message);
    }

    public AdobeCSDKException(String message, Throwable cause) {
        super(message, cause);
    }
}
