/*
 * Carries the HTTP status of a failed request along with the message and the cause.
 */
package com.adobe.creativesdk.foundation.network;

import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;

/**
 * A request that failed: the service's HTTP status (0 when no answer came) and a description.
 */
public class AdobeNetworkException extends AdobeCSDKException {
    private final int statusCode;

    public AdobeNetworkException(int statusCode, String description, Throwable cause) {
        super(description, cause);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getDescription() {
        // The description is the constructor's message, read back through getMessage rather than
        // kept in a separate field.
        return getMessage();
    }
}
