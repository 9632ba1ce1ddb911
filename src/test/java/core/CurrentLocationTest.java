/*
 * Checks that CurrentLocation turns a last-known GPS fix into a message posted to the caller's
 * Handler, and that a geocode request later posts a second message. The test plants a fixed fix on
 * the shadow LocationManager. A main-looper Handler copies each message it receives into a list.
 * The main looper is idled after each call so the queued messages are delivered before the
 * assertions read them.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CurrentLocationTest {

	@Test
	public void fixAndGeocodeAnswerReachTheHandler() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.54);
		fix.setLongitude(113.95);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		List<Message> got = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain(msg) takes a copy because the looper recycles the original once
				// handleMessage returns, and its fields would then no longer hold the delivered
				// values.
				got.add(Message.obtain(msg));
			}
		};
		CurrentLocation location = new CurrentLocation(app, handler);
		location.getContry();
		// Idling runs everything queued on the main looper, so the reply to getContry is in the
		// list before index 0 is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0x02, got.get(0).arg1);
		assertEquals(22.54, got.get(0).getData().getDouble("latitude"), 1e-9);
		assertEquals(113.95, got.get(0).getData().getDouble("lontitude"), 1e-9);
		assertEquals(61, got.get(0).getData().getInt("error"));

		// The third argument comes back as arg1 of the second message, so the 7 passed here is
		// matched at index 1.
		location.getCoordinate("科技园路1号", "深圳", 7);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, got.size());
		assertEquals(7, got.get(1).arg1);
	}
}
