/*
 * Turns a stream of MotionEvents into scroll, zoom and rotate callbacks on one listener. One
 * finger reports the movement since the last recorded point. Two fingers report scale as the ratio
 * of the current finger distance to the previous one, and rotation as the change in the angle
 * between the fingers. The fields carry the last point, distance and angle from one event to the
 * next, so a gesture's moves rely on its earlier down events having been seen.
 */
package com.adobe.creativesdk.labs.magicperspectiveview;

import android.graphics.PointF;
import android.view.MotionEvent;

public class GestureDetector {
    private PointF lastPointForScroll;
    private PointF zoomPivot;
    private float lastDistance;
    private double lastAngle;
    private GestureListener listener;

    public GestureDetector(GestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(final MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Sets the base point for the first one-finger move's delta.
                lastPointForScroll = new PointF(ev.getX(0), ev.getY(0));
                if (listener != null) {
                    listener.onScrollStart(new PointF(lastPointForScroll.x, lastPointForScroll.y));
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onScrollEnd();
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                if (ev.getPointerCount() == 2) {
                    // With exactly two pointers the action index is 0 or 1, so 1 minus it picks
                    // the finger that stays; resetting the scroll base here keeps the next
                    // one-finger move from jumping.
                    int indexOfRemainingFinger = 1 - ev.getActionIndex();
                    lastPointForScroll = new PointF(ev.getX(indexOfRemainingFinger), ev.getY(indexOfRemainingFinger));
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                if (ev.getPointerCount() == 2) {
                    PointF point1 = new PointF(ev.getX(0), ev.getY(0));
                    PointF point2 = new PointF(ev.getX(1), ev.getY(1));

                    // Euclidean distance between the fingers, e.g. (0,0) and (3,4) give 5.
                    lastDistance = (float) Math.pow(Math.pow(point1.x - point2.x, 2) + Math.pow(point1.y - point2.y, 2), 0.5);
                    // The pivot is the midpoint at the time the second finger lands and is not
                    // moved by later events.
                    zoomPivot = new PointF((point1.x + point2.x) / 2, (point1.y + point2.y) / 2);
                    // Angle in radians of the line from pointer 0 to pointer 1.
                    lastAngle = Math.atan2(point2.y - point1.y, point2.x - point1.x);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (ev.getPointerCount() == 2) {
                    PointF point1 = new PointF(ev.getX(0), ev.getY(0));
                    PointF point2 = new PointF(ev.getX(1), ev.getY(1));

                    float distance = (float) Math.pow(Math.pow(point1.x - point2.x, 2) + Math.pow(point1.y - point2.y, 2), 0.5);
                    double angle = Math.atan2(point2.y - point1.y, point2.x - point1.x);

                    if (listener != null) {
                        // Scale is relative to the previous event, not the gesture start:
                        // distances of 100 then 120 give 1.2, so a listener multiplies successive
                        // values.
                        listener.onZoom(new PointF(zoomPivot.x, zoomPivot.y), distance/lastDistance);
                        listener.onRotate(angle - lastAngle);
                    }

                    // Updating the baselines makes each callback an increment rather than a total.
                    lastDistance = distance;
                    lastAngle = angle;
                } else if (ev.getPointerCount() == 1) {
                    PointF point1 = new PointF(ev.getX(0), ev.getY(0));
                    if (listener != null) {
                        // The base point comes from ACTION_DOWN, ACTION_POINTER_UP or the previous
                        // one-finger move.
                        listener.onScroll(point1.x - lastPointForScroll.x, point1.y - lastPointForScroll.y);
                    }
                    lastPointForScroll = point1;
                }
                break;
        }
        // Returns true for every event, so each one counts as consumed.
        return true;
    }

    public static interface GestureListener {
        public void onScrollStart(PointF point);
        public void onScroll(float xMovement, float yMovement);
        public void onScrollEnd();
        public void onZoom(final PointF pivot, final float scale);
        public void onRotate(final double angle);
    }
}
