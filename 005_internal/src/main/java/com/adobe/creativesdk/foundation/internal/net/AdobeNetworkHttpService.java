/*
 * getResponseForDataRequest queues the request on a shared cached thread pool. There, send opens
 * an HttpURLConnection, applies the service-wide and per-request headers, writes any body, and
 * reads the status, headers and body into an AdobeNetworkHttpResponse. That outcome becomes
 * exactly one call to the completion handler, made on the given Handler or on the pool thread. The
 * access token is read when each request is sent, not when it is queued.
 */
package com.adobe.creativesdk.foundation.internal.net;

import android.os.Handler;

import com.adobe.creativesdk.foundation.network.AdobeNetworkException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests to one service over HTTP on a background thread. The answer goes to the completion
 * handler on the given Handler's thread (directly when there is none); a non-2xx answer goes to onError.
 */
public class AdobeNetworkHttpService {
    /**
     * One pool is shared by all services; a cached pool starts a new thread when none is idle, so
     * requests run concurrently with no fixed limit.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    private final String baseURL;
    private final String applicationName;
    private final Map<String, String> additionalHTTPHeaders;
    /**
     * send reads this when the request is sent, and null means no Authorization header is added.
     */
    private String accessToken;

    public AdobeNetworkHttpService(String url, String applicationName, Map<String, String> additionalHTTPHeaders) {
        this.baseURL = url;
        this.applicationName = applicationName;
        this.additionalHTTPHeaders = additionalHTTPHeaders;
    }

    public String getBaseURL() {
        return baseURL;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public AdobeNetworkHttpTaskHandle getResponseForDataRequest(final AdobeNetworkHttpRequest request,
                                                                AdobeNetworkRequestPriority priority,
                                                                final IAdobeNetworkCompletionHandler handler,
                                                                final Handler callbackHandler) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AdobeNetworkHttpResponse response = null;
                AdobeNetworkException error = null;
                try {
                    response = send(request);
                    // Integer division keeps only the status class: 404 / 100 = 4, so 404 is an
                    // error, while 201 / 100 = 2 succeeds, and a 304 also counts as an error.
                    if (response.getStatusCode() / 100 != 2) {
                        error = new AdobeNetworkException(response.getStatusCode(),
                                "HTTP " + response.getStatusCode() + ": " + response.getDataString(), null);
                    }
                } catch (IOException e) {
                    // A transport failure is reported with status 0, and String.valueOf turns a
                    // null message into the text "null".
                    error = new AdobeNetworkException(0, String.valueOf(e.getMessage()), e);
                }
                final AdobeNetworkHttpResponse answer = response;
                final AdobeNetworkException failure = error;
                Runnable deliver = new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            handler.onError(failure);
                        } else {
                            handler.onSuccess(answer);
                        }
                    }
                };
                // Without a Handler the completion callback runs on the pool thread.
                if (callbackHandler != null) {
                    callbackHandler.post(deliver);
                } else {
                    deliver.run();
                }
            }
        });
        return new AdobeNetworkHttpTaskHandle();
    }

    private AdobeNetworkHttpResponse send(AdobeNetworkHttpRequest request) throws IOException {
        // Query parameters are merged into the URL before the connection is opened.
        HttpURLConnection connection = (HttpURLConnection) withQuery(request.getUrl(), request.getQueryParams()).openConnection();
        try {
            connection.setRequestMethod(request.getRequestMethod().getMethod());
            if (applicationName != null) {
                connection.setRequestProperty("User-Agent", applicationName);
            }
            // Headers are set in a fixed order: User-Agent, Authorization, service-wide, then
            // per-request. setRequestProperty replaces any earlier value of the same name, so the
            // later sources win.
            if (accessToken != null) {
                connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            }
            if (additionalHTTPHeaders != null) {
                for (Map.Entry<String, String> header : additionalHTTPHeaders.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            for (Map.Entry<String, String> header : request.getRequestProperties().entrySet()) {
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (request.getBody() != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.getBody());
                }
            }
            // getResponseCode sends the request if it hasn't been sent yet, and blocks until the
            // status arrives.
            int status = connection.getResponseCode();
            Map<String, List<String>> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection lists the status line under a null key, which is skipped here.
                // The other names are lower-cased with Locale.US so the result doesn't depend on
                // the device's locale.
                if (header.getKey() != null) {
                    headers.put(header.getKey().toLowerCase(Locale.US), header.getValue());
                }
            }
            // For statuses of 400 and above the body comes from getErrorStream, because
            // getInputStream would throw; the error stream can be null, which gives an empty body.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new AdobeNetworkHttpResponse(status, headers, in == null ? new byte[0] : readAll(in));
        } finally {
            // disconnect runs even when reading fails, so the connection is always released.
            connection.disconnect();
        }
    }

    private static URL withQuery(URL url, Map<String, String> queryParams) throws IOException {
        if (queryParams == null || queryParams.isEmpty()) {
            return url;
        }
        StringBuilder query = new StringBuilder(url.toString());
        // The separator starts as '&' when the URL already has a query; for example, /p?a=1 with
        // q="a b" becomes /p?a=1&q=a%20b.
        char separator = url.getQuery() == null ? '?' : '&';
        for (Map.Entry<String, String> param : queryParams.entrySet()) {
            query.append(separator).append(encode(param.getKey())).append('=').append(encode(param.getValue()));
            separator = '&';
        }
        return new URL(query.toString());
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        // URLEncoder writes spaces as '+', which this rewrites to %20, while a literal '+' is
        // already encoded as %2B and is left alone. A null key or value is encoded as the text
        // "null".
        return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads in 8192-byte chunks until read returns -1, and the finally block always closes
            // the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
