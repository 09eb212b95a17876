/*
 * Holds a 3x3 transform matrix and a pixel offset, starting as identity and zero, and can merge
 * them into one matrix that applies the offset after the transform.
 */
package com.adobe.creativesdk.labs.magicperspectiveview;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.Log;

/***
 * Holds a transform matrix together with an offset that is applied after the transform.
 */
public class TransformAndOffset {
    private Matrix transform = new Matrix();
    private PointF  offset = new PointF(0,0);

    public void setTransform(float[] values) {
        Log.i("ndk", "setTransform");
        // Anything but nine row-major values is ignored and the earlier matrix stays.
        if (values == null || values.length != 9) {
            return;
        }

        transform = new Matrix();
        transform.setValues(values);
    }

    public void setOffset(float x, float y) {
        offset = new PointF(x,y);
    }

    public Matrix getTransform() {
        return transform;
    }

    public PointF getOffset() {
        return offset;
    }

    public Matrix combined() {
        if (transform == null || offset == null) {
            return null;
        }

        Matrix combinedMatrix = new Matrix(transform);
        // postTranslate shifts after mapping: a point mapped to (10,5) with offset (2,3) ends at
        // (12,8).
        combinedMatrix.postTranslate(offset.x, offset.y);
        return combinedMatrix;
    }
}
