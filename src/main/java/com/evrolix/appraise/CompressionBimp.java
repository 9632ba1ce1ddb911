/*
 * Shrinks a chosen photo with Bimp.revitionImageSize and saves it as a quality-80 JPEG temp file
 * under urundc/selectPic on external storage. The resulting paths go into a shared static list
 * that the album picker appends to, PhotoGridViewAdapter shows and removes from, and PhotoObject
 * clears.
 */
package com.evrolix.appraise;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import picupload.tools.Bimp;

public class CompressionBimp {
	/**
	 * 已选图片（压缩后）的本地路径集合，按序上传为 image_0, image_1 ...
	 */
	public static List<String> localUrl = new ArrayList<String>();

	/**
	 * 把图片缩到 1000 像素以内并存成 JPEG，返回新文件路径；读不出图片或写不了文件时返回 null
	 */
	public static String compress(String srcPath) {
		Bitmap bitmap = Bimp.revitionImageSize(srcPath);
		if (bitmap == null) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "urundc/selectPic");
		dir.mkdirs();
		FileOutputStream out = null;
		try {
			File file = File.createTempFile("IMG_", ".jpg", dir);
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			return file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The bitmap is recycled on success and on failure alike, after compress has already
			// written it out.
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
