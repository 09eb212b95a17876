/*
 * Exposes a curve of indexed control points whose storage and math live in native code: loading
 * the class loads the "labs" library, each constructor stores the value returned by init, and
 * every other method is a native call. The curve can be open or closed, and its shape is read back
 * as Bézier segments by index.
 */
package com.adobe.creativesdk.labs.magiccurve;

import android.graphics.Path;
import android.graphics.PointF;

public class CubicKCurve {

	static {
		// This runs once when the class is first loaded, so the native methods are bound before
		// any instance exists; a missing library fails here.
		System.loadLibrary("labs");
	}

	// Handle to the native curve object, used by the native library.
	private long nativeHandle;

	public CubicKCurve() {
		super();
		// Each instance gets its own native curve at construction.
		nativeHandle = init();
	}

	public native long init();

	public native int numBezierSegments();
	
	public native void getQuadraticBezier(int segmentIndex, PointF P0, PointF C0, PointF P1);
	
	/**
	 * This writes the segment's start, two control points and end into the given PointF objects
	 * rather than returning them.
	 */
	public native void getCubicBezier(int segmentIndex, PointF P0, PointF C0, PointF C1, PointF P1);


    public native int addControlPoint(float fControlPointX, float fControlPointY, boolean bIsCorner);

    public native int deleteControlPoint(int nControlPointIndex);

    public native void setPosition(int nControlPointIndex, float fControlPointX, float fControlPointY);

    public native void setCorner(int nControlPointIndex, boolean bIsCorner);

    public native void toggleCorner(int nControlPointIndex);

    public native void setClosed(boolean bClosed);

	/**
	 * The result tells whether a position was found within the tolerance; AdobeLabsMagicCurve
	 * discards point when it is false.
	 */
	public native boolean getClosestPosition(float x, float y, float fDistanceTolerance, PointF point);
	
	public native boolean canInsertControlPoint(float x, float y, float fDistanceTolerance);

	public native int insertControlPoint(float x, float y, float fDistanceTolerance);

	public native float arcLength();
	
	public native boolean buildFromCubicBeziers(
			Path cubicBezierPath, int maxDepth, boolean deleteExisting, boolean closed);

	public native void setStyle(int style);
	
	public native int getStyle();
	
	public native void clear();
	
	public native int numControlPoints();

	public native PointF get(int index);
	
	public native void setPoint(int index, float x, float y, boolean corner);
	
	public native boolean isCorner(int index);
	
	public native int numCorners();
	
	public native boolean isOpen();
	
	public native boolean isClosed();

	public native int findClosestControlPoint(float x, float y, float fDistanceTolerance);

    public native int findClosestControlPointNextToPoint(float x, float y, float fDistanceTolerance, int nIndex);

	public native void translate(float dx,float dy);
	
	public native void scale(float scaleFactor);
	
	public native void splitClosedCurve(int nControlPointIndex);
	
	/**
	 * AdobeLabsMagicCurve passes a freshly created curve as firstSegment.
	 */
	public native void splitOpenCurve(int nControlPointIndex, CubicKCurve firstSegment);
}
