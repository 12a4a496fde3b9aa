/*
 * Host part for runs here: stands in for the device's media store (authority "media"), which
 * Robolectric does not provide with albums. Images live in an in-memory SQLite table with the
 * columns the app reads; queries go through SQLiteQueryBuilder, so the app's selection
 * "1) GROUP BY 1,(2" groups rows into albums as on a device.
 */
package mobi.dorvemex.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "images";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " bucket_id INTEGER, bucket_display_name TEXT, datetaken INTEGER, mime_type TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TABLE);
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** Fills the album columns from the file's folder when the caller leaves them out. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        File folder = new File(row.getAsString(MediaStore.Images.Media.DATA)).getParentFile();
        if (!row.containsKey(MediaStore.Images.Media.BUCKET_ID)) {
            row.put(MediaStore.Images.Media.BUCKET_ID, folder.getAbsolutePath().toLowerCase().hashCode());
        }
        if (!row.containsKey(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)) {
            row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder.getName());
        }
        if (!row.containsKey(MediaStore.Images.Media.DATE_TAKEN)) {
            row.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        }
        return ContentUris.withAppendedId(uri, db.insert(TABLE, null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Always image/jpeg here, even for a collection Uri, which Android's media store types as
        // a directory.
        return "image/jpeg";
    }
}
