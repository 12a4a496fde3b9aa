// Stand-in for the SimpleCropView library's Utils, written from this app's callers:
// PostCaptureActivity (getFileFromUri, decodeSampledBitmapFromUri, getMaxSize),
// ImageSelectFragment (decodeSampledBitmapFromUri, getMaxSize) and MediaStoreHelper (thumbnails).
package com.isseiaoki.simplecropview.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Utils {
    /**
     * Largest bitmap side the app asks for. A fixed, common texture limit: asking GL for it would
     * need an EGL context.
     */
    private static final int MAX_SIZE = 2048;

    public static int getMaxSize() {
        return MAX_SIZE;
    }

    /**
     * A file: Uri gives its path; a content: Uri gives its _data column; anything else gives null.
     */
    public static File getFileFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor == null) {
                return null;
            }
            try {
                if (cursor.moveToFirst()) {
                    String path = cursor.getString(0);
                    if (path != null) {
                        return new File(path);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Decodes the image sampled down by a power of two, as far as its longer side stays at least
     * requestSize. Returns null when the image can't be read or decoded.
     */
    public static Bitmap decodeSampledBitmapFromUri(Context context, Uri uri, int requestSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        if (longer <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (requestSize > 0 && longer / (sampleSize * 2) >= requestSize) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return decode(context, uri, options);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            Logger.e("Can't read " + uri + ": " + e.getMessage(), e);
            return null;
        }
    }
}
