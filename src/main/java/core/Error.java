/*
 * Process-wide crash handler. After init, any uncaught exception is formatted into a stack-trace
 * string and combined with device and app details. A background thread posts this to the
 * error-report endpoint, and the handler waits one second. It then schedules LoadingAct_v2 to
 * launch one second later, calls the app's exit routine and kills the process. The singleton
 * instance holds the context from init and the report bundle shared with the sending thread.
 */
package core;

import activity.LoadingAct_v2;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import http.ApiConfig;
import http.BaseHttp;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONException;

public class Error implements Thread.UncaughtExceptionHandler{
	private Context mContext;
	/**
	 * Created eagerly, so getInstance never returns null, but mContext stays null until init is
	 * called.
	 */
	private static Error INSTANCE = new Error(); // 单例模式
	Bundle bundle;

	private Error() {
	}

	/** 获取Error实例 ,单例模式 */
	public static Error getInstance() {
		return INSTANCE;
	}

	/**
	 * Must run before any crash: getInfo and the restart logic use mContext.
	 */
	public void init(Context context) {
		mContext = context;
		Thread.setDefaultUncaughtExceptionHandler(this); // 设置当前实例为程序的默认异常处理器
	}

	/**
	 * Reads phone identifiers through TelephonyManager and model, brand and OS version from Build.
	 */
	private Bundle getInfo() {
		Bundle bundle = new Bundle();
		TelephonyManager mTm = (TelephonyManager) mContext.getSystemService(mContext.TELEPHONY_SERVICE);
		String imei = mTm.getDeviceId(); // 手机IMEI号
		String imsi = mTm.getSubscriberId();
		String mtype = android.os.Build.MODEL; // 手机型号
		String mtyb = android.os.Build.BRAND; // 手机品牌
		String sdk = android.os.Build.VERSION.SDK_INT + "";
		String sys = android.os.Build.VERSION.RELEASE;
		bundle.putString("imei", imei);
		bundle.putString("imsi", imsi);
		bundle.putString("model", mtype);
		bundle.putString("brand", mtyb);
		bundle.putString("sdk", sdk);
		bundle.putString("appName", "想点就点");
		bundle.putString("appVersion", getVersionCode(mContext) + "");
		bundle.putString("release", sys);
		// systemId and release both carry the same VERSION.RELEASE string.
		bundle.putString("systemId", sys);
		Log.i("text", "手机IMEI号：" + imei + "手机IMSI号：" + imsi + "手机型号：" + mtype + "手机品牌：" + mtyb + "sdk 版本:" + sdk + "系统版本号:" + sys);
		return bundle;
	}

	/**
	 * Returns 0 when the package lookup fails, so a 0 appVersion in a report means the version was
	 * unavailable.
	 */
	private int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo("com.evrolix.urundc", 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	@SuppressLint("NewApi")
	@Override
	public void uncaughtException(final Thread thread, Throwable ex) {
		// The full stack trace is written into a string so it can travel as a request parameter.
		Writer info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);
		ex.printStackTrace(printWriter);
		System.out.println("异常：" + info.toString());
		// Held in a field so the anonymous sending thread can read it.
		bundle = getInfo();
		bundle.putString("error", info.toString());
		 
		new Thread(){
			public void run() {
				// A Looper is prepared before the request runs; loop() afterwards keeps this
				// thread alive until the process is killed.
				Looper.prepare();

				try {
					BaseHttp.httpGet(BaseHttp.build_api(BaseHttp.ERRORURL + ApiConfig.feedBackError, bundle));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (RequestError e) {
					e.printStackTrace();
				}
				Looper.loop();
			}
		}.start();
		// The one-second pause gives the report thread time to send before the process is torn
		// down.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// 开启启动页
		Intent intent = new Intent(mContext.getApplicationContext(), LoadingAct_v2.class);
		PendingIntent restartIntent = PendingIntent.getActivity(mContext.getApplicationContext(), 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		AlarmManager mgr = (AlarmManager) mContext.getSystemService(mContext.ALARM_SERVICE);
		// The alarm uses wall-clock time, e.g. a crash at time T relaunches the loading screen at
		// T + 1000 ms, after this process has died.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent); // 1秒钟后重启应用
		
		// Exit runs first, then the process is killed so no crashed state survives.
		UrunApp.getInstance().exit();
		android.os.Process.killProcess(android.os.Process.myPid()); // 杀死该应用进程
	}
}
