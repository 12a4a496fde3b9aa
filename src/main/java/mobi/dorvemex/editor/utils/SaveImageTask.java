package mobi.dorvemex.editor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes a bitmap into a file as JPEG off the main thread, tells the media store about it and
 * then reports the file's Uri and path on the main thread, or nulls when there was no bitmap or
 * writing failed.
 */
public class SaveImageTask extends AsyncTask<Bitmap, Void, String> {

    public interface onPictureSaveListener {
        void onSaved(Uri uri, String path);
    }

    private Context mContext;
    private File mFile;
    private onPictureSaveListener mListener;

    public SaveImageTask(Context context, File file, onPictureSaveListener listener) {
        // The application context, so a pending save holds no activity.
        mContext = context.getApplicationContext();
        mFile = file;
        mListener = listener;
    }

    @Override
    protected String doInBackground(Bitmap... bitmaps) {
        // A null bitmap, from no image or a failed render, reports failure.
        if (bitmaps[0] == null)
            return null;
        // The stream is closed on every path, including a failed compress.
        try (FileOutputStream out = new FileOutputStream(mFile)) {
            // JPEG at quality 90; false means the bitmap could not be written.
            if (!bitmaps[0].compress(Bitmap.CompressFormat.JPEG, 90, out))
                return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The scan's callback is not needed: the file is complete already.
        MediaScannerConnection.scanFile(mContext, new String[] { mFile.getAbsolutePath() }, new String[] { "image/jpeg" }, null);
        return mFile.getAbsolutePath();
    }

    @Override
    protected void onPostExecute(String path) {
        // The listener is always called, on the main thread; on failure both the Uri and the path
        // are null.
        mListener.onSaved(path == null ? null : Uri.fromFile(mFile), path);
    }
}
