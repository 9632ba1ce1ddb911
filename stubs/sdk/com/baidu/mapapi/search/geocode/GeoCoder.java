// Stand-in for the Baidu map SDK: there is no geocoding service here, so an address comes back not found (later, on the main thread).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(final GeoCodeOption option) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onGetGeoCodeResult(new GeoCodeResult(option.city + option.address, true));
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
