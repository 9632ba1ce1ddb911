package support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import core.Util;

import http.ApiConfig;

import java.util.List;

import login.Login;
import login.userInfo.UserLocalInfo;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps the account tests share: signing in as the app does, the activity a screen starts, the SMS code. */
public abstract class SignedIn extends ServerTest {

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Signs in through login.Login with the given fields and way; returns the saved "info" record. */
	protected static JSONObject signIn(int way, String... fields) throws Exception {
		Login login = new Login(app());
		Login.LoginAfterAction done = login.new LoginAfterAction(way);
		login.login(Util.getServiceIP() + ApiConfig.login, bundle(fields), done);
		waitFor(() -> done.stateCode != 0);
		assertEquals(200, done.stateCode);
		return UserLocalInfo.getJsonUserLocalInfo(app());
	}

	protected static Bundle bundle(String... fields) {
		Bundle b = new Bundle();
		for (int i = 0; i < fields.length; i += 2) {
			b.putString(fields[i], fields[i + 1]);
		}
		return b;
	}

	/** Waits for the next activity the app starts, checks its class and starts it with that intent. */
	protected static <T extends Activity> T next(Class<T> type) {
		Intent i = nextIntent(type);
		return Robolectric.buildActivity(type, i).setup().get();
	}

	protected static Intent nextIntent(Class<?> type) {
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The code of the latest SMS the stand-in sent. */
	protected static String smsCode() {
		List<Notification> all = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		Notification n = all.get(all.size() - 1);
		return n.extras.getString(Notification.EXTRA_TEXT).replace("验证码：", "");
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected JSONObject customer(String field, String value) {
		return server.store.find("customers", field, value);
	}
}
