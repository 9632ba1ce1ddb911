/*
 * Sends a GET with 10-second connect and read timeouts and returns the whole body as bytes, read
 * by getByteWhat.
 */
package http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// 通过GET请求地址，读取返回的全部字节

public class HttpGoGo {

	public static byte[] getInput(String urls) throws Exception {

		URL url = new URL(urls);
		HttpURLConnection urlConnection = (HttpURLConnection) url
				.openConnection();
		// 超时设置
		urlConnection.setRequestMethod("GET");
		urlConnection.setConnectTimeout(10 * 1000);
		urlConnection.setReadTimeout(10 * 1000);
		byte[] bytes = null;
		try {
		// Only status 200 produces bytes; 404 and any other code return null. The connection is
		// disconnected in finally even when reading throws.
		switch (urlConnection.getResponseCode()) {
		case 200:
			InputStream is = urlConnection.getInputStream();
			bytes = getByteWhat(is);
			break;
		case 404:
			System.out.println("404");
			break;
		}
		} finally {
			urlConnection.disconnect();
		}
		return bytes; // 非200时返回null
	}

	private static byte[] getByteWhat(InputStream os) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// One 1 MB buffer is reused, and each pass copies only the leng bytes actually read.
		byte[] bytego = new byte[1024 * 1024];
		int leng;
		try {
			while ((leng = os.read(bytego)) != -1) {
				baos.write(bytego, 0, leng);
			}
		} finally {
			os.close();
		}
		baos.close();
		return baos.toByteArray();
	}

}
