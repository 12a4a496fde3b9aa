/*
 * A singleton that must be set up with init before getInstance returns anything. DisplayImage
 * records the path each view wants, serves a cached bitmap at once, or clears the view and decodes
 * on a two-thread pool; the result is cached and posted to the main thread, where it is applied
 * only if the view still wants that path. Decoding reads the bounds first, picks a power-of-two
 * sample size, then decodes for real.
 */
package mobi.dorvemex.selfie_camera.sweetphoto.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.dorvemex.selfie_camera.sweetphoto.SelfieCameraApp;

/**
 * Loads thumbnails off the main thread, from "asset:" paths inside the assets or from plain file
 * paths, sampled down to about SelfieCameraApp.photo_size and kept in a small memory cache.
 */
public class ImageLoader {
    private static final String ASSET_PREFIX = "asset:";
    private static ImageLoader sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    // The path each ImageView waits for; a recycled view that was asked for another path since
    // does not get the old bitmap.
    private final Map<ImageView, String> mViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final LruCache<String, Bitmap> mCache;

    private ImageLoader(Context context) {
        mContext = context;
        // An eighth of the heap, counted in kilobytes.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    public static void init(Context context) {
        // Keeps the application context so the loader holds no activity; calling init again
        // replaces the instance and its cache.
        sInstance = new ImageLoader(context.getApplicationContext());
    }

    public static ImageLoader getInstance() {
        return sInstance;
    }

    public void DisplayImage(final String path, final ImageView imageView) {
        mViews.put(imageView, path);
        Bitmap cached = mCache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Clearing stops a recycled view from showing the previous item's picture while the new
        // one loads.
        imageView.setImageDrawable(null);
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path);
                // A failed decode is not cached and leaves the view empty; the next DisplayImage
                // call for that path tries again.
                if (bitmap == null)
                    return;
                mCache.put(path, bitmap);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This check runs on the main thread; the weak keys let views that are
                        // gone drop out of mViews.
                        if (path.equals(mViews.get(imageView)))
                            imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private Bitmap decode(String path) {
        // Falls back to 256 when photo_size is not set yet (0 or below).
        int size = SelfieCameraApp.photo_size > 0 ? SelfieCameraApp.photo_size : 256;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(path, options);
            int sample = 1;
            // Doubles the sample while both sides would still be at least size after one more
            // halving. Example: 4000x3000 with size 256 gives 2, 4, then 8 (500x375); at 16 the
            // width would be 250, so the loop stops at 8.
            while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size)
                sample *= 2;
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return decode(path, options);
        } catch (IOException e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Plain paths go to decodeFile, which returns null rather than throwing for a missing file; a
     * missing asset throws IOException, which the caller turns into null.
     */
    private Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
        if (!path.startsWith(ASSET_PREFIX))
            return BitmapFactory.decodeFile(path, options);
        // A fresh stream is opened for each of the two passes, since the bounds pass consumes it;
        // finally closes it even when decoding fails.
        InputStream in = mContext.getAssets().open(path.substring(ASSET_PREFIX.length()));
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
