/*
 * Mutable description of one request, read by AdobeNetworkHttpService.send: the URL, the method
 * (GET unless set), headers, optional query parameters and an optional body.
 */
package com.adobe.creativesdk.foundation.internal.net;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class AdobeNetworkHttpRequest {
    private URL url;
    private AdobeNetworkHttpRequestMethod requestMethod = AdobeNetworkHttpRequestMethod.AdobeNetworkHttpRequestMethodGET;
    private final Map<String, String> requestProperties = new LinkedHashMap<>();
    /**
     * When this is null or empty the URL is used as it is; otherwise the service encodes each pair
     * and appends it to the URL.
     */
    private Map<String, String> queryParams;
    /**
     * A non-null body is written after the headers are set; a null body sends none.
     */
    private byte[] body;

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public AdobeNetworkHttpRequestMethod getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(AdobeNetworkHttpRequestMethod requestMethod) {
        this.requestMethod = requestMethod;
    }

    public Map<String, String> getRequestProperties() {
        return requestProperties;
    }

    /**
     * Headers set here are applied after the service's own, so a header of the same name overrides
     * the service's value, and a null value is skipped rather than sent.
     */
    public void setRequestProperty(String name, String value) {
        requestProperties.put(name, value);
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    public void setQueryParams(Map<String, String> queryParams) {
        this.queryParams = queryParams;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }
}
