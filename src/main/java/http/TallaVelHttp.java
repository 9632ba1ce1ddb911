/*
 * Fetches a URL with GET and reads the body as UTF-8 JSON. It decodes the Base64 "picture" of the
 * first "results" entry into a Bitmap, then writes it as a PNG through savePic. It returns null
 * when the URL, IO or JSON handling fails.
 */
package http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tallaVel.util.CommonUtil;

public class TallaVelHttp {
	private final static String TAG = "PicUtil";

	/**
	 * 请求地址，解析返回JSON中的Base64图片，返回Bitmap
	 */
	public static Bitmap getBitmap(String url) {
		Bitmap bmp = null;
		try {
			URL myFileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setRequestMethod("GET");
			// 超时设置
			conn.setReadTimeout(10 * 1000);
			conn.setConnectTimeout(10 * 1000);
			InputStream is = conn.getInputStream(); // 获得数据流

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] data = new byte[1024 * 1024];
			int leng;
			try {
				while ((leng = is.read(data)) != -1) {
					bos.write(data, 0, leng);
				}
			} finally {
				is.close();
				conn.disconnect();
			}
			bos.close();
			// 接收数据
			String say = new String(bos.toByteArray(), "UTF-8");
			JSONObject jsonOne = new JSONObject(say);
			// questionResult holds JSON text as a string, so it is parsed a second time to reach
			// "results".
			String stringOne = jsonOne.getString("questionResult");
			JSONObject j = new JSONObject(stringOne);

			JSONArray js = j.getJSONArray("results");
			js.getJSONObject(0).getString("id");
			// Only element 0 is used; an empty results array throws JSONException, which is caught
			// below.
			byte[] bitmapArray = Base64.decode(js.getJSONObject(0).getString(
					"picture"), Base64.DEFAULT);
			bmp = BitmapFactory.decodeByteArray(bitmapArray, 0,
					bitmapArray.length);
			// The file name comes from the URL's hashCode, which can be negative, for example
			// "-12345.png". Equal URLs overwrite the same file.
			savePic((url.hashCode() + ".png"), bmp);
			return bmp;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bmp;
	}

	/**
	 * 
	 * 保存方法
	 */
	private static boolean savePic(String hoshCode, Bitmap bitmap) {
		boolean nowbol = false;
		File dir = new File(CommonUtil.getRootFilePath() + "imgsave");
		File file = new File(dir, hoshCode);
		// mkdir creates only the last directory, so the root path from CommonUtil must already
		// exist.
		if (!dir.exists()) {
			dir.mkdir();
		}
		if (!file.exists()) {
			try {
				file.createNewFile();
				System.out.println("创建成功...");
			} catch (IOException e) {
				System.out.println("创建失败...");
				e.printStackTrace();
			}
		}

		try {
			FileOutputStream saveFileOutputStream = new FileOutputStream(file);
			try {
				// PNG is lossless, so Android ignores the quality value 80. nowbol carries
				// compress's result, and stays false if an exception is caught first.
				nowbol = bitmap.compress(Bitmap.CompressFormat.PNG, 80,
						saveFileOutputStream);
			} finally {
				saveFileOutputStream.close();
			}
			System.out.println("保存成功!!!");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nowbol;
	}
}
