// Stand-in for the Baidu map SDK: a geocoding result; error marks an address not found.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class GeoCodeResult {
	public final String address;
	public final boolean error;

	GeoCodeResult(String address, boolean error) {
		this.address = address;
		this.error = error;
	}

	// No geocoding service here, so no result has a location.
	public LatLng getLocation() {
		return null;
	}
}
