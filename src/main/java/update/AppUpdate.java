/*
 * Checks a server for a newer build of the app and, when one exists, either asks the user or goes
 * straight on to install a cached APK or download a new one with a notification progress bar. The
 * caller first stores the endpoints with init, which persists them in the "versioninfo"
 * preferences, then calls getServiceVersionInfo. Its background request stores serviceInfo and
 * posts message 3, so start runs on the handler's thread, where it checks apkName, compares
 * versions and then shows a dialog or calls going. downFile runs on a worker thread and posts
 * progress (1) and completion (2) to the handler. The handler updates the notification and
 * launches the installer, reading fileSize, downLoadFileSize, mNotification and apkName, which the
 * worker writes.
 */
package update;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.evrolix.urundc.R;

import core.AsyncRunner;
import core.RequestError;
import core.MyDialog;
import core.MyToast;
import core.Util;

import http.BaseHttp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 检查服务器上APP版本信息,判断app是否需要更新
 * 默认情况下,需要调用参数分别为downloadAction、checkAction和systemId的初始化函数进行初始化后才能使用
 * AppUpdate apu = new AppUpdate(this);
 * apu.init(downloadAction, checkAction, systemId);
 */

@SuppressLint("NewApi")
public class AppUpdate {

	/**
	 * The "Data" object from the last successful check response; it is written on the request's
	 * thread and read by start.
	 */
	private JSONObject serviceInfo;

	/**
	 * Taken from the response's Content-Length; the handler divides by it to get the percentage.
	 */
	private int fileSize; // 安装文件总大小
	/**
	 * Running byte count written by downFile and read by handler case 1.
	 */
	private int downLoadFileSize; // 已下载文件大小

	private Notification mNotification;
	/**
	 * Folder that holds temp.apk, downloaded APKs and cached APKs, resolved once when the instance
	 * is built.
	 */
	private String apkPath = Environment.getExternalStorageDirectory()+"/urun";
	private Context context;
	private String systemId; // 系统产品Id
	private String checkAction; // 检索更新的url地址
	private String downloadAction; // 下载apk的url地址

	private String updateContent; // 升级信息
	
	/**
	 * When true, start skips the dialog and calls going directly, and downFile sends no progress
	 * or completion messages, so no notification is built or shown.
	 */
	private boolean isRunnigBack = false; // 运行在后台

	/**
	 * Assigned only in progressBarNotification; handler cases 1 and 2 rely on it, so they need
	 * startDown to have run in foreground mode.
	 */
	private NotificationManager mNotificationManager = null;
	private boolean canInstall = false;
	/**
	 * Set in start from the server's "ApkName"; used as the cached-file name, the rename target
	 * and the install URI.
	 */
	private String apkName;

	public AppUpdate(Context context) {
		this.context = context;
	}

