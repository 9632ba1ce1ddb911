/*
 * Background service that asks the AMap proxy for location fixes and uploads each one with the
 * stored CustomerId to the sender-location endpoint. Each start command takes a partial wake lock
 * so the CPU keeps running, and onDestroy releases it. A start intent with isCompleted true stops
 * the service.
 */
package core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;

import http.ApiConfig;
import http.GeneralNet;

import login.userInfo.UserLocalInfo;

public class BaseAmapLocationService extends Service {

	private LocationManagerProxy mLocationManagerProxy;
	private BaseAmapLocationListener amapLocation;
	private PowerManager.WakeLock wakeLock = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		amapLocation = new BaseAmapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation arg0) {
				super.onLocationChanged(arg0);
				Bundle bundle = new Bundle();
				bundle.putString("Long", arg0.getLongitude() + "");
				bundle.putString("lat", arg0.getLatitude() + "");
				LogUtil.d("amap", arg0.getAddress() + arg0.getLatitude() + "," + arg0.getLongitude() + "");
				uploadSender(bundle);
			}
		};
		// Uses the "lbs" provider, with updates at most every 10000 ms or every 15 m of movement.
		mLocationManagerProxy.requestLocationData("lbs", 10000, 15, amapLocation);
	}

	private void uploadSender(Bundle bundle){
		// The CustomerId is re-read from the stored user info on every upload.
		bundle.putString("CustomerId", UserLocalInfo.getJsonUserLocalInfo(getApplicationContext()).optString("CustomerId"));
		GeneralNet.generalNetProcess(getApplicationContext(), Util.getServiceIP() + ApiConfig.uploadSenderLocation, bundle, new GeneralNet.AfterAction());
	}

	/**
	 * 获取唤醒锁，保持CPU运行
	 */
	private void acquireWakeLock() {
		if (null == wakeLock) {
			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			// The null check means repeated onStartCommand calls acquire only one lock.
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, this.getClass().getCanonicalName());
			if (null != wakeLock)
				wakeLock.acquire();
		}
	}

	// 释放设备电源锁
	private void releaseWakeLock() {
		if (null != wakeLock && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		acquireWakeLock();
		if(intent != null){
			// stopSelf leads to onDestroy, which frees the wake lock and location updates.
			if(intent.getBooleanExtra("isCompleted", false)){
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		releaseWakeLock();
		mLocationManagerProxy.removeUpdates(amapLocation);
		mLocationManagerProxy.destroy();
		super.onDestroy();
	}
}
