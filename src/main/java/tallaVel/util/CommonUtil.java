/*
 * Chooses a root path: the external storage directory when it is mounted, else the app's files
 * directory, always ending in a slash so names can be appended.
 */
package tallaVel.util;

import android.os.Environment;

import core.UrunApp;

public class CommonUtil {
	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 外部存储目录, 没有时为应用文件目录; 以"/"结尾 */
	public static String getRootFilePath() {
		return (hasSDCard() ? Environment.getExternalStorageDirectory() : UrunApp.mContext.getFilesDir()).getAbsolutePath() + "/";
	}
}
