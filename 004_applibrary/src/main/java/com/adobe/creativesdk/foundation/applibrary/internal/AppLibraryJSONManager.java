/*
 * Downloads a language-specific app catalog as JSON in the background, keeps it in memory, and
 * answers category, search and visibility queries from it. init starts a JSONDownloadTask. Its
 * result file goes to parseJSON on the main thread: the fresh download, or whatever file already
 * sits at the download path when the download yields nothing. parseJSON sets appLibraryJSON, marks
 * the host app's own entry hidden, and rebuilds the category name map and the set of referenced
 * sub-category IDs before calling the InitComplete handler. The query methods read that shared
 * state, so they depend on a finished parse, and getCategories and getApps return null before
 * then. One shared instance is reached through getInstance.
 */
package com.adobe.creativesdk.foundation.applibrary.internal;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIMSEnvironment;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLibraryJSONManager {
    public static final String APP_DESCRIPTION = "description";
    public static final String CATEGORY_ID = "id";
    public static final String CATEGORY_ALL_APPS = "IDS_APPLIBRARY_ALL_APPS";
    public static final String CATEGORY_NAME = "name";
    public static final String APP_SUB_CATEGORIES = "sub_categories";
    public static final String APP_NAME = "name";
    public static final String APP_DEVELOPER = "developer_name";
    public static final String APP_ICON_URL = "image_url";
    public static final String APP_ID = "app_id";
    public static final String APP_PACKAGE = "package_name";
    public static final String APP_ENTRY_HIDDEN = "hidden";
    static final String T = AppLibraryJSONManager.class.getSimpleName();
    /**
     * Language code the most recent download was started for; a different current language makes
     * init start a new download.
     */
    private static String sPrevInitLang;
    private static AppLibraryJSONManager sInstance;
    /**
     * Most recent download task; init reuses it unless it was cancelled, finished without data, or
     * the language changed.
     */
    private JSONDownloadTask mTask;
    /**
     * Parsed catalog, null until parseJSON gets past parsing; a non-null value is what
     * isTaskExecutionComplete treats as finished initialization.
     */
    private JSONObject appLibraryJSON;
    /**
     * Callback for the current init, replaced by init and setOnInitCompleteHandler and read under
     * the instance lock in parseJSON.
     */
    private InitComplete mHandler;

    private Context mContext;

    /**
     * Maps each category and sub-category ID, plus the all-apps key, to its display string;
     * cleared and refilled on every parse.
     */
    private HashMap<String, String> categoryStringMap;
    /**
     * IDs of sub-categories listed by at least one app without the hidden key; replaced on every
     * parse.
     */
    private HashSet<String> subCategoryReferenced;

    private AppLibraryJSONManager() {
    }

    /**
     * Creates the instance lazily with no locking, so a single instance results only while calls
     * come from one thread.
     */
    public static AppLibraryJSONManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppLibraryJSONManager();
        }
        return sInstance;
    }

    public static String getBaseURL() {
        String serviceEndpointURL = null;

        // Production and stage each have their own host, and every other environment uses the dev
        // host.
        AdobeAuthIMSEnvironment environment = AdobeAuthIdentityManagementService.getSharedInstance().getEnvironment();
        switch (environment) {
            case AdobeAuthIMSEnvironmentProductionUS:
                serviceEndpointURL = "https://apps.adobe.io/v1/";
                break;
            case AdobeAuthIMSEnvironmentStageUS:
                serviceEndpointURL = "https://apps-stage.adobe.io/v1/";
                break;
            default:
                serviceEndpointURL = "https://apps-dev.adobe.io/v1/";
                break;
        }
        return serviceEndpointURL;
    }

    public static String getJSONUrl() {
        // Only the language part of the locale is used, so fr_CA and fr_FR both request a URL
        // ending in apps/android/fr.
        String lang = Locale.getDefault().getLanguage();
        return getBaseURL() + "apps/android/" + lang;
    }

    /**
     * @param appID
     * @return app icon local filename
     */
    public static String getAppImageFilename(String appID) {
        return appID + ".png";
    }

    /**
     * @param appID
     * @return the image url given the app ID
     */
    public static String getImageURL(String appID) {
        // For app ID abc this gives the base URL followed by resources/apps/android/abc.png.
        return getBaseURL() + "resources/apps/android/" + getAppImageFilename(appID);
    }

    /**
     * Returns null both when the key is absent and when reading it fails, so callers cannot tell
     * the two apart.
     */
    public static String getAppPackageName(JSONObject appJSONObject) {
        if (!appJSONObject.has(APP_PACKAGE))
            return null;

        try {
            return appJSONObject.getString(APP_PACKAGE);
        } catch (JSONException e) {
            e.printStackTrace();
            AdobeLogger.log(Level.ERROR, T, "Error in getting app package");
        }

        return null;
    }

    public void init(Activity activity, InitComplete handler, boolean forceInit) {
        mHandler = handler;
        mContext = activity.getApplicationContext();
        String lang = Locale.getDefault().getLanguage();
        // A new download starts when forced, when there is no task yet, when the task was
        // cancelled or ended without data, or when the language changed since the last init.
        // sPrevInitLang is static, so the language check spans all callers.
        if (forceInit || mTask == null || mTask.isCancelled() || !lang.equals(sPrevInitLang)
                || (mTask.getStatus() == AsyncTask.Status.FINISHED && !isTaskExecutionComplete())) {
            // Recorded before the result is known, so a failed download in the same language is
            // retried only through the finished-without-data case or forceInit.
            sPrevInitLang = lang;
            mTask = new JSONDownloadTask(mContext, this);
            try {
                mTask.execute(new URL(getJSONUrl()));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        } else
            // there is a ongoing task or initialization is complete
            // good to call onInitComplete()
            if (isTaskExecutionComplete())
                handler.onInitComplete();
    }

    private boolean isTaskExecutionComplete() {
        return appLibraryJSON != null;
    }

    /**
     * Passing true interrupts a download in progress, and isCancelled then makes the next init
     * start over. A parsed catalog is kept and its task left alone.
     */
    public void cancelInit() {
        if (mTask == null)
            return;

        // do NOT cancel the task if initalization complete
        if (isTaskExecutionComplete())
            return;

        AdobeLogger.log(Level.DEBUG, T, "cancelling json download task");
        mTask.cancel(true);
    }

    public synchronized void setOnInitCompleteHandler(InitComplete handler) {
        mHandler = handler;
    }

    /**
     * Marks the first entry whose package matches the host app as hidden instead of removing it,
     * which leaves every array index used by search and the adapters unchanged.
     */
    private void removeCurrentApp() throws JSONException {
        JSONArray apps = getApps();
        String packageName = mContext.getPackageName();
        for (int i = 0; i < apps.length(); ++i) {
            JSONObject app = apps.getJSONObject(i);
            if (app.has(APP_PACKAGE)) {
                if (app.getString(APP_PACKAGE).equals(packageName)) {
                    AdobeLogger.log(Level.DEBUG, T, "hiding " + packageName);
                    app.put(APP_ENTRY_HIDDEN, true);
                    break;
                }
            }
        }
    }

    /**
     * Called from onPostExecute on the main thread. A null or missing file reports failure without
     * touching the previous catalog.
     */
    public void parseJSON(File jsonFile) {
        if (null == jsonFile || !jsonFile.exists()) {
            AdobeLogger.log(Level.ERROR, T, "invalid json File");
            synchronized (AppLibraryJSONManager.this) {
                if (null != mHandler)
                    mHandler.onInitFail();
            }
            return;
        }

        // The file is read with one call into a buffer of its exact length; a short read is only
        // logged and parsing goes on with what was read.
        int jsonLength = (int) jsonFile.length();
        byte[] json = new byte[jsonLength];

        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(jsonFile);

            if (jsonLength != inputStream.read(json)) {
                AdobeLogger.log(Level.ERROR, T, "unable to read from json file.");
            }

            // Decoded with the platform default charset, which is UTF-8 on Android.
            String jsonStr = new String(json);
            // Must be assigned before the steps below, since they reach the catalog through
            // getApps and getCategories.
            appLibraryJSON = new JSONObject(jsonStr);
            // Runs before initSubCategoryReference so the host app's own categories are not
            // counted as referenced.
            removeCurrentApp();
            initCategoryNameMap();
            initSubCategoryReference();

            /*
             * APP initialization complete
             * notify handler
             */
            synchronized (AppLibraryJSONManager.this) {
                // Same lock as setOnInitCompleteHandler, so a handler swap cannot interleave with
                // the notification.
                if (null != mHandler)
                    mHandler.onInitComplete();
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
            synchronized (AppLibraryJSONManager.this) {
                if (null != mHandler)
                    mHandler.onInitFail();
            }

        } finally {
            // closeQuietly accepts null, which covers a FileInputStream constructor that threw.
            IOUtils.closeQuietly(inputStream);
        }
    }

    public JSONArray getCategories() {
        return getArray("categories");
    }

    public JSONArray getApps() {
        return getArray("apps");
    }

    /**
     * Returns null before parsing, and also when the key is missing or is not an array, after
     * printing the exception.
     */
    public JSONArray getArray(String key) {
        if (appLibraryJSON == null) {
            return null;
        }

        JSONArray array = null;
        try {
            array = appLibraryJSON.getJSONArray(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * Collects sub-category IDs under every top-level category whose ID equals mainCategory
     * ignoring case. A category whose entries fail to parse is skipped on its own without stopping
     * the loop.
     */
    public ArrayList<String> getSubcategoryList(String mainCategory) {
        final String COMPARE_KEY = "id";
        JSONArray categories = getCategories();
        ArrayList<String> subCategorySet = new ArrayList<String>();

        for (int idx = 0; idx < categories.length(); idx++) {
            try {
                JSONObject category = (JSONObject) categories.get(idx);
                if (category.getString(COMPARE_KEY).equalsIgnoreCase(mainCategory)) {
                    JSONArray subCategoryArray = (JSONArray) category.get(APP_SUB_CATEGORIES);

                    for (int j = 0; j < subCategoryArray.length(); j++) {
                        JSONObject subCategory = (JSONObject) subCategoryArray.get(j);
                        subCategorySet.add(subCategory.getString(COMPARE_KEY));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        AdobeLogger.log(Level.DEBUG, T, "sub cats for " + mainCategory + ":" + subCategorySet.size());
        return subCategorySet;
    }

    /**
     * Looks up a string resource named exactly like the given text in the host package. When none
     * exists the ID is 0 and the text itself is returned, so names without a resource show
     * unchanged.
     */
    private String getStringResourceByName(String aString) {
        String packageName = mContext.getPackageName();
        int resId = mContext.getResources().getIdentifier(aString, "string", packageName);
        if (resId == 0)
            return aString;

        AdobeLogger.log(Level.DEBUG, T, "resID for " + aString + " " + resId);

        return mContext.getString(resId);
    }

    /**
     * Keys the map by the entry's id and stores its name resolved through string resources; a
     * missing name or id throws to the caller.
     */
    private void insertCategoryNameInMap(JSONObject category) throws JSONException {
        String categoryName = category.getString(CATEGORY_NAME);
        String categoryID = category.getString(CATEGORY_ID);
        AdobeLogger.log(Level.DEBUG, T, "+ cat map " + categoryName + " " + getStringResourceByName(categoryName));
        categoryStringMap.put(categoryID, getStringResourceByName(categoryName));
    }

    /**
     * Falls back to the ID itself when the map has no entry for it.
     */
    public String getCategoryString(String categoryID) {
        if (categoryStringMap.containsKey(categoryID))
            return categoryStringMap.get(categoryID);
        else {
            AdobeLogger.log(Level.ERROR, T, "category name res !found for " + categoryID);
        }

        return categoryID;
    }

    /**
     * Seeds the map with the all-apps entry, then adds each category and its sub-categories. The
     * catch sits inside the outer loop, so a bad entry costs only the rest of its own category.
     */
    private void initCategoryNameMap() {
        if (categoryStringMap == null) {
            categoryStringMap = new HashMap<>();
        }

        categoryStringMap.clear();
        categoryStringMap.put(CATEGORY_ALL_APPS, getStringResourceByName(CATEGORY_ALL_APPS));

        JSONArray categories = getCategories();
        for (int idx = 0; idx < categories.length(); idx++) {
            try {
                JSONObject category = (JSONObject) categories.get(idx);
                insertCategoryNameInMap(category);
                JSONArray subCategoryArray = (JSONArray) category.get(APP_SUB_CATEGORIES);

                for (int j = 0; j < subCategoryArray.length(); j++) {
                    JSONObject subCategory = (JSONObject) subCategoryArray.get(j);
                    insertCategoryNameInMap(subCategory);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Case-insensitive substring test against name, developer and description, in that order; for
     * example "photo" matches the name "Photoshop Express". A missing field throws and ends the
     * test for that app.
     */
    private boolean containsKeyword(JSONObject appObject, String keyword) throws JSONException {
        keyword = keyword.toLowerCase();
        String appName = appObject.getString(APP_NAME);
        if (appName.toLowerCase().contains(keyword))
            return true;

        String appDeveloper = appObject.getString(APP_DEVELOPER);
        if (appDeveloper.toLowerCase().contains(keyword))
            return true;

        String appDescription = appObject.getString(APP_DESCRIPTION);
        if (appDescription.toLowerCase().contains(keyword))
            return true;

        return false;
    }

    /**
     * Returns indices into the apps array, in ascending order, for apps matching any word of the
     * phrase; the break keeps each index to one entry. Hidden entries are not excluded here.
     */
    public ArrayList<Integer> search(String search) {
        ArrayList<Integer> searchResult = new ArrayList<>();

        // split search phrase into words
        String[] keywords = search.split("\\s+");

        JSONArray appArray = getApps();
        for (int idx = 0; idx < appArray.length(); idx++) {
            try {
                JSONObject appObj = appArray.getJSONObject(idx);
                if (null == appObj)
                    continue;

                for (String keyword : keywords) {
                    if (containsKeyword(appObj, keyword)) {
                        searchResult.add(idx);
                        break;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return searchResult;
    }

    /**
     * Hidden apps are skipped. The catch sits outside the loop, so a malformed app ends the scan
     * and later apps add no IDs.
     */
    private void initSubCategoryReference() {
        subCategoryReferenced = new HashSet<>();

        JSONArray appArray = getApps();
        try {
            for (int i = 0; i < appArray.length(); ++i) {
                JSONObject appObj = appArray.getJSONObject(i);

                if (appObj.has(APP_ENTRY_HIDDEN)) {
                    continue;
                }

                JSONArray subCategoryArray = appObj.getJSONArray(AppLibraryJSONManager.APP_SUB_CATEGORIES);
                for (int j = 0; j < subCategoryArray.length(); j++) {
                    String categoryID = subCategoryArray.getString(j);
                    subCategoryReferenced.add(categoryID);
                    AdobeLogger.log(Level.DEBUG, T, "+ subcat to ref : " + categoryID);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isSubCategoryReferenced(String categoryID) {
        return subCategoryReferenced.contains(categoryID);
    }

    /**
     * Checks the category whose ID matches exactly, case-sensitive unlike getSubcategoryList. It
     * returns true if any of its sub-categories is referenced by a visible app, and an unknown ID
     * gives false.
     */
    public boolean isMainCategoryReferenced(String categoryID) {
        JSONArray categoryArray = getCategories();

        try {
            for (int i = 0; i < categoryArray.length(); i++) {
                JSONObject category = categoryArray.getJSONObject(i);
                String catID = category.getString("id");
                if (!categoryID.equals(catID))
                    continue;

                JSONArray subCategoryArray = category.getJSONArray("sub_categories");
                for (int j = 0; j < subCategoryArray.length(); j++) {
                    JSONObject subCategory = subCategoryArray.getJSONObject(j);
                    String subCatID = subCategory.getString("id");
                    AdobeLogger.log(Level.DEBUG, T, "check subcat " + subCatID + " ref " + isSubCategoryReferenced(subCatID));
                    if (isSubCategoryReferenced(subCatID))
                        return true;
                }

                // Only the first category with a matching ID is examined.
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Keeps the order of the categories array. Each entry calls isMainCategoryReferenced, which
     * rescans the array, so the work grows with the square of the category count.
     */
    public ArrayList<String> getReferencedCateogryList() {
        ArrayList<String> categories = new ArrayList<>();
        JSONArray categoryArray = getCategories();

        try {
            for (int i = 0; i < categoryArray.length(); ++i) {
                JSONObject category = categoryArray.getJSONObject(i);
                String categoryID = category.getString("id");
                if (isMainCategoryReferenced(categoryID))
                    categories.add(categoryID);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return categories;
    }

    /**
     * Each parseJSON call reports to a set handler through one of these two methods.
     */
    public static abstract class InitComplete {
        public abstract void onInitComplete();

        public abstract void onInitFail();
    }

    /**
     * mJSONManager is the manager passed in by init; being an inner class, the task also holds
     * that manager implicitly.
     */
    private class JSONDownloadTask extends AsyncTask<URL, Integer, File> {
        AppLibraryJSONManager mJSONManager;
        private Context mContext;

        public JSONDownloadTask(Context context, AppLibraryJSONManager jsonManager) {
            mContext = context;
            mJSONManager = jsonManager;
        }

        /**
         * Fixed path AppLibrary/AppLibrary.json under the app's files directory, used both as
         * download target and as cache; null when the folder cannot be created.
         */
        private File getJSONFile() {
            File jsonFileDir = new File(mContext.getFilesDir(), "AppLibrary");
            if (!jsonFileDir.exists()) {
                if (!jsonFileDir.mkdirs()) {
                    AdobeLogger.log(Level.ERROR, T, "failed to create : " + jsonFileDir.getPath());
                    return null;
                }
            }

            return new File(jsonFileDir, "AppLibrary.json");
        }

        @Override
        protected File doInBackground(URL... urls) {
            File result = null;
            try {
                // Any exception leaves result null, so onPostExecute falls back to the cached
                // file.
                result = DownloadUtil.downloadFile(urls[0], getJSONFile(), this);
            } catch (Exception exp) {
                exp.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            AdobeLogger.log(Level.DEBUG, T, "json download " + progress[0]);
        }

        @Override
        protected void onPostExecute(File result) {
            if (null == result) {
                AdobeLogger.log(Level.DEBUG, T, "trying cached app lib json");
                result = getJSONFile();
                if (null == result || !result.exists())
                    result = null;
            }

            // Receives null when neither a download nor a cached file exists, which leads to
            // onInitFail. A cancelled task skips onPostExecute, so cancelInit produces no
            // callback.
            mJSONManager.parseJSON(result);
        }
    }
}
