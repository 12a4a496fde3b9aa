// Stand-in for the SimpleCropView library's CropImageView, written from this app's callers:
// fragment_editingcrop's cropImageView and CropPhotoFragment (startSetImage, setCropEnabled,
// setCropMode, rotateImage, setFlipHorizontal/Vertical, isChanged, startCrop).
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;
import com.isseiaoki.simplecropview.util.Logger;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Holds a bitmap, turns and flips it, and crops it to a frame that follows the crop mode and can
 * be moved (drag inside) or resized (drag a corner). Frame coordinates are image pixels.
 */
public class CropImageView extends View {

    public enum RotateDegrees {
        /**
         * Only plus and minus 90 here; SimpleCropView also offers 180 and 270 both ways.
         */
        ROTATE_90D(90), ROTATE_M90D(-90);

        private final int mValue;

        RotateDegrees(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Frame ratio width:height; FIT_IMAGE takes the image's ratio and FREE has none.
     */
    public enum CropMode {
        /**
         * SimpleCropView also has CUSTOM, CIRCLE and CIRCLE_SQUARE, which this stub lacks.
         */
        FIT_IMAGE(0, 0), SQUARE(1, 1), RATIO_4_3(4, 3), RATIO_3_4(3, 4), RATIO_16_9(16, 9),
        RATIO_9_16(9, 16), FREE(0, 0);

        private final int mRatioX;
        private final int mRatioY;

        CropMode(int ratioX, int ratioY) {
            mRatioX = ratioX;
            mRatioY = ratioY;
        }
    }

    private static final float MIN_FRAME_SIZE = 1;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF mFrame = new RectF();
    private Bitmap mBitmap;
    private CropMode mCropMode = CropMode.FIT_IMAGE;
    private boolean mCropEnabled = true;
    private boolean mTransformed;

    // Scale and offset of the image in the view, set by fitImage.
    private float mScale;
    private float mOffsetX;
    private float mOffsetY;

    private boolean mMoving;
    private boolean mResizing;
    private boolean mDragLeft;
    private boolean mDragTop;
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * True once the image was turned or flipped, or the frame leaves part of the image out.
     */
    public boolean isChanged() {
        if (mBitmap == null) {
            return false;
        }
        return mTransformed || mFrame.left > 0 || mFrame.top > 0
                || mFrame.right < mBitmap.getWidth() || mFrame.bottom < mBitmap.getHeight();
    }

    public void setCropEnabled(boolean enabled) {
        mCropEnabled = enabled;
        invalidate();
    }

    public void startSetImage(Bitmap bitmap) {
        startSetImage(bitmap, null);
    }

    /**
     * Holds the bitmap (null clears the view) with a frame for the current crop mode. The callback
     * hears on the main thread: onSuccess for a bitmap, onError for null.
     */
    public void startSetImage(Bitmap bitmap, final LoadCallback callback) {
        mBitmap = bitmap;
        mTransformed = false;
        resetFrame();
        invalidate();
        if (callback == null) {
            return;
        }
        final boolean loaded = bitmap != null;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (loaded) {
                    callback.onSuccess();
                } else {
                    callback.onError();
                }
            }
        });
    }

    public void setCropMode(CropMode mode) {
        mCropMode = mode;
        resetFrame();
        invalidate();
    }

    public void rotateImage(RotateDegrees degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees.getValue());
        transform(matrix);
    }

    public void setFlipHorizontal() {
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        transform(matrix);
    }

    public void setFlipVertical() {
        Matrix matrix = new Matrix();
        matrix.postScale(1, -1);
        transform(matrix);
    }

    /**
     * Crops the held bitmap to the frame and hands it to cropCallback; then writes a cropped bitmap
     * as a JPEG to saveUri when one is given and tells saveCallback. A failed crop has nothing to
     * save, so saveCallback hears nothing. Both hear on the main thread.
     */
    public void startCrop(final Uri saveUri, final CropCallback cropCallback, final SaveCallback saveCallback) {
        // The crop and the save run on the calling thread here, while SimpleCropView runs them in
        // the background.
        Bitmap cropped = null;
        if (mBitmap != null) {
            // Size first, so a frame of a ratio keeps it as closely as whole pixels allow.
            int width = Math.min(mBitmap.getWidth(), Math.round(mFrame.width()));
            int height = Math.min(mBitmap.getHeight(), Math.round(mFrame.height()));
            int left = Math.max(0, Math.min(Math.round(mFrame.left), mBitmap.getWidth() - width));
            int top = Math.max(0, Math.min(Math.round(mFrame.top), mBitmap.getHeight() - height));
            if (width > 0 && height > 0) {
                cropped = Bitmap.createBitmap(mBitmap, left, top, width, height);
            }
        }
        final Bitmap result = cropped;
        final boolean saved = result != null && save(result, saveUri);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (cropCallback != null) {
                    if (result != null) {
                        cropCallback.onSuccess(result);
                    } else {
                        cropCallback.onError();
                    }
                }
                if (saveCallback != null && result != null) {
                    if (saved) {
                        saveCallback.onSuccess(saveUri);
                    } else {
                        saveCallback.onError();
                    }
                }
            }
        });
    }

    /**
     * Nothing to write for a null Uri counts as saved.
     */
    private boolean save(Bitmap bitmap, Uri saveUri) {
        if (saveUri == null) {
            return true;
        }
        try (OutputStream out = getContext().getContentResolver().openOutputStream(saveUri)) {
            return out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Logger.e("Can't save to " + saveUri + ": " + e.getMessage(), e);
            return false;
        }
    }

    private void transform(Matrix matrix) {
        if (mBitmap == null) {
            return;
        }
        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, false);
        mTransformed = true;
        resetFrame();
        invalidate();
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mHandler.post(r);
        }
    }

    /**
     * The largest centred frame of the mode's ratio inside the image; the whole image for
     * FIT_IMAGE and FREE.
     */
    private void resetFrame() {
        if (mBitmap == null) {
            mFrame.setEmpty();
            return;
        }
        float w = mBitmap.getWidth();
        float h = mBitmap.getHeight();
        float fw = w;
        float fh = h;
        if (mCropMode.mRatioX > 0) {
            if (w * mCropMode.mRatioY > h * mCropMode.mRatioX) {
                fw = h * mCropMode.mRatioX / mCropMode.mRatioY;
            } else {
                fh = w * mCropMode.mRatioY / mCropMode.mRatioX;
            }
        }
        mFrame.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
    }

    /**
     * Scale and offset that fit the image into the view, centred.
     */
    private void fitImage() {
        float vw = getWidth() - getPaddingLeft() - getPaddingRight();
        float vh = getHeight() - getPaddingTop() - getPaddingBottom();
        mScale = Math.min(vw / mBitmap.getWidth(), vh / mBitmap.getHeight());
        mOffsetX = getPaddingLeft() + (vw - mBitmap.getWidth() * mScale) / 2;
        mOffsetY = getPaddingTop() + (vh - mBitmap.getHeight() * mScale) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        fitImage();
        canvas.drawBitmap(mBitmap, null, new RectF(mOffsetX, mOffsetY,
                mOffsetX + mBitmap.getWidth() * mScale, mOffsetY + mBitmap.getHeight() * mScale), mBitmapPaint);
        if (mCropEnabled) {
            canvas.drawRect(mOffsetX + mFrame.left * mScale, mOffsetY + mFrame.top * mScale,
                    mOffsetX + mFrame.right * mScale, mOffsetY + mFrame.bottom * mScale, mFramePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mCropEnabled || mBitmap == null) {
            return false;
        }
        fitImage();
        if (mScale <= 0) {
            return false;
        }
        float x = (event.getX() - mOffsetX) / mScale;
        float y = (event.getY() - mOffsetY) / mScale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float reach = 24 * getResources().getDisplayMetrics().density / mScale;
                mDragLeft = Math.abs(x - mFrame.left) < Math.abs(x - mFrame.right);
                mDragTop = Math.abs(y - mFrame.top) < Math.abs(y - mFrame.bottom);
                mResizing = Math.abs(x - (mDragLeft ? mFrame.left : mFrame.right)) < reach
                        && Math.abs(y - (mDragTop ? mFrame.top : mFrame.bottom)) < reach;
                mMoving = !mResizing && mFrame.contains(x, y);
                mLastX = x;
                mLastY = y;
                return mResizing || mMoving;
            case MotionEvent.ACTION_MOVE:
                if (mResizing) {
                    resizeFrame(x, y);
                } else if (mMoving) {
                    float dx = Math.max(-mFrame.left, Math.min(x - mLastX, mBitmap.getWidth() - mFrame.right));
                    float dy = Math.max(-mFrame.top, Math.min(y - mLastY, mBitmap.getHeight() - mFrame.bottom));
                    mFrame.offset(dx, dy);
                    mLastX = x;
                    mLastY = y;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mResizing = false;
                mMoving = false;
                return true;
            default:
                return true;
        }
    }

    /**
     * Moves the dragged corner to (x, y) inside the image while the opposite corner stays; a mode
     * with a ratio keeps it by shrinking the longer side.
     */
    private void resizeFrame(float x, float y) {
        float fixedX = mDragLeft ? mFrame.right : mFrame.left;
        float fixedY = mDragTop ? mFrame.bottom : mFrame.top;
        float maxW = mDragLeft ? fixedX : mBitmap.getWidth() - fixedX;
        float maxH = mDragTop ? fixedY : mBitmap.getHeight() - fixedY;
        float w = Math.min(Math.max(mDragLeft ? fixedX - x : x - fixedX, MIN_FRAME_SIZE), maxW);
        float h = Math.min(Math.max(mDragTop ? fixedY - y : y - fixedY, MIN_FRAME_SIZE), maxH);
        float ratio = 0;
        if (mCropMode == CropMode.FIT_IMAGE) {
            ratio = (float) mBitmap.getWidth() / mBitmap.getHeight();
        } else if (mCropMode.mRatioX > 0) {
            ratio = (float) mCropMode.mRatioX / mCropMode.mRatioY;
        }
        if (ratio > 0) {
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        mFrame.set(mDragLeft ? fixedX - w : fixedX, mDragTop ? fixedY - h : fixedY,
                mDragLeft ? fixedX : fixedX + w, mDragTop ? fixedY : fixedY + h);
    }
}
