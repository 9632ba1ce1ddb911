/*
 * Checks a server for a newer build of this app and, when one exists, downloads the APK and opens
 * the package installer. getServiceVersionInfo queries checkIp plus checkAction and stores the
 * returned Data in serviceInfo. It then posts message 3, so start runs on the handler's thread.
 * start either shows a confirm dialog or, in background mode, calls going, which installs a cached
 * APK or starts a download thread. That thread reports progress, success and failure back through
 * handler messages 1, 2 and 4, which drive the notifications. getInstance must run first because
 * every method reads the static Activity it sets.
 */
package core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import http.BaseHttp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新服务类
 * 
 */
@SuppressLint("NewApi")
public class AppUpdate {
	private static final String TAG = "AppUpdate";
	/**
	 * Shared instance; destroy clears only this reference, while the static context keeps the last
	 * Activity.
	 */
	public static AppUpdate appUpdate;

	// a base setting
	private String apkPath = Environment.getExternalStorageDirectory() + "/urun";
	/**
	 * Set from the server's "ApkName" in start; it is the final file name under apkPath and the
	 * title of result notifications.
	 */
	private String apkName;
	/**
	 * When true, the dialog is skipped and downFile sends no progress or result messages, so the
	 * update runs with no UI.
	 */
	private boolean isRunnigBack = false;
	private int appIcon; // notification
	/**
	 * Replaced on every getInstance call; preferences, toasts, notifications and package lookups
	 * all go through it.
	 */
	private static Activity context;
	private MyDialog md;

	// about download service
	private String downLoadIp; // 下载包的服务器地址
	private String downloadAction; // 短链(含参数)
	private String downloadUrl; // 完整的下载url

	// about api
	private String checkIp; // 检测更新的服务器地址
	private String checkAction; // 检测更新链接

	// service parameters
	private String systemId; // 系统ID

	// version parameters
	private JSONObject serviceInfo;
	private String updateContent; // 更新内容

	/**
	 * Bytes written so far; reset to 0 before each read loop.
	 */
	private int downLoadFileSize;
	/**
	 * Taken from Content-Length; downFile aborts when it is 0 or less, so the percentage divisions
	 * never see zero.
	 */
	private int fileSize;
	private NotificationManager mNotificationManager = null;
	private Notification mNotification;

	/**
	 * Read only by the receiver built in regReceiver.
	 */
	private boolean canInstall = false;
	public boolean hasAler = false; // 是否已弹出
	/**
	 * Guards getServiceVersionInfo from starting a second check; it only turns true when the first
	 * progress message is handled.
	 */
	private boolean isDownloading = false; // 是否在下载中
	/**
	 * When false, checkVersion skips the "already latest" toast.
	 */
	private boolean isNotic = true;


	/**
	 * Created without a Looper, so it runs messages on the thread that builds the instance; codes
	 * are 1 progress, 2 done, 3 version data ready, 4 failed and -1 error text under "error".
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					// Long math keeps downLoadFileSize*100 from overflowing int past about 21 MB;
					// e.g. 512000 of 2048000 bytes gives 51200000/2048000 = 25%.
					int result = (int) (downLoadFileSize * 100L / fileSize);
					mNotification.contentView.setTextViewText(R.id.content_view_text1, result + "%");
					mNotification.contentView.setProgressBar(R.id.content_view_progress, fileSize, downLoadFileSize, false);
					// Id 0 is the ongoing progress notification; resultNotification cancels it and
					// posts the outcome under id 1.
					mNotificationManager.notify(0, mNotification);
					isDownloading = true;
					break;
				case 2:
					// The installer is opened at once, and the notification carries the same
					// intent so it can be reopened later.
					Intent successIntent = getInstallIntent(apkName);
					successIntent.putExtra("ticker", "下载完成！");
					successIntent.putExtra("content", "应用下载完成，点击安装！");
					resultNotification(successIntent);
					isDownloading = false;
					context.getApplicationContext().startActivity(successIntent);
					Toast.makeText(context.getApplicationContext(), "文件下载完成", Toast.LENGTH_LONG).show();
					break;
				case 3:
					start();
					break;
				case 4:
					// Carries only the ticker and content extras that resultNotification reads.
					Intent failIntent = new Intent();
					failIntent.putExtra("ticker", "下载失败！");
					failIntent.putExtra("content", "应用下载失败!");
					isDownloading = false;
					resultNotification(failIntent);
					break;
				case -1:
					Bundle b = msg.getData();
					String error = b.getString("error");
					Toast.makeText(context.getApplicationContext(), error, Toast.LENGTH_LONG).show();
					break;
			}
		}
	};

	/**
	 * Creates the instance only once but swaps in the given Activity each time, so the latest
	 * caller's context is used.
	 */
	public static AppUpdate getInstance(Activity _context) {
		if (appUpdate == null) {
			appUpdate = new AppUpdate();
		}
		context = _context;
		return appUpdate;
	}

