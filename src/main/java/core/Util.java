/*
 * Collects app-wide helpers: server address and code lookups handed to UpdateTools, price
 * rounding, device and network info, a cart icon bounce, and version checks. checkUpdate only
 * configures the AppUpdate singleton, while checkVersion sends the check request on AsyncRunner's
 * worker thread and passes the JSON to UpdateManager. checkVersion reports a failure to the
 * handler.
 */
package core;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ImageView;

import com.evrolix.urundc.R;

import http.ApiConfig;
import http.BaseHttp;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONException;
import org.json.JSONObject;

import update.UpdateManager;
import update.UpdateTools;

public class Util {

	public static void showSystemLog(String msg) {
		Log.i("urundc", String.valueOf(msg));
	}

	/** 服务器地址(以"/"结尾), 保存在ipandport的"ip"中 */
	public static String getServiceIP() {
		return UpdateTools.getServiceIP(UrunApp.mContext);
	}

	/** 只有一个服务器, 无可切换的地址 */
	public static boolean changeIp(String failingUrl) {
		// The argument is not read; callers always get false, so they never retry on another
		// address.
		return false;
	}

	public static String getvisiftcode() {
		return UpdateTools.getvisiftcode();
	}

	/** 价格保留两位小数 */
	public static float dealFloat(float f) {
		// Going through Float.toString avoids the float's binary expansion: 2.675f becomes "2.675"
		// and rounds HALF_UP to 2.68, whereas new BigDecimal(2.675f) sits just below 2.675 and
		// would give 2.67.
		return new BigDecimal(Float.toString(f)).setScale(2, RoundingMode.HALF_UP).floatValue();
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** {imei, mac} */
	public static String[] getTel(Context context) {
		String imei = "", mac = "";
		try {
			// One try covers both lookups, so an exception while reading the IMEI also leaves the
			// MAC at its empty default.
			imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			mac = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String[] { imei, mac };
	}

	/** 网络类型: "WIFI", "MOBILE", 无网络为"" */
	public static String getConnType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network the result is an empty string; otherwise it is the platform's
		// type name for the connection.
		return info == null ? "" : info.getTypeName();
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Any lookup failure gives an empty string instead of an exception.
			return "";
		}
	}

	/** 本系统的标识: 应用包名 */
	public static String getSystemId(Context context) {
		return context.getPackageName();
	}

	/** 购物车图标跳动 */
	public static void setAnimator(ImageView view) {
		// Grows the icon by 30% on both axes and back to normal size over 300 ms.
		ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("scaleX", 1f, 1.3f, 1f),
				PropertyValuesHolder.ofFloat("scaleY", 1f, 1.3f, 1f)).setDuration(300).start();
	}

	/** 版本更新器, 调用者再执行getServiceVersionInfo() */
	public static AppUpdate checkUpdate(Activity act, boolean isNotic) {
		AppUpdate appUpdate = AppUpdate.getInstance(act);
		appUpdate.setNotic(isNotic);
		appUpdate.setAppIcon(R.drawable.ic_launcher);
		// The update and check endpoints and the package name are set on the shared instance each
		// time this is called.
		appUpdate.init(ApiConfig.update, ApiConfig.check, getSystemId(act));
		return appUpdate;
	}

	/** 检测新版本, 失败时向handler发送arg1=what */
	public static void checkVersion(final Handler handler, final int what, final Activity act) {
		AsyncRunner.HttpGet(new AsyncRunner.RequestListener() {
			@Override
			public void onReading() {
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				Bundle b = new Bundle();
				b.putString("apkName", "urundc");
				// Asks the first user server's check endpoint with apkName=urundc and parses the
				// reply as JSON.
				JSONObject json = BaseHttp.httpGet(BaseHttp.build_api(BaseHttp.USERURL[0] + ApiConfig.check, b));
				// Reporting a successful check to the handler is left to UpdateManager; this
				// method only reports failures.
				new UpdateManager(act).checkUpdate(handler, json, "");
			}

			@Override
			public void onRequestError(RequestError e) {
				// Request errors and all other failures are reported the same way.
				onFailure();
			}

			@Override
			public void onFailure() {
				Message msg = handler.obtainMessage();
				// The caller's code travels in arg1; obtainMessage() with no arguments leaves what
				// at 0.
				msg.arg1 = what;
				handler.sendMessage(msg);
			}
		});
	}
}
