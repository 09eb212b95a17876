package com.adobe.creativesdk.color.internal.controller.library;

import android.content.Context;
import android.graphics.Color;

import com.adobe.creativesdk.color.R;
import com.adobe.creativesdk.color.internal.model.AdobeColor;
import com.adobe.creativesdk.color.internal.model.AdobeColorTheme;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudManager;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudServiceType;
import com.adobe.creativesdk.foundation.adobeinternal.net.AdobeNetworkReachability;
import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.AdobeDCXUtils;
import com.adobe.creativesdk.foundation.adobeinternal.storage.library.AdobeDesignLibraryUtilsInternal;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.foundation.internal.storage.model.services.AdobeStorageSession;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryComposite;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryDownloadPolicyType;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryElement;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryElementFilter;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryException;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryManager;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryRepresentation;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryStartupOptions;
import com.adobe.creativesdk.foundation.storage.IAdobeLibraryDelegate;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton around AdobeLibraryManager for color and color theme elements. It keeps a sorted list
 * of libraries, one current library with its themes and colors loaded, and listeners for all
 * libraries and for single libraries. Whether the first sync has completed is stored in shared
 * preferences for each root folder.
 */
public class ColorLibraryManager implements IAdobeLibraryDelegate {
    private static final String SHARED_PREF_KEY = "ColorLibraryManager";
    private static final String FIRST_SYNC_DONE = "firstSyncDone";
    private static final String ROOT_FOLDER = "rootFolder";

    // Singleton implementation
    private static ColorLibraryManager instance;
    /**
     * Only the context from the first call is used.
     */
    public synchronized static ColorLibraryManager getInstance(Context context) {
        if (instance == null) {
            instance = new ColorLibraryManager(context);
        }
        return instance;
    }

    // Listeners implementation ---------
    public interface LibrariesUpdateListener {
        // The libraries structure/order has changed
        public void librariesUpdated();
        // The first sync of the libraries has completed
        public void firstSyncDone();
        public void onLogout();
    }
    private Set<LibrariesUpdateListener> librariesUpdateListeners = new HashSet<>();

    // Callbacks for a single library: its first data load, later updates, and logout.
    public interface LibraryUpdateListener {
        public void libraryUpdated();
        public void firstSyncDone();
        public void onLogout();
    }
    private Map<String, Set<LibraryUpdateListener>> libraryUpdateListeners = new HashMap<>();

    public void cleanUpListeners(){
        if(librariesUpdateListeners != null){
            librariesUpdateListeners.clear();
        }
        if(libraryUpdateListeners != null){
            libraryUpdateListeners.clear();
        }
    }

    // Register a listener that fires when libraries are updated or the first sync is done
    public void registerListener(LibrariesUpdateListener listener) {
        // A listener added after the first sync was recorded is called right away, so it does not
        // miss the event; one added while signed out hears onLogout the same way, since onLogin
        // reports it before the screens' lists register. Adding the same listener twice has no effect.
        librariesUpdateListeners.add(listener);
        if (!AdobeUXAuthManager.getSharedAuthManager().isAuthenticated()) {
            listener.onLogout();
        } else if (getFirstSyncDone()) {
            listener.firstSyncDone();
        }
    }

    public void unregisterListener(LibrariesUpdateListener listener) {
        librariesUpdateListeners.remove(listener);
    }

    // Register a listener for this library that fires when the current library is updated
    public void registerListenerForCurrentLibrary(LibraryUpdateListener listener) {
        // Needs a current library. The listener is filed under the library that is current now,
        // and keeps getting that library's events after the current library changes.
        Set<LibraryUpdateListener> listeners = libraryUpdateListeners.get(currentLibrary.getLibraryId());
        if (listeners == null) {
            listeners = new HashSet<LibraryUpdateListener>();
            libraryUpdateListeners.put(currentLibrary.getLibraryId(), listeners);
        }
        listeners.add(listener);

        // If we've already download the current library data, notify the listener immediately
        if (currentLibraryFirstSyncDone) {
            listener.firstSyncDone();
        }
    }

    public void unregisterListenerForCurrentLibrary(LibraryUpdateListener listener) {
        // Removes the listener from the set of every library, since it stays filed under the
        // library that was current when it registered.
        for (Set<LibraryUpdateListener> listeners : libraryUpdateListeners.values()) {
            listeners.remove(listener);
        }
    }

