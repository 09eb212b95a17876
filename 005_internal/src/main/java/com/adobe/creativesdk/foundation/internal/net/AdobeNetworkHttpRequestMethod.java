/*
 * HTTP verbs, each with the exact string the service passes to HttpURLConnection.setRequestMethod;
 * requests default to GET.
 */
package com.adobe.creativesdk.foundation.internal.net;

public enum AdobeNetworkHttpRequestMethod {
    AdobeNetworkHttpRequestMethodGET("GET"),
    AdobeNetworkHttpRequestMethodPUT("PUT"),
    AdobeNetworkHttpRequestMethodPOST("POST"),
    AdobeNetworkHttpRequestMethodDELETE("DELETE");

    private final String method;

    AdobeNetworkHttpRequestMethod(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }
}
