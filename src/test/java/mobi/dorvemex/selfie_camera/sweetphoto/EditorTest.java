/*
 * Drives the photo editor on one known image. Setup writes an 80x60 picture with a solid colour in
 * each quadrant into a Trips gallery folder, opens it through the gallery helpers shared with
 * GalleryTest, taps edit and waits until the editor's ImageDisplay holds a bitmap. Tests tap the
 * editor's buttons, find the open panel fragment, and check toasts, private display fields read by
 * reflection and pixels of the resulting bitmap. Colours are compared with a tolerance because the
 * picture passes through JPEG.
 */
package mobi.dorvemex.selfie_camera.sweetphoto;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter;
import mobi.dorvemex.editor.display.ImageDisplay;
import mobi.dorvemex.host.App;
import mobi.dorvemex.selfie_camera.sweetphoto.fragment.EffectsFragment;
import mobi.dorvemex.selfie_camera.sweetphoto.util.EffectsFactory;
import mobi.dorvemex.selfie_camera.sweetphoto.util.TextureViewUtils;

import static mobi.dorvemex.selfie_camera.sweetphoto.GalleryTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    private EditingActivity editor;
    /**
     * The editor's private display, read once after setup; tests read its bitmap and private
     * fields.
     */
    private ImageDisplay display;

    /** Home, pick image, the photo (80x60: red | green over blue | yellow), edit. */
    @Before
    public void open() throws Exception {
        StartActivity home = (StartActivity) App.launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bitmap quadrants = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < 80 * 60; i++) {
            // i gives x = i % 80 and y = i / 80; the colour index is x / 40, plus 2 for the lower
            // half, so pixel (60, 15) gets 1 = green and (10, 45) gets 2 = blue.
            quadrants.setPixel(i % 80, i / 80, colors[i % 80 / 40 + i / 80 / 30 * 2]);
        }
        try (OutputStream out = new FileOutputStream(Pictures.inGallery("Trips", "q.jpg", 1000))) {
            // Even at quality 100 JPEG shifts colours slightly, hence assertColor's tolerance.
            quadrants.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ImageSelectionActivity gallery = GalleryTest.gallery(home);
        // The photo written above is the only one in the gallery, so it is row 0.
        item(gallery, R.id.photo_listView, 0).performClick();
        gallery.findViewById(R.id.im_photo_edit).performClick();
        editor = App.follow(gallery);
        display = ReflectionHelpers.getField(editor, "mImageDisplay");
        // The bitmap is set later, so the test polls until it appears.
        App.waitFor(() -> display.getImageBitmap() != null);
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
    }

    private Fragment panel() {
        // Idling runs pending fragment transactions, so the lookup sees a panel just opened or
        // closed; null means no panel.
        shadowOf(Looper.getMainLooper()).idle();
        return editor.getFragmentManager().findFragmentById(R.id.image_edit_fragment_container);
    }

    private static String message() {
        // Here the toast's view is itself the TextView.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private GPUImageScreenBlendFilter shownOverlay() {
        return ReflectionHelpers.getField(display, "mFilter");
    }

    private int overlayAlpha() {
        // The overlay's alpha is read from its top-left pixel.
        return Color.alpha(shownOverlay().getBitmap().getPixel(0, 0));
    }

    private int filterType() {
        return ReflectionHelpers.getField(display, "mFilterType");
    }

    private static void assertColor(int expected, Bitmap bitmap, int x, int y) {
        int c = bitmap.getPixel(x, y);
        // The summed channel differences must stay under 60, so red read back as (230, 20, 10)
        // passes: 25 + 20 + 10 = 55.
        assertTrue(Math.abs(Color.red(c) - Color.red(expected)) + Math.abs(Color.green(c) - Color.green(expected))
                + Math.abs(Color.blue(c) - Color.blue(expected)) < 60);
    }

    @Test
    public void opensThePhotoWithOnePanelAtATime() throws Exception {
        assertColor(Color.GREEN, display.getImageBitmap(), 60, 15);
        View bar = editor.findViewById(R.id.image_edit_layout);
        click(R.id.image_edit_filter);
        assertTrue(panel() instanceof EffectsFragment);
        // The edit bar is hidden while a panel is open and shown again when back closes it.
        assertEquals(View.GONE, bar.getVisibility());
        editor.onBackPressed();
        assertNull(panel());
        assertEquals(View.VISIBLE, bar.getVisibility());
        // With no panel open, back asks for confirmation; btn_neg there still finishes the editor.
        editor.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void cropTurnsFlipsAndCropsToTheFrame() {
        click(R.id.image_edit_adjust);
        panel();
        String crop = editor.getString(R.string.crop) + " - ";
        assertEquals(crop + editor.getString(R.string.crop_free), message());
        click(R.id.image_crop_1_1);
        assertEquals(crop + editor.getString(R.string.crop_1_1), message());
        // Rotating right turns red, green over blue, yellow into blue, red over yellow, green at
        // 60x80; the horizontal flip then gives red, blue over green, yellow; 1:1 on a 60-wide
        // image gives 60x60.
        click(R.id.image_edit_rotate_right);
        assertEquals(editor.getString(R.string.rotated_right), message());
        click(R.id.ib_edit_flip_horizontal);
        assertEquals(editor.getString(R.string.fliped_hori), message());
        click(R.id.image_crop_apply);
        // Applying the crop closes the panel.
        assertNull(panel());
        Bitmap result = display.getImageBitmap();
        assertEquals("60x60", result.getWidth() + "x" + result.getHeight());
        assertColor(Color.RED, result, 15, 15);
        assertColor(Color.BLUE, result, 45, 15);
        assertColor(Color.GREEN, result, 15, 45);
        assertColor(Color.YELLOW, result, 45, 45);
    }

    @Test
    public void filterPanelSetsAFilterAndShowsItsName() {
        click(R.id.image_edit_filter);
        // Row 2 sets filter type 1 here too, as in the camera strip.
        item(editor, R.id.filter_listView, 2).performClick();
        assertEquals(1, filterType());
        assertEquals(editor.getString(EffectsFactory.FilterType2Name(1)), message());
    }

    @Test
    public void texturePanelSetsAnOverlayAndRebuildsItAtTheAlpha() {
        click(R.id.image_edit_frame);
        panel();
        View frame = editor.findViewById(R.id.overlay_frame);
        // The overlay frame stays hidden until a texture is chosen.
        assertEquals(View.INVISIBLE, frame.getVisibility());
        item(editor, R.id.filter_listView, 2).performClick();
        // A newly chosen texture is fully opaque.
        assertEquals(255, overlayAlpha());
        TextureViewUtils textures = ReflectionHelpers.getField(panel(), "mTextureViewUtils");
        GPUImageScreenBlendFilter current = (GPUImageScreenBlendFilter) textures.getFilter();
        // The display shows the bitmap of the panel's current filter.
        assertTrue(shownOverlay().getBitmap().sameAs(current.getBitmap()));
        assertEquals(View.VISIBLE, frame.getVisibility());
        View bar = editor.findViewById(R.id.sb_overlay_alpha);
        App.tap(bar, bar.getWidth() / 2f);
        // (int) (alpha / 255 * 100) is 50 only for alpha 128 to 130; for example 128 / 255 * 100 =
        // 50.2.
        String percent = (int) (overlayAlpha() / 255.0f * 100) + "%";
        assertEquals("50%", percent);
        assertEquals(percent, ((TextView) editor.findViewById(R.id.item_val)).getText().toString());
        assertEquals(editor.getString(R.string.alpha) + " " + percent, message());
    }

    @Test
    public void closingAChangedPanelKeepsOrDiscardsTheChange() {
        // Read once: both rounds check the same list, so the kept count builds up across them.
        List<?> kept = ReflectionHelpers.getField(display, "mCommitted");
        // btn_neg runs first and leaves 0 kept changes; btn_pos then keeps one, giving 1; the
        // filter type reads 0 after either close.
        for (int button : new int[]{R.id.btn_neg, R.id.btn_pos}) {
            click(R.id.image_edit_filter);
            item(editor, R.id.filter_listView, 2).performClick();
            editor.onBackPressed();
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
            assertNull(panel());
            assertEquals(0, filterType());
            assertEquals(button == R.id.btn_pos ? 1 : 0, kept.size());
        }
    }

    @Test
    public void saveOpensTheFinalScreenAndBackAsksToSave() throws Exception {
        click(R.id.image_edit_save);
        App.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Activity done = App.follow(editor);
        assertTrue(done instanceof FinalActivity);
        File saved = new File(done.getIntent().getData().getPath());
        // Saved into a SweetSelfieCamera folder at the full 80-pixel width, since nothing was
        // edited.
        assertEquals("SweetSelfieCamera", saved.getParentFile().getName());
        assertEquals(80, BitmapFactory.decodeFile(saved.getPath()).getWidth());
        // Back from the editor asks to save; btn_pos finishes it.
        editor.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        App.waitFor(() -> editor.isFinishing());
    }
}
