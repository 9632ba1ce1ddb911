/*
 * Reads a cached file named by id under FileManager's save path on a new thread and hands its
 * bytes to the listener on the main thread. A missing file or a read error gives an empty array
 * instead of an exception.
 */
package tools;

import android.content.Context;
import android.os.Handler;

import core.SaveImg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import tallaVel.util.FileManager;

/**
 * 异步读取本地缓存的图片
 */
public class GetLocalPicture {

	public interface MyPictureListener {
		/** 图片数据, 没有缓存时为空数组 */
		void pictureBitmap(byte[] result);
	}

	public static void asyncTastGetPicture(Context context, final String id, final MyPictureListener listener) {
		final Handler handler = new Handler(context.getMainLooper());
		new Thread() {
			public void run() {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				File file = new File(FileManager.getSaveFilePath() + id);
				try {
					if (file.exists()) {
						SaveImg.copy(new FileInputStream(file), out);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Drops any bytes already copied, so a failed read never hands over a partial
					// image.
					out.reset();
				}
				// An empty array marks both a missing file and a failed read.
				final byte[] result = out.toByteArray();
				handler.post(new Runnable() {
					public void run() {
						listener.pictureBitmap(result);
					}
				});
			}
		}.start();
	}
}
