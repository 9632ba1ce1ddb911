/*
 * Checks how ClockTools picks the next reminder alarm from the clock table. The save helper writes
 * reminders relative to now, and startClock schedules a single alarm through AlarmManager.
 * noClocks resets the static database handle and receiver and empties the table, and it runs
 * before each test so reminder rows and receivers do not carry over between tests.
 */
package com.evrolix.urundc.clock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import core.UrunApp;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ClockToolsTest {

	@Before
	public void freshProcess() {
		noClocks();
	}

	/** A fresh process: no reminder rows, no receiver from an earlier test. */
	public static void noClocks() {
		// The static handle is pointed at the app's database before the delete, so ClockTools and
		// this test use the same table.
		ClockTools.mSqLiteDatabase = UrunApp.mSqLiteDatabase;
		ClockTools.clockReceiver = null;
		UrunApp.mSqLiteDatabase.delete("clock", null, null);
	}

	@Test
	public void nextAlarmIsTheEarliestComingDayAndATimePassedTodayWaitsAWeek() {
		Context app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Two minutes ago on today's weekday has already passed, so the expected trigger is the
		// same time seven days later. The state-1 reminder four days ahead would be earlier, yet
		// it is not the one scheduled.
		Calendar passed = save(-2, 0);
		save(4 * 24 * 60, 1);
		ClockTools.startClock(app);
		passed.add(Calendar.DATE, 7);
		assertEquals(passed.getTimeInMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs());

		// A state-0 reminder three days ahead is now the earliest. After a second startClock there
		// is still only one scheduled alarm, set to that reminder's time.
		Calendar coming = save(3 * 24 * 60, 0);
		ClockTools.startClock(app);
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(coming.getTimeInMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs());
	}

	/** Saves a reminder at now + minutes (to the minute) with the given state; returns that time. */
	public static Calendar save(int minutes, int state) {
		Calendar at = Calendar.getInstance();
		at.add(Calendar.MINUTE, minutes);
		// Seconds and milliseconds are zeroed because a reminder stores only hour, minute and
		// weekday. This lets the returned time equal the scheduled trigger exactly.
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		Clock clock = new Clock();
		clock.setHour(at.get(Calendar.HOUR_OF_DAY));
		clock.setMin(at.get(Calendar.MINUTE));
		clock.setWeek(at.get(Calendar.DAY_OF_WEEK));
		clock.setState(state);
		clock.setMark("该订餐了");
		ClockTools.saveClock(clock);
		return at;
	}
}
