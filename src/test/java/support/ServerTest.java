package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import core.AppUpdate;
import core.MyDialog;
import core.UrunApp;

import http.ApiConfig;
import http.BaseHttp;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.CanteenServer;

/** Starts the server replacement on 127.0.0.1 and points the app's server settings at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	protected CanteenServer server;

	@Before
	public void startServer() throws Exception {
		server = CanteenServer.start();
		BaseHttp.USERURL[0] = server.url();
		BaseHttp.ERRORURL = server.url();
		ApiConfig.updateUrl = server.url();
		UrunApp.ipandport.edit().putString("ip", server.url()).commit();
		// a fresh process: no singleton keeps the last test's server address or dialog
		AppUpdate.appUpdate = null;
		MyDialog.myDialog = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (the app's workers are real threads). */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
