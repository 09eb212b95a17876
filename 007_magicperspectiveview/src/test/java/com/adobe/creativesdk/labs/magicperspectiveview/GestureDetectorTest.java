/*
 * Feeds synthetic MotionEvents to GestureDetector and compares the listener calls, recorded as
 * text, with the expected sequence. One finger gives a scroll start, scrolls as position changes,
 * and an end. Two fingers give a zoom about their midpoint at the moment the second finger went
 * down, plus a rotation, both as changes since the last event. When one finger lifts, the other
 * goes on scrolling with no new start.
 */
package com.adobe.creativesdk.labs.magicperspectiveview;

import static org.junit.Assert.*;

import android.graphics.PointF;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** On the same config as AdobeLabsUXMagicPerspectiveViewTest (one sandbox for the native library). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GestureDetectorTest {
    private final List<String> calls = new ArrayList<>();
    /**
     * Each callback appends a readable line; the rotation is rounded to whole degrees so float
     * error cannot break the string comparison.
     */
    private final GestureDetector detector = new GestureDetector(new GestureDetector.GestureListener() {
        @Override public void onScrollStart(PointF point) { calls.add("start " + point.x + "," + point.y); }
        @Override public void onScroll(float x, float y) { calls.add("scroll " + x + "," + y); }
        @Override public void onScrollEnd() { calls.add("end"); }
        @Override public void onZoom(PointF pivot, float scale) { calls.add("zoom " + pivot.x + "," + pivot.y + " x" + scale); }
        @Override public void onRotate(double angle) { calls.add("rotate " + Math.round(Math.toDegrees(angle))); }
    });

    /** One touch event; pointer i is at (xy[2i], xy[2i+1]), the action's pointer index is pointer. */
    private void touch(int action, int pointer, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The pointer index goes in the action's high bits, as MotionEvent reads it for
        // POINTER_DOWN and POINTER_UP, and every event must be reported as handled.
        assertTrue(detector.onTouchEvent(MotionEvent.obtain(0, 0, action | pointer << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0)));
    }

    @Test
    public void touchesGiveScrollZoomAndRotate() {
        touch(MotionEvent.ACTION_DOWN, 0, 10, 10);
        // Moving from (10,10) to (15,30) is reported as the change 5,20, not as the new position.
        touch(MotionEvent.ACTION_MOVE, 0, 15, 30);
        touch(MotionEvent.ACTION_UP, 0, 15, 30);
        touch(MotionEvent.ACTION_DOWN, 0, 0, 0);
        // The fingers start 100 apart along x and end 200 apart along y: the distance doubles
        // (x2.0), the line turns 90 degrees, and the pivot is their starting midpoint 50,0.
        touch(MotionEvent.ACTION_POINTER_DOWN, 1, 0, 0, 100, 0);
        touch(MotionEvent.ACTION_MOVE, 0, 0, 0, 0, 200);
        touch(MotionEvent.ACTION_POINTER_UP, 1, 0, 0, 0, 200);
        touch(MotionEvent.ACTION_UP, 0, 0, 0);
        assertEquals("[start 10.0,10.0, scroll 5.0,20.0, end, start 0.0,0.0, zoom 50.0,0.0 x2.0, rotate 90, end]",
                calls.toString());
    }

    @Test
    public void zoomAndRotateAreDeltasAndTheRemainingFingerScrolls() {
        touch(MotionEvent.ACTION_DOWN, 0, 0, 0);
        touch(MotionEvent.ACTION_POINTER_DOWN, 1, 0, 0, 100, 0);
        touch(MotionEvent.ACTION_MOVE, 0, 0, 0, 0, 200);
        // Going from (0,200) to (-50,0) cuts the distance from 200 to 50, giving x0.25, and turns
        // the line another 90 degrees.
        touch(MotionEvent.ACTION_MOVE, 0, 0, 0, -50, 0);
        touch(MotionEvent.ACTION_POINTER_UP, 0, 0, 0, -50, 0);
        // Pointer 0 lifted, so the finger left at (-50,0) moving to (-40,10) scrolls by 10,10 with
        // no new scroll start.
        touch(MotionEvent.ACTION_MOVE, 0, -40, 10);
        assertEquals("[start 0.0,0.0, zoom 50.0,0.0 x2.0, rotate 90, zoom 50.0,0.0 x0.25, rotate 90, scroll 10.0,10.0]",
                calls.toString());
    }
}
