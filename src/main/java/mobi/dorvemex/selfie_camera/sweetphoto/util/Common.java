/*
 * Static helpers for screen-size queries, photo file locations on external storage and image
 * sharing through an intent. Window width and height are measured together once and kept in static
 * fields, so the first getter call fixes both values for later calls. Both file methods return
 * null when external storage is not mounted, and callers must check for that before writing. Saved
 * photo names come from a timestamp with one-second resolution.
 */
package mobi.dorvemex.selfie_camera.sweetphoto.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mobi.dorvemex.selfie_camera.sweetphoto.R;

public final class Common {
    /**
     * Cached window size in pixels. 0 means not yet measured, and one measurement fills both
     * fields.
     */
    private static int _width = 0;
    private static int _height = 0;

    @SuppressWarnings("deprecation")
    public static boolean isTablet(final Context context) {
        // Masks out the size-class bits of screenLayout. Only the extra-large class passes the
        // check, so a large-class device reports false.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Get Window width
     */
    public static int getWindowWidth(final Context context) {
        // Measures only when nothing is cached. If the display reported 0, the next call measures
        // again.
        if (_width == 0) {
            getWindowSize(context);
        }
        return _width;
    }

    /**
     * Get Window Height
     */
    public static int getWindowHeight(final Context context) {
        if (_height == 0) {
            getWindowSize(context);
        }
        return _height;
    }

    /**
     * Get Window sizes
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2) private static void getWindowSize(final Context context) {
        final WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        // Display.getSize exists from API 13. Older releases fall back to the deprecated per-axis
        // getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            _width = size.x;
            _height = size.y;
        } else {
            _width = display.getWidth();
            _height = display.getHeight();
        }
    }

    /**
     * Returns a fresh cache file for the cropped snapshot, or null without external storage
     */
    public static File getCroppedMediaFile(Context c) {
        if (!hasExternalStorage()) {
            return null;
        }
        // The fixed name means every call returns the same path. Deleting an existing file leaves
        // the caller a path with no stale crop behind it.
        File cropFile = new File(c.getExternalCacheDir(), "taken_snap.jpg");
        if (cropFile.exists()) {
            cropFile.delete();
        }
        return cropFile;
    }

    /**
     * Shares the image with the given package, or through a chooser when none is given
     */

    public static void onShareImage(final Activity activity, final Uri photoUri, final String pName) {
        if (activity == null)
            return;
        // An ActivityNotFoundException, for example when the target package is not installed, is
        // caught here and told to the user.
        try {
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setType("image/*");

            // The text extra carries the app name and a store link built from this app's package
            // name, and it is sent alongside the image stream.
            String info = "Created by " + activity.getString(R.string.app_name) + " \n" + "http://play.google.com/store/apps/details?id=" + activity.getPackageName();
            shareIntent.putExtra(Intent.EXTRA_TEXT, info);
            shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
            if (pName != null) {
                shareIntent.setPackage(pName);
                // Request code 200 lets the calling activity's result handler tell this share
                // apart from other results.
                activity.startActivityForResult(shareIntent, 200);
            } else {
                final Intent chooser = Intent.createChooser(shareIntent, "Share via");
                activity.startActivityForResult(chooser, 200);
            }
        } catch (final Exception e) {
            Toast.makeText(activity, R.string.app_not_installed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * create a File for saving an image
     */
    public static File getOutputMediaFile() {
        if (!hasExternalStorage()) {
            return null;
        }

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SweetSelfieCamera");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // A failed directory creation returns null, the same as when there is no external
            // storage.
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // Create a media file name
        return new File(mediaStorageDir, "Photo_" + getFileName() + ".jpg");
    }

    /**
     * Timestamp used as file name
     */
    public static String getFileName() {
        // Locale.ENGLISH keeps the digits Western whatever the device language. The pattern gives
        // fifteen characters to the second, so two saves within the same second get the same name.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
    }

    private static boolean hasExternalStorage() {
        // Only a read-write mount counts. A read-only or missing card returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }



}
