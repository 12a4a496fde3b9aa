package mobi.dorvemex.editor.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import mobi.dorvemex.editor.camera.CameraEngine;
import mobi.dorvemex.editor.effects.image.CameraAdjustFilter;
import mobi.dorvemex.editor.utils.SaveImageTask;

/**
 * Live camera preview through the current filter, with a brightness adjustment over every filter.
 * The camera opens with the display and on resume, and is released on pause.
 */
public class CameraDisplay extends BaseDisplay {
    /**
     * Every wrap builds a new one, so it always wraps the current filter.
     */
    private CameraAdjustFilter mAdjustFilter;
    private float mBrightness = 0.0f;
    private boolean mAutoSave = false;

    public CameraDisplay(Context context, GLSurfaceView glSurfaceView) {
        super(context, glSurfaceView);
        // Called here rather than in BaseDisplay, so wrap runs with this class's fields already
        // set.
        setFilter(0);
        openCamera();
    }

    @Override
    protected GPUImageFilter wrap(GPUImageFilter filter) {
        mAdjustFilter = new CameraAdjustFilter(filter);
        // The current brightness carries over to each new filter.
        mAdjustFilter.setBrightness(mBrightness);
        return mAdjustFilter;
    }

    /**
     * Value 0-100, 50 leaves the picture as it is. Brightness is the only adjustment, so kind is
     * not looked at. It stays over later filters.
     */
    public void adjustFilter(int value, int kind) {
        // 0 gives -0.5, 50 gives 0, and 100 gives 0.5.
        mBrightness = (value - 50) / 100.0f;
        mAdjustFilter.setBrightness(mBrightness);
    }

    /**
     * With auto save the shot is final, so it is saved through the current filter. Without, it is
     * saved as the camera framed it, through the brightness when one is set, and the post-capture
     * screen applies the filter.
     */
    public void setAutoSave(boolean autoSave) {
        mAutoSave = autoSave;
    }

    public void switchCamera() {
        if (CameraEngine.switchCamera())
            setUpCamera();
    }

    private void openCamera() {
        if (CameraEngine.openCamera())
            setUpCamera();
    }

    /**
     * The preview is turned by the sensor's orientation (the screen stays portrait) and mirrored
     * for a front camera.
     */
    private void setUpCamera() {
        Camera.CameraInfo info = CameraEngine.getCameraInfo();
        mGPUImage.setUpCamera(CameraEngine.getCamera(), info.orientation,
                info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT, false);
    }

    public void onTakePicture(final File file, final SaveImageTask.onPictureSaveListener listener, Camera.ShutterCallback shutter) {
        CameraEngine.takePicture(shutter, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // The preview stops after a shot; restarting it keeps the view live.
                camera.startPreview();
                Bitmap picture = asPreviewed(BitmapFactory.decodeByteArray(data, 0, data.length));
                // Brightness alone goes through a new filter, so the shown filter stays out of the
                // file.
                if (mAutoSave || mBrightness != 0)
                    saveFiltered(mAutoSave ? mAdjustFilter : new GPUImageBrightnessFilter(mBrightness), picture, file, listener);
                else
                    new SaveImageTask(mContext, file, listener).execute(picture);
            }
        });
    }

    private Bitmap asPreviewed(Bitmap shot) {
        Camera.CameraInfo info = CameraEngine.getCameraInfo();
        Matrix matrix = new Matrix();
        // The JPEG arrives in sensor orientation; turning it by info.orientation matches the
        // upright preview. For example, 90 turns a landscape shot to portrait.
        matrix.postRotate(info.orientation);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            matrix.postScale(-1, 1);
        return Bitmap.createBitmap(shot, 0, 0, shot.getWidth(), shot.getHeight(), matrix, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens only when a pause released the camera or the first open failed.
        if (CameraEngine.getCamera() == null)
            openCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing here frees the camera for other apps while paused.
        CameraEngine.releaseCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CameraEngine.releaseCamera();
    }
}
