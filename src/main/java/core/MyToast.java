package core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class MyToast {
	private static Toast mToast;
	public static void showToast(final Context context, final String msg,
			final int duration) {
		Thread th = new Thread() {
			public void run() {

				Looper.prepare();
				// one thread at a time, so each shows the toast it made and no other
				synchronized (MyToast.class) {
					if (mToast != null) {
						mToast.cancel();
					}
					mToast = Toast.makeText(context, msg, duration);

					mToast.show();
				}
				// the thread's looper ends once the toast has had its time on screen
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Looper.myLooper().quit();
					}
				}, duration == Toast.LENGTH_LONG ? 3500 : 2000);
				Looper.loop();

			}
		};
		th.start();
	}
}
