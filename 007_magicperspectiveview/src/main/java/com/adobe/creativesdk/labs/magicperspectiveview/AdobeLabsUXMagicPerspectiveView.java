package com.adobe.creativesdk.labs.magicperspectiveview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;

import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

import javax.security.auth.login.LoginException;

/**
 * A UI component that displays an image whose perspective can be corrected using one of the modes - horizontal, vertical, auto, level,
 * or rectify
 */
public class AdobeLabsUXMagicPerspectiveView extends View {

    private Bitmap originalImage;
    private float scrollX = 0;
    private float scrollY = 0;
    private float viewHeight = 0;
    private float viewWidth = 0;
    private float scaledImageWidth;
    private float scaledImageHeight;
    private TransformAndOffset transformAndOffsetToapply;
    private Upright upright;
    private Handler handler = new Handler();
    private AdobeLabsMagicPerspectiveMode currentMode = AdobeLabsMagicPerspectiveMode.AdobeLabsMagicPerspectiveModeNone;
    private boolean busy;

    public interface ProcessingCompletionListener {
        /***
         * Called when image processing in the background is finished.
         * You can use interactive tools after this is called.
         */
        void onComplete();

        /**
         * Called when an image processing call failed.
         */
        void onError();

    }

    /**
     * Creates a new AdobeLabsUXMagicPerspectiveView
     *
     * @param context
     */
    public AdobeLabsUXMagicPerspectiveView(final Context context) {
        super(context);
    }

    /**
     * Sets the image to display and starts processing it in the background
     *
     * @param bitmap             to be processed
     * @param completionListener to be called when processing in the background is finished.
     */
    public void setImage(final Bitmap bitmap, final ProcessingCompletionListener completionListener) throws LoginException {
        // Authentication is checked before the null check, so an unauthenticated call throws even
        // when the bitmap is null.
        if (!AdobeUXAuthManager.getSharedAuthManager().isAuthenticated()) {
            AdobeLogger.log(Level.ERROR, "AdobeLabsUXMagicPerspectiveView.setImage", "Login is required for using Magic Labs components");
            throw new LoginException("Login is required for using Magic Labs components");
        }

        // A null bitmap returns quietly: the listener is never called, and the previous image and
        // state stay in place.
        if (bitmap == null) {
            return;
        }

        originalImage = bitmap;

        // While busy, setMode ignores calls. The flag is cleared only after the listener runs on
        // completion or error.
        busy = true;
        // A view that already has a size fits the image to it now.
        onSizeChanged(getWidth(), getHeight(), 0, 0);

        // The Handler binds to the calling thread's Looper, so the listener and the reset of busy
        // run on the thread that called setImage.
        final Handler handler = new Handler();
        final AsyncTask initTask = new AsyncTask() {
            @Override
            protected Object doInBackground(final Object[] params) {
                // The upright field is assigned on the background thread, while setMode reads it
                // on the UI thread.
                upright = new Upright(bitmap);

                upright.processInBackground(new Upright.OnCompletion() {
                    @Override
                    public void onComplete() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (completionListener != null) {
                                    completionListener.onComplete();
                                }
                                busy = false;
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (completionListener != null) {
                                    completionListener.onError();
                                }
                                busy = false;
                            }
                        });
                    }
                });

                return null;
            }
        };
        initTask.execute();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Without an image there is nothing to fit yet; setImage fits it once it is set.
        if ((w != oldw || h != oldh) && originalImage != null) {
            viewWidth = w;
            viewHeight = h;
            final float originalImageWidth = originalImage.getWidth();
            final float originalImageHeight = originalImage.getHeight();

            // Fit inside while keeping aspect ratio. Example: a 1000x800 view and a 2000x1000
            // image give 0.5 < 0.8, so the image scales to 1000x500 with scrollY = 150.
            if (viewWidth/originalImageWidth < viewHeight/originalImageHeight) {
                scaledImageWidth = viewWidth;
                scaledImageHeight = originalImageHeight * (viewWidth/originalImageWidth);
                scrollX = 0;
                scrollY = (viewHeight - scaledImageHeight)/2;
            } else {
                scaledImageHeight = viewHeight;
                scaledImageWidth = originalImageWidth * (viewHeight/originalImageHeight);
                scrollY = 0;
                scrollX = (viewWidth - scaledImageWidth)/2;
            }

            // The transform is computed for the scaled size, so a new size needs the active mode
            // recomputed.
            if (currentMode != AdobeLabsMagicPerspectiveMode.AdobeLabsMagicPerspectiveModeNone) {
                setMode(currentMode);
            }

            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (originalImage == null) {
            return;
        }

        // Clips drawing to the letterboxed image rectangle, so transformed pixels outside it are
        // not drawn.
        canvas.clipRect(scrollX, scrollY, scrollX + scaledImageWidth, scrollY + scaledImageHeight);

        // The scaled copy is rebuilt on every draw.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalImage, (int)(scaledImageWidth), (int)(scaledImageHeight), false);

        PointF offset = new PointF(0,0);
        if (transformAndOffsetToapply != null) {
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, (int) scaledImageWidth, (int) scaledImageHeight, transformAndOffsetToapply.getTransform(), false);
            offset = transformAndOffsetToapply.getOffset();
        }
        canvas.drawBitmap(scaledBitmap, scrollX - offset.x, scrollY - offset.y, null);
    }

    /**
     *
     * @return Full resolution, transformed image, or null if no transform has been applied
     */
    public Bitmap getImage() {
        Bitmap transformedBitmap = null;
        if (transformAndOffsetToapply != null) {
            transformedBitmap = Bitmap.createBitmap(originalImage, 0, 0, originalImage.getWidth(), originalImage.getHeight(), transformAndOffsetToapply.getTransform(), false);
            PointF offset = transformAndOffsetToapply.getOffset();
            // The crop starts at the offset, and width and height shrink by the same amount.
            transformedBitmap = Bitmap.createBitmap(transformedBitmap, (int)offset.x, (int)offset.y, originalImage.getWidth() - (int)offset.x, originalImage.getHeight() - (int)offset.y);
        }

        return transformedBitmap;
    }

    private void applyTransformAndOffset(TransformAndOffset transformAndOffset) {
        this.transformAndOffsetToapply = transformAndOffset;
        invalidate();
    }

    public void setMode(AdobeLabsMagicPerspectiveMode mode) {
        // Calls made while busy or before an image is set are dropped, not queued.
        if (busy || upright == null) {
            return;
        }

        busy = true;

        // Stored so that onSizeChanged can reapply this mode.
        currentMode = mode;
        applyTransformAndOffset(upright.getTransformAndOffset(mode, scaledImageWidth, scaledImageHeight, true));
        busy = false;
    }

    public static class ViewAnimation extends Animation {
    }
}
