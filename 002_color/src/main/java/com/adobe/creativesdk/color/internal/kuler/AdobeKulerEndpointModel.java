/*
 * Builds REST URLs under a fixed base URI and sends them through an AdobeKulerHttpService. Each
 * public method wraps the caller's IKulerThemeFetchCompletionHandler in a network completion
 * handler. On success that handler passes on the response body text, or, for createKulerTheme, the
 * new theme id. On error it passes on the exception's description. The methods cover search by
 * asset id, profile, theme create, fetch and delete, tag list, update and delete, and the top
 * public themes. The only shared state is the HTTP service, whose key setXAPIKey sets.
 */
package com.adobe.creativesdk.color.internal.kuler;

import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpResponse;
import com.adobe.creativesdk.foundation.internal.net.IAdobeNetworkCompletionHandler;
import com.adobe.creativesdk.foundation.network.AdobeNetworkException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdobeKulerEndpointModel {
    private static String APP_NAME = "AndroidColorApp";
    private static String KULER_BASE_URI =
        "https://color.adobe.com/api/v2/";

    private AdobeKulerHttpService _httpService = null;

    /**
     * Constructor
     */
    public AdobeKulerEndpointModel() {
        // The service is given the base URI and app name once; each request still passes its full
        // URL.
        _httpService = new AdobeKulerHttpService(KULER_BASE_URI, APP_NAME, null);
    }

    public void setXAPIKey(String apiKey) {
        // Only forwarded; the key is kept by the HTTP service, not here.
        _httpService.setXAPIKey(apiKey);
    }

    // Search based on assetId
    public void searchKulerThemeByAssetId(
        String assetId, IKulerThemeFetchCompletionHandler clientCallback) {

        IAdobeNetworkCompletionHandler callback = new IAdobeNetworkCompletionHandler() {
            @Override
            public void onSuccess(AdobeNetworkHttpResponse response) {
                clientCallback.onSuccess(response.getDataString());
            }

            @Override
            public void onError(AdobeNetworkException error) {
                clientCallback.onError(error.getDescription());
            }
        };
        try {
            // Builds a JSON object as text: assetId a b becomes {"asset_id":"a b"}, with assetId
            // inserted as given.
            String queryStr =
                "\"asset_id\":" + "\"" + assetId + "\"";
            queryStr = "{" + queryStr + "}";

            // URLEncoder uses form encoding, where a space becomes "+"; replaceAll turns that into
            // %20, so the example encodes to %7B%22asset_id%22%3A%22a%20b%22%7D.
            String sEndPoint = KULER_BASE_URI + "search?q=" +
                                       URLEncoder.encode(queryStr, "UTF-8").replaceAll("\\+", "%20");
            // Plain GET with no query map and no body.
            _httpService.sendRequest(sEndPoint, "GET", null, null, callback);
        } catch(UnsupportedEncodingException e) {
        }
    }

    // Fetch the user's profile
    public void queryKulerProfile(
        IKulerThemeFetchCompletionHandler clientCallback) {
        IAdobeNetworkCompletionHandler callback = new IAdobeNetworkCompletionHandler() {
            @Override
            public void onSuccess(AdobeNetworkHttpResponse response) {
                clientCallback.onSuccess(response.getDataString());
            }

            @Override
            public void onError(AdobeNetworkException error) {
                clientCallback.onError(error.getDescription());
            }
        };

        // Takes no argument; the request carries no user id.
        String sEndPoint = KULER_BASE_URI + "profile";
        _httpService.sendRequest(sEndPoint, "GET", null, null, callback);
    }

    // Creates a theme; on success the callback receives the id from the location header
    public void createKulerTheme(
        Map<String, String> queryParams,
        byte[] data,
        IKulerThemeFetchCompletionHandler clientCallback) {
        IAdobeNetworkCompletionHandler callback = new IAdobeNetworkCompletionHandler() {
            @Override
            public void onSuccess(AdobeNetworkHttpResponse response) {
                // The header name is looked up in lower case; if it is absent, the caller gets
                // neither onSuccess nor onError.
                List<String> locH = response.getHeaders().get("location");
                if(null != locH)
                {
                    // The id is the last path segment, e.g. "themes/12345" gives "12345"; split
                    // drops trailing empty strings, so "themes/12345/" also gives "12345".
                    String[] results = locH.get(0).split("/");
                    clientCallback.onSuccess(results[results.length-1]);
                }
            }

            @Override
            public void onError(AdobeNetworkException error) {
                clientCallback.onError(error.getDescription());
            }
        };
        String sEndPoint = KULER_BASE_URI + "themes/";
        // POST with both query parameters and a body.
        _httpService.sendRequest(sEndPoint, "POST", queryParams, data, callback);
    }

    // Get the particular Theme based on the themeId
    public void queryKulerTheme(
        String themeId, IKulerThemeFetchCompletionHandler clientCallback) {

        IAdobeNetworkCompletionHandler callback = new IAdobeNetworkCompletionHandler() {
            @Override
            public void onSuccess(AdobeNetworkHttpResponse response) {
                // A null response produces no callback at all.
                if(null != response) {
                    clientCallback.onSuccess(response.getDataString());
                }
            }

            @Override
            public void onError(AdobeNetworkException error) {
                clientCallback.onError(error.getDescription());
            }
        };

        // themeId is appended without URL encoding, unlike tagId below.
        String sEndPoint = KULER_BASE_URI + "themes/" + themeId;
        _httpService.sendRequest(sEndPoint, "GET", null, null, callback);
    }

    public void updateKulerThemeTags(
        String themeId,
        byte[] data,
        IKulerThemeFetchCompletionHandler tagUpdateCallback) {

        IAdobeNetworkCompletionHandler callback = new IAdobeNetworkCompletionHandler() {
            @Override
            public void onSuccess(AdobeNetworkHttpResponse response) {
                // Sends the tag body and passes the response text on unchanged.
                tagUpdateCallback.onSuccess(response.getDataString());
            }

            @Override
            public void onError(AdobeNetworkException error) {
                tagUpdateCallback.onError(error.getDescription());
            }
        };

        String sEndPoint = KULER_BASE_URI + "themes/" + themeId + "/tags";
        // Tags are written with POST to the theme's tags path; getKulerThemeTags reads the same
        // path with GET.
        _httpService.sendRequest(sEndPoint, "POST", null, data, callback);
    }

    public void deleteKulerTheme(
        String themeId, IKulerThemeFetchCompletionHandler clientCallback) {

        IAdobeNetworkCompletionHandler callback = new IAdobeNetworkCompletionHandler() {
            @Override
            public void onSuccess(AdobeNetworkHttpResponse response) {
                clientCallback.onSuccess(response.getDataString());
            }

            @Override
            public void onError(AdobeNetworkException error) {
                clientCallback.onError(error.getDescription());
            }
        };

        String sEndPoint = KULER_BASE_URI + "themes/" + themeId;
        // DELETE on the same path that queryKulerTheme reads with GET.
        _httpService.sendRequest(sEndPoint, "DELETE", null, null, callback);
    }

    public void getKulerThemeTags(
        String themeId, IKulerThemeFetchCompletionHandler clientCallback) {

        IAdobeNetworkCompletionHandler callback = new IAdobeNetworkCompletionHandler() {
            @Override
            public void onSuccess(AdobeNetworkHttpResponse response) {
                clientCallback.onSuccess(response.getDataString());
            }

            @Override
            public void onError(AdobeNetworkException error) {
                clientCallback.onError(error.getDescription());
            }
        };

        String sEndPoint = KULER_BASE_URI + "themes/" + themeId + "/tags";
        // The response body text goes to the caller unparsed.
        _httpService.sendRequest(sEndPoint, "GET", null, null, callback);
    }

    public void deleteKulerThemeTag(
        String themeId, String tagId, IKulerThemeFetchCompletionHandler clientCallback) {
        IAdobeNetworkCompletionHandler callback = new IAdobeNetworkCompletionHandler() {
            @Override
            public void onSuccess(AdobeNetworkHttpResponse response) {
                // Both paths check the callback, so callers may pass null to send without waiting
                // for a result.
                if(null != clientCallback) {
                    clientCallback.onSuccess(response.getDataString());
                }
            }

            @Override
            public void onError(AdobeNetworkException error) {
                if(null != clientCallback) {
                    clientCallback.onError(error.getDescription());
                }
            }
        };

        try {
            // tagId is URL-encoded with spaces as %20, e.g. "blue sky" becomes "blue%20sky".
            String sEndPoint = KULER_BASE_URI + "themes/" + themeId + "/tags/" +
                                       URLEncoder.encode(tagId, "UTF-8").replaceAll("\\+", "%20");
            _httpService.sendRequest(sEndPoint, "DELETE", null, null, callback);
        } catch(UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform supports, so this branch is not expected to
            // run; if it did, nothing would be sent.
            e.printStackTrace();
        }
    }

    public void getTopThemes(
        int numberOfThemesToGet, IKulerThemeFetchCompletionHandler clientCallback) {

        IAdobeNetworkCompletionHandler callback = new IAdobeNetworkCompletionHandler() {
            @Override
            public void onSuccess(AdobeNetworkHttpResponse response) {
                if(null != clientCallback) {
                    clientCallback.onSuccess(response.getDataString());
                }
            }

            @Override
            public void onError(AdobeNetworkException error) {
                if(null != clientCallback) {
                    clientCallback.onError(error.getDescription());
                }
            }
        };

        String sEndPoint = KULER_BASE_URI + "themes/";
        // The most viewed public themes of all time, starting at index 0; for 20 themes, maxNumber
        // is "20".
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("filter", "public");
        queryParams.put("maxNumber", numberOfThemesToGet + "");
        queryParams.put("startIndex", "0");
        queryParams.put("sort", "view_count");
        queryParams.put("time", "all");

        _httpService.sendRequest(sEndPoint, "GET", queryParams, null, callback);
    }

    /**
     * onSuccess gets a response string, and onError gets the network exception's description.
     */
    public interface IKulerThemeFetchCompletionHandler {
        void onSuccess(String response);

        void onError(String error);
    }

}
