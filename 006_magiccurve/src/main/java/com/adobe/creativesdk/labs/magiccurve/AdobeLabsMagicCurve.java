package com.adobe.creativesdk.labs.magiccurve;

import android.graphics.Path;
import android.graphics.PointF;

import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

import javax.security.auth.login.LoginException;

/**
 * This class represents an AdobeLabsMagicCurve. An AdobeLabsMagicCurve is an easy way to create vector paths
 * for concepts such as hand gesture input, closed path / lines, crops, sketching content, etc. It does implement
 * points based insertion and deletion in a predictable way which makes it amenable for drawing paths with touches.
 * It can be thought of as an array of control points in a circular buffer.
 * <br/><br/>
 * Please note that login is required for generating a path from this component.
 *
 */
public class AdobeLabsMagicCurve {

    /**
     * Each wrapper owns its own native curve. splitOpenCurve writes into the new curve's instance
     * through this field.
     */
    private CubicKCurve cubicKCurve = new CubicKCurve();

    /**
     * Identifier for an invalid index value.
     */
    public static final int AdobeLabsMagicCurveInvalidIndex = -1;

    /**
     * Returns the number of control points on the magic curve.
     */
    public int numControlPoints() {
        int nNumberOfControlPoints = cubicKCurve.numControlPoints();
        // A negative count from the native side becomes 0. The range checks below then reject
        // every index instead of passing the raw value through.
        return (nNumberOfControlPoints < 0) ? 0 : nNumberOfControlPoints;
    }

    /**
     * Returns whether the magic curve is open or not.
     */
    public boolean isOpen() {

        return cubicKCurve.isOpen();
    }

    /**
     * Returns whether the magic curve is closed or not.
     */
    public boolean isClosed() {
        return cubicKCurve.isClosed();
    }

    /**
     * Makes the magic curve open or closed.
     */

    public void setOpen(boolean open) {

        // Open is stored as the inverse of closed. isOpen and isClosed are still each read from
        // the native side.
        cubicKCurve.setClosed(!open);
    }

    /** Makes the magic curve open or closed. */
    public void setClosed(boolean closed){

        cubicKCurve.setClosed(closed);

    }

    public void clear() {
        cubicKCurve.clear();
    }

    /** Adds a control point to the magic curve. Returns the position index of the newly added control point.
     */
    public int addControlPoint(float x, float y, boolean isCorner) {
        int ret = cubicKCurve.addControlPoint(x, y, isCorner);
        // Any negative native result, not just -1, is reported as AdobeLabsMagicCurveInvalidIndex.
        return (ret >= 0) ? ret : AdobeLabsMagicCurveInvalidIndex;
    }

    /**
     * Returns the position index of the control point that is being deleted.
     * <br/>
     * @return AdobeLabsMagicCurveInvalidIndex if control point at the specified position index is not available.
     */
    public int removeControlPoint(int nControlPointIndex) {

        int nNumberOfControlPoints = numControlPoints();

        // Negative and too-large indices are rejected here, before the native call.
        if (nControlPointIndex >=0 && nControlPointIndex < nNumberOfControlPoints) {
            int ret = cubicKCurve.deleteControlPoint(nControlPointIndex);
            return (ret>=0) ? ret : AdobeLabsMagicCurveInvalidIndex;
        } else {
            return AdobeLabsMagicCurveInvalidIndex;
        }

    }

    /**
     * @return null if control point at the specified position index is not available.
     */
    public PointF controlPointAt(int nIndex) {

        // The index is checked against the current count, so an empty curve always yields null.
        int nControlPoints = numControlPoints();

        if (nIndex >= 0 && nIndex < nControlPoints) {

            return cubicKCurve.get(nIndex);

        } else {

            return null;
        }
    }

    /**
     * @return false if control point at the specified position is not available.
     */
    public boolean isCorner(int nIndex) {

        int nControlPoints = numControlPoints();

        if (nIndex >= 0 && nIndex < nControlPoints) {

            return cubicKCurve.isCorner(nIndex);

        } else {

            return false;
        }
    }

    /**
     * Sets the control point at the specified position index.
     */
    public void setControlPoint(int nIndex, float x, float y, boolean isCorner){

        int nNumberOfControlPoints = numControlPoints();

        if (nIndex >= 0 && nIndex < nNumberOfControlPoints) {
            cubicKCurve.setPoint(nIndex, x, y, isCorner);
        }
    }

    /**
     * Sets the position of the control point at the specified position index.
     */
    public void setControlPointPosition(int nIndex, float x, float y){

        int nNumberOfControlPoints = numControlPoints();

        if (nIndex >= 0 && nIndex < nNumberOfControlPoints) {
            cubicKCurve.setPosition(nIndex, x, y);
        }
    }

    /**
     * Sets the corner property of the control point at the specified position index.
     */
    public void setControlPointCorner(int nIndex, boolean isCorner) {

        int nNumberOfControlPoints = numControlPoints();

        if (nIndex >= 0 && nIndex < nNumberOfControlPoints) {
            cubicKCurve.setCorner(nIndex, isCorner);
        }
    }

    /**
     * Toggles the corner property of the control point at the specified position index.
     */
    public void toggleCorner(int nIndex) {

        int nNumberOfControlPoints = numControlPoints();

        if (nIndex >= 0 && nIndex < nNumberOfControlPoints) {
            cubicKCurve.toggleCorner(nIndex);
        }
    }

