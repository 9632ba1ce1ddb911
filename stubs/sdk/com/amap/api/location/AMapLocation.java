// Stand-in for the Amap 1.x location SDK: a platform fix with its address.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final String address;

	AMapLocation(Location fix, String address) {
		super(fix);
		this.address = address;
	}

	public String getAddress() {
		return address;
	}
}
