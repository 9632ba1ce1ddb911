package clock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolix.urundc.R;
import com.evrolix.urundc.clock.ClockTools;

import activity.MainActivity_v2;

import core.MyDialog;
import core.UrunApp;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ClockActTest {

	@Before
	public void freshProcess() {
		ClockTools.mSqLiteDatabase = UrunApp.mSqLiteDatabase;
		ClockTools.clockReceiver = null;
	}

	@Test
	public void addedReminderIsListedAndFiresItsNotification() throws Exception {
		ClockAct list = Robolectric.buildActivity(ClockAct.class).setup().get();
		list.addNewClock(null);
		Intent next = shadowOf(list).getNextStartedActivity();
		ClockAddAct add = Robolectric.buildActivity(ClockAddAct.class, next).setup().get();
		Calendar at = Calendar.getInstance();
		at.add(Calendar.DATE, 1);
		if (at.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			at.add(Calendar.DATE, 1);
		}
		GridView weeks = (GridView) add.findViewById(R.id.clock_gv_choice_week);
		for (int i = 0; i < 6; i++) {
			if (weeks.getChildAt(i).findViewById(R.id.weeks_week).isSelected() != (i == at.get(Calendar.DAY_OF_WEEK) - 2)) {
				weeks.performItemClick(weeks.getChildAt(i), i, i);
			}
		}
		((kankan.wheel.widget.WheelView) add.findViewById(R.id.hour)).setCurrentItem(11);
		((kankan.wheel.widget.WheelView) add.findViewById(R.id.mins)).setCurrentItem(30);
		add.findViewById(R.id.clock_tv_mark).performClick();
		((TextView) MyDialog.myDialog.findViewById(R.id.mark_content)).setText("午饭订了吗");
		MyDialog.myDialog.findViewById(R.id.mydialog_button_ok).performClick();
		add.saveClock(null);

		list = Robolectric.buildActivity(ClockAct.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.clock_lv_clocks);
		assertEquals(1, lv.getCount());
		View row = lv.getChildAt(0);
		assertEquals("11:30", ((TextView) row.findViewById(R.id.clock_tv_time)).getText().toString());
		assertEquals(WEEKS[at.get(Calendar.DAY_OF_WEEK) - 1], ((TextView) row.findViewById(R.id.clock_tv_weeks)).getText().toString());
		assertTrue(row.findViewById(R.id.clock_img_state).isSelected());

		at.set(Calendar.HOUR_OF_DAY, 11);
		at.set(Calendar.MINUTE, 30);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) list.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(at.getTimeInMillis(), alarm.getTriggerAtMs());
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = shadowOf((NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
		assertEquals("想点就点", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("午饭订了吗", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MainActivity_v2.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	static final String[] WEEKS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
}
