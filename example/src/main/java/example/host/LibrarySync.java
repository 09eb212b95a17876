package example.host;

import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudManager;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudServiceType;
import com.adobe.creativesdk.foundation.adobeinternal.storage.library.AdobeDesignLibraryUtilsInternal;
import com.adobe.creativesdk.foundation.internal.storage.model.services.AdobeStorageSession;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryComposite;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryElement;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryElementFilter;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryException;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryManager;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryStartupOptions;
import com.adobe.creativesdk.foundation.storage.IAdobeLibraryDelegate;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The library-sync control: drives two library managers the way the colour part's libraries do.
 * The first, on an empty folder, syncs, gets a library with a colour and a theme, loses the colour,
 * renames the library and syncs again, which pushes it; the second, on another empty folder, syncs
 * and pulls it. Each step follows the last one's syncFinished; the host shows what happened.
 */
class LibrarySync {
    private final ExampleActivity host;
    private final StringBuilder log = new StringBuilder();
    private AdobeLibraryManager first;
    private AdobeLibraryManager second;
    private AdobeLibraryComposite library;
    private int syncs;

    LibrarySync(ExampleActivity host) {
        this.host = host;
    }

    void start() {
        first = startManager("first");
    }

    private AdobeLibraryManager startManager(final String name) {
        AdobeLibraryStartupOptions options = new AdobeLibraryStartupOptions();
        options._rootFolder = new File(host.getFilesDir(), "libraries-" + name).getPath();
        options._elementTypesFilter = new ArrayList<>(Arrays.asList("application/vnd.adobe.element.colortheme+dcx", "application/vnd.adobe.element.color+dcx"));
        IAdobeLibraryDelegate delegate = (IAdobeLibraryDelegate) Proxy.newProxyInstance(IAdobeLibraryDelegate.class.getClassLoader(),
                new Class<?>[]{IAdobeLibraryDelegate.class}, (proxy, method, args) -> {
                    log.append(name).append(": ").append(method.getName());
                    for (Object arg : args == null ? new Object[0] : args) {
                        log.append(' ').append(arg instanceof AdobeLibraryComposite ? ((AdobeLibraryComposite) arg).getName() : arg);
                    }
                    log.append('\n');
                    if (method.getName().equals("syncFinished")) {
                        next();
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                });
        AdobeLibraryManager manager = new AdobeLibraryManager();
        try {
            manager.startupWithOptions(options, (AdobeStorageSession) AdobeCloudManager.getSharedCloudManager().getDefaultCloud()
                    .getSessionForService(AdobeCloudServiceType.AdobeCloudServiceTypeStorage), delegate, null);
        } catch (AdobeLibraryException e) {
            log.append(name).append(": startup failed: ").append(e.getMessage()).append('\n');
            host.show(log.toString());
            return null;
        }
        manager.setSyncEnabled(true);
        return manager;
    }

    private void next() throws JSONException, AdobeLibraryException, IOException {
        switch (++syncs) {
            case 1:
                library = first.createLibraryWithName("My Library");
                AdobeLibraryElement red = AdobeDesignLibraryUtilsInternal.addColor(new JSONObject("{\"mode\":\"RGB\",\"value\":{\"r\":255,\"g\":0,\"b\":0}}"), "Red", library);
                AdobeDesignLibraryUtilsInternal.addColorTheme(new JSONObject("{\"swatches\":[[{\"mode\":\"RGB\",\"value\":{\"r\":250,\"g\":120,\"b\":20}}]],\"tags\":[],\"baseSwatchIndex\":0}"), "Warm", library);
                AdobeDesignLibraryUtilsInternal.deleteElement(red.getElementId(), library);
                AdobeDesignLibraryUtilsInternal.renameLibrary("Colours", library);
                log.append("first: created, added Red and Warm, deleted Red, renamed: ").append(describe(library)).append('\n');
                first.setSyncEnabled(false);
                first.setSyncEnabled(true);
                break;
            case 2:
                File folder = new File(host.getFilesDir(), "libraries-first/" + library.getLibraryId());
                log.append("first: push journal ").append(read(new File(folder, "push/journal"))).append('\n')
                        .append("first: merged manifest ").append(read(new File(folder, "manifest"))).append('\n');
                second = startManager("second");
                break;
            case 3:
                for (AdobeLibraryComposite pulled : second.getLibraries()) {
                    log.append("second: has ").append(describe(pulled)).append('\n');
                }
                first.shutdown();
                second.shutdown();
                log.append("done");
                break;
        }
        host.show(log.toString());
    }

    private static String describe(AdobeLibraryComposite library) {
        StringBuilder text = new StringBuilder(library.getName() + " (" + library.getLibraryId() + "):");
        for (AdobeLibraryElement element : library.getElementsWithFilter(new AdobeLibraryElementFilter())) {
            text.append(' ').append(element.getName()).append(" (").append(element.getType()).append(')');
        }
        return text.toString();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
