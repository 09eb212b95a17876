/*
 * Sends requests to one storage endpoint as the signed-in user, turning the network service's
 * callbacks into a blocking call. getResponseForRequest builds a request from the base URL plus an
 * href, sets the current access token, then waits on a latch until the success or error callback
 * fires. It then returns the response or throws the error.
 */
package com.adobe.creativesdk.foundation.internal.storage.model.services;

import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudServiceSession;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpRequest;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpRequestMethod;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpResponse;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpService;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkRequestPriority;
import com.adobe.creativesdk.foundation.internal.net.IAdobeNetworkCompletionHandler;
import com.adobe.creativesdk.foundation.network.AdobeNetworkException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

/**
 * The session with the cloud storage service: requests for the manifests and component files kept
 * under an href, sent as the signed-in user.
 */
public class AdobeStorageSession extends AdobeCloudServiceSession {

    public AdobeStorageSession(String endpoint) {
        super(new AdobeNetworkHttpService(endpoint, "AdobeStorageSession", null));
    }

    /**
     * Sends one request and waits for its answer; for the sync thread. ifMatch, when given, makes the
     * service refuse a write over another version than that etag.
     */
    public AdobeNetworkHttpResponse getResponseForRequest(AdobeNetworkHttpRequestMethod method, String href, byte[] body, String ifMatch) throws AdobeNetworkException {
        AdobeNetworkHttpRequest request = new AdobeNetworkHttpRequest();
        try {
            // The href is appended to the base URL as plain text, such as the base followed by
            // "/assets/libraries/x1/manifest"; a malformed result becomes an AdobeNetworkException
            // with status 0.
            request.setUrl(new URL(service.getBaseURL() + href));
        } catch (MalformedURLException e) {
            throw new AdobeNetworkException(0, "bad href " + href, e);
        }
        request.setRequestMethod(method);
        request.setBody(body);
        request.setRequestProperty("If-Match", ifMatch);
        // The token is fetched again for every request, so a refreshed token takes effect on the
        // next call.
        service.setAccessToken(AdobeAuthIdentityManagementService.getSharedInstance().getAccessToken());
        // One-element arrays let the anonymous callbacks pass results back, because captured
        // locals must be effectively final.
        final AdobeNetworkHttpResponse[] answer = new AdobeNetworkHttpResponse[1];
        final AdobeNetworkException[] failure = new AdobeNetworkException[1];
        // A count of one, so whichever callback fires first releases the waiting thread.
        final CountDownLatch done = new CountDownLatch(1);
        service.getResponseForDataRequest(request, AdobeNetworkRequestPriority.NORMAL, new IAdobeNetworkCompletionHandler() {
            @Override
            public void onSuccess(AdobeNetworkHttpResponse response) {
                answer[0] = response;
                done.countDown();
            }

            @Override
            public void onError(AdobeNetworkException error) {
                failure[0] = error;
                done.countDown();
            }
        }, null);
        try {
            // Blocks the calling thread, with no timeout, until one of the callbacks runs.
            done.await();
        } catch (InterruptedException e) {
            // Interruption becomes an AdobeNetworkException with status 0, so callers handle it
            // like any failed request.
            throw new AdobeNetworkException(0, "interrupted", e);
        }
        // An error reported by the callback is thrown; otherwise the success response is returned.
        if (failure[0] != null) {
            throw failure[0];
        }
        return answer[0];
    }
}
