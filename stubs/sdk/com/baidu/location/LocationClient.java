// Stand-in for the Baidu location SDK: reports once the platform's newest last known fix of any provider.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private final Runnable report = new Runnable() {
		public void run() {
			BDLocation result = locate();
			for (BDLocationListener l : listeners)
				l.onReceiveLocation(result);
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		handler.post(report);
	}

	public void stop() {
		handler.removeCallbacks(report);
	}

	/**
	 * Only needAddress is read from the option, and the coordinates stay the platform's own, while
	 * the Baidu SDK returns them in the coordinate type set and honours the mode and time-out.
	 */
	private BDLocation locate() {
		BDLocation result = new BDLocation();
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = lm.getAllProviders().stream().map(lm::getLastKnownLocation).filter(Objects::nonNull)
				.max(Comparator.comparingLong(Location::getTime)).orElse(null);
		if (fix == null)
			return result;
		result.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? 61 : 161;
		result.latitude = fix.getLatitude();
		result.longitude = fix.getLongitude();
		if (option.needAddress) {
			try {
				List<Address> found = new Geocoder(context).getFromLocation(result.latitude, result.longitude, 1);
				if (found != null && !found.isEmpty()) {
					result.province = found.get(0).getAdminArea();
					result.city = found.get(0).getLocality();
					result.district = found.get(0).getSubLocality();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
