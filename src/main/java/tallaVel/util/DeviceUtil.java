/*
 * Reads the default display's metrics through the activity's window manager and returns the width
 * in pixels.
 */
package tallaVel.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DeviceUtil {
	/** 屏幕宽度(像素) */
	public static int getWindowsWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
