/*
 * Shared static state for picking images (a list of local file paths, an int limit and a flag)
 * plus a loader that decodes an image file at reduced size. revitionImageSize reads the file
 * twice. The first pass only measures the bitmap. The second pass decodes it with a power-of-two
 * sample size chosen so that neither side exceeds 1000 pixels.
 */
package picupload.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Bimp {
    /**
     * 本地文件路径集合
     */
    public static List<String> localUrl = new ArrayList<String>();
    public static int max = 0;
    public static boolean act_bool = true;


    /**
     * 按比例缩小读取图片，避免oom
     */
    public static Bitmap revitionImageSize(String srcPath) {
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(
                    new FileInputStream(new File(srcPath)));

            BitmapFactory.Options options = new BitmapFactory.Options();
            // 1.先设置inJustDecodeBounds=true解析图片，不是图片本身
            options.inJustDecodeBounds = true;// 加载器并不给图片分配内存空间，但是可以获取图片大小
            BitmapFactory.decodeStream(in, null, options);

            int be = 0;
            // Finds the smallest shift that brings both sides down to 1000 or less. For example, a
            // 4000x3000 image stops at be=2, because 4000>>2 is 1000 and 3000>>2 is 750.
            while (options.outWidth >> be > 1000 || options.outHeight >> be > 1000) {
                be++;
            }
            // The bounds-only decode has already consumed the stream, so the file is opened again
            // for the real decode.
            in.close();
            in = new BufferedInputStream(
                    new FileInputStream(new File(srcPath)));
            // inSampleSize is 2^be, matching the shift found above: be=2 gives 4, so the 4000x3000
            // example decodes to about 1000x750.
            options.inSampleSize = (int) Math.pow(2.0D, be);// 设置缩放比例
            options.inJustDecodeBounds = false;
            // 2.根据刚才获取到宽度和高度进行重新解析压缩
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        // Reached only after an IOException, including a missing file, so callers must handle a
        // null bitmap.
        return null;
    }
}