    private void notifyFirstSyncDone() {
        for (LibrariesUpdateListener l : librariesUpdateListeners) {
            l.firstSyncDone();
        }
    }

    private void notifyLibrariesUpdate() {
        for (LibrariesUpdateListener l : librariesUpdateListeners) {
            l.librariesUpdated();
        }
    }

    private void notifyFirstSyncDoneForLibrary(AdobeLibraryComposite library) {
        Set<LibraryUpdateListener> listeners = libraryUpdateListeners.get(library.getLibraryId());
        if (listeners != null) {
            for (LibraryUpdateListener l : listeners) {
                l.firstSyncDone();
            }
        }
    }

    private void notifyUpdateForLibrary(AdobeLibraryComposite library) {
        Set<LibraryUpdateListener> listeners = libraryUpdateListeners.get(library.getLibraryId());
        if (listeners != null) {
            for (LibraryUpdateListener l : listeners) {
                l.libraryUpdated();
            }
        }
    }


    private void notifyLogout() {
        for (LibrariesUpdateListener l : librariesUpdateListeners) {
            l.onLogout();
        }

        for (Set<LibraryUpdateListener> listeners : libraryUpdateListeners.values()) {
            for (LibraryUpdateListener l : listeners) {
                l.onLogout();
            }
        }
    }


    /**
     * Null until first fetched, and again after shutDown.
     */
    ArrayList<AdobeLibraryComposite> sortedLibraries;
    private AdobeLibraryManager libraryManager;
    private AdobeLibraryStartupOptions options;
    private AdobeLibraryComposite currentLibrary;
    private String defLibName;
    private boolean currentLibraryFirstSyncDone = false;
    private List<AdobeColorTheme> currentLibraryColorThemes = new ArrayList<>();
    private List<AdobeColor> currentLibraryColors = new ArrayList<>();


    private Context context;
    private ColorLibraryManager(Context context) {
        // The singleton keeps the application context rather than the caller's, so an activity
        // passed to the first getInstance call is not held for the life of the process. The
        // parameter is reassigned as well, so the getString call below reads from the same
        // context.
        this.context = context = context.getApplicationContext();
        options = new AdobeLibraryStartupOptions();
        // Download only library manifests, allow sync over mobile data or Wi-Fi, and load only
        // color theme and color elements.
        options._autoDownloadPolicy = AdobeLibraryDownloadPolicyType.AdobeLibraryDownloadPolicyTypeManifestOnly;
        options._syncOnCommit = false;
        options._syncAllowedByNetworkStatusMask = EnumSet.of(AdobeNetworkReachability.AdobeNetworkStatusCode.AdobeNetworkReachableViaMobileData, AdobeNetworkReachability.AdobeNetworkStatusCode.AdobeNetworkReachableViaWiFi);
        ArrayList<String> elementTypesFilter = new ArrayList<String>();
        elementTypesFilter.add("application/vnd.adobe.element.colortheme+dcx");
        elementTypesFilter.add("application/vnd.adobe.element.color+dcx");
        options._elementTypesFilter = elementTypesFilter;

        // Filter used by getColors. An element matches if it has a representation of either color
        // content type.
        filter = new AdobeLibraryElementFilter();
        ArrayList<String> contentTypes = new ArrayList<String>();
        contentTypes.add("application/vnd.adobe.colortheme+json");
        contentTypes.add("application/vnd.adobe.color+json");
        filter.setContentTypes(contentTypes);
        filter.setMatchAny(true);
        defLibName = context.getString(R.string.my_library);

    }

