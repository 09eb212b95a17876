/*
 * Sends ERROR lines to Log.e and every other level to Log.d. A null message is written as the text
 * "null".
 */
package com.adobe.creativesdk.foundation.internal.utils.logging;

import android.util.Log;

/**
 * Writes the parts' log lines through android.util.Log.
 */
public class AdobeLogger {

    public static void log(Level level, String tag, String message) {
        // A null throwable is passed, so no stack trace is attached.
        log(level, tag, message, null);
    }

    public static void log(Level level, String tag, String message, Throwable error) {
        if (level == Level.ERROR) {
            Log.e(tag, String.valueOf(message), error);
        } else {
            Log.d(tag, String.valueOf(message), error);
        }
    }
}
