package tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared share data tool class
 */
public class SharedPreferencesTool {

	/**
	 * Get data from shared
	 * @param context
	 * @param strKey key of data
	 * @return data
	 */
	public static String getShared(Context context, String strKey) {
		// Same "maDengMessage" file that SqlManage fills for "light" messages. A missing key gives
		// "".
		SharedPreferences data = context.getSharedPreferences("maDengMessage", Context.MODE_PRIVATE);
		return data.getString(strKey, "");
	}
}
