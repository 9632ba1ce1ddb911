// Stand-in for the Baidu location SDK: a located point, with its area when asked (61 GPS, 161 network, 62 no fix).
package com.baidu.location;

public class BDLocation {
	int locType = 62;
	double latitude, longitude;
	String province, city, district;

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
