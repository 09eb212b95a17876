/*
 * Process-wide client that loads the most viewed public themes. getSharedInstance lazily builds
 * the endpoint model, sets its key, and creates the single instance. getTopThemes sends the
 * request through that model. On success it parses the "themes" array, replaces the static theme
 * list, and notifies Observers with a KulerClientNotification of type KulerThemesLoaded. Callers
 * then read the list with getKulerThemesCount and getKulerTheme. Errors are only logged, so
 * observers hear only of successful loads.
 */
package com.adobe.creativesdk.color.internal.kuler;

import com.adobe.creativesdk.color.internal.model.AdobeColorTheme;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdobeKulerClient extends Observable {
    // Kuler Constant Keys and Notification messages
    public final static String KulerThemeFoundByAssetId = "KulerThemeFoundByAssetId";
    public final static String KulerThemesLoaded = "KulerThemesLoaded";
    public final static String KulerThemeNotFoundByAssetId = "KulerThemeNotFoundByAssetId";
    public final static String kKulerThemeCreatePass = "KulerThemeCreatePass";
    public final static String kKulerThemeCreateFail = "KulerThemeCreateFail";

    // Themes loaded so far
    private static List<AdobeColorTheme> _kulerThemes = new ArrayList<AdobeColorTheme>();

    // True from a top-themes request until its answer, so the screen's repeated loads send one
    private static volatile boolean fetching;

    private static String xAPIKey;
    private static AdobeKulerEndpointModel kem;

    /**
     * Gets the shared instance for {@link AdobeKulerClient}
     *
     * @return the shared instance for {@link AdobeKulerClient}
     */
    public static AdobeKulerClient getSharedInstance() {
        // Checked once without the lock and again inside it, so only the first caller builds the
        // model and instance.
        if(mSharedInstance == null) {
            synchronized(AdobeKulerClient.class) {
                if(mSharedInstance == null) {
                    kem = new AdobeKulerEndpointModel();
                    // Runs after kem is set, so the key reaches the endpoint model's HTTP service.
                    setXAPIKey("YOUR_X_API_KEY");
                    mSharedInstance = new AdobeKulerClient();
                }
            }
        }
        return mSharedInstance;
    }


    private static AdobeKulerClient mSharedInstance;

    /**
     * Constructor of the class
     */
    private AdobeKulerClient() {
    }

    public static void resetKulerClient() {
        // Only the instance is dropped; kem, the key and the loaded themes are static and stay,
        // and the next getSharedInstance builds a new kem.
        mSharedInstance = null;
    }

    public static void setXAPIKey(String apiKey) {
        // Before the first getSharedInstance, kem is null and the key is only stored; that first
        // call then sets its own key over it.
        xAPIKey = apiKey;
        if(kem != null) {
            kem.setXAPIKey(xAPIKey);
        }
    }

    private static boolean isSignedIn() {
        return AdobeUXAuthManager.getSharedAuthManager().isAuthenticated();
    }

    public void getTopThemes(int numberOfThemesToGet) {

        // The fetch is skipped when exactly this many themes are loaded, or while a fetch is on its
        // way. Otherwise the results replace the loaded themes: with 10 loaded, asking for 20 gives 20.
        if(_kulerThemes.size() == numberOfThemesToGet || fetching) {
            return;
        }
        // Set before the request so that another call arriving first is turned away by the check
        // above.
        fetching = true;

        AdobeKulerEndpointModel.IKulerThemeFetchCompletionHandler callback =
            new AdobeKulerEndpointModel.IKulerThemeFetchCompletionHandler() {
                @Override
                public void onSuccess(String response) {
                    fetching = false;
                    AdobeLogger.log(Level.DEBUG,
                        "Kuler API Success: ", response);
                    JSONObject jsonObject = null;
                    try {
                        // A body without a "themes" array throws JSONException, which is caught;
                        // the old list stays and no notification is sent.
                        jsonObject = new JSONObject(response);
                        KulerClientNotification notification = new KulerClientNotification();

                        if(null != jsonObject) {
                            JSONArray jsonArray = jsonObject.getJSONArray("themes");
                            // The list is cleared and refilled under its lock, and observers are
                            // told while the lock is still held.
                            synchronized(_kulerThemes) {
                                _kulerThemes.clear();
                                for(int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject ob = jsonArray.getJSONObject(i);
                                    _kulerThemes.add(AdobeColorTheme.packageKulerTheme(ob));
                                }
                                notification.notificationType = KulerThemesLoaded;
                                // Observable drops notifyObservers unless setChanged was called
                                // first.
                                AdobeKulerClient.this.setChanged();
                                AdobeKulerClient.this.notifyObservers(notification);
                            }
                        }
                    } catch(JSONException e) {
                    }
                }

                @Override
                public void onError(String error) {
                    // Clearing the flag on failure lets the next call retry.
                    fetching = false;
                    AdobeLogger.log(Level.DEBUG,
                        "Kuler API Failure: ", error);
                }
            };
        // The callback above runs when the endpoint model's request answers; both paths reset
        // fetching.
        kem.getTopThemes(numberOfThemesToGet, callback);
    }

    public int getKulerThemesCount() {
        return _kulerThemes != null ? _kulerThemes.size() : 0;
    }

    public AdobeColorTheme getKulerTheme(int pos) {
        // pos must be in [0, getKulerThemesCount()), or List.get throws IndexOutOfBoundsException.
        return _kulerThemes.get(pos);
    }

    /**
     * Inner, non-static class; this client fills only notificationType, and the other fields stay
     * null.
     */
    public class KulerClientNotification {
        public String url = null;
        public String date = null;
        public String assetId = null;
        public String themeId = null;
        public AdobeColorTheme theme = null;
        public String notificationType = null;
    }
}
