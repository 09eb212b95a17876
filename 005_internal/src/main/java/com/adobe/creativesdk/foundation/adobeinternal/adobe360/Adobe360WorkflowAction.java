/*
 * Reads one entry of the actions service's JSON into final fields, and can render the named app's
 * installed icon. Adobe360WorkflowActionsManager calls the package-private constructor for each
 * element of the fetched "actions" array, so any exception it throws fails that whole fetch.
 * Adobe360WorkflowActionFilter reads the type, subtype, inputs and outputs through the
 * package-private getters. Screens use the image URL when one is present, and otherwise call
 * retriveAppIcon, as readFromPackageManager tells them.
 */
package com.adobe.creativesdk.foundation.adobeinternal.adobe360;

import android.app.ActivityThread;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.adobe.creativesdk.foundation.IAdobeGenericCompletionCallback;
import com.adobe.creativesdk.foundation.IAdobeGenericErrorCallback;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * One action of the workflow actions service: an app (by package) that does something of a type
 * (edit, capture, embed...) with assets of the given input types, giving the output types.
 */
public class Adobe360WorkflowAction {
    private final String actionId;
    private final Adobe360WorkflowActionType type;
    private final String subtype;
    private final List<String> inputs;
    private final List<String> outputs;
    private final String description;
    private final String applicationPackageName;
    private final URL imageURL;

    /**
     * The keys action_id, type and package_name are required, and getString throws JSONException
     * when one is missing. A type string that fromValue doesn't know throws
     * IllegalArgumentException, and an image_url that doesn't parse throws MalformedURLException.
     * A missing description or subtype becomes empty, and a missing array becomes an empty list.
     */
    Adobe360WorkflowAction(JSONObject json) throws JSONException, MalformedURLException {
        actionId = json.getString("action_id");
        type = Adobe360WorkflowActionType.fromValue(json.getString("type"));
        subtype = json.optString("subtype", "");
        inputs = strings(json.optJSONArray("inputs"));
        outputs = strings(json.optJSONArray("outputs"));
        description = json.optString("description", "");
        applicationPackageName = json.getString("package_name");
        imageURL = json.has("image_url") ? new URL(json.getString("image_url")) : null;
    }

    /**
     * A null array, which optJSONArray gives for a missing key, yields an empty list rather than
     * null, so callers can iterate without a check; ["png","jpg"] yields [png, jpg] in the same
     * order.
     */
    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    public String getActionId() {
        return actionId;
    }

    public Adobe360WorkflowActionType getType() {
        return type;
    }

    String getSubtype() {
        return subtype;
    }

    List<String> getInputs() {
        return inputs;
    }

    List<String> getOutputs() {
        return outputs;
    }

    public String getDescription() {
        return description;
    }

    public String getApplicationPackageName() {
        return applicationPackageName;
    }

    public URL getImageURL() {
        return imageURL;
    }

    /** An action whose data names no icon shows its installed app's own icon. */
    public boolean readFromPackageManager() {
        return imageURL == null;
    }

    /**
     * Draws the installed app's icon into a bitmap on a background thread and answers on the handler
     * (directly when it is null); an app that isn't installed goes to the error callback.
     */
    public void retriveAppIcon(final IAdobeGenericCompletionCallback<Bitmap> done,
                               final IAdobeGenericErrorCallback<AdobeCSDKException> error, final Handler handler) {
        // Each call starts a new thread for the package lookup and the drawing, so the caller's
        // thread, often the main one, isn't blocked.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable answer;
                try {
                    Drawable icon = ActivityThread.currentApplication().getPackageManager()
                            .getApplicationIcon(applicationPackageName);
                    // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables with no
                    // natural size, and createBitmap rejects sizes below 1, so Math.max keeps the
                    // bitmap at least 1x1; a 96x96 icon gives a 96x96 bitmap.
                    final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()),
                            Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    // A drawable's bounds start empty, so they must be set before draw; matching
                    // them to the canvas makes the icon fill the whole bitmap.
                    icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    icon.draw(canvas);
                    answer = new Runnable() {
                        @Override
                        public void run() {
                            done.onCompletion(bitmap);
                        }
                    };
                } catch (final PackageManager.NameNotFoundException e) {
                    answer = new Runnable() {
                        @Override
                        public void run() {
                            error.onError(new AdobeCSDKException(applicationPackageName + " is not installed", e));
                        }
                    };
                }
                // With no handler the callback runs on this background thread, so it must not
                // touch views directly.
                if (handler != null) {
                    handler.post(answer);
                } else {
                    answer.run();
                }
            }
        }).start();
    }
}
