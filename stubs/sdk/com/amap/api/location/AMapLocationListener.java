// Stand-in for the Amap 1.x location SDK: receives locations.
package com.amap.api.location;

public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
