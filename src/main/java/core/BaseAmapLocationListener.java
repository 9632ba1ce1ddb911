/*
 * Implements the AMap listener with an empty callback, so an instance ignores every location
 * update until a subclass overrides it.
 */
package core;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

/** 高德定位监听的基类，子类覆写 onLocationChanged */
public class BaseAmapLocationListener implements AMapLocationListener {
	@Override
	public void onLocationChanged(AMapLocation location) {
	}
}
