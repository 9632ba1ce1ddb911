/*
 * Runs a background service that polls for messages. The first start schedules a single-thread job
 * that fires after 5 seconds and then every 5 minutes. On each run it either stops the service,
 * when the shared preference closeMessagepush reads "false", or fetches messages through
 * SqlManage. Fetched messages are shown as notification, dialog and light, and the outcome is
 * announced with a broadcast.
 */
package broadcast;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import core.ParseNetData;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import tools.SqlManage;

public class ExecuteService extends Service {
	/**
	 * Null means no polling job exists; onStartCommand creates the job and onDestroy shuts it down
	 * and clears it.
	 */
	private ScheduledExecutorService executor;

	@Override
	public void onCreate() {
	}

	@Override
	public void onDestroy() {
		if (this.executor != null) {
			executor.shutdownNow();
			executor = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Repeated startService calls also reach here, and the null check keeps a single polling
		// job.
		if (this.executor == null) {
			executor = Executors.newScheduledThreadPool(1);
			executor.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					// MODE_MULTI_PROCESS rereads the file on each call, so a change written by
					// another process is seen at the next tick.
					SharedPreferences preferences = getSharedPreferences("close", MODE_MULTI_PROCESS);
					String flag = preferences.getString("closeMessagepush", "");
					if ("false".equals(flag)) {
						executor.shutdownNow();
						ExecuteService.this.stopSelf();
					} else
						HttpAsyncMessage();
				}
			}, 5, 60 * 5, TimeUnit.SECONDS);// 延迟5秒后每隔5分钟执行一次run方法
		}
		return START_STICKY;
	}

	private void HttpAsyncMessage() {
		SqlManage.MyHttpAsync(getApplicationContext(), new SqlManage.MessageListener() {
			@Override
			public void message(String result) {
				if (result != null && result.length() > 0) {
					SqlManage.messageShowManager(getApplicationContext(), result, "notification");
					SqlManage.messageShowManager(getApplicationContext(), result, "dialog");
					SqlManage.messageShowManager(getApplicationContext(), result, "light");
				}
				Intent intent = new Intent();
				intent.setAction("com.evrolix.urundc.showmsgdialog");
				try {
					// An empty or non-JSON result raises JSONException; it is logged and the
					// broadcast still goes out, just without the timestamp extra.
					intent.putExtra("timestamp", ParseNetData.getFromObject(new JSONObject(result), "timestamp").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				getApplicationContext().sendBroadcast(intent);
			}
		});
	}
}
