/*
 * Queries MediaStore for all external images, newest change first, and groups them into albums by
 * bucket id. Each album keeps its images in query order plus a count. thumbnail decodes a reduced
 * bitmap and keeps up to 60 of them in memory, keyed by path.
 */
package picupload.tools;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore.Images.Media;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 读取设备上的图片（MediaStore），按相册分组
 */
public class AlbumHelper {
    /**
     * Without a sizeOf override the LruCache counts entries, so it holds at most 60 bitmaps.
     */
    private static LruCache<String, Bitmap> thumbnails = new LruCache<String, Bitmap>(60);

    /**
     * 所有相册，最近修改的图片在前
     */
    public static List<ImageBucket> getImagesBucketList(Context context) {
        // Insertion order is kept, and rows arrive newest first, so the album with the most recent
        // image comes first.
        LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
        Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                new String[]{Media._ID, Media.DATA, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME},
                null, null, Media.DATE_MODIFIED + " desc");
        // A null cursor, for example when the provider can't be reached, gives an empty list.
        if (cursor == null) {
            return new ArrayList<ImageBucket>();
        }
        while (cursor.moveToNext()) {
            // Column 2 is BUCKET_ID in the projection above; 3 is the display name, 0 the id and 1
            // the file path.
            ImageBucket bucket = buckets.get(cursor.getString(2));
            if (bucket == null) {
                bucket = new ImageBucket();
                bucket.bucketName = cursor.getString(3);
                bucket.imageList = new ArrayList<ImageItems>();
                buckets.put(cursor.getString(2), bucket);
            }
            ImageItems item = new ImageItems();
            item.imageId = cursor.getString(0);
            item.imagePath = cursor.getString(1);
            bucket.imageList.add(item);
            bucket.count++;
        }
        cursor.close();
        return new ArrayList<ImageBucket>(buckets.values());
    }

    /**
     * 缩小到边长不超过 size 两倍的缩略图，读不出时返回 null
     */
    public static Bitmap thumbnail(String path, int size) {
        Bitmap bitmap = thumbnails.get(path);
        if (bitmap != null) {
            return bitmap;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image's size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size until both sides fit within twice size: for 1000x800 and size
        // 150 the limit is 300, and 1 and 2 are too big (1000, 500) while 4 gives 250x200, so 4 is
        // used.
        while (options.outWidth / options.inSampleSize > size * 2 || options.outHeight / options.inSampleSize > size * 2) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(path, options);
        // Failed decodes are not cached, so the same path is tried again next time.
        if (bitmap != null) {
            thumbnails.put(path, bitmap);
        }
        return bitmap;
    }
}
