/*
 * Loads a network image into an ImageView in the background, using a file under FileManager's save
 * path named by the URL's hashCode. An existing file is decoded directly; otherwise it is
 * downloaded unless the call is cache-only. The bitmap is set on the main thread only if the view
 * still wants that URL.
 */
package tallaVel.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import core.SaveImg;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tallaVel.util.FileManager;

/**
 * 网络图片加载: 缓存在FileManager.getSaveFilePath() + url.hashCode(), 有缓存时不再下载
 */
public class ImageLoader {
	/**
	 * Static, so all loaders share three worker threads and at most three downloads or decodes run
	 * at once.
	 */
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	private final Handler handler;
	// 每个ImageView最后要显示的url, 复用的列表项只显示最后一次请求的图片
	private final Map<ImageView, String> views = new WeakHashMap<ImageView, String>();

	public ImageLoader(Context context, int type) {
		handler = new Handler(context.getMainLooper());
	}

	public void DisplayImage(final String url, String id, final ImageView imageView, final boolean isLoadOnlyFromCache) {
		// Recorded before the empty-URL check, so an empty URL also cancels the display of an
		// earlier pending image for this view.
		views.put(imageView, url);
		if (url == null || url.length() == 0) {
			return;
		}
		pool.execute(new Runnable() {
			public void run() {
				File file = new File(FileManager.getSaveFilePath() + url.hashCode());
				// A cached file is decoded without a network call; when isLoadOnlyFromCache is
				// true and there is no file, the bitmap stays null.
				final Bitmap bitmap = file.exists() || (!isLoadOnlyFromCache && SaveImg.save(url, file)) ? BitmapFactory.decodeFile(file.getPath()) : null;
				handler.post(new Runnable() {
					public void run() {
						// Drops the result when the view has since been given another URL, or when
						// decoding failed.
						if (bitmap != null && url.equals(views.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
