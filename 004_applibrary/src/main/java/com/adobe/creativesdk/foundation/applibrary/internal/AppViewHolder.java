/*
 * Fills one app-library row from a JSON entry: onBind writes the name and the description, then
 * calls setDeveloper, setAppIcon, setAppLaunchButton and adjustMargin in that order. RecyclerView
 * reuses a holder for other entries, so most views are reset on every bind instead of only being
 * set when data is present. The icon comes later through a download callback, and mIconEntry
 * records the entry bound last, so a file that arrives for an earlier entry is not shown.
 * setIsInGridLayout must be called before onBind, because adjustMargin reads the flag at bind
 * time.
 */
package com.adobe.creativesdk.foundation.applibrary.internal;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.adobeinternal.analytics.AdobeAnalyticsEventParams;
import com.adobe.creativesdk.foundation.applibrary.R;
import com.adobe.creativesdk.foundation.internal.analytics.AdobeAnalyticsAppLibraryEvent;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class AppViewHolder extends RecyclerView.ViewHolder{

    private static String T = AppViewHolder.class.getSimpleName();

    /**
     * Used for resources, the package manager and starting activities; it comes from the
     * constructor, not from the item view.
     */
    private Context mContext;

    /**
     * Read only by adjustMargin; while false, the card's alignment rules are left as they are.
     */
    private boolean mIsGridLayout = false;

    private TextView appName;
    private TextView appDeveloper;
    private TextView appDescription;
    private Button launchAppButton;
    private ImageView appIcon;
    // The entry whose icon the row waits for.
    private JSONObject mIconEntry;

    public AppViewHolder(View itemView, Context context) {
        super(itemView);
        appName = (TextView) itemView.findViewById(R.id.adobe_csdk_app_name);
        appDeveloper = (TextView) itemView.findViewById(R.id.adobe_csdk_app_author);
        appDescription = (TextView) itemView.findViewById(R.id.adobe_csdk_app_description);
        appIcon = (ImageView) itemView.findViewById(R.id.adobe_csdk_app_logo);
        launchAppButton = (Button) itemView.findViewById(R.id.adobe_csdk_launch_app_button);
        mContext = context;
    }

    public void setIsInGridLayout(boolean isInGridLayout){
        mIsGridLayout = isInGridLayout;
    }


    /**
     * No exception escapes. A missing "name" throws before any other view is touched, so the row
     * keeps what its previous bind showed. A missing "description" clears the text instead.
     * positionInAdapter matters only in grid mode.
     */
    public void onBind(JSONObject appJSONObject, int positionInAdapter) {
        try {
            appName.setText(appJSONObject.getString("name"));

            if (appJSONObject.has("description")) {
                appDescription.setText(appJSONObject.getString("description"));
            } else {
                appDescription.setText("");
            }

            setDeveloper(appJSONObject);

            setAppIcon(appJSONObject);
            setAppLaunchButton(appJSONObject);

            adjustMargin(positionInAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * In grid mode the alignment alternates by position: 0, 2 and 4 align the card to the parent's
     * right, and 1 and 3 to its left. For example, position 5 gives 5 % 2 = 1, so the card goes
     * left. The cast requires the card view's parent to be a RelativeLayout.
     */
    private void adjustMargin(int positionInAdapter){
        if(!mIsGridLayout){
            return;
        }

        View cardView = itemView.findViewById(R.id.adobe_csdk_card_view);
        RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
        // A subject of 0 removes the other side's rule, left from an earlier bind.
        if( (positionInAdapter % 2) == 0){
            // even position
            layoutparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            layoutparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        else{
            layoutparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            layoutparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        // Setting the params again is what applies the changed rules at the next layout pass.
        cardView.setLayoutParams(layoutparams);
    }

    /**
     * An entry without a package name gets no click listener and an empty button label.
     */
    private void setAppLaunchButton(JSONObject appJSONObject) {
        // The label below is chosen once per bind, but the click handler looks the package up
        // again. An app installed after the bind therefore opens on click even though the label
        // has not changed.
        final String packageID = AppLibraryJSONManager.getAppPackageName(appJSONObject);
        if(packageID == null){
            launchAppButton.setOnClickListener(null);
            launchAppButton.setText("");
            return;
        }
        launchAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdobeAnalyticsAppLibraryEvent event = null;
                Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(packageID);
                if(launchIntent == null) {
                    launchIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + packageID));
                    // NEW_TASK lets the store page start from a non-activity context in its own
                    // task, and NO_HISTORY keeps it off the back stack once the user leaves.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    event = new AdobeAnalyticsAppLibraryEvent(AdobeAnalyticsEventParams.Type.AdobeEventTypeAppStore.getValue());
                }
                else{
                    event = new AdobeAnalyticsAppLibraryEvent(AdobeAnalyticsEventParams.Type.AdobeEventTypeAppOpen.getValue());
                }
                try {
                    mContext.startActivity(launchIntent);
                }
                catch (Exception exp){
                    AdobeLogger.log(Level.ERROR, T, "Error in launching intent " + exp.getMessage());
                }
                finally {
                    event.trackConsumer(packageID);
                    event.endAndTrackEvent();
                }
            }
        });

        // The same lookup as in the click path, used here only to pick the label resource.
        Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(packageID);
        if( launchIntent == null) {
            launchAppButton.setText(mContext.getText(R.string.Adobe_CSDK_IDS_APP_GET));
        }
        else{
            launchAppButton.setText(mContext.getText(R.string.Adobe_CSDK_IDS_APP_OPEN));
        }
    }

    /**
     * If "app_id" is missing or the URL is malformed, the error is logged and the icon view is
     * left untouched. An icon that comes after the row was bound to another entry is dropped.
     */
    private void setAppIcon(final JSONObject appJSONObject) {
        // This is set before parsing. Even an entry whose icon URL can't be built still stops a
        // download pending for the row's previous entry from being applied.
        mIconEntry = appJSONObject;
        URL iconURL = null;
        String appID = "";
        try {
             appID = appJSONObject.getString("app_id");
            // getImageURL turns the app id into an address. Both the key lookup and the URL parse
            // must succeed before a download is requested.
            iconURL = new URL(AppLibraryJSONManager.getImageURL(appID));
        } catch (JSONException | MalformedURLException e) {
            AdobeLogger.log(Level.ERROR,T, "error in constructing URL. " + e.getMessage());
            return;
        }
        // The app id and package name go with the URL to the download manager, which reports back
        // through one of the three callbacks below.
        AppIconDownloadManager.getInstance().getImageForAppID(iconURL,
                                                                mContext, appID,
                                                                AppLibraryJSONManager.getAppPackageName(appJSONObject),
                                                                false,
                                                                new AppIconDownloadManager.ImageAvailableHandler() {
                                                                    @Override
                                                                    public void onImageAvailable(String appID, File imageFile) {
                                                                        AdobeLogger.log(Level.DEBUG, T, "image downloaded at " + imageFile.getPath());
                                                                        // This is a reference comparison, not equals. The
                                                                        // file is applied only if the holder has not been
                                                                        // bound to a different JSONObject since the request,
                                                                        // such as after scrolling recycled it.
                                                                        if (mIconEntry == appJSONObject) {
                                                                            appIcon.setImageURI(Uri.fromFile(imageFile));
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onImageAvailable(String appID, Drawable drawable) {
                                                                        AdobeLogger.log(Level.DEBUG, T, "image drawable available " + appID);
                                                                        appIcon.setImageDrawable(drawable);
                                                                    }

                                                                    @Override
                                                                    public void onError(String appID) {
                                                                        AdobeLogger.log(Level.DEBUG, T, "error in image downloaded " + appID);
                                                                    }
                                                                });
    }

    private void setDeveloper(JSONObject appJSONObject) {
        // A recycled row may still show an earlier entry's developer, or have it hidden.
        appDeveloper.setText("");
        appDeveloper.setVisibility(View.VISIBLE);
        if (appJSONObject.has("developer_name")) {
            // The developer text is this resource prefix plus a space, followed by the name.
            String byText = mContext.getResources().getString(R.string.Adobe_CSDK_IDS_BY) + " ";
            String developerTxt = null;
            try {
                developerTxt = appJSONObject.getString("developer_name");
            } catch (JSONException e) {
                e.printStackTrace();
                AdobeLogger.log(Level.ERROR, T, "app developer details missing, hiding developer");
                // INVISIBLE rather than GONE keeps the line's space, so the row's height doesn't
                // change.
                appDeveloper.setVisibility(View.INVISIBLE);
                return;
            }
            SpannableString appDevString = new SpannableString(byText + developerTxt);
            // The split point is the prefix length. With a 3-character prefix and a 5-character
            // name, the text is 8 long and urlStart is 3. The prefix is coloured over [0,3) and
            // the name over [3,8).
            int urlStart = appDevString.length() - developerTxt.length();
            appDevString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.Adobe_CSDK_app_dev_by_color)), 0, urlStart, 0);
            appDevString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.Adobe_CSDK_app_dev_color)), urlStart, appDevString.length(), 0);
            appDeveloper.setText(appDevString);
        }
    }
}
