package support;

import android.app.Activity;
import android.view.MotionEvent;

import calendarview.CalendarView;

import com.evrolix.urundc.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Dates a number of days from now, and picking a day on a month calendar as a finger does. */
public class Days {

	public static Date from(int days, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		return c.getTime();
	}

	public static String format(String pattern, Date d) {
		return new SimpleDateFormat(pattern).format(d);
	}

	/** Moves the calendar of a to d's month with its arrows and taps d. */
	public static void pick(Activity a, Date d) {
		CalendarView v = (CalendarView) a.findViewById(R.id.calendar);
		String month = format("yyyy-MM", d);
		while (!v.getYearAndmonth().equals(month)) {
			a.findViewById(v.getYearAndmonth().compareTo(month) < 0 ? R.id.calendarRight : R.id.calendarLeft).performClick();
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		int cell = c.get(Calendar.DAY_OF_MONTH) - 1;
		c.set(Calendar.DAY_OF_MONTH, 1);
		cell += c.get(Calendar.DAY_OF_WEEK) - 1;
		float x = (cell % 7 + 0.5f) * v.getWidth() / 7, y = (cell / 7 + 1.5f) * v.getHeight() / 7;
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}
}
