/*
 * Checks the perspective view's image pipeline: setImage processes a bitmap off the main thread
 * and reports through a listener, and setMode then gives a transformed image once the view has a
 * size. The process helper waits for the listener by sleeping and draining the main looper,
 * because the callback is posted there. Drawing is checked pixel by pixel: the image fills the
 * view's width in a band in the middle, with transparent pixels above and below. Each test signs
 * in first, since setImage throws LoginException otherwise.
 */
package com.adobe.creativesdk.labs.magicperspectiveview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import javax.security.auth.login.LoginException;

/** Runs through the native library labs (stubs/labs/labs.c); keep every test of this module on this config. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdobeLabsUXMagicPerspectiveViewTest {
    /**
     * Listener calls in the order they arrive; process stops waiting as soon as the first one
     * comes.
     */
    private final List<String> calls = new ArrayList<>();
    private final AdobeLabsUXMagicPerspectiveView view = new AdobeLabsUXMagicPerspectiveView(RuntimeEnvironment.getApplication());

    @Before
    public void signIn() {
        AdobeUXAuthManager.getSharedAuthManager().login("tester@example.com");
    }

    /** setImage processes on a background thread and reports on this thread's looper. */
    private void process(Bitmap image) throws Exception {
        view.setImage(image, new AdobeLabsUXMagicPerspectiveView.ProcessingCompletionListener() {
            @Override public void onComplete() { calls.add("onComplete"); }
            @Override public void onError() { calls.add("onError"); }
        });
        // Up to 500 rounds of 10 ms, about five seconds, each one running whatever has been posted
        // to the main looper.
        for (int i = 0; i < 500 && calls.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void processesTheImageThenEachModeTransformsItLetterboxed() throws Exception {
        Bitmap image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        process(image);
        // Exactly one callback arrived, and it was onComplete.
        assertEquals("[onComplete]", calls.toString());

        view.layout(0, 0, 200, 200);
        // After processing and layout, getImage still returns nothing until a mode is set.
        assertNull(view.getImage());
        view.setMode(AdobeLabsMagicPerspectiveMode.AdobeLabsMagicPerspectiveModeNone);
        // Mode None gives the image at its own 200 x 100 size.
        assertEquals(200, view.getImage().getWidth());
        assertEquals(100, view.getImage().getHeight());

        view.setMode(AdobeLabsMagicPerspectiveMode.AdobeLabsMagicPerspectiveModeVertical);
        Bitmap transformed = view.getImage();
        assertTrue(transformed.getHeight() < 100);
        // the transform is scaled to cover the whole image: no empty corners
        assertEquals(Color.BLUE, transformed.getPixel(0, 0));
        assertEquals(Color.BLUE, transformed.getPixel(transformed.getWidth() - 1, transformed.getHeight() - 1));

        Bitmap screen = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        // In the 200 x 200 view the image spans the full width, so its shorter height leaves empty
        // bands above and below; 0 is a fully transparent pixel.
        assertEquals(0, screen.getPixel(100, 40));
        assertEquals(Color.BLUE, screen.getPixel(100, 60));
        assertEquals(Color.BLUE, screen.getPixel(195, 145));
        assertEquals(0, screen.getPixel(100, 160));
    }

    @Test
    public void sizedDrawnAndGivenAModeBeforeItsImageThenDrawnInsideTheParentsClip() throws Exception {
        // The view is sized, given a mode and drawn while it has no image yet, so drawing must
        // cope with nothing to show.
        view.layout(0, 0, 200, 200);
        view.setMode(AdobeLabsMagicPerspectiveMode.AdobeLabsMagicPerspectiveModeVertical);
        Bitmap screen = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        view.draw(canvas);
        Bitmap image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        process(image);
        // A mode set before processing gives no image from getImage afterwards.
        assertNull(view.getImage());
        // The clip limits the second draw to the top 100 rows: blue at (100,60) shows the image
        // was drawn, and 0 at (100,140) shows nothing landed outside the clip.
        canvas.clipRect(0, 0, 200, 100);
        view.draw(canvas);
        assertEquals(0, screen.getPixel(100, 40));
        assertEquals(Color.BLUE, screen.getPixel(100, 60));
        assertEquals(0, screen.getPixel(100, 140));
    }

    @Test(expected = LoginException.class)
    public void setImageNeedsASignedInUser() throws Exception {
        AdobeUXAuthManager.getSharedAuthManager().logout();
        // A null listener is enough because the call is expected to throw.
        view.setImage(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), null);
    }
}
