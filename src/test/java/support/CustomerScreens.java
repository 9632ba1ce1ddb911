package support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import login.userInfo.UserLocalInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.Store;

import tools.SqlManage;

/** Screens of a signed-in customer: the sign-in records, the screens the app starts, their texts. */
public abstract class CustomerScreens extends ServerTest {

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Saves the customer's "info" and "loginstate" records as Login.LoginAfterAction does. */
	protected void signIn(String customerId) throws Exception {
		String data = Store.copy(server.store.find("customers", "CustomerId", customerId)).put("way", 0).toString();
		UserLocalInfo.saveUserLocalInfo(app(), customerId, data);
		UserLocalInfo.saveLoginState(app(), "currenid", customerId);
		UserLocalInfo.saveLoginState(app(), "isLoginSuccess", "0");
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

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
