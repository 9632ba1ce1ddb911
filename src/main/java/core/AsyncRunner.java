/*
 * Runs each request in two phases: onReading on the caller's thread, then onRequesting on one
 * shared background looper thread. A RequestError from onRequesting goes to onRequestError, and
 * any other exception is printed and goes to onFailure.
 */
package core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import org.json.JSONException;

/**
 * 网络请求执行器: onReading在调用线程执行,onRequesting在一个有Looper的工作线程执行
 */
public class AsyncRunner {
	private static Handler worker;

	public interface RequestListener {
		void onReading();

		void onRequesting() throws RequestError, JSONException;

		void onRequestError(RequestError e);

		/** 请求失败 */
		void onFailure();
	}

	private static synchronized Handler worker() {
		// Makes a new worker when there is none or its looper thread has died; synchronized so two
		// callers can't start two threads at once.
		if (worker == null || !worker.getLooper().getThread().isAlive()) {
			HandlerThread thread = new HandlerThread("AsyncRunner");
			thread.start();
			worker = new Handler(thread.getLooper());
		}
		return worker;
	}

	public static void HttpGet(final RequestListener listener) {
		listener.onReading();
		// There is one looper thread, so posted requests run one at a time, in the order they were
		// posted.
		worker().post(new Runnable() {
			public void run() {
				try {
					listener.onRequesting();
				} catch (RequestError e) {
					listener.onRequestError(e);
				} catch (Exception e) {
					e.printStackTrace();
					listener.onFailure();
				}
			}
		});
	}

	/**
	 * The context is not used; this behaves exactly like HttpGet.
	 */
	public static void HttpGet2(Context context, RequestListener listener) {
		HttpGet(listener);
	}
}
