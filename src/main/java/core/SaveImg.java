/*
 * Downloads a URL's bytes into a file, either a given file or one in the app files directory named
 * from the URL's hash. It also provides the stream copy that the download uses.
 */
package core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 下载网络图片到本地
 */
public class SaveImg {
	/** 下载图片到应用文件目录, 返回本地路径, 失败返回null */
	public String downImg(String url) {
		// Equal URLs map to the same file, so a later download overwrites an earlier one; a URL
		// whose hashCode is -5 is saved as "img-5".
		File file = new File(UrunApp.mContext.getFilesDir(), "img" + url.hashCode());
		return save(url, file) ? file.getPath() : null;
	}

	/** 下载url到file, 失败时删除不完整的文件 */
	public static boolean save(String url, File file) {
		try {
			// A file with no parent directory makes getParentFile null; the resulting exception is
			// caught and the call returns false.
			file.getParentFile().mkdirs();
			copy(new URL(url).openStream(), new FileOutputStream(file));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Deleting removes a partly written file, so a later file.exists() check doesn't treat
			// it as cached.
			file.delete();
			return false;
		}
	}

	/** 复制后关闭两个流 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			// read returns -1 at end of stream, which stops the loop; with a non-empty buffer it
			// never returns 0.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
