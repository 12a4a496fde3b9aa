/*
 * Reads the Android MediaStore external image table. It loads a thumbnail of a recent photo into
 * an ImageView, lists the photos of one bucket newest first, and lists albums with their photo
 * counts. Instance methods are reached through the eager singleton from getInstance. PhotoItem and
 * AlbumItem are inner, non-static classes, so they are only created inside these methods. getAlbum
 * runs one extra photoCountByAlbum query for each bucket it keeps.
 */
package mobi.dorvemex.selfie_camera.sweetphoto.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreHelper {
    /**
     * isSelected is never set by this class.
     */
    public class PhotoItem {
        /**
         * path comes from the DATA column. date is DATE_TAKEN read as text. id is the row's _ID.
         */
        public String path;
        public String date;
        public long id;
        public boolean isSelected;
    }

    /**
     * id is the bucket id and count is the number of rows in that bucket. path and date come from
     * the grouped row.
     */
    public class AlbumItem {
        public long id;
        public int count;
        public String name;
        public String path;
        public String date;
    }

    private static MediaStoreHelper _instance = new MediaStoreHelper();

    /**
     * The query and the bitmap decode run on a new thread. Only the ImageView's scale type and
     * bitmap are set back on the UI thread. The tag is set to the chosen row's bucket id as a
     * Long.
     */
    public static void setImageLastTakenPhoto(final Activity activity,
                                              final ImageView imageView) {
        new Thread(new Runnable() {
            public void run() {
                File imageFile = null;
                // Read by index below: 0 is _ID, 1 is the file path, 2 is BUCKET_ID.
                String[] projection = new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.BUCKET_ID};
                Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, null, null, "datetaken DESC");
                if (cursor.getColumnCount() > 0) {
                    // Prefer the newest readable photo under DCIM
                    while (cursor.moveToNext()) {
                        String imageLocation = cursor.getString(1);
                        // Plain substring test on the full path, not a check of the folder name.
                        if (imageLocation.contains("DCIM")) {
                            imageFile = new File(imageLocation);
                            if (imageFile.canRead() && imageFile.exists()) {
                                imageView.setTag(cursor.getLong(2));
                                break;
                            }
                        }

                    }
                    // Otherwise fall back to any readable photo
                    if (imageFile == null || !imageFile.canRead()) {
                        // Back before the first row, so moveToNext starts at the newest image.
                        cursor.moveToPosition(-1);
                        while (cursor.moveToNext()) {
                            String imageLocation = cursor.getString(1);
                            imageFile = new File(imageLocation);
                            if (imageFile.canRead() && imageFile.exists()) {
                                imageView.setTag(cursor.getLong(2));
                                break;
                            }
                        }
                    }
                }

                cursor.close();
                // Only a readable file is decoded.
                if (imageFile != null && imageFile.canRead()) {
                    // Decodes a sampled bitmap with 256 as the requested size. If no readable file
                    // was found, the view is left unchanged.
                    final Bitmap imageThumb = Utils.decodeSampledBitmapFromUri(activity, Uri.fromFile(imageFile), 256);
                    activity.runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    imageView.setImageBitmap(imageThumb);
                                }
                            });
                }
            }
        }).start();
    }

    public static MediaStoreHelper getInstance() {
        return _instance;
    }

    /**
     * Returns the bucket's photos, newest first. Any exception is printed and whatever was
     * collected so far is returned, which may be an empty list.
     */
    public List<PhotoItem> getPhotos(Context c, long bucketId) {
        List<PhotoItem> photos = new ArrayList<>();
        try {

            String[] projection = new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.Media.MIME_TYPE};
            // The bucket id is a long, so concatenating it yields a plain numeric comparison.
            String searchParams = "bucket_id = " + bucketId;
            final Cursor photoCursor = c.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    searchParams, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");

            int dateColumn = 0, dataColumn = 0, idColumn = 0;
            // Column indexes are looked up once, and only after moveToFirst confirms at least one
            // row.
            if (photoCursor.moveToFirst()) {
                dateColumn = photoCursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                dataColumn = photoCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                idColumn = photoCursor.getColumnIndex(MediaStore.Images.Media._ID);
                do {
                    PhotoItem photo = new PhotoItem();
                    photo.date = photoCursor.getString(dateColumn);
                    photo.path = photoCursor.getString(dataColumn);
                    photo.id = photoCursor.getLong(idColumn);
                    photos.add(photo);
                } while (photoCursor.moveToNext());
            }
            photoCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return photos;
    }

    /**
     * Unlike the other queries, this one has no try/catch, so query failures reach the caller.
     */
    public List<AlbumItem> getAlbum(Context c) {
        List<AlbumItem> albums = new ArrayList<>();

        String[] PROJECTION_BUCKET = {MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.DATA};


        // Smuggles a GROUP BY into the selection to get one row per bucket
        String BUCKET_GROUP_BY =
                "1) GROUP BY 1,(2";
        String BUCKET_ORDER_BY = "bucket_display_name ";
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The selection reads WHERE (1) GROUP BY 1,(2), which groups by the first two projected
        // columns, bucket id and display name. Rows come back ordered by display name.
        Cursor cur = c.getContentResolver().query(images,
                PROJECTION_BUCKET,
                BUCKET_GROUP_BY,
                null,
                BUCKET_ORDER_BY);

        if (cur.moveToFirst()) {
            String bucket, date, data;
            long id;
            int bucketColumn = cur.getColumnIndex(
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

            int dateColumn = cur.getColumnIndex(
                    MediaStore.Images.Media.DATE_TAKEN);
            int dataColumn = cur.getColumnIndex(
                    MediaStore.Images.Media.DATA);

            int bucketidColumn = cur.getColumnIndex(
                    MediaStore.Images.Media.BUCKET_ID);

            do {
                // Get the field values
                bucket = cur.getString(bucketColumn);
                date = cur.getString(dateColumn);
                data = cur.getString(dataColumn);
                id = cur.getLong(bucketidColumn);

                // Buckets with a null or empty name are skipped. A bucket is also dropped when its
                // count query yields 0, including when that query failed.
                if (bucket != null && bucket.length() > 0) {
                    AlbumItem album = new AlbumItem();
                    album.id = id;
                    album.name = bucket;
                    album.date = date;
                    album.path = data;
                    album.count = photoCountByAlbum(c, id);
                    if (album.count > 0)
                        albums.add(album);
                }

            } while (cur.moveToNext());

        }
        cur.close();

        return albums;
    }

    /**
     * Counts every row in the bucket with an unprojected query. It returns 0 when the bucket is
     * empty or the query throws.
     */
    private int photoCountByAlbum(Context c, long bucketId) {
        int count = 0;
        try {

            String searchParams = "bucket_id = " + bucketId;
            final Cursor photoCursor = c.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                    searchParams, null, null);

            if (photoCursor.getCount() > 0)
                count = photoCursor.getCount();
            photoCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }
}
