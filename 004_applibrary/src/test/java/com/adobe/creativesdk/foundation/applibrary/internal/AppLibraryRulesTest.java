/*
 * Tests the catalogue manager and its adapters from a cached copy with no service running, and the
 * icon download manager's caching. The first test writes the stub's catalogue into
 * files/AppLibrary/AppLibrary.json, with "example.host" replaced by this app's package, then
 * checks search, categories and adapter counts. The second test fetches icons through a recording
 * handler, with and without the server.
 */
package com.adobe.creativesdk.foundation.applibrary.internal;

import static com.adobe.creativesdk.foundation.applibrary.internal.Waits.waitFor;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLibraryRulesTest {

    /** The stub's catalogue as the cached copy, with this app (package) in it; no service running. */
    @Test
    public void cachedCatalogueSearchCategoriesAndAdapterFilters() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The catalogue is read from the stub's resources, and "example.host" is swapped for this
        // app's package name.
        String json = IOUtils.toString(StubServer.class.getResourceAsStream("/apps/android/en.json"), StandardCharsets.UTF_8)
                .replace("example.host", activity.getPackageName());
        File cache = new File(activity.getFilesDir(), "AppLibrary");
        assertTrue(cache.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(cache, "AppLibrary.json"))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // A one-element array, so the anonymous callback can set the flag.
        final boolean[] complete = {false};
        AppLibraryJSONManager manager = AppLibraryJSONManager.getInstance();
        manager.init(activity, new AppLibraryJSONManager.InitComplete() {
            @Override
            public void onInitComplete() {
                complete[0] = true;
            }

            @Override
            public void onInitFail() {
            }
        }, true);
        waitFor(() -> complete[0]);

        // Search returns entry indexes: an upper-case query finds 0 and 2, a two-word query finds
        // 1 and 3, and an empty query returns all five.
        assertEquals(Arrays.asList(0, 2), manager.search("PHOTO"));
        assertEquals(Arrays.asList(1, 3), manager.search("markers print"));
        assertEquals(5, manager.search("").size());

        assertFalse(manager.isSubCategoryReferenced("video_edit"));
        // Only photo, draw and design are referenced, in that order. Subcategories can be looked
        // up by the display name "Photo".
        assertEquals(Arrays.asList("photo", "draw", "design"), manager.getReferencedCateogryList());
        assertEquals(Arrays.asList("photo_edit", "photo_capture"), manager.getSubcategoryList("Photo"));
        assertEquals("Photo", manager.getCategoryString("photo"));
        assertEquals("All apps", manager.getCategoryString(AppLibraryJSONManager.CATEGORY_ALL_APPS));
        // Four entries in the spinner: the three referenced categories plus "All apps".
        assertEquals(4, new CategorySpinnerAdapter(activity, manager).getCount());

        // With no subcategory list (null or omitted), four of the five entries show. Photo's
        // subcategories leave two, one subcategory from each of two categories leaves one, and
        // video's leave none.
        assertEquals(4, new AppListAdapter(activity, manager.getApps(), null).getItemCount());
        assertEquals(4, new AppListAdapter(activity, manager.getApps()).getItemCount());
        assertEquals(2, new AppListAdapter(activity, manager.getApps(), manager.getSubcategoryList("photo")).getItemCount());
        assertEquals(1, new AppListAdapter(activity, manager.getApps(),
                new ArrayList<>(Arrays.asList("design_color", "photo_capture"))).getItemCount());
        assertEquals(0, new AppListAdapter(activity, manager.getApps(), manager.getSubcategoryList("video")).getItemCount());
    }

    /**
     * Records each answer as the file name, "drawable", or "error <id>", in arrival order.
     */
    private static class Answers extends AppIconDownloadManager.ImageAvailableHandler {
        final List<String> got = new ArrayList<>();

        @Override
        public void onImageAvailable(String appID, File imageFile) {
            got.add(imageFile.getName());
        }

        @Override
        public void onImageAvailable(String appID, Drawable image) {
            got.add("drawable");
        }

        @Override
        public void onError(String appID) {
            got.add("error " + appID);
        }
    }

    /**
     * Builds the icon URL from the app id and asks the shared download manager, reporting to the
     * given handler.
     */
    private static boolean fetch(Activity activity, String appID, Answers answers) throws Exception {
        return AppIconDownloadManager.getInstance().getImageForAppID(new URL(AppLibraryJSONManager.getImageURL(appID)),
                activity, appID, null, false, answers);
    }

    @Test
    public void iconsAreCachedRefreshedOnceAndKeptWhenTheDownloadFails() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File icons = new File(activity.getCacheDir(), "AppLibraryIconCache");
        Answers answers = new Answers();
        StubServer server = StubServer.start();
        try {
            // two early requests (no cached file yet) both download; both finish before either answers
            fetch(activity, "photo-fix", answers);
            fetch(activity, "photo-fix", answers);
            // The sleep lets both downloads finish before the looper is idled, so both answers
            // arrive together.
            Thread.sleep(1000);
            waitFor(() -> answers.got.size() == 2);
            assertEquals(Arrays.asList("photo-fix.png", "photo-fix.png"), answers.got);
            assertTrue(new File(icons, "photo-fix.png").length() > 0);
            // A condition that is already true returns without idling the looper. So the third
            // answer, taken from the cached file, must arrive during the call itself.
            fetch(activity, "photo-fix", answers);
            waitFor(() -> true);
            assertEquals(3, answers.got.size());

            // An id the stub doesn't know yields an error answer and leaves no file named after it
            // in the cache.
            fetch(activity, "unknown", answers);
            waitFor(() -> answers.got.size() == 4);
            assertEquals("error unknown", answers.got.get(3));
            assertFalse(Arrays.toString(icons.list()).contains("unknown"));
        } finally {
            server.stop();
        }
        // With the server down, clearCache and one fetch give two more file answers, and the icon
        // file stays non-empty: a failed refresh keeps the cached icon.
        AppIconDownloadManager.getInstance().clearCache();
        fetch(activity, "photo-fix", answers);
        waitFor(() -> answers.got.size() == 6);
        assertEquals(Arrays.asList("photo-fix.png", "photo-fix.png"), answers.got.subList(4, 6));
        assertTrue(new File(icons, "photo-fix.png").length() > 0);
    }
}
