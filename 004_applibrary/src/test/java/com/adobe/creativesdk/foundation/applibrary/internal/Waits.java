/*
 * waitFor polls the condition up to 800 times at 25 ms, about 20 seconds, idling the main looper
 * each round so posted answers run, then asserts that the condition holds. A condition already
 * true returns without any idling.
 */
package com.adobe.creativesdk.foundation.applibrary.internal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Lets background work (downloads) finish and their answers run on the main looper. */
class Waits {
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 800 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }
}
