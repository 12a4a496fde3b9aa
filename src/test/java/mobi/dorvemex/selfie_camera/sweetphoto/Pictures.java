package mobi.dorvemex.selfie_camera.sweetphoto;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Picture files made for a run, and their rows in the media store stand-in. */
final class Pictures {

    /** Writes a JPEG of the given size and colour into folder (under external storage) and returns it. */
    static File jpeg(String folder, String name, int width, int height, int color) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        // The result is ignored; mkdirs returns false when the folder already exists.
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 95 of the 0 to 100 JPEG scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Makes the picture and adds it to the media store, taken at the given time. */
    static File inGallery(String folder, String name, long dateTaken) throws IOException {
        // Every gallery picture is a 64x48 red JPEG; only its folder, name and time differ.
        File file = jpeg(folder, name, 64, 48, Color.RED);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        // DATE_TAKEN is in milliseconds since the epoch.
        row.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }
}
