/*
 * Opens the favourites screen without ServerTest's setup or a sign-in, then drags its swipe
 * container down. It checks that the list loads empty and that the refresh indicator is off after
 * five seconds of looper time.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.widget.ListView;

import com.evrolix.urundc.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectionListTest {

	@Test
	public void theFavouritesOpenAndRefreshEmpty() {
		CollectionList a = Robolectric.buildActivity(CollectionList.class).setup().get();
		SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_container);
		long t = SystemClock.uptimeMillis();
		// A DOWN at y 10 followed by a MOVE to y 800 drags the container down by 790px.
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 800, 0));
		ListView list = a.findViewById(R.id.collectionlist_view);
		// waitFor is called through ServerTest because this class does not extend it.
		support.ServerTest.waitFor(() -> list.getAdapter() != null);
		assertEquals(0, list.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(swipe.isRefreshing());
	}
}
