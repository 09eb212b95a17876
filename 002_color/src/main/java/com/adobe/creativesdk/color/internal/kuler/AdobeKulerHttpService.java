/*
 * Sends JSON HTTP requests on top of the inherited network service, using an access token taken
 * from the shared identity service when the object is built and an API key supplied through
 * setXAPIKey. Each sendRequest call builds a new request and stores it in connectionRequest. It
 * then adds the common headers, maps the method string to a request method with its query
 * parameters or body, and hands the request to getResponseForDataRequest at normal priority. The
 * key sent is whatever setXAPIKey last stored when sendRequest runs.
 */
package com.adobe.creativesdk.color.internal.kuler;

import android.os.Handler;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpRequest;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpRequestMethod;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpService;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkRequestPriority;
import com.adobe.creativesdk.foundation.internal.net.IAdobeNetworkCompletionHandler;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;

public class AdobeKulerHttpService extends AdobeNetworkHttpService {

    /**
     * Sent as the x-api-key header on every request and null until setXAPIKey is called.
     */
    private String xAPIKey = null;  //AppId used to uniquely identify apps

    /**
     * Holds the request built by the most recent sendRequest call. settingCommonHeaderFields works
     * on this field, so it must be assigned before the headers are set.
     */
    private AdobeNetworkHttpRequest connectionRequest = null;

    /**
     * Initializer for Kuler Service
     */
    public AdobeKulerHttpService(String url, String applicationName, Map<String, String> additionalHTTPHeaders) {
        super(url, applicationName, additionalHTTPHeaders);

        AdobeAuthIdentityManagementService imsService = AdobeAuthIdentityManagementService.getSharedInstance();
        // The token is read once here, so this instance sends the token that was current at
        // construction.
        this.setAccessToken(imsService.getAccessToken());
    }

    /**
     * This method sets the xAPI Key to be used for further requests
     * @param inXAPIKey -  XAPIKey to be used
     */
    public void setXAPIKey(String inXAPIKey) {
        this.xAPIKey = inXAPIKey;
    }

    /**
     * Puts the API key and the JSON content type on connectionRequest, so sendRequest has to
     * create that request first.
     */
    private void settingCommonHeaderFields() {
        AdobeAuthIdentityManagementService.getSharedInstance();
        connectionRequest.setRequestProperty("x-api-key", xAPIKey);
        connectionRequest.setRequestProperty("Content-Type", "application/json");
    }

    /**
     * Wrapper method for init network request object
     * @param sEndPoint          url endpoint to be used
     * @param requestMethod - network request method
     * @param queryParams   - query parameters used for GET requests
     * @param jsonObject    - in case of put and post, json holding actual data
     * @param callback      - response callback
     */
    public void sendRequest(String sEndPoint, String requestMethod, Map<String, String> queryParams, byte[] jsonObject,
                            IAdobeNetworkCompletionHandler callback) {
        // Handler() throws on a thread without a Looper. Catching it lets the request go ahead
        // with a null handler, and callback delivery is then left to the base service.
        Handler callBackRequiredForHandler = null;
        try {
            callBackRequiredForHandler = new Handler();
        } catch (Exception e) {
            callBackRequiredForHandler = null;
        }
        try {
            this.connectionRequest = new AdobeNetworkHttpRequest();
            // An endpoint that is not a valid URI or URL prints a stack trace and returns early,
            // so neither the request nor the callback happens.
            URI uri = new URI(sEndPoint);
            URL url = uri.toURL();
            this.connectionRequest.setUrl(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return;
        }

        settingCommonHeaderFields();
        // String matching is exact and case-sensitive. Any other value, such as "get", falls to
        // default and leaves the method, query parameters and body untouched by this code.
        switch (requestMethod) {

            case "GET":
                this.connectionRequest.setRequestMethod(AdobeNetworkHttpRequestMethod.AdobeNetworkHttpRequestMethodGET);
                // Only GET carries queryParams, only PUT and POST carry the jsonObject body, and
                // DELETE carries neither.
                this.connectionRequest.setQueryParams(queryParams);
                break;
            case "PUT":
                this.connectionRequest.setRequestMethod(AdobeNetworkHttpRequestMethod.AdobeNetworkHttpRequestMethodPUT);
                this.connectionRequest.setBody(jsonObject);
                break;
            case "POST":
                this.connectionRequest.setRequestMethod(AdobeNetworkHttpRequestMethod.AdobeNetworkHttpRequestMethodPOST);
                this.connectionRequest.setBody(jsonObject);
                break;
            case "DELETE":
                this.connectionRequest.setRequestMethod(AdobeNetworkHttpRequestMethod.AdobeNetworkHttpRequestMethodDELETE);
                break;
            default:
                break;
        }

        // The shared request object and the handler found above go to the base service, which
        // calls back when the response arrives.
        this.getResponseForDataRequest(this.connectionRequest, AdobeNetworkRequestPriority.NORMAL, callback, callBackRequiredForHandler);

    }


}
