package mobi.dorvemex.editor.camera;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the one open camera. The chosen camera and flash mode outlive a release, so reopening
 * after a pause gives the same camera with the same flash.
 */
public class CameraEngine {
    /**
     * Kept across releases: every successful open applies it again, and it changes only when a
     * camera accepts a mode.
     */
    public static String flashMode = Camera.Parameters.FLASH_MODE_OFF;

    private static Camera mCamera = null;
    /**
     * Changes only after an open succeeds, so a failed open or switch keeps the previous index for
     * the next openCamera().
     */
    private static int mCameraId = 0;

    public static Camera getCamera() {
        return mCamera;
    }

    public static Camera.CameraInfo getCameraInfo() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        return info;
    }

    public static boolean openCamera() {
        return openCamera(mCameraId);
    }

    /**
     * False when the camera cannot be opened, e.g. because another app holds it.
     */
    private static boolean openCamera(int id) {
        try {
            mCamera = Camera.open(id);
        } catch (RuntimeException e) {
            mCamera = null;
            return false;
        }
        mCameraId = id;
        // A camera without the kept mode, such as most front cameras, keeps its own default, and
        // flashMode stays as it was.
        setFlashMode(flashMode);
        return true;
    }

    /**
     * Moves on to the next camera, so with a back and a front camera it goes back and forth.
     */
    public static boolean switchCamera() {
        int count = Camera.getNumberOfCameras();
        if (count < 2)
            return false;
        // The current camera is released first; if the next one then fails to open, no camera is
        // open.
        releaseCamera();
        // With two cameras and id 1: (1 + 1) % 2 = 0.
        return openCamera((mCameraId + 1) % count);
    }

    public static void releaseCamera() {
        if (mCamera != null) {
            // The preview callback is cleared before stopping, so no frame is delivered to a
            // released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public static void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // Needs an open camera; mCamera is not checked here.
        mCamera.takePicture(shutter, raw, jpeg);
    }

    public static boolean hasFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                return true;
        }
        return false;
    }

    /**
     * Empty when no camera is open or the open camera has no flash.
     */
    public static List<String> getFlashModes() {
        List<String> modes = mCamera == null ? null : mCamera.getParameters().getSupportedFlashModes();
        // A camera without flash can report null; an empty list lets callers test with contains().
        return modes == null ? new ArrayList<String>() : modes;
    }

    /**
     * True when the open camera took the mode; flashMode only changes then.
     */
    public static boolean setFlashMode(String mode) {
        if (!getFlashModes().contains(mode))
            return false;
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFlashMode(mode);
        mCamera.setParameters(parameters);
        flashMode = mode;
        return true;
    }

    /**
     * True while the open camera cannot turn its flash on (front cameras mostly).
     */
    public static boolean isFlashCamera() {
        return !getFlashModes().contains(Camera.Parameters.FLASH_MODE_ON);
    }
}
