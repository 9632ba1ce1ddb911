package support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import activity.FirstActivity_v2;
import activity.PhoneLogin_v3;
import activity.Register_v2;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.evrolix.urundc.R;

import core.AppUpdate;
import core.MyDialog;
import core.UrunApp;
import core.Util;

import http.ApiConfig;
import http.BaseHttp;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import login.Login;
import login.userInfo.UserLocalInfo;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CanteenServer;

import tools.SqlManage;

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
		// a fresh process: no singleton keeps the last test's server address, dialog or SMS listeners
		AppUpdate.appUpdate = null;
		MyDialog.myDialog = null;
		SMSSDK.unregisterAllEventHandler();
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

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Signs in through login.Login with the given fields and way; returns the saved "info" record. */
	protected static JSONObject signIn(int way, String... fields) throws Exception {
		Bundle b = new Bundle();
		for (int i = 0; i < fields.length; i += 2) {
			b.putString(fields[i], fields[i + 1]);
		}
		Login login = new Login(app());
		Login.LoginAfterAction done = login.new LoginAfterAction(way);
		login.login(Util.getServiceIP() + ApiConfig.login, b, done);
		waitFor(() -> done.stateCode != 0);
		assertEquals(200, done.stateCode);
		return UserLocalInfo.getJsonUserLocalInfo(app());
	}

	/** Signs in with a phone and password, as LoginAct does. */
	protected static void signIn(String phone, String password) throws Exception {
		signIn(0, "MobilePhone", phone, "UserName", phone, "Password", password);
	}

	/** Signs a seeded customer in through login.Login, with the phone and password the server holds. */
	protected void signIn(String customerId) throws Exception {
		JSONObject c = server.store.find("customers", "CustomerId", customerId);
		signIn(c.getString("MobilePhone"), c.getString("Password"));
	}

	/** Fills an older phone sign-in form (PhoneLogin and its versions) and sends it. */
	protected static void signIn(Activity a, String phone, String password) {
		((TextView) a.findViewById(R.id.et_login_name)).setText(phone);
		((TextView) a.findViewById(R.id.et_login_pwd)).setText(password);
		a.findViewById(R.id.tv_login).performClick();
	}

	/** Signs in as the home grid's 去登录 leads: the sign-in choice, then the phone sign-in, back to the home grid. */
	protected static void signInFromHomeGrid(String phone, String password) {
		Robolectric.buildActivity(Register_v2.class).setup().get().findViewById(R.id.reg_img_phone).performClick();
		signIn(open(PhoneLogin_v3.class), phone, password);
		next(FirstActivity_v2.class);
	}

	/** The next activity the app starts, checked for its class. */
	protected static Intent next(Class<?> type) {
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Starts the next activity the app starts with its intent. */
	protected static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type, next(type)).setup().get();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** One message pull, handled as ExecuteService handles it. */
	protected static void pull() {
		AtomicBoolean done = new AtomicBoolean();
		SqlManage.MyHttpAsync(app(), result -> {
			for (String kind : new String[] { "notification", "dialog", "light" }) {
				SqlManage.messageShowManager(app(), result, kind);
			}
			done.set(true);
		});
		waitFor(done::get);
	}
}
