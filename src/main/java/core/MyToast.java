package core;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

public class MyToast {
	private static Toast mToast;
	public static void showToast(final Context context, final String msg,
			final int duration) {
		Thread th = new Thread() {
			public void run() {

				Looper.prepare();
				if (mToast != null) {
					mToast.cancel();
				}
				mToast = Toast.makeText(context, msg, duration);

				mToast.show();
				Looper.loop();

			}
		};
		th.start();
	}
}