    public int findClosestControlPoint(float x, float y, float fDistanceTolerance) {
        int nIndex = cubicKCurve.findClosestControlPoint(x, y, fDistanceTolerance);
        return (nIndex >= 0) ? nIndex : AdobeLabsMagicCurveInvalidIndex;
    }

    /**
     * @return null if no point on the curve can be found within `fDistanceTolerance` of the specified point.
     */
    public PointF findClosestPositionOnCurve(float x, float y, float fDistanceTolerance) {
        PointF point = new PointF();
        // The native call fills the PointF in place. Its contents are returned only when a
        // position was found within the tolerance.
        boolean bFound = cubicKCurve.getClosestPosition(x, y, fDistanceTolerance, point);
        return (bFound) ? point : null;
    }

    /**
     * @return true if a point on the curve is available within `fDistanceTolerance` of the specified point.
     */
    public boolean canInsertControlPoint(float x, float y, float fDistanceTolerance) {
        return cubicKCurve.canInsertControlPoint(x, y, fDistanceTolerance);
    }

    /**
     * Inserts a control point and returns its position index. Returns AdobeLabsMagicCurveInvalidIndex if control point insertion is not possible here.
     */
    public int insertControlPoint(float x, float y, float fDistanceTolerance) {
        int ret = cubicKCurve.insertControlPoint(x, y, fDistanceTolerance);
        return (ret >= 0) ? ret : AdobeLabsMagicCurveInvalidIndex;
    }

    /**
     * @return a Path instance representing the curve.
     * @throws LoginException if the user is not logged in.
     */
    public Path generatePath() throws LoginException {

        // The login check runs first. An empty curve still throws when the user is not
        // authenticated.
        if (!AdobeUXAuthManager.getSharedAuthManager().isAuthenticated()){
            AdobeLogger.log(Level.ERROR,"AdobeLabsMagicCurve.generatePath","Login is required for using Magic Labs components");
            throw new LoginException("Login is required for using Magic Labs components");
        }

        int num = cubicKCurve.numBezierSegments();
        // With no segments the result is null, not an empty Path, so callers must handle null.
        if (num < 1) {
            return null;
        }
        Path path = new Path();
        PointF P0 = new PointF();
        PointF C0 = new PointF();
        PointF C1 = new PointF();
        PointF P1 = new PointF();
        // Segment 0 is fetched here only for its start point. The loop fetches it again.
        cubicKCurve.getCubicBezier(0, P0, C0, C1, P1);
        path.moveTo(P0.x, P0.y);
        // Each cubicTo continues from the previous segment's end point. The P0 of later segments
        // is never used, so the path assumes the segments join end to end.
        for (int i = 0; i < num; i++) {
            cubicKCurve.getCubicBezier(i, P0, C0, C1, P1);
            path.cubicTo(C0.x, C0.y, C1.x, C1.y, P1.x, P1.y);
        }
        // The subpath is closed only when the curve's closed flag is set.
        if (this.isClosed()) {
            path.close();
        }
        return path;
    }

    /**
     * Translates controlpoints of the magic curve by the specified amount.
     */
    public void translate(float dx,float dy){

        cubicKCurve.translate(dx,dy);
    }

    /**
     * Scales the magic curve by the specified scale factor.
     */
    public void scale(float scaleFactor){

        cubicKCurve.scale(scaleFactor);
    }

    /**
     * Splits a closed segment at the specified position index.
     */
    public void splitClosedCurve(int nControlPointIndex) {
        int nNumberOfControlPoints = numControlPoints();
        // This does nothing for an open curve or for an index below 0 or at or above the point count.
        if (nControlPointIndex < 0 || nControlPointIndex >= nNumberOfControlPoints || !this.isClosed()) {
            return;
        }
        cubicKCurve.splitClosedCurve(nControlPointIndex);
    }

    /**
     * Splits an open segment at the specified position index.
     */
    public AdobeLabsMagicCurve splitOpenCurve(int nControlPointIndex) {

        int nNumberOfControlPoints = numControlPoints();

        // Closed curves and indexes below 0 or at or above the count give null rather than a new curve.
        if (this.isClosed() || nControlPointIndex < 0 || nControlPointIndex >= nNumberOfControlPoints) {

            return null;
        }

        AdobeLabsMagicCurve newCurve = new AdobeLabsMagicCurve();
        // The native split fills the new curve's native object.
        cubicKCurve.splitOpenCurve(nControlPointIndex, newCurve.cubicKCurve);
        return newCurve;
    }

    /**
     * Creates a magic curve with the same control points and curve looping status as the input magic curve.
     * <br/>
     * @param aMagicCurve, The input magic curve.
     * @return newly instantiated curve.
     */
    public static AdobeLabsMagicCurve initWithMagicCurve(AdobeLabsMagicCurve aMagicCurve) {
        AdobeLabsMagicCurve newCurve = new AdobeLabsMagicCurve();

        // A null input gives a new empty curve rather than null.
        if (null == aMagicCurve) {
            return newCurve;
        }

        int nNumberOfControlPoints = aMagicCurve.numControlPoints();
        for (int i = 0; i < nNumberOfControlPoints; i++) {
            // This is never null here, because i stays below the count read just above.
            PointF pt = aMagicCurve.controlPointAt(i);
            boolean bCorner = aMagicCurve.isCorner(i);
            newCurve.addControlPoint(pt.x, pt.y, bCorner);
        }
        // The closed flag is copied after all points are added, so the copy ends with the same
        // looping status as the input.
        newCurve.setClosed(aMagicCurve.isClosed());
        return newCurve;
    }



}
