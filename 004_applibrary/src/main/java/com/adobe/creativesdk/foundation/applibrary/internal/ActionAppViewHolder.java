/*
 * Shows one workflow action as a tappable row. onBind stores the action in mAction and fills in
 * the description and icon. The one click listener made in the constructor reads mAction when the
 * tap happens, so it acts on the latest bound action. The icon comes from the action itself when
 * it reads from the package manager, otherwise from AppIconDownloadManager's file cache and
 * downloads; both paths deliver the icon later through callbacks.
 */
package com.adobe.creativesdk.foundation.applibrary.internal;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.IAdobeGenericCompletionCallback;
import com.adobe.creativesdk.foundation.IAdobeGenericErrorCallback;
import com.adobe.creativesdk.foundation.adobeinternal.adobe360.Adobe360WorkflowAction;
import com.adobe.creativesdk.foundation.applibrary.R;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

import java.io.File;
import java.net.URL;

/**
 * Populates app icon and description
 */

public class ActionAppViewHolder extends RecyclerView.ViewHolder {

    private TextView mAppDescription;
    private ImageView mAppIcon;
    private Adobe360WorkflowAction mAction;
    private final Activity mActivity;

    public ActionAppViewHolder(View itemView, Activity activity) {
        super(itemView);
        mActivity = activity;
        mAppDescription = (TextView) itemView.findViewById(R.id.adobe_csdk_app_description);
        mAppIcon = (ImageView) itemView.findViewById(R.id.adobe_csdk_app_icon);
        // One listener serves both the description text and the whole row, so a tap on either does
        // the same thing.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mAction is null only before the first bind with a non-null action.
                if (mAction == null) {
                    AdobeLogger.log(Level.ERROR, "ActionResolver", "Action is NULL");
                    return;
                }
                PackageManager pm = mActivity.getPackageManager();
                // getLaunchIntentForPackage returns null when the package has no launchable
                // activity, and the code uses that as its test for "installed". An installed app
                // becomes the selected action; otherwise AppInstallUtil.monitorAction takes it.
                // The tracking event fires in both cases.
                Intent launchIntent = pm.getLaunchIntentForPackage(mAction.getApplicationPackageName());
                if (null != launchIntent) {
                    AdobeLogger.log(Level.DEBUG, "", "action selected " + mAction.getActionId());
                    AppInstallUtil.setSelectedAction(mAction, mActivity);
                } else {
                    AppInstallUtil.monitorAction(mAction, mActivity);
                }
                //Track event
                 new ActionRegistryAppSelectEvent().endAndTrackEvent();
            }
        };
        mAppDescription.setOnClickListener(clickListener);
        itemView.setOnClickListener(clickListener);
    }

    public void onBind(final Adobe360WorkflowAction action) {
        // A null action leaves the row showing its previous content and keeps mAction, so taps
        // still act on the earlier action.
        if (action == null) {
            return;
        }
        mAction = action;
        mAppDescription.setText(action.getDescription());
        // Icon errors are ignored, so the image view keeps whatever it showed before. An icon that
        // comes after the holder was bound to another action is dropped.
        if (action.readFromPackageManager()) {
            action.retriveAppIcon(new IAdobeGenericCompletionCallback<Bitmap>() {
                                  @Override
                                  public void onCompletion(Bitmap requestResult) {
                                      if (mAction == action) {
                                          mAppIcon.setImageBitmap(requestResult);
                                      }
                                  }
                              },
                    new IAdobeGenericErrorCallback<AdobeCSDKException>() {
                        @Override
                        public void onError(AdobeCSDKException error) {
                        }
                    },
                    new Handler());
        } else {
            final URL imgURL = action.getImageURL();
            // Passes false for readFromPackageManager, so the manager goes straight to its file
            // cache and download path. The file callback can fire twice: once for a cached image
            // and once after the refresh download.
            AppIconDownloadManager.getInstance().getImageForAppID(imgURL, mActivity, mAction.getActionId(), action.getApplicationPackageName(), false, new AppIconDownloadManager.ImageAvailableHandler() {
                @Override
                public void onImageAvailable(String appID, File imageFile) {
                    if (mAction == action) {
                        mAppIcon.setImageURI(Uri.fromFile(imageFile));
                    }
                }

                @Override
                public void onImageAvailable(String appID, Drawable image) {
                    mAppIcon.setImageDrawable(image);
                }

                @Override
                public void onError(String appID) {
                    //nothing to do
                }
            });
        }
    }
}
