/*
 * Robolectric tests of the home screen. Each test starts from the activity that App.launch
 * returns, clicks its controls, and then reads what was started from the ShadowActivity queue of
 * started intents. Permission requests are answered by hand through answerPermissions, so the
 * click that asks for permissions must come before the answer. The rating tests share the rate
 * helper, which takes the panel from opening to closing on its own. Each test then reads the
 * intent that the chosen rating produced.
 */
package mobi.dorvemex.selfie_camera.sweetphoto;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.RatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.Arrays;
import java.util.Scanner;

import mobi.dorvemex.host.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The launched home screen, made again before each test so no state carries over from one test
     * to the next.
     */
    private StartActivity home;
    /**
     * Shadow of home, which holds the queue of started intents and the last permission request.
     */
    private ShadowActivity shadow;

    @Before
    public void launch() throws Exception {
        // The cast throws ClassCastException if launching ends on any other activity, so every
        // test here fails at setup.
        home = (StartActivity) App.launch();
        shadow = shadowOf(home);
    }

    /**
     * Answers the last permission request as if the user gave the same answer for every permission
     * asked. The exact list and order are asserted first, so adding or reordering a permission
     * breaks these tests.
     */
    private void answerPermissions(int result) {
        String[] asked = shadow.getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_NETWORK_STATE), Arrays.asList(asked));
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granting in the shadow application means later permission checks see the permissions
            // as granted. On a denied answer nothing is granted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        }
        // One entry per requested permission, all the same: a denied answer gives three
        // PERMISSION_DENIED values.
        int[] results = new int[asked.length];
        Arrays.fill(results, result);
        // Passes back the request code the activity used, so its handler can match this answer to
        // its own request.
        home.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode, asked, results);
    }

    /** The next screen of this app that was opened, passing over the system's permission dialog. */
    private String nextScreen() {
        // Intents with no component, such as the permission dialog's, are taken off the queue and
        // skipped. Each call uses up what it reads, and null means nothing of this app was
        // started.
        Intent next = shadow.getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadow.getNextStartedActivity();
        }
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void takePictureAsksForPermissionsThenOpensCamera() {
        // The first click only asks for permissions, so no screen of the app opens before they are
        // answered.
        home.findViewById(R.id.im_take_pic).performClick();
        assertNull(nextScreen());
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        assertEquals(CaptureActivity.class.getName(), nextScreen());
        // Once the permissions are granted, a second click goes straight to the camera.
        home.findViewById(R.id.im_take_pic).performClick();
        assertEquals(CaptureActivity.class.getName(), nextScreen());
    }

    @Test
    public void pickImageOpensGalleryOnlyOnceGranted() {
        home.findViewById(R.id.tv_pick_image).performClick();
        // After a denial the gallery must not open.
        answerPermissions(PackageManager.PERMISSION_DENIED);
        assertNull(nextScreen());
        // A second click asks again, and granting this time opens the gallery.
        home.findViewById(R.id.tv_pick_image).performClick();
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        assertEquals(ImageSelectionActivity.class.getName(), nextScreen());
    }

    @Test
    public void shareSendsTheStoreLink() {
        home.findViewById(R.id.tv_share_app).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent under EXTRA_INTENT. Its text must hold the app
        // name and the store URL built from this package name.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(home.getString(R.string.app_name)));
        assertTrue(text.contains("play.google.com/store/apps/details?id=" + home.getPackageName()));
    }

    /** Opens the rating panel, taps the star at the given fraction of the bar, and rates. */
    private void rate(float fraction) {
        // Works through the panel in order: opening, a guarded tap, choosing a star, rating, back,
        // then waiting for the panel to close by itself.
        home.findViewById(R.id.tv_rate_app).performClick();
        View panel = home.findViewById(R.id.linear_rate);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Runs one second of queued main-thread work, so anything the panel posts when it opens
        // has happened before the taps.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View title = home.findViewById(R.id.tv_rate_title);
        int[] at = new int[2];
        title.getLocationInWindow(at);
        // Taps the centre of the panel title through the decor view. The next assert checks that
        // the tap stays in the panel and does not reach a home control that would ask for
        // permissions.
        App.tap(home.getWindow().getDecorView(), at[0] + title.getWidth() / 2f, at[1] + title.getHeight() / 2f);
        ShadowLooper.idleMainLooper();
        assertNull(shadow.getLastRequestedPermission());
        View rateNow = home.findViewById(R.id.btn_rate_now);
        // Rate-now stays disabled until a star has been chosen.
        assertFalse(rateNow.isEnabled());
        RatingBar bar = (RatingBar) home.findViewById(R.id.rating_bar);
        // The tap's x in bar coordinates is the left padding plus the fraction of the width
        // between the paddings. For example, a 300 px bar with 10 px paddings and fraction 0.3
        // gives 10 + 0.3 * 280 = 94.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        App.tap(bar, x);
        assertTrue(rateNow.isEnabled());
        rateNow.performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_thanks_title).getVisibility());
        // Back while the thanks view shows leaves the panel open. It goes away by itself within
        // three seconds of main-looper time.
        home.onBackPressed();
        assertEquals(View.VISIBLE, panel.getVisibility());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void highRatingOpensTheStoreListing() {
        // 0.95 of the bar lands near the last star and counts as a high rating, which opens the
        // market URI for this package.
        rate(0.95f);
        Intent store = shadow.getNextStartedActivity();
        assertEquals("market://details?id=" + home.getPackageName(), store.getDataString());
    }

    @Test
    public void lowRatingOpensFeedbackMail() {
        // 0.3 of the bar counts as a low rating, which sends a feedback mail through a chooser
        // instead of opening the store.
        rate(0.3f);
        Intent chooser = shadow.getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
    }

    @Test
    public void laterAndBackCloseTheRatingPanel() {
        View panel = home.findViewById(R.id.linear_rate);
        home.findViewById(R.id.tv_rate_app).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Later hides the panel after a second of looper time. Back also hides an open panel
        // without finishing the activity, and only a back with the panel closed finishes it.
        home.findViewById(R.id.btn_rate_later).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, panel.getVisibility());
        home.findViewById(R.id.tv_rate_app).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        home.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void privacyPolicyOpensFromTheMoreMenu() throws Exception {
        // Calls the menu handler directly with the take-picture view as its argument. The policy
        // item's click listener is then called as a user tap would call it.
        home.onMoreApp(home.findViewById(R.id.im_take_pic));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_policy));
        Activity policy = App.follow(home);
        assertTrue(policy instanceof PrivacyPolicyActivity);
        String url = shadowOf((WebView) policy.findViewById(R.id.web_policy)).getLastLoadedUrl();
        assertEquals("file:///android_asset/privacy_policy.html", url);
        // The \A delimiter matches only at the start of the input, so next() returns the whole
        // asset. Each listed use must appear in it, and that use is the failure message.
        try (InputStream page = policy.getAssets().open("privacy_policy.html")) {
            String text = new Scanner(page).useDelimiter("\\A").next();
            for (String use : new String[]{"Camera", "storage", "Network state", "Ad networks"}) {
                assertTrue(use, text.contains(use));
            }
        }
    }
}
