/*
 * Robolectric tests with native graphics for the editor's filter factory, the camera and image
 * displays, picture saving, and CameraEngine's flash and camera switching. setUp calls
 * Device.setUp before each test; tearDown puts back the static state the tests change by releasing
 * the camera and resetting the flash mode, the PictureCamera flash modes and the beauty level to
 * 5. Helpers read private fields by reflection to see which filter a display's GPUImage holds, and
 * Saved waits for the asynchronous save callback by idling the main looper.
 */
package mobi.dorvemex.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBilateralBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import mobi.dorvemex.editor.camera.CameraEngine;
import mobi.dorvemex.editor.display.BaseDisplay;
import mobi.dorvemex.editor.display.CameraDisplay;
import mobi.dorvemex.editor.display.ImageDisplay;
import mobi.dorvemex.editor.effects.FilterFactory;
import mobi.dorvemex.editor.effects.image.CameraAdjustFilter;
import mobi.dorvemex.editor.utils.SDKConst;
import mobi.dorvemex.editor.utils.SaveImageTask;
import mobi.dorvemex.host.Device;
import mobi.dorvemex.host.PictureCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest {
    /**
     * The application Robolectric creates for each test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Device.setUp();
    }

    @After
    public void tearDown() {
        CameraEngine.releaseCamera();
        CameraEngine.flashMode = Camera.Parameters.FLASH_MODE_OFF;
        PictureCamera.setFlashModes(1);
        SDKConst.beautyLevel = 5;
    }

    @Test
    public void eachKindOfTypeGivesItsFilter() {
        // Types 0 and 43 fall back to the plain GPUImageFilter; 1 through 42 must each map to some
        // other class, checked only by not being plain.
        assertEquals(GPUImageFilter.class, FilterFactory.getFilter(0).getClass());
        assertEquals(GPUImageFilter.class, FilterFactory.getFilter(43).getClass());
        for (int type = 1; type <= 42; type++)
            assertNotEquals(GPUImageFilter.class, FilterFactory.getFilter(type).getClass());
        assertTrue(FilterFactory.getFilter(30) instanceof GPUImageGrayscaleFilter);
        assertTrue(FilterFactory.getFilter(22) instanceof GPUImageSketchFilter);

        // A CameraDisplay wraps the chosen effect in a CameraAdjustFilter whose first filter is
        // the effect itself.
        CameraDisplay camera = new CameraDisplay(context, new GLSurfaceView(context));
        camera.setFilter(30);
        assertTrue(((CameraAdjustFilter) shown(camera)).getFilters().get(0) instanceof GPUImageGrayscaleFilter);
        // Beauty follows the level: stronger smoothing and a little more light.
        camera.setFilter(50);
        // Level 1 gives the bilateral blur a distance normalization factor of 10 and brightness
        // 0.02; level 5 gives 2 and 0.1.
        camera.setBeautyLevel(1);
        List<GPUImageFilter> beauty = ((GPUImageFilterGroup) ((CameraAdjustFilter) shown(camera)).getFilters().get(0)).getFilters();
        assertEquals(10f, (float) ReflectionHelpers.getField(beauty.get(0), "distanceNormalizationFactor"), 0.001f);
        assertEquals(0.02f, brightness(beauty.get(1)), 0.001f);
        // getFilter is called directly here, so the level comes from the static
        // SDKConst.beautyLevel; tearDown resets it either way.
        SDKConst.beautyLevel = 5;
        beauty = ((GPUImageFilterGroup) FilterFactory.getFilter(50)).getFilters();
        assertTrue(beauty.get(0) instanceof GPUImageBilateralBlurFilter);
        assertEquals(2f, (float) ReflectionHelpers.getField(beauty.get(0), "distanceNormalizationFactor"), 0.001f);
        assertEquals(0.1f, brightness(beauty.get(1)), 0.001f);
    }

    @Test
    public void adjustFilterSetsBrightnessOverEveryFilter() {
        CameraDisplay camera = new CameraDisplay(context, new GLSurfaceView(context));
        // For type 44 the 0..100 input maps linearly onto -0.5..0.5: 0 gives -0.5, 50 gives 0 and
        // 100 gives 0.5.
        camera.adjustFilter(0, 44);
        assertEquals(-0.5f, adjustBrightness(camera), 0.001f);
        camera.adjustFilter(50, 44);
        assertEquals(0f, adjustBrightness(camera), 0.001f);
        camera.adjustFilter(100, 44);
        assertEquals(0.5f, adjustBrightness(camera), 0.001f);
        // Choosing another effect afterwards keeps the adjustment at 0.5.
        camera.setFilter(12);
        assertEquals(0.5f, adjustBrightness(camera), 0.001f);
    }

    @Test
    public void commitKeepsAndRestoreDrops() {
        // restore with nothing committed goes back to the plain filter; commit keeps the current
        // effect followed by a plain placeholder; a later setFilter replaces only that
        // placeholder, and restore drops it back to the committed state.
        ImageDisplay display = new ImageDisplay(context, new GLSurfaceView(context));
        display.setFilter(22);
        display.restore();
        assertEquals(GPUImageFilter.class, shown(display).getClass());
        display.setFilter(30);
        display.commit();
        assertEquals(Arrays.asList(GPUImageGrayscaleFilter.class, GPUImageFilter.class), classes(shown(display)));
        display.setFilter(22);
        assertEquals(Arrays.asList(GPUImageGrayscaleFilter.class, GPUImageSketchFilter.class), classes(shown(display)));
        display.restore();
        assertEquals(Arrays.asList(GPUImageGrayscaleFilter.class, GPUImageFilter.class), classes(shown(display)));
    }

    @Test
    public void saveImageWritesJpegOfImageSize() throws Exception {
        ImageDisplay display = new ImageDisplay(context, new GLSurfaceView(context));
        // The saved file must be a JPEG of the bitmap's own 40x30 size, reported with its file Uri
        // and absolute path on the main thread.
        display.setImageBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        display.setFilter(30);
        File file = new File(context.getCacheDir(), "saved.jpg");
        Saved saved = new Saved();
        display.saveImage(file, saved);
        saved.await();
        assertEquals(Uri.fromFile(file), saved.uri);
        assertEquals(file.getAbsolutePath(), saved.path);
        assertTrue(saved.onMain);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        assertEquals(40, bounds.outWidth);
        assertEquals(30, bounds.outHeight);

        saved = new Saved();
        // The parent directory does not exist, so writing fails and onSaved gets null for both the
        // Uri and the path.
        display.saveImage(new File(context.getCacheDir(), "missing/saved.jpg"), saved);
        saved.await();
        assertNull(saved.uri);
        assertNull(saved.path);
    }

    @Test
    public void shotIsSavedTurnedAsPreviewed() throws Exception {
        // Back camera sensor at 90 degrees: the shot's left half (red) ends up on top.
        Bitmap shot = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(shot);
        canvas.clipRect(0, 0, 30, 40);
        canvas.drawColor(Color.RED);
        File jpeg = new File(context.getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // PictureCamera hands this JPEG back as the captured picture.
        PictureCamera.setPicture(jpeg);
        CameraDisplay camera = new CameraDisplay(context, new GLSurfaceView(context));
        camera.setFilter(30);
        File file = new File(context.getCacheDir(), "taken.jpg");
        Saved saved = new Saved();
        // Without auto save the colour checks below need red and blue to survive, so the grayscale
        // filter set above must not be applied to this save.
        camera.onTakePicture(file, saved, null);
        saved.await();
        assertEquals(file.getAbsolutePath(), saved.path);
        Bitmap taken = BitmapFactory.decodeFile(saved.path);
        // Turned by 90 degrees the 60x40 shot becomes 40 wide and 60 tall; pixel (20, 5) near the
        // top must be red and (20, 55) near the bottom blue.
        assertEquals(40, taken.getWidth());
        assertEquals(60, taken.getHeight());
        assertTrue(Color.red(taken.getPixel(20, 5)) > 200 && Color.blue(taken.getPixel(20, 5)) < 50);
        assertTrue(Color.blue(taken.getPixel(20, 55)) > 200 && Color.red(taken.getPixel(20, 55)) < 50);

        // With auto save the shot is final and goes through the filter first: same turned size.
        camera.setAutoSave(true);
        saved = new Saved();
        camera.onTakePicture(file, saved, null);
        saved.await();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.path, bounds);
        // Only the turned size is checked here, not the colours.
        assertEquals(40, bounds.outWidth);
        assertEquals(60, bounds.outHeight);
    }

    @Test
    public void flashModeAndSwitchAgainstRobolectricCamera() {
        // Before any display opens a camera, CameraEngine reports no flash modes.
        assertTrue(CameraEngine.getFlashModes().isEmpty());
        PictureCamera.setFlashModes(1, "off");
        CameraDisplay camera = new CameraDisplay(context, new GLSurfaceView(context));
        assertTrue(CameraEngine.hasFrontCamera());
        // Creating the display opened camera 0.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertFalse(CameraEngine.isFlashCamera());
        // "on" is accepted and written both to the static flashMode and to the camera's
        // parameters; "torch" is refused and leaves "on".
        assertTrue(CameraEngine.setFlashMode("on"));
        assertEquals("on", CameraEngine.flashMode);
        assertEquals("on", CameraEngine.getCamera().getParameters().getFlashMode());
        assertFalse(CameraEngine.setFlashMode("torch"));
        assertEquals("on", CameraEngine.flashMode);

        Camera back = CameraEngine.getCamera();
        // Switching releases the old camera and opens camera 1, where setFlashMode("on") returns
        // false while the stored mode stays "on".
        camera.switchCamera();
        assertTrue(shadowOf(back).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(CameraEngine.isFlashCamera());
        assertFalse(CameraEngine.setFlashMode("on"));
        assertEquals("on", CameraEngine.flashMode);

        // Switching back reopens camera 0 and the stored "on" is applied to its parameters again.
        camera.switchCamera();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals("on", CameraEngine.getCamera().getParameters().getFlashMode());
    }

    /**
     * Reads mGPUImage.filter by reflection, so these strings must match the private field names.
     */
    private static GPUImageFilter shown(BaseDisplay display) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(display, "mGPUImage"), "filter");
    }

    private static float brightness(GPUImageFilter filter) {
        return ReflectionHelpers.getField(filter, "brightness");
    }

    private static float adjustBrightness(CameraDisplay camera) {
        // Index 1 of the CameraAdjustFilter holds the brightness adjustment that adjustFilter
        // changes.
        return brightness(((CameraAdjustFilter) shown(camera)).getFilters().get(1));
    }

    /**
     * Throws ClassCastException if the shown filter is not a group.
     */
    private static List<Class<?>> classes(GPUImageFilter group) {
        List<Class<?>> classes = new ArrayList<>();
        for (GPUImageFilter filter : ((GPUImageFilterGroup) group).getFilters())
            classes.add(filter.getClass());
        return classes;
    }

    /** Records onSaved; await idles the main looper while the GL thread and the task work. */
    private static class Saved implements SaveImageTask.onPictureSaveListener {
        Uri uri;
        String path;
        boolean called;
        boolean onMain;

        @Override
        public void onSaved(Uri uri, String path) {
            this.uri = uri;
            this.path = path;
            onMain = Looper.myLooper() == Looper.getMainLooper();
            called = true;
        }

        void await() throws InterruptedException {
            // Up to 500 rounds of idling the looper and sleeping 10 ms, about five seconds; idling
            // runs posted callbacks and the sleep lets the worker threads move on, then the assert
            // fails if onSaved never came.
            for (int i = 0; i < 500 && !called; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue(called);
        }
    }
}
