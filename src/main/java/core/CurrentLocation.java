/*
 * Wraps location lookup and forward geocoding so that every result reaches the caller as a Handler
 * message rather than a return value. getContry builds a LocationClient, configures it in
 * InitLocation, registers mMyLocationListener and starts it. The listener packs coordinates,
 * province, city, district and the result code into a Bundle, saves the place names to shared
 * preferences, sends the message and stops the client. getCoordinate resolves an address within a
 * city and replies with a message carrying the caller's arg1. Both paths post to the handler given
 * to the constructor.
 */
package core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.IOException;

// 使用百度定位获取城市信息
public class CurrentLocation {
	/**
	 * Created anew on each getContry call; the listener stops this client after its first result.
	 */
	private LocationClient mLocationClient;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";// 国测局坐标系
	private Context context;
	/**
	 * Receives both kinds of result, told apart by msg.arg1: 0x02 for a location fix, the caller's
	 * value for geocoding.
	 */
	Handler handler;// 定位后的handler

	public CurrentLocation(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	// 启动百度定位获取用户所在城市，结果通过handler返回
	public String getContry() {
		// 得到位置客户端实例
		mLocationClient = new LocationClient(context.getApplicationContext());
		// The options must be applied before start() so the first fix already uses them.
		InitLocation();
		// 注册位置监听器(回调)
		mLocationClient.registerLocationListener(mMyLocationListener);
		// 开始定位(注意调用顺序)
		mLocationClient.start();
		// Always returns null; the city arrives later in the listener's message.
		return null;
	}

	/**
	 * High-accuracy mode with address lookup, so the fix carries province, city and district
	 * names.
	 */
	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempcoor);// 返回的定位结果坐标类型
		option.setTimeOut(5000);// 设置定位超时时间为5000ms
		option.setIsNeedAddress(true);// 要求返回地址信息
		mLocationClient.setLocOption(option);
	}

	// 地理正编码（address to coordinate）
	public void getCoordinate(String detail_addr, String city, final int msg_arg1) throws IOException {
		// Each call uses its own GeoCoder, which the listener destroys once it has replied.
		final GeoCoder geocoder = GeoCoder.newInstance();
		GeoCodeOption geoCodeOption = new GeoCodeOption();
		geoCodeOption.address(detail_addr);
		geoCodeOption.city(city);
		geocoder.geocode(geoCodeOption);
		// 设置查询结果监听者
		geocoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult res) {
				// The message is sent even when geocoding fails; it then carries arg1 but no
				// Bundle, so receivers must check for missing data.
				Message msg = handler.obtainMessage();
				msg.arg1 = msg_arg1;
				if (res != null && res.getLocation() != null) {
					LatLng latLng = res.getLocation();
					Bundle bundle = new Bundle();
					bundle.putDouble("latitude", latLng.latitude);
					// The key is spelled "lontitude" here and in the location listener; readers
					// must use that exact spelling.
					bundle.putDouble("lontitude", latLng.longitude);
					msg.setData(bundle);
				}
				handler.sendMessage(msg);
				// Destroying after sending frees the per-call GeoCoder; it is not reused.
				geocoder.destroy();
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
			}
		});
	}

	// 定位后的回调函数
	public BDLocationListener mMyLocationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stored under "error" so the receiver can judge whether the coordinates and names are
			// usable.
			int locType = location.getLocType();
			Message loadmsg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putDouble("latitude", location.getLatitude());
			bundle.putDouble("lontitude", location.getLongitude());
			bundle.putString("province", location.getProvince()); // 省
			bundle.putString("city", location.getCity()); // 市
			bundle.putString("district", location.getDistrict()); // 区
			bundle.putInt("error", locType); // 不同的定位结果返回码
			// The place names are also persisted, so later screens can read the last known
			// province, city and district without a new fix.
			SharedPreferences.Editor editor = UrunApp.userLatLon.edit(); //本地保存
			editor.putString("province", location.getProvince());
			editor.putString("city", location.getCity());
			editor.putString("district", location.getDistrict());
			// commit() writes synchronously before the message is sent.
			editor.commit();
			loadmsg.arg1 = 0x02;
			loadmsg.setData(bundle);
			handler.sendMessage(loadmsg);
			// Stopping here makes each getContry call a single-shot lookup.
			mLocationClient.stop();
		}
	};

	// 计算两个坐标之间的距离
	double getDistance(double x1, double x2, double y1, double y2) {
		// Parameters pair as (x1, y1) and (x2, y2), with x as latitude and y as longitude, e.g.
		// getDistance(30.0, 31.0, 120.0, 121.0) measures from (30, 120) to (31, 121).
		LatLng pt1 = new LatLng(x1, y1);
		LatLng pt2 = new LatLng(x2, y2);
		double distance = DistanceUtil.getDistance(pt1, pt2);
		return distance;
	}
}
