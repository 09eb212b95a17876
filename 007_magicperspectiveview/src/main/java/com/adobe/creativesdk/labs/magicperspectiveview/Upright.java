/*
 * Wraps native perspective analysis from the "labs" library, loaded when the class is first
 * initialized. The constructor hands the bitmap to native init and keeps the returned handle,
 * processInBackground reports through OnCompletion, and getTransformAndOffset then requests a
 * matrix and offset for a mode.
 */
package com.adobe.creativesdk.labs.magicperspectiveview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class Upright {
	private long nativeHandle;

	static {
		System.loadLibrary("labs");
	}

	public Upright(Bitmap image) {
		nativeHandle = init(image);
	}

	public TransformAndOffset getTransformAndOffset(AdobeLabsMagicPerspectiveMode mode, float imageWidth, float imageHeight, final boolean shouldCenterAndScale) {
		// The enum ordinal is what crosses to native code, so reordering the
		// AdobeLabsMagicPerspectiveMode constants changes which mode is requested.
		return getTransformAndOffset(mode.ordinal(), imageWidth, imageHeight, shouldCenterAndScale);
	}
	
	public static Bitmap getGrayScaleBitmap(Bitmap bitmap){
        Bitmap bmpMonochrome = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmpMonochrome);
		ColorMatrix ma = new ColorMatrix();
		// Saturation 0 turns each pixel into a gray value while keeping its alpha.
		ma.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(ma));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return bmpMonochrome;
	}

    private native TransformAndOffset getTransformAndOffset(int mode, float imageWidth, float imageHeight, final boolean shouldCenterAndScale);	
    public native long init(Bitmap resourceImage);

	public static interface OnCompletion {
        public void onComplete();
        public void onError();
	}

    public native void processInBackground(final OnCompletion onCompletion);
}