	/**
	 * Falls back to the stored value only when the field is null or empty; if nothing is stored,
	 * getDataFromXML throws, the exception is printed and the current field value is returned.
	 */
	public String getSystemId() {
		try {
			if (systemId == null || systemId.equals("")) {
				systemId = getDataFromXML("systemId");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return systemId;
	}

	/**
	 * Persists before caching, so a later instance with the same context can recover the value
	 * through getSystemId.
	 */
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
			if (downloadAction == null || downloadAction.equals("")) {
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
			if (checkAction == null || checkAction.equals("")) {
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
	 * commit writes synchronously, so the value is on disk before the setter returns.
	 */
	private void saveToLocalXML(String key, String value) {
		SharedPreferences sp = context.getSharedPreferences("versioninfo", Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}

	/**
	 * An empty stored value is treated like a missing key and turned into an exception, which the
	 * getters catch.
	 */
	private String getDataFromXML(String key) throws Exception{
		SharedPreferences sp = context.getSharedPreferences("versioninfo", Context.MODE_PRIVATE);
		String value = sp.getString(key, "");
		if(value.equals(""))
			throw new Exception("本地没有保存"+key+"信息");
		return value;
	}

	/**
	 * Persists all three values through their setters; this must run before getServiceVersionInfo
	 * on a fresh install, or the check URL and id resolve to nothing.
	 */
	public void init(String downloadAction, String checkAction, String systemId) throws JSONException {
		setCheckAction(checkAction);
		setDownloadAction(downloadAction);
		setSystemId(systemId);
	}
	/**
	 * Reads the keys "downloadurl" and "checkurl" and throws when either is empty, so the caller
	 * learns that the download cannot proceed.
	 */
	public void getLocalData() throws Exception{
		SharedPreferences sp = context.getSharedPreferences("versioninfo", Context.MODE_PRIVATE);
		this.downloadAction = sp.getString("downloadurl","");
		this.checkAction = sp.getString("checkurl","");
		if (this.downloadAction.equals("")) {
			throw new Exception("下载器初始化未成功，缺少下载url");
		}
		if (this.checkAction.equals("")) {
			throw new Exception("下载器初始化未成功，缺少检测url");
		}
	}

	/**
	 * 开始检测版本更新
	 */
	private void start() {
		// Runs on the handler's thread after message 3, once serviceInfo has been set.
		try {
			apkName = serviceInfo.getString("ApkName");
			// Stops silently when the server's name would resolve outside apkPath, e.g.
			// "../x.apk", so the rename and the install URI stay inside the download folder.
			if (!isInApkPath(apkName)) {
				return;
			}
			// 比较服务器与本地版本
			boolean isUpdate = checkVersion(serviceInfo);

			// Foreground mode waits for the user through the dialog; background mode proceeds
			// without asking.
			if (isUpdate) {
				if (!isRunnigBack()) {
					setUpdateContent(serviceInfo.getString("Description"));
					showNoticeDialog();// 版本升级
				} else {
					going();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 本地已存在apk则执行安装，否则下载apk
	 */
	private void going() {
		// An APK already saved under apkPath/apkName is installed directly instead of being
		// downloaded again.
		if (isExistApk(apkName)) {
			context.getApplicationContext().startActivity(getInstallIntent(apkName));
		} else {
			// The full URL is the server base from Util followed by the stored download path.
			String url = Util.getServiceIP() + getDownloadAction();
			Util.showSystemLog(url);
			startDown(url);
		}
	}

	/**
	 * httpGET请求进行下载
	 * 
	 * @param downloadurl
	 * @throws IOException
	 */
	private void downFile(String downloadurl) throws IOException {
		// Next percentage threshold for progress messages; it grows by 10 each time a message is
		// due.
		int downloadCount = 0;
		String storageState = apkPath;
		File rf = new File(storageState);
		if (!rf.exists())
			rf.mkdir();

		// Data goes to temp.apk and is renamed to apkName only after the stream ends, so
		// isExistApk never finds a half-written file under the final name.
		File tempApkFile = new File(rf, "temp.apk");

		if (tempApkFile.exists())
			tempApkFile.deleteOnExit();
		URL myURL = new URL(downloadurl);
		URLConnection conn = myURL.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		FileOutputStream fos = null;
		try {
		// An unknown (-1) or zero length is rejected because both the threshold check and the
		// handler divide by fileSize.
		this.fileSize = conn.getContentLength();// 根据响应获取文件大小
		if (this.fileSize <= 0)
			throw new IOException("无法获知文件大小 ");
		if (is == null)
			throw new RuntimeException("stream is null");
		fos = new FileOutputStream(tempApkFile.getAbsolutePath());

		// 把数据存入路径+文件名
		byte buf[] = new byte[1024];
		downLoadFileSize = 0;
		do {
			// 循环读取
			int numread = is.read(buf);
			if (numread == -1) {
				break;
			}
			fos.write(buf, 0, numread);
			downLoadFileSize += numread;
			// The first chunk always reports, then one report per 10 percent. With fileSize 10240
			// and 1024-byte reads: chunk 1 reports and sets 10; at 2048 bytes, 20 - 10 >= 10
			// reports and sets 20; at 3072, 30 - 10 >= 20 sets 30. The long cast keeps bytes*100
			// from overflowing int on files larger than about 21 MB.
			if ((downloadCount == 0) || ((int) ((long) downLoadFileSize * 100 / fileSize) - 10 >= downloadCount)) {
				downloadCount += 10;
				if (!this.isRunnigBack())
					sendMsg(1);// 1表示下载中
			}
		} while (true);
		File newfile =  new File(rf, apkName);
		tempApkFile.renameTo(newfile);
		// Completion is posted only in foreground mode, because case 2 uses the notification
		// manager that background mode never creates.
		if (!this.isRunnigBack())
		    sendMsg(2);// 2表示下载完成
		
		} finally {
			// Each stream is closed in its own try, so a failure closing the file still lets the
			// network stream close.
			try {
				if (fos != null)
					fos.close();
			} catch (Exception ex) {
				Log.e("tag", "error: " + ex.getMessage(), ex);
			}
			try {
				if (is != null)
					is.close();
			} catch (Exception ex) {
				Log.e("tag", "error: " + ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Routes updates through the handler, so notification and toast work runs on the handler's
	 * looper rather than on the download thread.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * 通知栏progressBar提示
	 */

	@SuppressLint("NewApi")
	private void progressBarNotification() {
		// The progress notification is ongoing and not auto-cancelled; it is built here but only
		// posted, with id 0, when the first progress message arrives.
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.content_view);

		mNotification = new NotificationCompat.Builder(context.getApplicationContext())
				.setSmallIcon(R.drawable.ic_launcher).setTicker("开始下载").setContent(contentView).setOngoing(true)
				.setAutoCancel(false).build();
	}

	/**
	 * 下载apk
	 * 
	 * @param url
	 */
	private void startDown(final String url) {
		if (!isRunnigBack())
			progressBarNotification();
		// Network I/O runs on a separate thread; an IOException is only printed and no message is
		// sent, so the notification stays at its last progress.
		new Thread() {
			@Override
			public void run() {
				try {
					downFile(url);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 注册广播
	 */
	private void regReceiver() {
		IntentFilter mNotificationIntentFilter = new IntentFilter();
		mNotificationIntentFilter.addAction("test");
		context.registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (canInstall) {
					mNotificationManager.cancel(0);// 删除一个以前发过的通知
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(
							Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/urun/urundc.apk"),
							"application/vnd.android.package-archive");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}

			}
		}, mNotificationIntentFilter);
	}

	@SuppressLint("NewApi")
	private void installApkNotification(Intent intent) {
		// Tapping the notification or its update_layout view reopens the installer intent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.content_view);
		contentView.setOnClickPendingIntent(R.id.update_layout, contentIntent);
		mNotification = new NotificationCompat.Builder(context.getApplicationContext())
				.setSmallIcon(R.drawable.ic_launcher).setTicker("下载完成").setContentInfo("contentInfo")
				.setContentTitle(apkName).setContentText("应用下载完成，点击安装！").setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL)
				.build();
		mNotification.contentIntent = contentIntent;

		// Replaces the progress notification (id 0) with a completion notification (id 1), then
		// opens the installer right away as well.
		mNotificationManager.cancel(0);// 删除一个以前发过的通知
		mNotificationManager.notify(1, mNotification);
		context.getApplicationContext().startActivity(intent);
	}

	private Intent getInstallIntent(String apkname) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + apkPath + "/" + apkname),
				"application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * Created with the no-argument constructor, so it binds to the looper of the thread that
	 * constructs AppUpdate.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Same long cast as downFile; e.g. 5120 of 10240 bytes gives 50, and the bar uses
				// raw bytes with fileSize as its maximum.
				int result = (int) ((long) downLoadFileSize * 100 / fileSize);
				mNotification.contentView.setTextViewText(R.id.content_view_text1, result + "%");
				mNotification.contentView.setProgressBar(R.id.content_view_progress, fileSize, downLoadFileSize, false);
				mNotificationManager.notify(0, mNotification);
				break;
			case 2:
				installApkNotification(getInstallIntent(apkName));
				Toast.makeText(context.getApplicationContext(), "文件下载完成", Toast.LENGTH_LONG).show();
				break;
			case 3: // 获取完运行更新
				start();
				break;
			case -1:
				String error = msg.getData().getString("error");
				Toast.makeText(context.getApplicationContext(), error, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * A check is sent only while mNotification is null, i.e. before this instance has started a
	 * foreground download. The request carries the system id and the visit code from Util.
	 */
	public void getServiceVersionInfo() throws JSONException {
		if (mNotification == null) {
			Bundle bundle = new Bundle();
			bundle.putString("id", getSystemId());
			bundle.putString("VisitVerify", Util.getvisiftcode());
			AsyncRunner.HttpGet(
					new core.BaseRequestListener() {
						@Override
						public void onReading() {
							super.onReading();
						}

						@Override
						public void onRequesting() throws RequestError, JSONException {
							super.onRequesting();
							JSONObject json = BaseHttp
									.httpGet(BaseHttp.build_api(Util.getServiceIP() + getCheckAction(), bundle));
							Message msg = handler.obtainMessage();
							// On Status true, the Data object is stored before message 3 is
							// posted, so start sees it; any other status shows the failure toast.
							if (json.getBoolean("Status")) {
								serviceInfo = json.getJSONObject("Data");
								msg.what = 3;
								handler.sendMessage(msg);
							} else {
								onFailure();
							}
						}

						@Override
						public void onRequestError(RequestError e) {
							super.onRequestError(e);
						}

						@Override
						public void onFailure() {
							MyToast.showToast(AppUpdate.this.context, "获取更新失败", Toast.LENGTH_SHORT);
							super.onFailure();
						}
					});

		}
	}

	/**
	 * 显示版本更新通知对话框
	 */
	@SuppressLint("NewApi")
	private void showNoticeDialog() {

		// Only the left button ("更新") has a listener here; it starts the install or download and
		// closes the dialog.
		MyDialog md = new MyDialog(context);
		md.setBtnLeftOnClickListen(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				going();
				MyDialog.close();
			}
		});
		md.show("更新提示", getUpdateContent(), "更新", "稍后更新");
	}

	/**
	 * 获取当前应用程序版本号
	 * 
	 * @return
	 */
	private int getLocalVersionCode() {
		// Returns 0 when the package lookup fails, so any positive server version code then counts
		// as newer.
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 获取当前应用程序的名称
	 */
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

	/**
	 * 版本是否需要更新
	 */
	private boolean checkVersion(JSONObject serviceInfo) throws JSONException {
		// An update is due only when the server's SystemName equals the local app label and its
		// VersionCode is higher. A missing VersionCode stays 0, which is never greater than the
		// local code, so no update is offered.
		boolean result = false;
		String serviceAppName = "service no exist AppName";
		if (serviceInfo.has("SystemName"))
			serviceAppName = serviceInfo.getString("SystemName");

		String lacalAppName = getAppName();

		int serviceVerCode = 0;
		if (serviceInfo.has("VersionCode"))
			serviceVerCode = serviceInfo.getInt("VersionCode");
		int localVerCode = getLocalVersionCode();
		if (serviceAppName.equals(lacalAppName) && serviceVerCode > localVerCode) {
			result = true;
		}

		return result;
	}

	/**
	 * 判断apk目录下是否存在某文件
	 * 
	 * @param apkName
	 * @return
	 */
	private boolean isExistApk(String apkName) {
		// Checks only that the file exists, not its size or contents.
		File apkfile = new File(this.apkPath, apkName);
		return apkfile.exists();
	}

	private boolean isInApkPath(String name) {
		try {
			// The separator is appended so a sibling folder such as "urun2" cannot pass the prefix
			// test; an IOException while resolving paths counts as outside.
			String base = new File(this.apkPath).getCanonicalPath() + File.separator;
			return new File(this.apkPath, name).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
}
