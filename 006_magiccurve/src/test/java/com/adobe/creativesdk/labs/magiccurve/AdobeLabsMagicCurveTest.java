/*
 * Exercises the magic curve's editing calls against the native library: insert, find, split, copy,
 * close, transform and draw. It also covers the invalid-index or null answers for out-of-range
 * input. Every curve is built from x,y pairs with no corners, and the tests set corners
 * afterwards. generatePath needs a signed-in user, so signIn logs in before each test, and one
 * test logs out to expect a LoginException.
 */
package com.adobe.creativesdk.labs.magiccurve;

import static org.junit.Assert.*;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.security.auth.login.LoginException;

/** Runs through the native library labs (stubs/labs/labs.c). */
@RunWith(RobolectricTestRunner.class)
public class AdobeLabsMagicCurveTest {

    /**
     * Reads the array in x,y pairs and adds every point as a smooth one, not a corner.
     */
    private static AdobeLabsMagicCurve curve(float... xy) {
        AdobeLabsMagicCurve curve = new AdobeLabsMagicCurve();
        for (int i = 0; i < xy.length; i += 2) {
            curve.addControlPoint(xy[i], xy[i + 1], false);
        }
        return curve;
    }

    private static void assertPoint(float x, float y, PointF point) {
        assertEquals(x, point.x, 0.01f);
        assertEquals(y, point.y, 0.01f);
    }

    @Before
    public void signIn() {
        // Runs before every test; without a signed-in user the drawing call throws LoginException.
        AdobeUXAuthManager.getSharedAuthManager().login("tester@example.com");
    }

    @Test
    public void editsSplitsCopiesAndDrawsACurve() throws LoginException {
        // The square (0,0), (100,0), (100,100), (0,100), with index 1 made a corner next.
        AdobeLabsMagicCurve curve = curve(0, 0, 100, 0, 100, 100, 0, 100);
        curve.setControlPointCorner(1, true);

        // the segment into a corner is straight here, so the inserted point lies on y = 0
        assertEquals(1, curve.insertControlPoint(50, 3, 5));
        assertPoint(50, 0, curve.controlPointAt(1));
        assertTrue(curve.isCorner(2));
        assertEquals(2, curve.findClosestControlPoint(98, 2, 5));
        assertPoint(50, 0, curve.findClosestPositionOnCurve(50, 4, 5));

        // The curve now has 5 points. Splitting at 2 keeps (0,0), (50,0), (100,0) in curve and
        // gives second (100,0), (100,100), (0,100), starting at the shared split point.
        AdobeLabsMagicCurve second = curve.splitOpenCurve(2);
        AdobeLabsMagicCurve copy = AdobeLabsMagicCurve.initWithMagicCurve(second);
        copy.setClosed(true);
        copy.translate(10, 20);
        copy.scale(2);

        assertEquals(3, curve.numControlPoints());
        assertEquals(3, copy.numControlPoints());
        // Translate, then scale about the origin: (100,0) becomes (110,20), then (220,40). The
        // other points end at (220,240) and (20,240), which gives the bounds checked below.
        assertPoint(220, 40, copy.controlPointAt(0));
        // The split point keeps its corner flag in the new curve and in the copy.
        assertTrue(copy.isCorner(0));
        Path path = copy.generatePath();
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        assertEquals(20, bounds.left, 0.01f);
        assertEquals(40, bounds.top, 0.01f);
        assertTrue(bounds.contains(20, 40, 220, 240));
    }

    @Test
    public void badIndexesGiveInvalidIndexOrNull() {
        AdobeLabsMagicCurve curve = curve(0, 0, 100, 0);
        // Index 2 is one past the end of a two-point curve, and -1 is below the start.
        assertEquals(AdobeLabsMagicCurve.AdobeLabsMagicCurveInvalidIndex, curve.removeControlPoint(2));
        assertEquals(AdobeLabsMagicCurve.AdobeLabsMagicCurveInvalidIndex, curve.removeControlPoint(-1));
        // (50,50) is 50 away from both points and from the segment between them, far beyond the
        // tolerance of 5.
        assertEquals(AdobeLabsMagicCurve.AdobeLabsMagicCurveInvalidIndex, curve.findClosestControlPoint(50, 50, 5));
        assertEquals(AdobeLabsMagicCurve.AdobeLabsMagicCurveInvalidIndex, curve.insertControlPoint(50, 50, 5));
        assertNull(curve.controlPointAt(2));
        assertNull(curve.findClosestPositionOnCurve(50, 50, 5));
        assertNull(curve.splitOpenCurve(2));
        assertNull(curve.splitOpenCurve(AdobeLabsMagicCurve.AdobeLabsMagicCurveInvalidIndex));
        assertFalse(curve.isCorner(-1));
        // Setting a point at an out-of-range index adds nothing and does not throw.
        curve.setControlPoint(2, 5, 5, true);
        assertEquals(2, curve.numControlPoints());
        // Removing a valid index returns that index and shrinks the curve, so index 1 is out of
        // range afterwards.
        assertEquals(1, curve.removeControlPoint(1));
        assertNull(curve.controlPointAt(1));
    }

    @Test(expected = LoginException.class)
    public void generatePathNeedsASignedInUser() throws LoginException {
        AdobeUXAuthManager.getSharedAuthManager().logout();
        curve(0, 0, 100, 0).generatePath();
    }

    @Test
    public void aClosedCurveGetsAClosingSegment() throws LoginException {
        AdobeLabsMagicCurve curve = curve(0, 0, 100, 0, 100, 100);
        curve.setControlPointCorner(0, true);
        curve.setControlPointCorner(2, true);
        // While the curve is open there is no segment from (100,100) back to (0,0), so a point
        // near (50,50) has nowhere to go.
        assertFalse(curve.canInsertControlPoint(50, 50, 2));

        curve.setClosed(true);
        assertTrue(curve.isClosed());
        assertFalse(curve.isOpen());
        // between two corners the closing segment is the straight line back to the first point
        assertPoint(50, 50, curve.findClosestPositionOnCurve(51, 49, 2));
        // The point is inserted after the last one, at index 3, on the closing segment.
        assertEquals(3, curve.insertControlPoint(51, 49, 2));
        assertEquals(4, curve.numControlPoints());
        assertNotNull(curve.generatePath());
    }

    @Test
    public void splitsKeepBothPartsOfTheCurve() {
        // Splitting an open curve at 1 shares that point: the first part ends at (10,0) and the
        // second starts there, so 4 points become 2 + 3.
        AdobeLabsMagicCurve open = curve(0, 0, 10, 0, 20, 0, 30, 0);
        AdobeLabsMagicCurve second = open.splitOpenCurve(1);
        assertEquals(2, open.numControlPoints());
        assertPoint(10, 0, open.controlPointAt(1));
        assertEquals(3, second.numControlPoints());
        assertPoint(10, 0, second.controlPointAt(0));
        assertPoint(30, 0, second.controlPointAt(2));

        AdobeLabsMagicCurve closed = curve(0, 0, 10, 0, 10, 10, 0, 10);
        closed.setClosed(true);
        // Splitting a closed curve at 2 opens it in place, running (10,10), (0,10), (0,0), (10,0),
        // (10,10), so 4 points become 5.
        closed.splitClosedCurve(2);
        assertTrue(closed.isOpen());
        assertEquals(5, closed.numControlPoints());
        assertPoint(10, 10, closed.controlPointAt(0));
        assertPoint(0, 0, closed.controlPointAt(2));
        assertPoint(10, 10, closed.controlPointAt(4));
    }
}