	public void destroy() {
		if (appUpdate != null) {
			appUpdate = null;
		}
	}

	/**
	 * A missing icon (0 or less) is only logged; the value is still returned.
	 */
	public int getAppIcon() {
		if (appIcon <= 0) {
			try {
				throw new FileNotFoundException(
						"没有设置通知栏图标");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return appIcon;
	}

	public void setAppIcon(int appIcon) {
		this.appIcon = appIcon;
	}

	public boolean isNotic() {
		return isNotic;
	}

	public void setNotic(boolean isNotic) {
		this.isNotic = isNotic;
	}

	/**
	 * Looks in the field, then in preferences; if nothing is stored, getDataFromXML throws and the
	 * value falls back to Util.getServiceIP(), which is cached in the field but not saved.
	 */
	public String getCheckIp() {
		try {
			if (isNull(checkIp)) {
				checkIp = getDataFromXML("checkIp");
			}
		} catch (Exception e) {
			checkIp = Util.getServiceIP();
		}
		return checkIp;
	}

	/**
	 * Saves to preferences before setting the field, so the value outlives the process.
	 */
	public void setCheckIp(String checkIp) {
		saveToLocalXML("checkIp", checkIp);
		this.checkIp = checkIp;
	}

	public String getDownLoadIp() {
		try {
			if (isNull(downLoadIp)) {
				downLoadIp = getDataFromXML("downLoadIp");
			}
		} catch (Exception e) {
			downLoadIp = Util.getServiceIP();
		}
		return downLoadIp;
	}

	public void setDownLoadIp(String downLoadIp) {
		saveToLocalXML("downLoadIp", downLoadIp);
		this.downLoadIp = downLoadIp;
	}

	/**
	 * Unlike the IP getters there is no fallback; with nothing stored the field stays null or
	 * empty.
	 */
	public String getSystemId() {
		try {
			if (isNull(systemId)) {
				systemId = getDataFromXML("systemId");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return systemId;
	}

	public void setSystemId(String systemId) {
		saveToLocalXML("systemId", systemId);
		this.systemId = systemId;
	}

	public boolean isRunnigBack() {
		return isRunnigBack;
	}

	public void setRunnigBack(boolean isRunnigBack) {
		this.isRunnigBack = isRunnigBack;
	}

	public String getDownloadAction() {
		try {
			if (isNull(downloadAction)) {
				downloadAction = getDataFromXML("downloadAction");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return downloadAction;
	}

	public void setDownloadAction(String downloadAction) {
		saveToLocalXML("downloadAction", downloadAction);
		this.downloadAction = downloadAction;
	}

	public String getCheckAction() {
		try {
			if (isNull(checkAction)) {
				checkAction = getDataFromXML("checkAction");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return checkAction;
	}

	public void setCheckAction(String checkAction) {
		saveToLocalXML("checkAction", checkAction);
		this.checkAction = checkAction;
	}

	public String getUpdateContent() {
		return updateContent;
	}

	public void setUpdateContent(String updateContent) {
		this.updateContent = updateContent;
	}

	/**
	 * Null and the empty string are treated alike.
	 */
	private boolean isNull(String str) {
		boolean isNull = false;
		if (str == null || str.equals("")) 
			isNull = true;
		return isNull;
	}

	private void saveToLocalXML(String key, String value) {
		SharedPreferences sp = context.getSharedPreferences("versioninfo", Context.MODE_PRIVATE);
		// commit writes synchronously on the calling thread.
		sp.edit().putString(key, value).commit();
	}

	/**
	 * An empty stored value counts as missing and throws, so callers can tell it apart from a real
	 * value.
	 */
	private String getDataFromXML(String key) throws Exception {
		String str = context.getSharedPreferences("versioninfo", Context.MODE_PRIVATE).getString(key, "");
		if (str.equals(""))
			throw new Exception("本地没有保存" + key + "信息");
		return str;
	}

	// 必须要执行的初始化
	public void init(String downloadAction, String checkAction, String systemId) {
		setCheckAction(checkAction);
		setDownloadAction(downloadAction);
		setSystemId(systemId);
	}

	/**
	 * Reads the keys "downloadurl" and "checkurl", which differ from the "downloadAction" and
	 * "checkAction" keys the setters write.
	 */
	public void getLocalData() throws Exception {
		SharedPreferences sp = context.getSharedPreferences("versioninfo", Context.MODE_PRIVATE);
		downloadAction = sp.getString("downloadurl", "");
		checkAction = sp.getString("checkurl", "");
		if (downloadAction.equals(""))
			throw new Exception("下载器初始化未成功，缺少下载url");
		if (checkAction.equals(""))
			throw new Exception("下载器初始化未成功，缺少检测url");
	}

	// 检测版本开始
	private void start() {
		try {
			apkName = serviceInfo.getString("ApkName");
			boolean isUpdate = checkVersion(serviceInfo);
			if (isUpdate) {
				saveToLocalXML("lastVersion", serviceInfo.toString());
				if (!isRunnigBack()) {
					setUpdateContent(serviceInfo.getString("Description"));
					showNoticeDialog();
				} else {
					// 开始下载
					going();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 开始下载或者安装
	private void going() {
		if (isExistApk(apkName)) {
			context.getApplicationContext().startActivity(getInstallIntent(apkName));
		} else {
			try {
				downloadUrl = serviceInfo.has("DownUrl") ? serviceInfo
						.getString("DownUrl") : getDownLoadIp()
						+ getDownloadAction();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			startDown(downloadUrl);
		}
	}

	// 保存服务端版本
	private void downFile(String url) throws IOException {

		// 用于发送消息
		int downloadCount = 0;

		String filename = apkPath;

		File apkPath = new File(filename);
		if (!apkPath.exists()) {
			apkPath.mkdir();
		}

		File apkFile = new File(apkPath, "temp.apk");
		if (apkFile.exists()) {
			// deleteOnExit only schedules removal at VM exit; the FileOutputStream below truncates
			// the file anyway.
			apkFile.deleteOnExit();
		}

		if (url != null && !url.equals("")) {
			URL myURL = new URL(url);
			URLConnection conn = myURL.openConnection();
			// Both timeouts are 30 minutes (1,800,000 ms).
			conn.setReadTimeout(30 * 60 * 1000);
			conn.setConnectTimeout(30 * 60 * 1000);
			conn.connect();
			InputStream is = conn.getInputStream();
			this.fileSize = conn.getContentLength();// 根据响应获取文件大小
			if (this.fileSize <= 0) {
				is.close();
				throw new RuntimeException("无法获知文件大小 ");
			}
			if (is == null)
				throw new RuntimeException("stream is null");
			FileOutputStream fos = new FileOutputStream(apkFile.getAbsolutePath());
			byte buf[] = new byte[1024];
			downLoadFileSize = 0;
			try {
				do {
					int numread = is.read(buf);
					if (numread == -1) {
						break;
					}
					fos.write(buf, 0, numread);
					downLoadFileSize += numread;
					// Throttles progress to about every 2%: the first chunk sends and sets
					// downloadCount to 2, the next send needs 4%, then 6%, and so on, one step per
					// chunk.
					if (downloadCount == 0 || (int) (downLoadFileSize * 100L / fileSize) - 2 >= downloadCount) {
						downloadCount += 2;
						if (!isRunnigBack()) {
							sendMsg(1);// 通知handler消息
						}
					}
				} while (true);
			} catch (SocketException e) {
				if (downLoadFileSize < fileSize) {
					if (!isRunnigBack()) {
						sendMsg(4);
					}
					try {
						fos.close();
						is.close();
					} catch (Exception ex) {
						Log.e("tag", "error: " + ex.getMessage(), ex);
					}
					isDownloading = false;
					return;
				}
			} catch (IOException e) {
				try {
					fos.close();
					is.close();
				} catch (Exception ex) {
					Log.e("tag", "error: " + ex.getMessage(), ex);
				}
				throw e;
			}

			apkFile.renameTo(new File(apkPath, apkName));
			if (!isRunnigBack()) {
				sendMsg(2);// 通知handler消息
			}
			try {
				fos.close();
				is.close();
			} catch (Exception ex) {
				Log.e("tag", "error: " + ex.getMessage(), ex);
			}
		} else {
			Log.d("AppUpdate", "Url 是空的");
		}
	}

	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	// 条形更新栏
	@SuppressLint("NewApi")
	private void progressBarNotification() {
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.content_view);
		mNotification = new NotificationCompat.Builder(context.getApplicationContext())
				.setSmallIcon(getAppIcon())
				.setTicker("开始下载")
				.setContent(remoteViews).setOngoing(true)
				.setAutoCancel(false).build();
	}

	private void startDown(final String url) {
		if (!isRunnigBack()) {
			progressBarNotification();
		}
		// The blocking download runs off the handler thread and reports back only through sendMsg.
		new Thread() {
			public void run() {
				try {
					downFile(url);
				} catch (Exception e) {
					e.printStackTrace();
					isDownloading = false;
					if (!isRunnigBack()) {
						sendMsg(4);
					}
				}
			}
		}.start();
	}

	// 通知监听
	private void regReceiver() {
		IntentFilter mNotificationIntentFilter = new IntentFilter();
		mNotificationIntentFilter.addAction("test");
		context
				.registerReceiver(new BroadcastReceiver() {

					@Override
					public void onReceive(Context context, Intent intent) {
						if (canInstall) {
							mNotificationManager.cancel(0);
							intent.setAction(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.parse("file://"
									+ Environment.getExternalStorageDirectory()
									+ "/urun/urundc.apk"),
									"application/vnd.android.package-archive");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					}
				}, mNotificationIntentFilter);
	}

	@SuppressLint("NewApi")
	private void resultNotification(Intent intent) {
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
				Intent.FLAG_ACTIVITY_NEW_TASK);
		RemoteViews remoteView = new RemoteViews(context.getPackageName(),
				R.layout.content_view);
		remoteView.setOnClickPendingIntent(R.id.update_layout, pIntent);
		mNotification = new NotificationCompat.Builder(
				context.getApplicationContext())
				.setSmallIcon(getAppIcon())
				.setTicker(intent.getStringExtra("ticker"))
				.setContentTitle(apkName)
				.setContentText(intent.getStringExtra("content"))
				.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL)
				.build();
		mNotification.contentIntent = pIntent;
		mNotificationManager.cancel(0);
		mNotificationManager.notify(1, mNotification);
	}

	private Intent getInstallIntent(String apkName) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + apkPath + "/" + apkName),"application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	// 提供访问方法
	public void getServiceVersionInfo() {

		if (isDownloading) {
			Toast.makeText(context, "正在下载更新包,小等~", Toast.LENGTH_LONG).show();
		} else {
			final Bundle bundle = new Bundle();
			bundle.putString("SystemId", getSystemId());
			bundle.putString("VisitVerify", Util.getvisiftcode());
			BaseRequestListener listener = new BaseRequestListener() {
				@Override
				public void onReading() {
					super.onReading();
				}

				@Override
				public void onRequesting() throws RequestError, JSONException {
					super.onRequesting();
					JSONObject json = BaseHttp.httpGet(BaseHttp.build_api(getCheckIp() + getCheckAction(), bundle));
					Message msg = handler.obtainMessage();
					// Only a true "Status" stores Data; the handler message moves version handling
					// onto the handler's thread.
					if (json.getBoolean("Status")) {
						serviceInfo = json.getJSONObject("Data");
						msg.what = 3;
						handler.sendMessage(msg);
					} else {
						// A false status ends in onFailure, which here adds nothing to the base
						// listener.
						onFailure();
					}

				}

				@Override
				public void onRequestError(RequestError e) {
					super.onRequestError(e);
				}

				@Override
				public void onFailure() {
					super.onFailure();
				}
			};
			AsyncRunner.HttpGet(listener);
		}
	}

	@SuppressLint("NewApi")
	private void showNoticeDialog() {
		md = new MyDialog(context);
		md.setBtnRightClickListen(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 开始异步下载
				going();
				MyDialog.close();
			}
		});
		TextView content = new TextView(context);
		content.setText(getUpdateContent());
		content.setGravity(Gravity.CENTER);
		md.show("更新提示", "稍后更新", "更新", content);
	}

	public MyDialog getDialog() {
		return md;
	}

	// 得到本地版本号
	public static int getLocalVersionCode() {
		int versionCode = 0;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	// 得到应用名
	private String getAppName() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
		return applicationName;
	}

	// 检测版本
	private boolean checkVersion(JSONObject serviceInfo) throws JSONException {

		// 返回是否有更新的版本
		boolean isUpdate = false;

		String serviceAppName;
		if (serviceInfo.has("SystemName")) {
			serviceAppName = serviceInfo.getString("SystemName");
		} else {
			serviceAppName = "service no exist AppName";
		}

		String lacalAppName = getAppName();
		int serviceVerCode = 0;
		if (serviceInfo.has("VersionCode")) {
			serviceVerCode = serviceInfo.getInt("VersionCode");
		}
		int localVerCode = getLocalVersionCode();

		// 判断是否在同一套应用中
		if (lacalAppName.contains(serviceAppName)) {
			if (serviceVerCode > localVerCode) {
				// 本地有，但是服务器有更新的版本
				UrunApp.isupdate = true;
				isUpdate = true;
			} else {
				if (isNotic()) {
					MyToast.showToast(context, "已经是最新版本！", Toast.LENGTH_LONG);
				}
			}
		} else {
			try {
				throw new Exception("本地与服务的systemName不同！");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isUpdate;
	}

	// 判断是否存在APK
	private boolean isExistApk(String apkName) {
		File file = new File(apkPath, apkName);
		return file.exists();
	}
}
