/*
 * Stands in for a device's camera hardware under Robolectric (android.hardware.Camera): a shot
 * hands back the JPEG bytes of a picture file, as a camera hands back the JPEG it took, where
 * Robolectric's own ShadowCamera gives 0 bytes. A camera can also be given the flash modes a
 * device's camera offers (Robolectric's cameras all offer auto, on and off; a camera without a
 * flash offers "off" only). Registered for every run in robolectric.properties; tests and the
 * start command choose the picture and the flash modes.
 */
package mobi.dorvemex.host;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@Implements(Camera.class)
public class PictureCamera extends ShadowCamera {
    private static byte[] picture = new byte[0];
    private static final Map<Integer, String[]> flashModes = new HashMap<>();

    @RealObject private Camera realCamera;

    /** The JPEG file every later shot hands back. */
    public static void setPicture(File jpeg) throws IOException {
        picture = Files.readAllBytes(jpeg.toPath());
    }

    /**
     * The flash modes the camera of this id offers from its next opening on; none given goes back
     * to Robolectric's own.
     */
    public static void setFlashModes(int cameraId, String... modes) {
        if (modes.length == 0)
            flashModes.remove(cameraId);
        else
            flashModes.put(cameraId, modes);
    }

    @Implementation
    protected static Camera open(int cameraId) {
        Camera camera = ShadowCamera.open(cameraId);
        if (flashModes.containsKey(cameraId)) {
            ShadowParameters parameters = Shadow.extract(camera.getParameters());
            parameters.setSupportedFlashModes(flashModes.get(cameraId));
        }
        return camera;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // The callbacks run at once on this thread, unlike Android's camera, which delivers them
        // later through its event looper.
        if (shutter != null)
            shutter.onShutter();
        // Like most devices, no raw data.
        if (raw != null)
            raw.onPictureTaken(null, realCamera);
        if (jpeg != null)
            jpeg.onPictureTaken(picture.clone(), realCamera);
    }
}
