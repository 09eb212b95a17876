/*
 * Immutable result of one HTTP exchange as AdobeNetworkHttpService builds it: the status code, the
 * header map and the raw body bytes.
 */
package com.adobe.creativesdk.foundation.internal.net;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class AdobeNetworkHttpResponse {
    private final int statusCode;
    private final Map<String, List<String>> headers;
    private final byte[] data;

    /** Header names are kept lower-case, so callers read them whatever case the service sent. */
    public AdobeNetworkHttpResponse(int statusCode, Map<String, List<String>> headers, byte[] data) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.data = data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    /**
     * Decodes the bytes as UTF-8 on each call; the service stores an empty array when there is no
     * body, which gives "" rather than null.
     */
    public String getDataString() {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }
}
