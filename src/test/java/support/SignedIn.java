package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;

/** Steps the account tests share: the SMS code, typing, the customers the server holds. */
public abstract class SignedIn extends ServerTest {

	/** The code of the latest SMS the stand-in sent. */
	protected static String smsCode() {
		List<Notification> all = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		Notification n = all.get(all.size() - 1);
		return n.extras.getString(Notification.EXTRA_TEXT).replace("验证码：", "");
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected JSONObject customer(String field, String value) {
		return server.store.find("customers", field, value);
	}
}
