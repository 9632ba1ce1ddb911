// Stand-in for the Amap 1.x location SDK: every interval it reports the platform's newest last known fix of any provider.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Map;

public class LocationManagerProxy {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Runnable> requests = new HashMap<AMapLocationListener, Runnable>();

	private LocationManagerProxy(Context context) {
		this.context = context;
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/**
	 * provider and minDistance are ignored: the newest last known fix of any provider is reported
	 * even if it has not moved, while the Amap SDK locates with the provider asked for.
	 */
	public void requestLocationData(String provider, final long minTime, float minDistance, final AMapLocationListener listener) {
		removeUpdates(listener);
		Runnable report = new Runnable() {
			public void run() {
				AMapLocation location = locate();
				if (location != null)
					listener.onLocationChanged(location);
				if (minTime > 0)
					handler.postDelayed(this, minTime);
			}
		};
		requests.put(listener, report);
		handler.post(report);
	}

	public void removeUpdates(AMapLocationListener listener) {
		Runnable report = requests.remove(listener);
		if (report != null)
			handler.removeCallbacks(report);
	}

	public void destroy() {
		requests.clear();
		handler.removeCallbacksAndMessages(null);
	}

	private AMapLocation locate() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = lm.getAllProviders().stream().map(lm::getLastKnownLocation).filter(Objects::nonNull)
				.max(Comparator.comparingLong(Location::getTime)).orElse(null);
		if (fix == null)
			return null;
		String address = null;
		try {
			List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (found != null && !found.isEmpty())
				address = found.get(0).getAddressLine(0);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new AMapLocation(fix, address);
	}
}
