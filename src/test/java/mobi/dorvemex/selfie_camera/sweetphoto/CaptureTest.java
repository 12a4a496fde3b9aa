/*
 * Drives the camera screen through its real UI under Robolectric and checks what it shows, the
 * static engine settings it leaves, and private display fields. Each test starts from the home
 * screen returned by App.launch, with storage, camera and network-state permissions granted and a
 * 64x48 blue JPEG set through PictureCamera.setPicture. open then taps the home screen's
 * take-picture button and follows to the CaptureActivity. click and settle advance the main looper
 * after each tap, and the reflection helpers read fields the activity does not expose. Static
 * camera and beauty settings are put back after each test because they carry over into the next.
 */
package mobi.dorvemex.selfie_camera.sweetphoto;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import mobi.dorvemex.editor.camera.CameraEngine;
import mobi.dorvemex.editor.display.BaseDisplay;
import mobi.dorvemex.editor.display.CameraDisplay;
import mobi.dorvemex.editor.utils.SDKConst;
import mobi.dorvemex.host.App;
import mobi.dorvemex.host.Gpu;
import mobi.dorvemex.host.PictureCamera;
import mobi.dorvemex.selfie_camera.sweetphoto.util.EffectsFactory;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest {
    /**
     * Home screen the camera is opened from; the switch-camera test opens a second camera screen
     * from it.
     */
    private Activity home;
    /**
     * Camera screen under test, set by open or built directly when a test needs its own launch
     * intent.
     */
    private CaptureActivity cam;

    @Before
    public void launch() throws Exception {
        home = App.launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_NETWORK_STATE);
        // The 64x48 size matters: the shutter test expects the saved shot back 48 pixels wide.
        PictureCamera.setPicture(Pictures.jpeg("shots", "shot.jpg", 64, 48, Color.BLUE));
    }

    /** Statics outlive the run: give the next test the camera state it starts from. */
    @After
    public void release() {
        CameraEngine.releaseCamera();
        // Calling with no modes for camera ids 0 and 1 undoes the modes the flash test sets for
        // both.
        PictureCamera.setFlashModes(0);
        PictureCamera.setFlashModes(1);
        // Level 5 is put back because the beauty test moves it to 3.
        SDKConst.beautyLevel = 5;
    }

    /**
     * Settling after following lets the camera screen's posted setup run before a test reads its
     * views.
     */
    private void open() throws Exception {
        home.findViewById(R.id.im_take_pic).performClick();
        cam = App.follow(home);
        settle();
    }

    private static void settle() {
        // One second of virtual time runs both immediate and delayed main-looper tasks; no real
        // time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * getDeclaredField finds only fields declared directly on c, not inherited ones, so callers
     * must name the declaring class, such as BaseDisplay or CameraDisplay.
     */
    private static Object field(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The camera display's filter type (BaseDisplay) or brightness (CameraDisplay). */
    private Object display(Class<?> c, String name) throws Exception {
        // Two reads: first the activity's mBeautifyDisplay, then the named field on that display
        // object.
        return field(c, field(CaptureActivity.class, cam, "mBeautifyDisplay"), name);
    }

    private int filter() throws Exception {
        return (Integer) display(BaseDisplay.class, "mFilterType");
    }

    private String toast() {
        // The toast uses a custom layout, so its text is read from the tv_tips view inside it;
        // with no toast shown yet this throws.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_tips)).getText().toString();
    }

    private View v(int id) {
        return cam.findViewById(id);
    }

    private void click(int id) {
        v(id).performClick();
        settle();
    }

    /** Opens the filter strip and taps the entry at position. */
    private RecyclerView.LayoutManager pick(int position) {
        click(R.id.btn_camera_filter);
        RecyclerView.LayoutManager list = ((RecyclerView) v(R.id.filter_listView)).getLayoutManager();
        // findViewByPosition returns only rows that are laid out, so the position must be on
        // screen; the tests tap positions 0 to 3.
        list.findViewByPosition(position).performClick();
        settle();
        return list;
    }

    @Test
    public void filterStripListsFiltersAndSetsTheTappedOne() throws Exception {
        open();
        // With no filter chosen yet the brightness slider is hidden.
        assertEquals(INVISIBLE, v(R.id.sb_camera_brightness).getVisibility());
        RecyclerView.LayoutManager list = pick(2);
        assertEquals(43, list.getItemCount());
        // Position 1 has no name label, unlike the filter rows after it.
        assertEquals(null, list.findViewByPosition(1).findViewById(R.id.filter_thumb_name));
        // Row 2 holds filter type 1: from position 2 on, a row's filter type is its position minus
        // one, so pick(3) in the beauty test gives type 2.
        String name = cam.getString(EffectsFactory.FilterType2Name(1));
        View item = list.findViewByPosition(2);
        TextView label = (TextView) item.findViewById(R.id.filter_thumb_name);
        assertEquals(name, label.getText().toString());
        assertEquals(cam.getColor(EffectsFactory.FilterType2Color(1)), ((ColorDrawable) label.getBackground()).getColor());
        // The thumbnail is set later, so the test polls until it appears before checking the rows.
        App.waitFor(() -> ((ImageView) item.findViewById(R.id.filter_thumb_image)).getDrawable() != null);
        // Only the tapped row 2 shows the selected mark; rows 0 and 3 must not.
        for (int i : new int[]{0, 2, 3})
            assertEquals(i == 2, list.findViewByPosition(i).findViewById(R.id.filter_thumb_selected).getVisibility() == VISIBLE);
        assertEquals(1, filter());
        assertEquals(name, toast());
        assertEquals(VISIBLE, v(R.id.sb_camera_brightness).getVisibility());
        // Position 0 sets filter type 0 and hides the brightness slider again.
        list.findViewByPosition(0).performClick();
        assertEquals(0, filter());
        assertEquals(INVISIBLE, v(R.id.sb_camera_brightness).getVisibility());
        click(R.id.btn_camera_closefilter);
        assertEquals(INVISIBLE, v(R.id.layout_filter).getVisibility());
    }

    @Test
    public void beautyModeSetsTheLevelAndFilterModeGoesBack() throws Exception {
        open();
        pick(3);
        click(R.id.btn_camera_closefilter);
        // Beauty mode hides the filter button and sets display filter type 50, while the type 2
        // picked at position 3 is kept for later.
        click(R.id.tv_beautify);
        assertEquals(GONE, v(R.id.btn_camera_filter).getVisibility());
        assertEquals(50, filter());
        click(R.id.btn_camera_beauty);
        assertEquals(VISIBLE, v(R.id.layout_beautify).getVisibility());
        // A tap at half the slider's width gives level 3, which both item_val and the toast show.
        App.tap(v(R.id.sb_camera_beautify), v(R.id.sb_camera_beautify).getWidth() / 2f);
        String level = cam.getString(R.string.beauty_level, 3);
        assertEquals(3, SDKConst.beautyLevel);
        assertEquals(level, ((TextView) v(R.id.item_val)).getText().toString());
        assertEquals(level, toast());
        click(R.id.btn_camera_closebeautify);
        assertEquals(INVISIBLE, v(R.id.layout_beautify).getVisibility());
        click(R.id.tv_filter);
        assertEquals(VISIBLE, v(R.id.btn_camera_filter).getVisibility());
        // Back in filter mode the display returns to type 2, the filter picked before beauty mode.
        assertEquals(2, filter());
    }

    @Test
    public void brightnessSliderMapsItsValue() throws Exception {
        open();
        // A tap at the full width gives the maximum, 100; the display stores it as 0.5 and the
        // toast prints it as a float, "100.0".
        App.tap(v(R.id.sb_camera_brightness), v(R.id.sb_camera_brightness).getWidth());
        assertEquals(100, SDKConst.brightness);
        assertEquals(0.5f, display(CameraDisplay.class, "mBrightness"));
        assertEquals(cam.getString(R.string.edit_brightness) + " 100.0", toast());
        // A tap at x 0 gives the minimum, 0.
        App.tap(v(R.id.sb_camera_brightness), 0);
        assertEquals(0, SDKConst.brightness);
    }

    @Test
    public void flashTogglesAndHidesOnACameraWithoutFlash() throws Exception {
        // Camera 0 offers off and on, camera 1 only off, so after switching to camera 1 the flash
        // button is hidden.
        PictureCamera.setFlashModes(0, "off", "on");
        PictureCamera.setFlashModes(1, "off");
        open();
        ImageView flash = (ImageView) v(R.id.btn_flash_mode);
        assertEquals(VISIBLE, flash.getVisibility());
        // Flash starts at off: the first tap turns it on, the second turns it off and shows the
        // off icon.
        click(R.id.btn_flash_mode);
        assertEquals("on", CameraEngine.flashMode);
        assertEquals(cam.getString(R.string.flash_on), toast());
        click(R.id.btn_flash_mode);
        assertEquals("off", CameraEngine.flashMode);
        assertEquals(cam.getString(R.string.flash_off), toast());
        assertEquals(R.drawable.ic_flash_off_selector, shadowOf(flash.getDrawable()).getCreatedFromResId());
        click(R.id.btn_camera_switch);
        assertEquals(GONE, flash.getVisibility());
        click(R.id.btn_camera_switch);
        assertEquals(VISIBLE, flash.getVisibility());
    }

    @Test
    public void switchCameraTurnsToTheFrontOneAndIsHiddenWithoutIt() throws Exception {
        open();
        click(R.id.btn_camera_switch);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, CameraEngine.getCameraInfo().facing);
        click(R.id.btn_camera_switch);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, CameraEngine.getCameraInfo().facing);
        // With a single camera info of default facing there is no other camera, so the newly
        // opened screen hides its switch button.
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        open();
        assertEquals(INVISIBLE, v(R.id.btn_camera_switch).getVisibility());
    }

    @Test
    public void shutterOpensPostCaptureWithTheShotAndTheSettings() throws Exception {
        open();
        // Beauty mode plus brightness 100 is what the intent extras below reflect: Whitening true,
        // filter_type 0, brightness 100.
        click(R.id.tv_beautify);
        App.tap(v(R.id.sb_camera_brightness), v(R.id.sb_camera_brightness).getWidth());
        click(R.id.btn_camera_shutter);
        App.waitFor(() -> shadowOf(cam).peekNextStartedActivity() != null);
        Intent post = shadowOf(cam).getNextStartedActivity();
        assertEquals(PostCaptureActivity.class.getName(), post.getComponent().getClassName());
        // The shot is written to the external cache dir as taken_snap.jpg and passed as the intent
        // data.
        assertEquals(Uri.fromFile(new File(cam.getExternalCacheDir(), "taken_snap.jpg")), post.getData());
        // The 64x48 picture set in launch comes back 48 wide, so its sides are swapped on the way
        // into the file.
        assertEquals(48, BitmapFactory.decodeFile(post.getData().getPath()).getWidth());
        // The defaults are opposite to the expected values here and below, so a missing extra
        // fails the check.
        assertFalse(post.getBooleanExtra("action_camera_external", true));
        assertTrue(post.getBooleanExtra("Whitening", false));
        assertEquals(0, post.getIntExtra("filter_type", -1));
        assertEquals(100, post.getIntExtra("brightness", -1));
        // The brightness of 100 reaches the GPU uniforms as 0.5.
        assertTrue(Gpu.uniforms().contains(0.5f));
    }

    @Test
    public void galleryShortcutShowsTheNewestCameraPhotoAndOpensItsAlbum() throws Exception {
        // The DCIM/Camera photo has the lower last argument than the Pictures/Saved one, yet it is
        // the one shown: the shortcut prefers the camera folder.
        File photo = Pictures.inGallery("DCIM/Camera", "a.jpg", 1000);
        Pictures.inGallery("Pictures/Saved", "b.jpg", 2000);
        open();
        ImageView gallery = (ImageView) v(R.id.btn_camera_gallery);
        App.waitFor(() -> gallery.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) gallery.getDrawable()).getBitmap().getWidth());
        gallery.performClick();
        Intent next = shadowOf(cam).getNextStartedActivity();
        assertEquals(ImageSelectionActivity.class.getName(), next.getComponent().getClassName());
        // album_id carries the media store bucket of the shown photo.
        assertEquals(bucketOf(photo), next.getLongExtra("album_id", -1));
    }

    @Test
    public void galleryShortcutFallsBackToTheNewestReadablePhotoOutsideDcim() throws Exception {
        Pictures.inGallery("Pictures/Old", "a.jpg", 1000);
        File newest = Pictures.inGallery("Pictures/New", "b.jpg", 2000);
        // The DCIM file is deleted from disk, so it can't be read, and the shortcut falls to the
        // photo with last argument 2000 over the one with 1000.
        assertTrue(Pictures.inGallery("DCIM/Camera", "deleted.jpg", 3000).delete());
        open();
        ImageView gallery = (ImageView) v(R.id.btn_camera_gallery);
        // Checking the bitmap too means the drawable must hold a decoded image, not just exist.
        App.waitFor(() -> gallery.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) gallery.getDrawable()).getBitmap() != null);
        // The shortcut's tag holds the bucket id of the photo it shows.
        assertEquals(bucketOf(newest), gallery.getTag());
    }

    private long bucketOf(File photo) {
        // Finds the row by its _data path; moveToFirst's result is not checked, so a missing row
        // fails in getLong.
        Cursor row = cam.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"bucket_id"}, "_data = ?", new String[]{photo.getPath()}, null);
        row.moveToFirst();
        long bucket = row.getLong(0);
        row.close();
        return bucket;
    }

    @Test
    public void captureForAnotherAppReturnsTheSavedOutput() throws Exception {
        Uri output = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "out.jpg"));
        // Built directly instead of via open so the launch intent is an image-capture request;
        // "output" is the key of MediaStore.EXTRA_OUTPUT.
        cam = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra("output", output)).setup().get();
        click(R.id.btn_camera_shutter);
        App.waitFor(() -> shadowOf(cam).peekNextStartedActivity() != null);
        // Peeking leaves the intent queued for App.follow and keeps it to answer later with
        // receiveResult.
        Intent request = shadowOf(cam).peekNextStartedActivity();
        PostCaptureActivity post = App.follow(cam);
        // The post screen's busy dialog must close before its shutter is tapped.
        App.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        post.findViewById(R.id.btn_image_shutter).performClick();
        App.waitFor(post::isFinishing);
        Intent result = shadowOf(post).getResultIntent();
        assertEquals(output, result.getData());
        assertTrue(new File(output.getPath()).length() > 0);
        // Delivering the post screen's result to the camera makes the camera finish with RESULT_OK
        // and the same output uri for the app that asked.
        shadowOf(cam).receiveResult(request, Activity.RESULT_OK, result);
        assertTrue(cam.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());
        assertEquals(output, shadowOf(cam).getResultIntent().getData());
    }

    @Test
    public void backClosesAnOpenPanelBeforeTheScreen() throws Exception {
        open();
        click(R.id.btn_camera_filter);
        // Back with the filter panel open closes the panel instead of the screen.
        cam.onBackPressed();
        settle();
        assertEquals(INVISIBLE, v(R.id.layout_filter).getVisibility());
        click(R.id.tv_beautify);
        click(R.id.btn_camera_beauty);
        // In beauty mode the first back tap only closes the open beauty panel; the second closes
        // the screen.
        click(R.id.im_camera_back);
        assertEquals(INVISIBLE, v(R.id.layout_beautify).getVisibility());
        assertFalse(cam.isFinishing());
        click(R.id.im_camera_back);
        assertTrue(cam.isFinishing());
    }
}