    /**
     * Creates the design library directory, with any missing parent directories.
     * @param context context whose files directory holds the libraries
     * @return the directory path, or null if it could not be created
     */
    private String DesignLibraryFileDirectory(Context context){

        String appSupportDir = context.getFilesDir().getPath();
        String adobeIdDir = AdobeDCXUtils.stringByAppendingLastPathComponent(appSupportDir, trimmedAdobeId());

        String libraryDir = adobeIdDir;
        // Without a default cloud the libraries sit directly in the per-user directory. With one
        // they go under the user directory, then the cloud GUID, then "Color/Design Libraries".
        if (null != AdobeCloudManager.getSharedCloudManager().getDefaultCloud()) {
            String libDir = AdobeDCXUtils.stringByAppendingLastPathComponent(adobeIdDir, AdobeCloudManager.getSharedCloudManager().getDefaultCloud().getGUID());

            libraryDir = AdobeDCXUtils.stringByAppendingLastPathComponentAndLastPathComponentIsDir(libDir,"Color/Design Libraries");
        }

        File libDir = new File(libraryDir);
        boolean dirExists = libDir.exists();
        if (!dirExists) {
            boolean created = libDir.mkdirs();
            if (!created) {
                    AdobeLogger.log(Level.DEBUG, ColorLibraryManager.class.getSimpleName(), "Failed to create design library directory"+libraryDir);
                    // Returns null when the directory is missing and mkdirs fails.
                    return null;
            }
        }
        return libraryDir;
    }

    /**
     * Uses the part of the Adobe ID before the first "@". An ID with no "@" is used whole.
     */
    private String trimmedAdobeId() {
        String[] strings = AdobeUXAuthManager.getSharedAuthManager().getUserProfile().getAdobeID().split("@");
        return strings[0];
    }

    /**
     * Reuses the existing manager. Returns null when startup throws or reports failure; sync is
     * only enabled on a manager that started.
     */
    private AdobeLibraryManager createLibraryManager() {
        if (libraryManager != null) {
            return libraryManager;
        }
        AdobeLibraryManager libraryManager = new AdobeLibraryManager();
        boolean wasStarted = false;
        try {
            // Without a default cloud there is no storage session, and the manager is not started.
            wasStarted = AdobeCloudManager.getSharedCloudManager().getDefaultCloud() != null && libraryManager.startupWithOptions(options, (AdobeStorageSession) AdobeCloudManager.getSharedCloudManager().getDefaultCloud().getSessionForService(AdobeCloudServiceType.AdobeCloudServiceTypeStorage), this, null);
        }catch (AdobeLibraryException e){
            AdobeLogger.log(Level.DEBUG, ColorLibraryManager.class.getSimpleName(), "Error starting Adobe Library Manager:", e);

        }

        if (!wasStarted) {
            AdobeLogger.log(Level.DEBUG, ColorLibraryManager.class.getSimpleName(), "Error starting Adobe Library Manager:");
            return null;
        } else {
            libraryManager.setSyncEnabled(true);
        }

        return libraryManager;
    }

