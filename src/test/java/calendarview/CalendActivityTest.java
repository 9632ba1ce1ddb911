/*
 * Checks that the calendar accepts only bookable days and returns the chosen one to its caller.
 * weekday moves a Sunday forward by one day, since Sundays are refused with their own message.
 * refused picks a day and polls for the expected toast. Days are taken at noon, which keeps day
 * offsets clear of midnight.
 */
package calendarview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import activity.MainActivity;

import android.app.Activity;
import android.content.Intent;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import support.Days;
import support.ServerTest;

@RunWith(RobolectricTestRunner.class)
public class CalendActivityTest {

	static Date weekday(int days) {
		Date d = Days.from(days, 12, 0);
		return Days.format("u", d).equals("7") ? Days.from(days + 1, 12, 0) : d;
	}

	static void refused(CalendActivity a, Date d, String why) {
		Days.pick(a, d);
		ServerTest.waitFor(() -> why.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void picksABookableDayForTheCaller() {
		// isWeek is a static flag on MainActivity and is reset so an earlier test cannot change
		// which days are offered.
		MainActivity.isWeek = false;
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		caller.startActivityForResult(new Intent(caller, CalendActivity.class).putExtra("timestamp", System.currentTimeMillis()), 7);
		CalendActivity a = Robolectric.buildActivity(CalendActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();

		refused(a, weekday(12), "只能预定十天以内的餐");
		refused(a, weekday(-3), "亲，请选择正确的时间啦~");
		Date sunday = Days.from(0, 12, 0);
		// Steps one day at a time from today until format "u" gives 7, the ISO number for Sunday.
		while (!Days.format("u", sunday).equals("7")) {
			sunday = new Date(sunday.getTime() + 86400000L);
		}
		refused(a, sunday, "客官，小二今天休息！");

		Date day = weekday(3);
		Days.pick(a, day);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The chosen day comes back as "info" in yyyy-MM-dd form with RESULT_OK.
		assertEquals(Days.format("yyyy-MM-dd", day), shadowOf(a).getResultIntent().getStringExtra("info"));
	}
}
