/*
 * Drives the image-selection screen over a fixed gallery: setup adds a Zoo album with one photo
 * and an Alps album with two, and the last argument of Pictures.inGallery ranks which photo the
 * tests treat as newest. Tests reach the screen from home, from the camera shortcut or through a
 * controller they can recreate. They tap album and photo rows through item and check the adapters,
 * the selection, the sliding panel, and which activity each button starts with what data. gallery
 * and item are package-visible so EditorTest reaches the editor the same way. The static busy
 * dialog is dismissed after each test.
 */
package mobi.dorvemex.selfie_camera.sweetphoto;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import mobi.dorvemex.host.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    private StartActivity home;
    /**
     * zoo is Zoo's only photo and alpsNew the Alps photo with the higher last argument; tests
     * compare shown paths against them.
     */
    private File alpsNew, zoo;

    @Before
    public void launch() throws Exception {
        home = (StartActivity) App.launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_NETWORK_STATE);
        zoo = Pictures.inGallery("Zoo", "z.jpg", 3000);
        Pictures.inGallery("Alps", "old.jpg", 1000);
        alpsNew = Pictures.inGallery("Alps", "new.jpg", 2000);
    }

    /** The busy dialog is app-wide (static): none may outlive the test's screens. */
    @After
    public void dismissBusyDialog() {
        GlobalDialogProgress.dismiss();
    }

    static ImageSelectionActivity gallery(Activity from) throws Exception {
        // Idling lets the album and photo lists load before callers read them.
        from.findViewById(R.id.tv_pick_image).performClick();
        ImageSelectionActivity gallery = App.follow(from);
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    static View item(Activity screen, int list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // findViewHolderForAdapterPosition returns null for rows not yet laid out, so the looper
        // is idled first; a position past the shown rows fails here.
        return ((RecyclerView) screen.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String texts(View row) {
        // Name, count and folder joined by spaces, as in "Alps (2) " followed by the folder path.
        return ((TextView) row.findViewById(R.id.tv_album_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.tv_album_count)).getText() + " "
                + ((TextView) row.findViewById(R.id.tv_album_path)).getText();
    }

    private static PhotoAdapter photos(Activity gallery) {
        return (PhotoAdapter) ((RecyclerView) gallery.findViewById(R.id.photo_listView)).getAdapter();
    }

    @Test
    public void albumsShowNameCountFolderAndThumbnailByName() throws Exception {
        ImageSelectionActivity gallery = gallery(home);
        assertEquals(2, ((RecyclerView) gallery.findViewById(R.id.album_listView)).getAdapter().getItemCount());
        // Alps comes first though Zoo holds the photo with the highest last argument, so albums
        // are ordered by name.
        assertEquals("Alps (2) " + alpsNew.getParent(), texts(item(gallery, R.id.album_listView, 0)));
        assertEquals("Zoo (1) " + zoo.getParent(), texts(item(gallery, R.id.album_listView, 1)));
        ImageView thumb = (ImageView) item(gallery, R.id.album_listView, 0).findViewById(R.id.im_album_thumb);
        // The album thumbnail is set later; the test only checks that one appears.
        App.waitFor(() -> thumb.getDrawable() != null);
    }

    @Test
    public void photosOfTheFirstAlbumNewestFirstThenOfATappedAlbum() throws Exception {
        ImageSelectionActivity gallery = gallery(home);
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.photo_listView);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, photos(gallery).getItemCount());
        item(gallery, R.id.photo_listView, 0).performClick();
        // Row 0 is new.jpg, not old.jpg: the grid lists the newest photo first.
        assertEquals(alpsNew.getPath(), photos(gallery).getSelectedPhotoPath());
        item(gallery, R.id.album_listView, 1).performClick();
        // Tapping the Zoo album swaps the grid to its one photo and clears the selection.
        assertEquals(1, photos(gallery).getItemCount());
        assertNull(photos(gallery).getSelectedPhotoPath());
        item(gallery, R.id.photo_listView, 0).performClick();
        assertEquals(zoo.getPath(), photos(gallery).getSelectedPhotoPath());
    }

    @Test
    public void tappedPhotoIsMarkedAndShownLargeInTheSlidingPanel() throws Exception {
        ImageSelectionActivity gallery = gallery(home);
        item(gallery, R.id.photo_listView, 1).performClick();
        // Only the tapped row shows its overlay mark.
        assertEquals(View.VISIBLE, item(gallery, R.id.photo_listView, 1).findViewById(R.id.im_photo_overlay).getVisibility());
        assertEquals(View.INVISIBLE, item(gallery, R.id.photo_listView, 0).findViewById(R.id.im_photo_overlay).getVisibility());
        ImageView large = (ImageView) gallery.findViewById(R.id.im_photo);
        App.waitFor(() -> large.getDrawable() != null);

        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) gallery.findViewById(R.id.sl_photo_panel);
        ImageView handle = (ImageView) gallery.findViewById(R.id.handle_image);
        panel.setPanelState(PanelState.EXPANDED);
        // Nothing draws here: computeScroll, called on each frame, moves the panel.
        App.waitFor(() -> { panel.computeScroll(); return panel.getPanelState() == PanelState.EXPANDED; });
        // Expanded, the handle shows ic_arrow; tapping another photo collapses the panel and
        // switches it to ic_arrow_scroll.
        assertEquals(R.drawable.ic_arrow, shadowOf(handle.getDrawable()).getCreatedFromResId());
        item(gallery, R.id.photo_listView, 0).performClick();
        App.waitFor(() -> { panel.computeScroll(); return panel.getPanelState() == PanelState.COLLAPSED; });
        assertEquals(R.drawable.ic_arrow_scroll, shadowOf(handle.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cameraShortcutShowsItsAlbumAndEditOpensTheSelectedPhotoClosingTheCamera() throws Exception {
        // The only DCIM/Camera photo, so the camera shortcut opens its album despite the lowest
        // last argument.
        File shot = Pictures.inGallery("DCIM/Camera", "shot.jpg", 500);
        home.findViewById(R.id.im_take_pic).performClick();
        CaptureActivity camera = App.follow(home);
        View shortcut = camera.findViewById(R.id.btn_camera_gallery);
        // The tag is set once the shortcut has found its photo, so the test waits for it before
        // tapping.
        App.waitFor(() -> shortcut.getTag() != null);
        shortcut.performClick();
        ImageSelectionActivity gallery = App.follow(camera);
        // With no photo selected, edit starts nothing and the camera stays open.
        gallery.findViewById(R.id.im_photo_edit).performClick();
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertFalse(camera.isFinishing());
        item(gallery, R.id.photo_listView, 0).performClick();
        // After a selection, edit opens the editor with the file's uri and finishes the camera
        // behind it.
        gallery.findViewById(R.id.im_photo_edit).performClick();
        Intent edit = shadowOf(gallery).getNextStartedActivity();
        assertEquals(EditingActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Uri.fromFile(shot), edit.getData());
        assertTrue(camera.isFinishing());
    }

    /** The gallery's pick-image button, answered with the image at uri. */
    private EditingActivity picked(Uri uri) throws Exception {
        ImageSelectionActivity gallery = gallery(home);
        gallery.findViewById(R.id.image_edit_picimage).performClick();
        Intent ask = shadowOf(gallery).getNextStartedActivity();
        // Action and type are joined into one string so a mismatch shows both.
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", ask.getAction() + " " + ask.getType());
        // Answers the request as an outside picker would, returning uri as the data.
        shadowOf(gallery).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(uri));
        return App.follow(gallery);
    }

    @Test
    public void imageFromAnotherAppOpensInTheEditor() throws Exception {
        // The editor gets the picked uri unchanged as its data.
        assertEquals(Uri.fromFile(zoo), picked(Uri.fromFile(zoo)).getIntent().getData());
    }

    @Test
    public void croppingOrSavingAnUnreadableImageEndsTheBusyDialog() throws Exception {
        // gone.jpg is never written, so the editor receives a uri it can't read.
        EditingActivity editor = picked(Uri.fromFile(new File(zoo.getParent(), "gone.jpg")));
        App.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        editor.findViewById(R.id.image_edit_adjust).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.image_crop_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Crop apply on the unreadable image neither leaves the busy dialog showing nor hides the
        // edit bar; save below still opens the next screen, with no data.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.image_edit_layout).getVisibility());
        editor.findViewById(R.id.image_edit_save).performClick();
        App.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(editor).getNextStartedActivity().getData());
    }

    @Test
    public void turnedGalleryKeepsTheAlbumItShowed() throws Exception {
        home.findViewById(R.id.tv_pick_image).performClick();
        // Built through a controller rather than App.follow so the test can recreate it, as a
        // rotation would.
        ActivityController<ImageSelectionActivity> gallery = Robolectric.buildActivity(ImageSelectionActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Album 1 is Zoo: after recreate the grid still shows its 1 photo, not Alps' 2.
        item(gallery.get(), R.id.album_listView, 1).performClick();
        gallery.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, photos(gallery.get()).getItemCount());
    }

    @Test
    public void backLeavesTheGallery() throws Exception {
        ImageSelectionActivity gallery = gallery(home);
        // Back finishes the gallery directly.
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
    }
}
