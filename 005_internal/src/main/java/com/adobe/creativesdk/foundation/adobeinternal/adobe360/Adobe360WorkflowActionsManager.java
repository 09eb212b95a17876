/*
 * Keeps one process-wide list of workflow actions; fetchActions fills it and the getActions
 * overloads read it. fetchActions asks AdobeNetworkHttpService for the list with the current
 * access token and parses it on the network thread. Only after parsing does it replace the held
 * list, so readers see either the old complete list or the new one, never a partial one. Results
 * and failures are delivered through answer, which posts to the caller's Handler when one is
 * given.
 */
package com.adobe.creativesdk.foundation.adobeinternal.adobe360;

import android.os.Handler;

import com.adobe.creativesdk.foundation.IAdobeGenericCompletionCallback;
import com.adobe.creativesdk.foundation.IAdobeGenericErrorCallback;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpRequest;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpResponse;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpService;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkRequestPriority;
import com.adobe.creativesdk.foundation.internal.net.IAdobeNetworkCompletionHandler;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.network.AdobeNetworkException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the workflow actions of the actions service, once fetched, for the whole process.
 */
public class Adobe360WorkflowActionsManager {
    private static final String ACTIONS_URL = "https://actions.adobe.io/v1/actions";
    private static final Adobe360WorkflowActionsManager sSharedInstance = new Adobe360WorkflowActionsManager();

    /**
     * One service instance serves every fetch, and each fetchActions call overwrites its access
     * token.
     */
    private final AdobeNetworkHttpService service = new AdobeNetworkHttpService(ACTIONS_URL, "Adobe360WorkflowActions", null);
    /**
     * This field is volatile so that a list published by the network thread is seen by readers on
     * other threads. It stays null until a fetch succeeds, and it keeps its last value when a
     * later fetch fails.
     */
    private volatile List<Adobe360WorkflowAction> actions;

    public static Adobe360WorkflowActionsManager getSharedInstance() {
        return sSharedInstance;
    }

    /** The fetched actions, null before the first fetch succeeds. */
    public List<Adobe360WorkflowAction> getActions() {
        return actions;
    }

    /** The fetched actions that pass the filter (all of them for a null filter), null before a fetch. */
    public List<Adobe360WorkflowAction> getActions(Adobe360WorkflowActionFilter filter) {
        // The field is read once into a local so that a refetch finishing mid-loop can't mix two
        // lists.
        List<Adobe360WorkflowAction> all = actions;
        if (all == null || filter == null) {
            return all;
        }
        // Each call builds a fresh list of the passing actions, kept in fetch order.
        List<Adobe360WorkflowAction> passed = new ArrayList<>();
        for (Adobe360WorkflowAction action : all) {
            if (filter.matches(action)) {
                passed.add(action);
            }
        }
        return passed;
    }

    /**
     * Downloads the actions on a background thread and answers on the handler (directly when it is
     * null): done once they are held, error when the service can't be reached, refuses or sends data
     * that doesn't read.
     */
    public void fetchActions(final IAdobeGenericCompletionCallback<Void> done,
                             final IAdobeGenericErrorCallback<AdobeCSDKException> error, final Handler handler) {
        AdobeNetworkHttpRequest request = new AdobeNetworkHttpRequest();
        try {
            request.setUrl(new URL(ACTIONS_URL));
        } catch (MalformedURLException e) {
            // The URL is a constant, so this fires only if that constant is malformed.
            throw new IllegalStateException(e);
        }
        // The token is read at call time; while the user is signed out it is null, and the request
        // goes without an Authorization header.
        service.setAccessToken(AdobeAuthIdentityManagementService.getSharedInstance().getAccessToken());
        // Passing null as the callback Handler makes the service call onSuccess on its executor
        // thread, which keeps the JSON parsing here off the caller's thread.
        service.getResponseForDataRequest(request, AdobeNetworkRequestPriority.NORMAL, new IAdobeNetworkCompletionHandler() {
            @Override
            public void onSuccess(AdobeNetworkHttpResponse response) {
                try {
                    JSONArray array = new JSONObject(response.getDataString()).getJSONArray("actions");
                    List<Adobe360WorkflowAction> fetched = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        fetched.add(new Adobe360WorkflowAction(array.getJSONObject(i)));
                    }
                    // The list is wrapped as unmodifiable so a caller holding the shared list
                    // can't change it for others.
                    actions = Collections.unmodifiableList(fetched);
                    answer(handler, new Runnable() {
                        @Override
                        public void run() {
                            done.onCompletion(null);
                        }
                    });
                } catch (Exception e) {
                    // Any parse failure, including an unknown action type or a bad image_url,
                    // takes the same error path and keeps the response's status code. For example,
                    // a 200 response whose body isn't the expected JSON gives an error with status
                    // 200.
                    onError(new AdobeNetworkException(response.getStatusCode(), "unreadable actions: " + e, e));
                }
            }

            @Override
            public void onError(final AdobeNetworkException failure) {
                answer(handler, new Runnable() {
                    @Override
                    public void run() {
                        error.onError(failure);
                    }
                });
            }
        }, null);
    }

    private static void answer(Handler handler, Runnable answer) {
        if (handler != null) {
            handler.post(answer);
        } else {
            answer.run();
        }
    }
}
