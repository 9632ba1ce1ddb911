/*
 * Tests the reminder list screen and its editor against the alarm and notification shadows. Each
 * test starts from an empty reminder store, then either adds a reminder through the editor or
 * saves one directly with ClockTools before opening the list. In the first test the list screen is
 * paused and stopped while the editor runs and is restarted before its rows are read. Checks cover
 * the listed time and weekday, the scheduled trigger time, the fired notification, toggling and
 * deleting, and a refused edit.
 */
package clock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolix.urundc.R;
import com.evrolix.urundc.clock.Clock;
import com.evrolix.urundc.clock.ClockTools;
import com.evrolix.urundc.clock.ClockToolsTest;

import activity.MainActivity_v2;

import core.MyDialog;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import support.ServerTest;

@RunWith(RobolectricTestRunner.class)
public class ClockActTest {

	@Before
	public void freshProcess() {
		ClockToolsTest.noClocks();
	}

	@Test
	public void addedReminderIsListedAndFiresItsNotification() throws Exception {
		ActivityController<ClockAct> screen = Robolectric.buildActivity(ClockAct.class).setup();
		ClockAct list = screen.get();
		// A null view is enough to start the editor.
		list.addNewClock(null);
		screen.pause().stop();
		ClockAddAct add = Robolectric.buildActivity(ClockAddAct.class, shadowOf(list).getNextStartedActivity()).setup().get();
		Calendar at = Calendar.getInstance();
		at.add(Calendar.DATE, 1);
		// Tomorrow is used, or Monday when tomorrow is Sunday, because the week grid has six
		// cells, Monday to Saturday.
		if (at.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			at.add(Calendar.DATE, 1);
		}
		GridView weeks = (GridView) add.findViewById(R.id.clock_gv_choice_week);
		for (int i = 0; i < 6; i++) {
			// Cell i stands for DAY_OF_WEEK i + 2, so Wednesday (4) is cell 2; each cell whose
			// selection differs from the wanted day is clicked, leaving exactly that day selected
			// whatever the editor preselects.
			if (weeks.getChildAt(i).findViewById(R.id.weeks_week).isSelected() != (i == at.get(Calendar.DAY_OF_WEEK) - 2)) {
				weeks.performItemClick(weeks.getChildAt(i), i, i);
			}
		}
		((kankan.wheel.widget.WheelView) add.findViewById(R.id.hour)).setCurrentItem(11);
		((kankan.wheel.widget.WheelView) add.findViewById(R.id.mins)).setCurrentItem(30);
		// The mark dialog is the static MyDialog.myDialog; the text typed there becomes the
		// notification text.
		add.findViewById(R.id.clock_tv_mark).performClick();
		((TextView) MyDialog.myDialog.findViewById(R.id.mark_content)).setText("午饭订了吗");
		MyDialog.myDialog.findViewById(R.id.mydialog_button_ok).performClick();
		add.saveClock(null);
		assertTrue(add.isFinishing());

		screen.restart().resume();
		// Idling the main looper lets the list's pending work run before the rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = (ListView) list.findViewById(R.id.clock_lv_clocks);
		assertEquals(1, lv.getCount());
		View row = lv.getChildAt(0);
		assertEquals("11:30", ((TextView) row.findViewById(R.id.clock_tv_time)).getText().toString());
		// WEEKS is indexed by DAY_OF_WEEK - 1, so Sunday is 0; a one-day reminder shows just that
		// day's label.
		assertEquals(WEEKS[at.get(Calendar.DAY_OF_WEEK) - 1], ((TextView) row.findViewById(R.id.clock_tv_weeks)).getText().toString());
		assertTrue(row.findViewById(R.id.clock_img_state).isSelected());

		// The alarm must fire at 11:30:00.000 on the chosen day, the time shown in the list.
		at.set(Calendar.HOUR_OF_DAY, 11);
		at.set(Calendar.MINUTE, 30);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) list.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(at.getTimeInMillis(), alarm.getTriggerAtMs());
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		// The reminder notification is posted under id 101.
		Notification n = shadowOf((NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
		assertEquals("想点就点", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("午饭订了吗", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MainActivity_v2.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void turningOffOrDeletingTheLastReminderClearsItsAlarm() {
		// One stored reminder, shown as row 0 of the list.
		ClockToolsTest.save(60, 0);
		ClockAct list = Robolectric.buildActivity(ClockAct.class).setup().get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) list.getSystemService(Context.ALARM_SERVICE));
		ListView lv = (ListView) list.findViewById(R.id.clock_lv_clocks);
		View state = lv.getChildAt(0).findViewById(R.id.clock_img_state);
		// The state image toggles: the first tap turns the only reminder off and cancels its
		// alarm, the second schedules one again.
		state.performClick();
		assertNull(alarms.peekNextScheduledAlarm());
		state.performClick();
		assertEquals(1, alarms.getScheduledAlarms().size());

		// A long press asks for confirmation in MyDialog; ok deletes the row, and with no reminder
		// left no alarm remains.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		MyDialog.myDialog.findViewById(R.id.mydialog_button_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, lv.getCount());
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void editingKeepsAReminderOffAndARefusedSaveKeepsIt() {
		Clock monday = new Clock();
		monday.setHour(8);
		monday.setWeek(Calendar.MONDAY);
		// Hour 8 on Monday with state 1, read back by both the list and the editor.
		monday.setState(1);
		ClockTools.saveClock(monday);
		ClockAct list = Robolectric.buildActivity(ClockAct.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.clock_lv_clocks);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		ClockAddAct edit = Robolectric.buildActivity(ClockAddAct.class, shadowOf(list).getNextStartedActivity()).setup().get();
		GridView weeks = (GridView) edit.findViewById(R.id.clock_gv_choice_week);
		// Cell 0 is Monday, so this click unselects the only chosen day; the save is refused with
		// a toast and the stored reminder is kept.
		weeks.performItemClick(weeks.getChildAt(0), 0, 0);
		edit.saveClock(null);
		ServerTest.waitFor(() -> ShadowToast.showedToast("请选择星期～"));
		assertEquals(1, ClockTools.findAllClocks(null).size());

		// Cell 2 is Wednesday; saving now updates the existing reminder instead of adding one, and
		// its state stays at the stored 1.
		weeks.performItemClick(weeks.getChildAt(2), 2, 2);
		edit.saveClock(null);
		ArrayList<Clock> rows = ClockTools.findAllClocks(null);
		assertEquals(1, rows.size());
		assertEquals(Calendar.WEDNESDAY, rows.get(0).getWeek());
		assertEquals(1, rows.get(0).getState());
	}

	static final String[] WEEKS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
}
