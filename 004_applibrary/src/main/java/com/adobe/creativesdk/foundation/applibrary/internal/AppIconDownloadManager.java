/*
 * Supplies app icons to list rows, either from an installed package or from a file cache under the
 * app's cache directory that background downloads refresh. getImageForAppID answers through an
 * ImageAvailableHandler. mDownloadCache remembers which app ids have already been requested in
 * this process, and only such ids reuse a cached file without a new download. ImageDownloadTask
 * downloads to a temporary sibling file and, in onPostExecute on the main thread, swaps it into
 * the cache path before notifying the handler. All of this state lives in a lazily created,
 * process-wide singleton.
 */
package com.adobe.creativesdk.foundation.applibrary.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

import java.io.File;
import java.net.URL;
import java.util.HashSet;

/**
 * A singleton service to cache downloads as needed.
 */
public class AppIconDownloadManager {
    private static final String APP_LIB_IMAGE_CACHE_DIR = "AppLibraryIconCache";
    //icon download cache
    private HashSet<String> mDownloadCache = new HashSet<>();
    private static AppIconDownloadManager sInstance;

    public static AppIconDownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppIconDownloadManager();
        }
        return sInstance;
    }

    /**
     * Clears only the memory of requested ids; files on disk stay. After a clear, the next request
     * for each id delivers the cached file and downloads again.
     */
    public void clearCache() {
        mDownloadCache.clear();
    }

    public abstract static class ImageAvailableHandler {
        public abstract void onImageAvailable(String appID, File imageFile);

        public abstract void onImageAvailable(String appID, Drawable image);

        public abstract void onError(String appID);
    }

    private static final String T = AppIconDownloadManager.class.getSimpleName();

    /**
     * Returns true when an image was delivered or a download started. It returns false only after
     * calling onError, either because the cache directory cannot be created or because the app id
     * is null or empty.
     */
    public boolean getImageForAppID(URL imgURL, Context context, final String appID, String applicationPackageName, boolean readFromPackageManager, ImageAvailableHandler resultHandler) {

        AdobeLogger.log(Level.DEBUG, T, "get img : " + appID + " : " + imgURL.toString());

        // This path needs readFromPackageManager set and a non-empty package name, with a launch
        // intent standing in for "installed". If the icon lookup throws, control falls through to
        // the file cache.
        if (readFromPackageManager && applicationPackageName != null && !applicationPackageName.isEmpty()) {
            PackageManager pm = context.getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage(applicationPackageName);
            if (null != launchIntent) {
                AdobeLogger.log(Level.DEBUG, T, applicationPackageName + " installed");
                try {
                    Drawable ico = context.getPackageManager().getApplicationIcon(applicationPackageName);
                    resultHandler.onImageAvailable(appID, ico);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        File cacheDir = new File(context.getCacheDir(), APP_LIB_IMAGE_CACHE_DIR);
        if (!cacheDir.exists()) {
            if (!cacheDir.mkdirs()) {
                AdobeLogger.log(Level.ERROR, T, "unable to create img cache dir " + cacheDir.getPath());
                resultHandler.onError(appID);
                return false;
            }
        }

        if (appID == null || appID.isEmpty()) {
            AdobeLogger.log(Level.ERROR, T, "invalid app ID" + appID);
            resultHandler.onError(appID);
            return false;
        }
        File imageFile = new File(cacheDir, AppLibraryJSONManager.getAppImageFilename(appID));
        //if file exists in the cache, return it
        if (imageFile.exists()) {
            AdobeLogger.log(Level.DEBUG, T, "cached img available for " + appID);
            resultHandler.onImageAvailable(appID, imageFile);
            if (mDownloadCache.contains(appID)) {
                AdobeLogger.log(Level.DEBUG, T, "already cached.");
                //no need to download
                return true;
            }
        }
        //else we need to download it.
        mDownloadCache.add(appID);
        ImageDownloadTask downloader = new ImageDownloadTask(imageFile, appID, resultHandler);
        downloader.execute(imgURL);
        return true;
    }

    private class ImageDownloadTask extends AsyncTask<URL, Integer, File> {
        private File mImageFile;
        private ImageAvailableHandler mHandler;
        private final String mAppID;

        public ImageDownloadTask(File file, String appID, ImageAvailableHandler resultHandler) {
            mImageFile = file;
            mAppID = appID;
            mHandler = resultHandler;
        }

        @Override
        protected File doInBackground(URL... info) {
            // The "_"-prefixed sibling, one per task, means a failed or partial download never
            // overwrites the existing cached image, nor another download of the same id.
            File downloadImageFile = new File(mImageFile.getParent(), "_" + System.identityHashCode(this) + "_" + mImageFile.getName());
            return DownloadUtil.downloadFile(info[0], downloadImageFile, this);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            AdobeLogger.log(Level.DEBUG, T, mAppID + "image download " + values[0]);
        }

        @Override
        protected void onPostExecute(File result) {
            // There are three outcomes. A failed download with an old file present delivers the
            // old file, and a failed download with no old file gives onError. A successful
            // download deletes the old file and renames the new one into its place; if the rename
            // fails, ret stays the temporary "_" file, so the handler still gets an image, from
            // that path.
            File ret = result;
            if (null == result && mImageFile.exists()) {
                //use the old image
                ret = mImageFile;
            } else if (null != result) {
                //old file delete
                if (!mImageFile.delete()) {
                    AdobeLogger.log(Level.DEBUG, T, "deleting old file failed.");
                }

                File renamedFile = mImageFile;
                if (!result.renameTo(renamedFile)) {
                    AdobeLogger.log(Level.ERROR, T, "rename to file (rm _) failed");
                } else {
                    ret = renamedFile;
                    AdobeLogger.log(Level.DEBUG, T, "renamed to " + ret.getPath());
                }
            }

            if (ret == null) {
                mHandler.onError(mAppID);
            } else {
                mHandler.onImageAvailable(mAppID, ret);
            }
        }
    }

}
