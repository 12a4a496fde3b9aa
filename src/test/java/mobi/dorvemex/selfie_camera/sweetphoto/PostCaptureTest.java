/*
 * Robolectric tests, with native graphics so bitmaps are really decoded and scaled, of the screen
 * that shows a taken picture. They cover its filters, beauty level, save, share, edit, back dialog
 * and the final screen after saving. Before each test, home is launched and a 40x30 blue JPEG is
 * written under DCIM. Most tests open PostCaptureActivity on that picture through open, which
 * returns only after the image display holds a bitmap, because loading completes after setup. The
 * tests read the private fields mBeautifyImageDisplay and mFilterType by reflection, so renaming
 * either of them breaks these tests.
 */
package mobi.dorvemex.selfie_camera.sweetphoto;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import mobi.dorvemex.editor.display.ImageDisplay;
import mobi.dorvemex.editor.utils.SDKConst;
import mobi.dorvemex.host.App;
import mobi.dorvemex.host.PictureCamera;
import mobi.dorvemex.selfie_camera.sweetphoto.util.Common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostCaptureTest {
    /**
     * Home activity started before each test; it serves as the context for the intents built here.
     */
    private Activity home;
    /**
     * The 40x30 blue picture every test opens.
     */
    private File shot;

    @Before
    public void launch() throws Exception {
        home = App.launch();
        shot = Pictures.jpeg("DCIM", "shot.jpg", 40, 30, Color.BLUE);
    }

    /**
     * Opens the screen on shot. external marks a request from another app, beauty sets the
     * Whitening flag and filter gives the camera filter type, while brightness is always 50.
     */
    private PostCaptureActivity open(boolean external, boolean beauty, int filter) throws Exception {
        Intent intent = new Intent(home, PostCaptureActivity.class).setData(Uri.fromFile(shot))
                .putExtra("action_camera_external", external).putExtra("Whitening", beauty)
                .putExtra("filter_type", filter).putExtra("brightness", 50);
        PostCaptureActivity post = Robolectric.buildActivity(PostCaptureActivity.class, intent).setup().get();
        App.waitFor(() -> display(post).getImageBitmap() != null);
        return post;
    }

    private static ImageDisplay display(Activity post) {
        return ReflectionHelpers.getField(post, "mBeautifyImageDisplay");
    }

    private static int filterType(Activity post) {
        return ReflectionHelpers.getField(display(post), "mFilterType");
    }

    private static String toast() {
        // Toasts here use a custom view, so their text is read from its tv_tips label instead of
        // the toast's own text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_tips)).getText().toString();
    }

    /**
     * Waits until the activity has queued an intent and then takes it off the queue, because
     * saving finishes some time after the click.
     */
    private static Intent started(Activity activity) throws InterruptedException {
        App.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void idle(int ms) {
        // Moves the main looper clock ahead by ms and runs any delayed work that falls due by
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void cameraShotIsShownInBeautyModeWhileTheFlashPlays() throws Exception {
        PictureCamera.setPicture(shot);
        // Permissions are granted up front, so the take-picture click goes straight to the camera
        // without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_NETWORK_STATE);
        home.findViewById(R.id.im_take_pic).performClick();
        CaptureActivity cam = App.follow(home);
        // Beauty mode is chosen before the shutter, so the shot arrives with it turned on.
        cam.findViewById(R.id.tv_beautify).performClick();
        cam.findViewById(R.id.btn_camera_shutter).performClick();
        App.waitFor(() -> shadowOf(cam).peekNextStartedActivity() != null);
        PostCaptureActivity post = App.follow(cam);
        // A dialog with a progress view is shown while the picture loads, and none is still
        // showing once the bitmap is there.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.progress) != null));
        App.waitFor(() -> display(post).getImageBitmap() != null);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // the back camera turns the 40x30 shot by 90 degrees
        assertEquals(30, display(post).getImageBitmap().getWidth());
        // Beauty mode shows up as filter type 50 on the display, together with the beauty icon on
        // the filter button.
        assertEquals(50, filterType(post));
        ImageView filterButton = post.findViewById(R.id.btn_image_filter);
        assertEquals(R.drawable.ic_camera_beautyf, shadowOf(filterButton.getDrawable()).getCreatedFromResId());
        View flash = post.findViewById(R.id.im_beautify);
        assertTrue(flash.getBackground() instanceof AnimationDrawable);
        // The flash view is still visible at 1.4 s and gone by 1.6 s, so it hides at some point
        // between those two times.
        idle(1400);
        assertEquals(View.VISIBLE, flash.getVisibility());
        idle(200);
        assertEquals(View.GONE, flash.getVisibility());

        // Without picture data the activity finishes during setup.
        Activity none = Robolectric.buildActivity(PostCaptureActivity.class, new Intent(home, PostCaptureActivity.class)).setup().get();
        assertTrue(none.isFinishing());
    }

    @Test
    public void filterStripMarksTheCameraFilterAndBeautyPanelSetsTheLevel() throws Exception {
        // The camera's filter type 2 carries over to the display and the filter icon.
        PostCaptureActivity post = open(false, false, 2);
        assertEquals(2, filterType(post));
        ImageView filterButton = post.findViewById(R.id.btn_image_filter);
        assertEquals(R.drawable.ic_camera_filter, shadowOf(filterButton.getDrawable()).getCreatedFromResId());
        filterButton.performClick();
        idle(300);
        assertEquals(View.VISIBLE, post.findViewById(R.id.layout_filter).getVisibility());
        RecyclerView strip = post.findViewById(R.id.filter_listView);
        // positions: 0 none, 1 divider, then types 1..41
        assertEquals(View.VISIBLE, strip.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.filter_thumb_selected).getVisibility());
        // Position 0 clears the filter to type 0 and shows a toast with the filter_none text.
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(0, filterType(post));
        assertEquals(post.getString(R.string.filter_none), toast());

        PostCaptureActivity beauty = open(false, true, 0);
        beauty.findViewById(R.id.btn_image_filter).performClick();
        idle(300);
        assertEquals(View.VISIBLE, beauty.findViewById(R.id.layout_beautify).getVisibility());
        View bar = beauty.findViewById(R.id.sb_camera_beautify);
        // A tap at the bar's left edge gives level 1, not 0. The filter type stays 50, and the
        // toast and the item_val label show the same text.
        App.tap(bar, 0);
        // beautyLevel is a static field, so its value is shared across activities and across tests
        // in the same process.
        assertEquals(1, SDKConst.beautyLevel);
        assertEquals(50, filterType(beauty));
        assertEquals(beauty.getString(R.string.beauty_level, 1), toast());
        assertEquals(toast(), ((TextView) beauty.findViewById(R.id.item_val)).getText().toString());
    }

    @Test
    public void saveOpensTheFinalScreenOrAnswersACallingApp() throws Exception {
        PostCaptureActivity post = open(false, false, 0);
        // Saving opens FinalActivity on a non-empty file in the same folder that
        // Common.getOutputMediaFile uses.
        post.findViewById(R.id.btn_image_shutter).performClick();
        Intent fin = started(post);
        assertEquals(FinalActivity.class.getName(), fin.getComponent().getClassName());
        File saved = new File(fin.getData().getPath());
        assertEquals(Common.getOutputMediaFile().getParent(), saved.getParent());
        assertTrue(saved.length() > 0);

        // When the request comes from another app with an output uri path, saving writes that file
        // and finishes with RESULT_OK and the same Uri.
        File output = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "out.jpg");
        Intent request = new Intent(home, PostCaptureActivity.class).setData(Uri.fromFile(shot))
                .putExtra("action_camera_external", true).putExtra("extra_output_file_uripath", Uri.fromFile(output).toString());
        PostCaptureActivity forApp = Robolectric.buildActivity(PostCaptureActivity.class, request).setup().get();
        App.waitFor(() -> display(forApp).getImageBitmap() != null);
        forApp.findViewById(R.id.btn_image_shutter).performClick();
        App.waitFor(forApp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(forApp).getResultCode());
        assertEquals(Uri.fromFile(output), shadowOf(forApp).getResultIntent().getData());
        assertTrue(output.length() > 0);
    }

    @Test
    public void shareOffersTheSavedPictureToAnyApp() throws Exception {
        PostCaptureActivity post = open(false, false, 0);
        // Sharing wraps a send intent in a chooser, with the saved file, already written, as its
        // stream.
        post.findViewById(R.id.btn_image_share).performClick();
        Intent chooser = started(post);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(stream.getPath()).length() > 0);
    }

    @Test
    public void editOpensTheEditorOnTheSavedPicture() throws Exception {
        PostCaptureActivity post = open(false, false, 0);
        // Edit starts EditingActivity on a saved, non-empty copy of the picture.
        post.findViewById(R.id.ib_image_edit).performClick();
        Intent edit = started(post);
        assertEquals(EditingActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(new File(edit.getData().getPath()).length() > 0);
    }

    @Test
    public void backClosesThePanelThenAsksCancelExitOrSave() throws Exception {
        PostCaptureActivity post = open(false, false, 0);
        // The first back only closes the open filter panel, leaving it INVISIBLE rather than GONE,
        // and shows no GlobalDialog.
        post.findViewById(R.id.btn_image_filter).performClick();
        idle(300);
        post.onBackPressed();
        idle(300);
        assertEquals(View.INVISIBLE, post.findViewById(R.id.layout_filter).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog() instanceof GlobalDialog);
        // The second back shows the dialog: neutral cancels, and negative, reached here through
        // the back button view, exits without starting anything.
        post.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neutral).performClick();
        assertFalse(post.isFinishing());
        post.findViewById(R.id.im_camera_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
        assertTrue(post.isFinishing());
        assertNull(shadowOf(post).peekNextStartedActivity());

        // For a calling app, the positive button saves and returns RESULT_OK with the saved file.
        PostCaptureActivity forApp = open(true, false, 0);
        forApp.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        App.waitFor(forApp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(forApp).getResultCode());
        assertTrue(new File(shadowOf(forApp).getResultIntent().getData().getPath()).length() > 0);
    }

    @Test
    public void finalScreenShowsSharesAndGoesHome() throws Exception {
        PostCaptureActivity post = open(false, false, 0);
        post.findViewById(R.id.btn_image_shutter).performClick();
        App.waitFor(() -> shadowOf(post).peekNextStartedActivity() != null);
        FinalActivity fin = App.follow(post);
        Uri saved = fin.getIntent().getData();
        assertTrue(((ImageView) fin.findViewById(R.id.image_saved_photo)).getDrawable() instanceof BitmapDrawable);
        // The two arrays pair by index: each button must send the saved Uri to the package at the
        // same position.
        int[] apps = {R.id.image_share_whatsapp, R.id.image_share_twitter, R.id.image_share_facebook, R.id.image_share_instagram};
        String[] packages = {"com.whatsapp", "com.twitter.android", "com.facebook.katana", "com.instagram.android"};
        for (int i = 0; i < apps.length; i++) {
            fin.findViewById(apps[i]).performClick();
            Intent send = shadowOf(fin).getNextStartedActivity();
            assertEquals(packages[i], send.getPackage());
            assertEquals(saved, send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        fin.findViewById(R.id.image_share_more).performClick();
        Intent chooser = shadowOf(fin).getNextStartedActivity();
        assertEquals(saved, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        // image_back finishes the activity. image_home still starts StartActivity with CLEAR_TOP,
        // which returns to a running home instance instead of stacking a new one.
        fin.findViewById(R.id.image_back).performClick();
        assertTrue(fin.isFinishing());
        fin.findViewById(R.id.image_home).performClick();
        Intent start = shadowOf(fin).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
