// Stand-in for the SMS code SDK: a code goes to the device as a notification (as an SMS shows); handlers hear on a worker thread.
package cn.smssdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;

	private static Context context;
	private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
	private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();

	/**
	 * appKey and appSecret are ignored here, while the real SDK needs them to reach its
	 * verification service.
	 */
	public static void initSDK(Context ctx, String appKey, String appSecret) {
		context = ctx.getApplicationContext();
	}

	public static void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static void unregisterAllEventHandler() {
		handlers.clear();
	}

	public static void getVerificationCode(String country, String phone) {
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(country + phone, code);
		Notification sms = new Notification.Builder(context).setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle("短信验证码").setContentText("验证码：" + code).build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify((country + phone).hashCode(), sms);
		report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		if (code != null && code.equals(codes.get(country + phone))) {
			codes.remove(country + phone);
			report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
		} else
			report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("验证码错误"));
	}

	private static void report(final int event, final int result, final Object data) {
		new Thread() {
			public void run() {
				for (EventHandler h : handlers)
					h.afterEvent(event, result, data);
			}
		}.start();
	}
}
