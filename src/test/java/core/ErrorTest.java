/*
 * Drives the process-wide uncaught-exception handler directly and checks its three effects. The
 * test server must store a crash report holding the exception text, the device model and the app
 * name. An alarm must be scheduled whose pending intent relaunches LoadingAct_v2. The current
 * process must be marked as killed. The handler is first asserted to be Error's singleton, so the
 * rest of the test exercises that instance.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.LoadingAct_v2;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;

import support.ServerTest;

public class ErrorTest extends ServerTest {

	@Test
	public void uncaughtExceptionIsReportedAndTheAppRestarts() throws Exception {
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertSame(Error.getInstance(), handler);
		// The handler is called on the test thread instead of letting an exception escape, so the
		// JUnit run survives while the reporting path still runs.
		handler.uncaughtException(Thread.currentThread(), new IllegalStateException("菜单加载失败"));

		waitFor(() -> !server.store.table("reports").isEmpty());
		JSONObject report = server.store.table("reports").get(0);
		assertTrue(report.getString("error").startsWith("java.lang.IllegalStateException: 菜单加载失败"));
		assertEquals(Build.MODEL, report.getString("model"));
		assertEquals("想点就点", report.getString("appName"));
		ShadowAlarmManager.ScheduledAlarm restart = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		assertEquals(LoadingAct_v2.class.getName(), shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