    /**
     * commit writes synchronously, so the value is stored before the caller continues.
     */
    private void setFirstSyncDone(boolean firstSyncDone) {
        context.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE).edit().putBoolean(FIRST_SYNC_DONE,firstSyncDone).commit();
    }

    private boolean getFirstSyncDone() {
        return context.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE).getBoolean(FIRST_SYNC_DONE,false);
    }

    private void setLastRootFolder(String rootFolder) {
        context.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE).edit().putString(ROOT_FOLDER,rootFolder).commit();
    }

    private String getLastRootFolder() {
        return context.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE).getString(ROOT_FOLDER, "");
    }

    public void onLogin() {
        if (AdobeUXAuthManager.getSharedAuthManager().isAuthenticated()) {
            options._rootFolder = DesignLibraryFileDirectory(context);
            // If the root folder has changed, we need to get rid of the FirstSyncDone flag
            if (!options._rootFolder.equals(getLastRootFolder())) {
                setFirstSyncDone(false);
                setLastRootFolder(options._rootFolder);
            }
            libraryManager = createLibraryManager();
            // When a first sync was already recorded, even in an earlier run, the current library
            // is picked now from a started manager; otherwise syncFinished picks it.
            if (libraryManager != null && getFirstSyncDone()) {
                setCurrentLibrary();
            }
        }
        else{
            // Without authentication no manager is created, and registered listeners get onLogout.
            notifyLogout();
        }
    }

    /**
     * shutDown clears all listeners, so none of them receive onLogout from this path.
     */
    public void onLogOut() {
        shutDown();
    }

    /**
     * Fetched lazily; stays null when the library manager returns no list.
     */
    public ArrayList<AdobeLibraryComposite> getSortedLibraries() {
        if (sortedLibraries == null) {
            refreshSortedLibraries();
        }
        return sortedLibraries;
    }

    public void refreshSortedLibraries() {

        // Signed out there is no library manager, and so no list.
        if (libraryManager == null) {
            return;
        }
        sortedLibraries = libraryManager.getLibraries();
        if ( sortedLibraries == null ) {
            return;
        }
        // The current library comes first, then the rest by modified time, newest first.
        Collections.sort(sortedLibraries, new Comparator<AdobeLibraryComposite>() {
            @Override
            public int compare(AdobeLibraryComposite t1, AdobeLibraryComposite t2) {
                if (currentLibrary != null) {
                    if (t1.getLibraryId().equals(currentLibrary.getLibraryId())) {
                        return -1;
                    }

                    if (t2.getLibraryId().equals(currentLibrary.getLibraryId())) {
                        return 1;
                    }
                }
                return (t1.getModified() > t2.getModified()) ? -1 : 1;
            }
        });
        // Listeners hear about every refresh, including the one triggered by setCurrentLibrary.
        notifyLibrariesUpdate();
    }

    public AdobeLibraryComposite getCurrentLibrary() {
        return currentLibrary;
    }

    /**
     * A null library is ignored, and so is one with the current ID, which leaves the loaded data
     * and the first-sync state as they are. The field is assigned before refreshSortedLibraries so
     * the new library sorts first. The flag is reset before getColors so that load reports
     * firstSyncDone instead of libraryUpdated. Listeners stay under the ID they were registered
     * with and do not move to the new library.
     */
    public void setCurrentLibrary(AdobeLibraryComposite currentLibrary) {

        if (currentLibrary == null) {
            return;
        } else if (this.currentLibrary != null && this.currentLibrary.getLibraryId().equals(currentLibrary.getLibraryId())) {
            return;
        }
        this.currentLibrary = currentLibrary;
        refreshSortedLibraries();

        // A new current library has been set.
        // We have not yet downloaded the data for the current library
        currentLibraryFirstSyncDone = false;

        currentLibraryColorThemes.clear();
        currentLibraryColors.clear();
        getColors();
    }

    public String getCurrentLibraryName() {
        return currentLibrary != null ? currentLibrary.getName() : null;
    }

    public String getLibraryName(AdobeLibraryComposite library){
        return library.getName();
    }

    /**
     * The flag is stored and a current library chosen before listeners hear of it, so they can
     * read getCurrentLibrary inside the callback.
     */
    private void firstSyncDone() {
        setFirstSyncDone(true);
        setCurrentLibrary();
        notifyFirstSyncDone();
    }

    /**
     * With no current library the comparator has no preference, so the most recently modified
     * library is chosen. If none exist, one is created with the localized default name. A null
     * result from that create call is ignored by setCurrentLibrary.
     */
    private void setCurrentLibrary() {
        if (currentLibrary == null && libraryManager.getLibraries().size() > 0) {
            setCurrentLibrary(getSortedLibraries().get(0));
        }
        if (currentLibrary == null) {
            AdobeLibraryComposite lib = libraryManager.createLibraryWithName(defLibName);
            setCurrentLibrary(lib);
        }
    }

    /**
     * Drops the manager, the current library and the cached data, and clears every listener. The
     * stored first-sync flag and root folder are kept, so the same user's next login does not wait
     * for a sync.
     */
    public void shutDown() {
        if(libraryManager != null){
            libraryManager.shutdown();
        }
        currentLibrary = null;
        libraryManager = null;
        sortedLibraries = null;

        // There is no current library anymore, so no library data is downloaded
        currentLibraryFirstSyncDone = false;

        currentLibraryColorThemes.clear();
        currentLibraryColors.clear();
        cleanUpListeners();

    }

    public AdobeLibraryComposite createLibraryWithName(String libraryName) {
        AdobeLibraryComposite library = libraryManager.createLibraryWithName(libraryName);
        setCurrentLibrary(library);
        return library;
    }

    public String renameCurrentLibrary(String newName) {
        if(currentLibrary != null){
            return renameLibrary(currentLibrary, newName);
        }else{
            return null;
        }
    }

    /**
     * A null or empty name leaves the library as it is and returns its current name. After a
     * rename the library list is re-sorted and the current library's data reloaded, even when a
     * different library was renamed.
     */
    public String renameLibrary(AdobeLibraryComposite library, String newName) {
        if(newName == null || newName.isEmpty()){
            return library.getName();
        } else {
            AdobeDesignLibraryUtilsInternal.renameLibrary(newName, library);
            refreshSortedLibraries();
            getColors();
            return newName;
        }
    }

    public List<AdobeColorTheme> getCurrentLibraryThemes() {
        return currentLibraryColorThemes;
    }

    public List<AdobeColor> getCurrentLibraryColors() {
        return currentLibraryColors;
    }

    /**
     * Counts with a filter of its own that matches theme representations only.
     */
    public int countThemesInLibrary(AdobeLibraryComposite library){
        ArrayList<String> contentTypes = new ArrayList<String>();
        AdobeLibraryElementFilter filter = new AdobeLibraryElementFilter();
        contentTypes.add("application/vnd.adobe.colortheme+json");
        filter.setContentTypes(contentTypes);
        return library.getElementsWithFilter(filter).size();
    }

    public int countColorsInLibrary(AdobeLibraryComposite library){
        ArrayList<String> contentTypes = new ArrayList<String>();
        AdobeLibraryElementFilter filter = new AdobeLibraryElementFilter();
        contentTypes.add("application/vnd.adobe.color+json");
        filter.setContentTypes(contentTypes);
        return library.getElementsWithFilter(filter).size();
    }

    /**
     * Delete then add, so the element gets a new element ID and callers must keep the returned
     * one. Returns null if the add fails, by which time the old element is already deleted.
     */
    public String updateTheme(AdobeColorTheme theme){
        deleteThemeFromCurrentLibrary(theme);
        return addThemeToCurrentLibrary(theme);
    }

    /**
     * Same delete-then-add order as updateTheme, so the color's element ID changes too.
     */
    public String updateColor(AdobeColor color){
        deleteColorFromCurrentLibrary(color);
        return addColorToCurrentLibrary(color);
    }

    /*Packaging functions */
    /**
     * This function will package the color theme (colors and name)
     * to a format used by the sdk and add it to the AdobeLibrary manager.
     * It calls for addThemeToLibrary() which has more details of what happens next.
     * @param colors4x1 Colors of the swatches in the color theme.
     * @param name Given or Default name of the theme object.
     * @return Unique ID of the theme added.
     */
    public String addThemeToCurrentLibrary(int[] colors4x1, String name)
    {
        AdobeColorTheme adobeColorTheme = new AdobeColorTheme(colors4x1, true);
        adobeColorTheme.setThemeName(name);
        return addThemeToCurrentLibrary(adobeColorTheme);
    }

    /**
     * Calls addThemeToLibrary and passes the theme object with the currentLibrary.
     * @param theme The theme object of the color theme
     * @return Unique ID of the theme added.
     */
    public String addThemeToCurrentLibrary(AdobeColorTheme theme) {

        return addThemeToLibrary(theme, currentLibrary);
    }

    /**
     * This function calls AdobeDesignLibraryUtilsInternal.addColorTheme
     * which adds the SDK formatted Theme object to the AdobeLibrary Manager.
     * @param theme The theme object of the color theme
     * @param destLibrary The library to which the color theme has to be added
     * @return The unique Id of the theme added which is stored in our ThemeElementId.
     */
    public String addThemeToLibrary(AdobeColorTheme theme, AdobeLibraryComposite destLibrary) {
        AdobeLibraryElement newElement = null;

        try {
            // Any AdobeLibraryException leaves newElement null, which is logged and returned as
            // null.
            newElement = AdobeDesignLibraryUtilsInternal.addColorTheme(convertAdobeColorThemeToDLFormat(theme), theme.getThemeName(), destLibrary);
        }catch (AdobeLibraryException e){};

        if (newElement == null) {
            AdobeLogger.log(Level.DEBUG, ColorLibraryManager.class.getSimpleName(), "unable to create new element");
            return null;
        }
        // Copies the ID and timestamps of the stored element onto the caller's theme object.
        theme.setThemeElementId(newElement.getElementId());
        theme._libraryId = destLibrary.getLibraryId();
        theme._creationDate = newElement.getCreated();
        theme._modifiedDate = newElement.getModified();

        // Only an add to the current library reloads the cached lists.
        if (currentLibrary != null && destLibrary.getLibraryId().equals(currentLibrary.getLibraryId())) {
            getColors();
        }
        return theme.getThemeElementId();
    }

    /**
     * This function will package the color (int type), name
     * to a format used by the sdk and add it to the AdobeLibrary manager.
     * It calls for addColorToLibrary() which has more details of what happens next.
     * @param color Color Values and the alpha value.
     * @param name Given or Default name.
     * @return Unique ID of the color added.
     */
    public String addColorToCurrentLibrary(int color, String name){

        // Convert color int to AdobeColorObject
        AdobeColor adobeColor = new AdobeColor();
        // Alpha is dropped and only the RGB components are kept. For 0x80FF8000 that gives red
        // 255, green 128, blue 0.
        adobeColor.setRGB(Color.red(color), Color.green(color), Color.blue(color));
        adobeColor.setName(name);
        return addColorToCurrentLibrary(adobeColor);
    }

    private String addColorToCurrentLibrary(AdobeColor color){

        return addColorToLibrary(color, currentLibrary);
    }

    /**
     * This function calls AdobeDesignLibraryUtilsInternal.addColor
     * which adds the SDK formatted color object to the AdobeLibrary Manager.
     * @param color the AdobeColor object to add.
     * @param destLibrary The library to which the color has to be added
     * @return The unique Id of the color added which is stored in our ColorElementId.
     */
    public String addColorToLibrary(AdobeColor color, AdobeLibraryComposite destLibrary){
        AdobeLibraryElement newElement = null;

        try
        {
           newElement =  AdobeDesignLibraryUtilsInternal.addColor(convertAdobeColorToDLFormat(color), color._label, destLibrary);
        }
        catch (AdobeLibraryException e){};

        if (newElement == null) {
            AdobeLogger.log(Level.DEBUG, ColorLibraryManager.class.getSimpleName(), "unable to create new element");
            return null;
        }

        color.setColorElementId(newElement.getElementId());
        color._libraryId = destLibrary.getLibraryId();
        color._creationDate = newElement.getCreated();
        color._modifiedDate = newElement.getModified();

        if (currentLibrary != null && destLibrary.getLibraryId().equals(currentLibrary.getLibraryId())) {
            getColors();
        }

        return color.getColorElementId();
    }

    /*##############            Conversion functions, custom format to SDK format             ###############*/

    private JSONObject convertAdobeColorToDLFormat(AdobeColor color) {
        JSONObject colorItem = null;
        try {
            //we are only converting the red, green, blue values.
            String str = String.format("{ \"mode\": \"RGB\", \"value\": { \"r\": %d, \"g\": %d, \"b\": %d }}",
                    Color.red(color.getColor()), Color.green(color.getColor()), Color.blue(color.getColor()));
            colorItem = new JSONObject(str);
        } catch (JSONException e) {
            AdobeLogger.log(Level.DEBUG, ColorLibraryManager.class.getSimpleName(), null, e);
        }
        return colorItem;
    }

    private JSONObject convertAdobeColorThemeToDLFormat(AdobeColorTheme theme) {

        JSONArray swatches = new JSONArray();
        for (int i = 0; i < theme._colors.size(); i++) {
            AdobeColor color = theme._colors.get(i) ;
            // Each swatch is an array holding one RGB color object. Swatches keep the order of
            // theme._colors.
            JSONArray swatch = new JSONArray();
            JSONObject swatchItem = null;
            try {
                String str = String.format("{ \"mode\": \"RGB\", \"value\": { \"r\": %d, \"g\": %d, \"b\": %d }}",
                        Color.red(color.getColor()), Color.green(color.getColor()), Color.blue(color.getColor()));
                swatchItem = new JSONObject(str);
            } catch (JSONException e) {
                AdobeLogger.log(Level.DEBUG, ColorLibraryManager.class.getSimpleName(), null, e);
            }

            swatch.put(swatchItem);
            swatches.put(swatch);
        }

        JSONArray tags = new JSONArray();

        if (theme.getThemeTags() != null) {
            for (int i = 0; i < theme.getThemeTags().size(); i++) {
                try {
                    tags.put(i, theme.getThemeTags().get(i));
                } catch (JSONException e) {
                }
            }
        }

        JSONObject themeData = new JSONObject();
        try {
            themeData.put("swatches", swatches);
            themeData.put("tags", tags);
            // baseSwatchIndex is an index into the swatches array above.
            themeData.put("baseSwatchIndex", theme._baseColorIndex);
        }catch (JSONException e){

        }
        return themeData;

    }

    /*##############            Gets  color( to get the color values back)                    ###############*/

    private AdobeColor packageColor(JSONObject dict) throws Exception{

        // Reads r, g and b as numbers from the "value" object and ignores "mode". A missing key
        // throws, and getColors then skips the element.
        JSONObject colorData = dict.getJSONObject("value");
        AdobeColor adobeColor = new AdobeColor();
        adobeColor.setRGB(colorData.getDouble("r"), colorData.getDouble("g"), colorData.getDouble("b"));

        return adobeColor;
    }

    /**
     * Builds new lists and swaps them in, so lists handed out earlier keep their old contents.
     * setCurrentLibrary and shutDown, by contrast, clear the handed-out lists in place. Elements
     * with no matching representation, or whose data fails to parse, are left out. Both lists end
     * up ordered newest modified first.
     */
    public void getColors() {

        if(currentLibrary == null ) {
            AdobeLogger.log(Level.DEBUG, ColorLibraryManager.class.getSimpleName(), "library does not exist");
            return;
        }

        if (currentLibrary == null ) {
            return;
        }

        List<AdobeColorTheme> newThemes = new ArrayList<>();
        List<AdobeColor> newColors = new ArrayList<>();
        ArrayList<AdobeLibraryElement> elements = currentLibrary.getElementsWithFilter(filter);
        AdobeLibraryRepresentation rep = null;

        int N = elements.size();
        for (int i = 0; i < N; ++i) {
            AdobeLibraryElement currentElement = elements.get(i);
            if ("application/vnd.adobe.element.colortheme+dcx".equals(currentElement.getType())) {
                rep = currentLibrary.getFirstRepresentationOfType("application/vnd.adobe.colortheme+json", currentElement);

                if (rep != null) {
                    JSONObject themeData = (JSONObject) rep.getValueForKey("data", "colortheme");
                    AdobeColorTheme theme = null;
                    try {
                        theme = AdobeColorTheme.packageTheme(themeData);
                    } catch (JSONException e) {
                        continue;
                    }
                    if(theme != null) {
                        theme.setThemeName( currentElement.getName());
                        theme.setThemeElementId(currentElement.getElementId());
                        theme._libraryId = currentLibrary.getLibraryId();
                        theme._creationDate = currentElement.getCreated();
                        theme._modifiedDate = currentElement.getModified();
                        newThemes.add(theme);
                        Collections.sort(newThemes, new Comparator<AdobeColorTheme>() {
                            @Override
                            public int compare(AdobeColorTheme t1, AdobeColorTheme t2) {
                                return (t1._modifiedDate > t2._modifiedDate) ? -1 : 1;
                            }
                        });
                    }
                }
            } else if ("application/vnd.adobe.element.color+dcx".equals(currentElement.getType())) {
                rep = currentLibrary.getFirstRepresentationOfType("application/vnd.adobe.color+json", currentElement);

                if (rep != null) {
                    JSONObject colorData = (JSONObject) rep.getValueForKey("data", "color");
                    AdobeColor color = null;
                    try {
                        color = packageColor(colorData);
                    } catch (Exception e) {
                        continue;
                    }
                    if(color != null) {
                        color._label =  currentElement.getName();
                        color.setColorElementId(currentElement.getElementId());
                        color._libraryId = currentLibrary.getLibraryId();
                        color._creationDate = currentElement.getCreated();
                        color._modifiedDate = currentElement.getModified();
                        newColors.add(color);
                        Collections.sort(newColors, new Comparator<AdobeColor>() {
                            @Override
                            public int compare(AdobeColor t1, AdobeColor t2) {
                                return (t1._modifiedDate > t2._modifiedDate) ? -1 : 1;
                            }
                        });
                    }
                }

            }
        }
        // All the theme elements of the current library have been downloaded, notify the listeners!
        currentLibraryColorThemes = newThemes;
        currentLibraryColors = newColors;

        // The first load after a current library is set reports firstSyncDone; every later reload
        // reports libraryUpdated.
        if (!currentLibraryFirstSyncDone) {
            currentLibraryFirstSyncDone = true;
            notifyFirstSyncDoneForLibrary(currentLibrary);
        } else {
            notifyUpdateForLibrary(currentLibrary);
        }

    }

    // Count the number of themes we have
    public int getThemeCountInArray() {

        return currentLibraryColorThemes == null ? 0 : currentLibraryColorThemes.size();
    }

    public int getColorCountInArray() {

        return currentLibraryColors == null ? 0 : currentLibraryColors.size();
    }

    private boolean isColorItem(AdobeLibraryComposite library, String elementId) {
        String type = library.getElementWithId(elementId).getType();
        if ("application/vnd.adobe.element.colortheme+dcx".equals(type) ||
                "application/vnd.adobe.element.color+dcx".equals(type)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reloads only for events on the current library that concern a color or color theme element.
     */
    private void refreshCurrentLibraryIfNeeded(AdobeLibraryComposite library, String elementId) {
        if (currentLibrary == null) {
            return;
        }

        if (!library.getLibraryId().equals(currentLibrary.getLibraryId())) {
            return;
        }

        if (isColorItem(library, elementId)) {
            getColors();
        }
    }

    //removes the color from the library and then calls getColors to ensure the view is updated.
    public void deleteColorFromCurrentLibrary(AdobeColor color)
    {
        AdobeDesignLibraryUtilsInternal.deleteElement(color.getColorElementId(), currentLibrary);
        getColors();
    }

    //removes the theme from the library and then calls getColors to ensure the view is updated.
    public void deleteThemeFromCurrentLibrary(AdobeColorTheme theme){

        AdobeDesignLibraryUtilsInternal.deleteElement(theme.getThemeElementId(), currentLibrary);
        getColors();
    }

    // Called when an element in the library is updated
    @Override
    public void elementWasUpdated(AdobeLibraryComposite library, String elementId) {
        refreshCurrentLibraryIfNeeded(library, elementId);
    }

    // Called when an element is added
    @Override
    public void elementWasAdded(AdobeLibraryComposite library, String elementId) {
        refreshCurrentLibraryIfNeeded(library, elementId);
    }

    // Called when an element is removed from a library
    @Override
    public void elementWasRemoved(AdobeLibraryComposite library, String elementId) {
        refreshCurrentLibraryIfNeeded(library, elementId);
    }

    // Called when a library is updated
    @Override
    public void libraryWasUpdated(AdobeLibraryComposite library) {
        refreshSortedLibraries();
    }

    // Called when a library is added
    @Override
    public void libraryWasAdded(AdobeLibraryComposite library) {
        refreshSortedLibraries();
    }

    // Called when a library is deleted
    @Override
    public void libraryWasDeleted(String libraryId) {
        refreshSortedLibraries();
    }

    // Called when a library is unshared
    @Override
    public void libraryWasUnshared(String libraryId) {
        refreshSortedLibraries();
    }

    // Called before a library is deleted if the user has permission to stop the delete
    // return false if the service will proceed with the delete
    @Override
    public boolean libraryPreDelete(String libraryId) {
        // Never blocks a delete.
        return false;
    }

    //Called at the start of a sync.
    //A call to this call-back marks the end of any prior sync
    @Override
    public void syncStarted() {
    }

    //Called at the end of a sync.
    @Override
    public void syncFinished() {
        // Only the first finished sync for a root folder picks a library and notifies. Later
        // changes arrive through the element and library callbacks.
        if (!getFirstSyncDone()) {
            firstSyncDone();
        }
    }

    //Called when network synchronization becomes available.
    @Override
    public void syncAvailable(AdobeNetworkReachability.AdobeNetworkStatusCode networkStatus) {
    }

    //Called when network synchronization becomes unavailable.
    @Override
    public void syncUnavailable(AdobeNetworkReachability.AdobeNetworkStatusCode networkStatus) {
    }

    //Called during a download managed by the service to provide progress information to the client.
    @Override
    public void onSyncProgress(AdobeLibraryComposite library, long percentComplete) {
    }

    //Called when an error related to a library sync is available
    @Override
    public void onSyncError(AdobeLibraryComposite library, AdobeCSDKException error) {
    }

    private AdobeLibraryElementFilter filter;
}
