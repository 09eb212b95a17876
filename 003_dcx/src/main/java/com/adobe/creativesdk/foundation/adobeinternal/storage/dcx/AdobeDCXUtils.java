/*
 * Small helpers for copying map keys and for building file paths with the platform's separator.
 */
package com.adobe.creativesdk.foundation.adobeinternal.storage.dcx;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class AdobeDCXUtils {

    /** A copy of the map's keys, so the map may change while the caller walks them. */
    public static ArrayList<String> getAllKeys(Map<String, ?> map) {
        return new ArrayList<>(map.keySet());
    }

    /**
     * Example: ("a/b", "c") gives "a/b/c" on a system whose separator is "/".
     */
    public static String stringByAppendingLastPathComponent(String path, String component) {
        return new File(path, component).getPath();
    }

    /**
     * The same, with a trailing separator: ("a/b", "c") gives "a/b/c/".
     */
    public static String stringByAppendingLastPathComponentAndLastPathComponentIsDir(String path, String component) {
        return stringByAppendingLastPathComponent(path, component) + File.separator;
    }
}
