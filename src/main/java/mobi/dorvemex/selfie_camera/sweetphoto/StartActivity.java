/*
 * Home screen that starts photo capture or image picking, and shows a rating panel and a share
 * chooser. The capture and pick buttons first store the chosen action in currentRequest and then
 * check storage permission. If the permission is missing, a request is made and
 * onRequestPermissionsResult resumes the stored action. The rating panel linRate slides in through
 * startShowAnim and out through startAgainAnim. The animating flag, cleared when either animation
 * ends, makes back presses do nothing while a hide sequence runs.
 */
package mobi.dorvemex.selfie_camera.sweetphoto;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupMenu;
import android.widget.RatingBar;

import com.appbrain.AppBrain;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;
import java.util.List;

public class StartActivity extends Activity {

    /**
     * These two codes are only compared against currentRequest. The activities are launched with
     * their own request codes, 10 and 11.
     */
    private static final int REQUEST_CAMERA = 100;
    private static final int REQUEST_IMAGE = 101;
    private RatingBar mRatingBar;
    private View linRate, btnRateNow;
    /**
     * Defaults to picking an image, so a permission result that arrives before any button click
     * opens the image picker.
     */
    private int currentRequest = REQUEST_IMAGE;
    /**
     * Set true only by onRateClick and cleared in the animation end listeners. While it is true,
     * onBackPressed does nothing.
     */
    private boolean animating = false;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The ad SDK is initialised before super.onCreate and before the layout is set.
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Passing zero for both animation resources turns off the entry transition for this
        // screen.
        overridePendingTransition(0, 0);
        AppBrain.init(this);
        // Must run before any listener or onBackPressed fires, because they read linRate,
        // btnRateNow and mRatingBar.
        setupViews();
        findViewById(R.id.im_take_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored before the permission check so that, if a request is made, the result
                // callback knows to open capture.
                currentRequest = REQUEST_CAMERA;
                if(checkAndRequestPermissions()){
                    onTakePicture();
                }

            }
        });
        findViewById(R.id.tv_pick_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentRequest = REQUEST_IMAGE;
                if(checkAndRequestPermissions()){
                    onPickImage();
                }
            }
        });
        findViewById(R.id.tv_rate_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does not set animating, so a back press during this show animation starts hiding
                // the panel straight away.
                startShowAnim(linRate);
            }
        });
        findViewById(R.id.tv_share_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a plain-text share message from the app name and package id. Any
                // exception while starting the chooser is swallowed, and the screen stays as it
                // is.
                try {
                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    email.setType("text/plain");
                    email.putExtra(
                            Intent.EXTRA_TEXT,
                            "Hi," + "Check out this awesome " + '"'
                                    + getString(R.string.app_name) + '"'
                                    + " app for taking best selfie ,available at "
                                    + "Google Play store for FREE "
                                    + "\nhttp://play.google.com/store/apps/details?id="
                                    + getPackageName());
                    startActivityForResult(
                            Intent.createChooser(email, "Share via"), 200);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Handles both rating buttons by view id. "Rate now" freezes the bar at half its setup scale,
     * swaps the titles, hides the bottom row, then after 2000 ms hides the panel and routes the
     * rating. A rating of 3.5 goes to feedback; 4.0 or more goes to the store.
     */
    public void onRateClick(View v) {
        switch (v.getId()) {
            case R.id.btn_rate_now:
                final float value = mRatingBar.getRating();
                findViewById(R.id.tv_thanks_title).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_rate_title).setVisibility(View.GONE);
                findViewById(R.id.rel_bottom).setVisibility(View.INVISIBLE);
                // Set before the 2 s delay, so back is ignored both during the wait and during the
                // hide animation; startAgainAnim clears it when the animation ends.
                animating = true;
                mRatingBar.setEnabled(false);
                ViewCompat.setScaleX(mRatingBar,.35f);
                ViewCompat.setScaleY(mRatingBar,.35f);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startAgainAnim(linRate);
                        // low ratings go to feedback, high ratings to the store
                        if (value < 4f) {
                            feedback();
                        }else {
                            rates();
                        }
                    }
                }, 2000);
                break;
            // "Later" only hides the panel. It also sets animating, so back is blocked until the
            // hide animation finishes.
            case R.id.btn_rate_later:
                animating = true;
                startAgainAnim(linRate);
                break;
        }
    }

    /**
     * Opens an email chooser with a fixed recipient and a subject built from the app name. Errors
     * are swallowed.
     */
    private void feedback() {
        try {
            Intent email = new Intent(Intent.ACTION_SEND);
            email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            email.setType("message/rfc822");
            email.putExtra(Intent.EXTRA_EMAIL,
                    new String[]{"feedback@example.com"});
            email.putExtra(Intent.EXTRA_SUBJECT, "Improvement suggestions for "
                    + getString(R.string.app_name));
            startActivityForResult(
                    Intent.createChooser(email, "Send feedback via"), 200);
        } catch (Exception e) {
        }
    }
    /**
     * Tries the store-app URI first. If starting it throws, it opens the same package page as a
     * web URL instead.
     */
    private void rates() {

        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                    + getPackageName()));
            startActivity(rateIntent);
        } catch (Exception e) {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                    + getPackageName()));
            startActivity(rateIntent);
        }
    }

    /**
     * While animating, back does nothing. If the rating panel is showing, back hides it instead of
     * leaving the activity.
     */
    @Override
    public void onBackPressed() {
        if (!animating) {
            if (linRate.getVisibility() == View.VISIBLE) {
                startAgainAnim(linRate);
            } else
                super.onBackPressed();
        }

    }

    /**
     * Plays the slide-out animation, then sets the view to GONE only when the animation ends, so
     * the view stays visible while it runs. The end callback also clears animating.
     */
    private void startAgainAnim(final View view) {
        Animation anim = AnimationUtils.loadAnimation(view.getContext(),
                R.anim.view_left_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(anim);
    }

    /**
     * Makes the view visible before starting the slide-in, so the animation is drawn. When it
     * ends, animating is cleared.
     */
    private void startShowAnim(final View view) {
        view.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(view.getContext(),
                R.anim.view_up_in);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(anim);
    }

    /**
     * Caches the rating views, shrinks the bar to 0.7 scale, keeps "Rate now" disabled, and starts
     * with the panel hidden.
     */
    private void setupViews() {

        linRate = findViewById(R.id.linear_rate);
        btnRateNow = findViewById(R.id.btn_rate_now);
        btnRateNow.setEnabled(false);
        mRatingBar = (RatingBar) findViewById(R.id.rating_bar);
        ViewCompat.setScaleX(mRatingBar,.7f);
        ViewCompat.setScaleY(mRatingBar,.7f);
        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only a rating the user sets that is above zero enables the button. Nothing shown
                // here disables it again.
                if (fromUser && rating > 0f) {
                    btnRateNow.setEnabled(true);
                }
            }
        });
        linRate.setVisibility(View.GONE);
    }

    private void onTakePicture() {
        try {
            startActivityForResult(new Intent(this,
                    CaptureActivity.class), 10);
        } catch (Exception e) {
        }
    }

    private void onPickImage() {
        try {
            startActivityForResult(
                    new Intent(this, ImageSelectionActivity.class), 11);
        } catch (Exception e) {
        }
    }

    /**
     * Checks write-storage only. It returns true exactly when that one permission is granted.
     */
    private boolean checkPermission() {
        int storagePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return listPermissionsNeeded.size() == 0;
    }

    /**
     * Only write-storage status is checked. When it is missing, storage, camera and network-state
     * are requested together and the method returns false. The caller then waits for
     * onRequestPermissionsResult. When storage is already granted, it returns true without
     * checking camera.
     */
    private boolean checkAndRequestPermissions() {
        int storagePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
            listPermissionsNeeded.add(Manifest.permission.ACCESS_NETWORK_STATE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded
                    .toArray(new String[listPermissionsNeeded.size()]),REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Shows the popup menu anchored to the clicked view. Only the privacy-policy item is handled;
     * any other item returns false.
     */
    public void onMoreApp(View v) {
        PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.getMenuInflater().inflate(R.menu.menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_policy:
                        startActivity(new Intent(StartActivity.this, PrivacyPolicyActivity.class));
                        return true;
                    default:
                        return false;
                }
            }
        });
        popupMenu.show();

    }
    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // The grantResults array is not read. The decision rests on re-checking storage, so
        // granting storage but denying camera still resumes the stored action. If storage is
        // denied, nothing happens.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS) {
            if (checkPermission()) {
                if (currentRequest == REQUEST_CAMERA) {
                    onTakePicture();
                } else {
                    // Any currentRequest other than REQUEST_CAMERA falls through to picking an
                    // image.
                    onPickImage();
                }
            }
        }
    }
}
