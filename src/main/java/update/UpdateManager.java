/*
 * Compares the version code in an already-fetched JSON object (questionResult → Results) with the
 * installed code and, if the server's is higher, asks the user to update. On confirmation a
 * progress dialog opens while a worker thread downloads the APK to external storage, and mHandler
 * then launches the installer. Paths that end the flow without installing (no update, later, back
 * key, cancel, error) tell the caller's handler with arg1 20001. checkUpdate must run first, since
 * it sets jsonObject and mainHandler, which every later step reads.
 */
package update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evrolix.urundc.R;

import core.MyToast;
import core.UrunApp;
import core.Util;

import http.ApiConfig;
import http.BaseHttp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {

	private Activity mContext;

	/**
	 * Volatile because the cancel button sets it on the UI thread while the download loop reads it
	 * on the worker thread.
	 */
	private volatile boolean cancelUpdate = false;
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;

	HashMap<String, String> mHashMap;

	private String mSavePath;

	/**
	 * Percentage written by the download thread and applied to the bar by mHandler.
	 */
	private int progress;

	/**
	 * Static, so while any instance's download dialog is showing, showNoticeDialog in every
	 * instance does nothing.
	 */
	public static Dialog mDownloadDialog;

	private ProgressBar mProgress;

	String serviceVerName;

	Handler mainHandler;
	
	JSONObject jsonObject;

	public UpdateManager(Activity context) {
		this.mContext = context;
	}

	/**
	 * When there is no update, the parent is told unless the call came from "menulistadapter", and
	 * UrunApp.isupdate is reset to false either way.
	 */
	public void checkUpdate(Handler handler, JSONObject json,String from) {
		mainHandler = handler;
		jsonObject = json;
		if (isUpdate()) {
			showNoticeDialog();
		} else {
			if(!from.equals("menulistadapter"))
			sendMsgToParent();
			UrunApp.isupdate = false;
		}
	}

	/**
	 * 检查是否有最新版本
	 * 
	 * @return
	 */
	private boolean isUpdate() {

		// 获取当前软件版本
		int versionCode = getVersionCode(mContext);
		try {
			// verCode arrives as a string and is parsed, and verName is kept for the dialog text;
			// a missing key raises JSONException, which yields false.
			int serverVersionCode = Integer.parseInt(jsonObject.getJSONObject("questionResult").getJSONObject("Results").getString("verCode"));
			serviceVerName = jsonObject.getJSONObject("questionResult").getJSONObject("Results").getString("verName");
			System.out.println(versionCode+","+serverVersionCode+"====");
			// Besides returning true, it marks the update in UrunApp and in the "appupdate"
			// preferences.
			if (serverVersionCode > versionCode) {
				UrunApp.isupdate = true;
				SharedPreferences sp = mContext.getSharedPreferences("appupdate",Context.MODE_PRIVATE);
				sp.edit().putBoolean("isupdate", true).commit();
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取软件版本号
	 * 
	 * @param context
	 * @return
	 */
	private int getVersionCode(Activity context) {
		// Returns 0 when the package is not found, so any positive server code then counts as
		// newer.
		int versionCode = 0;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = context.getPackageManager().getPackageInfo("com.evrolix.urundc", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	private String getVersionName(Activity context) {
		String currenVerName = null;
		try {
			// 获取当前程序的版本名
			currenVerName = context.getPackageManager().getPackageInfo("com.evrolix.urundc", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return currenVerName;
	}

	/**
	 * 显示软件更新对话框
	 */
	@SuppressLint("NewApi")
	private void showNoticeDialog() {
		// Prevents a second prompt while a download dialog from any instance is still showing.
		if (mDownloadDialog == null || !mDownloadDialog.isShowing()) {

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(mContext.getString(R.string.soft_update_info)
					+ "(" + getVersionName(mContext) + "->" + serviceVerName
					+ ")\n" + "(网络环境："
					+ (Util.getConnType(mContext).equals("WIFI") ? "wifi;可流畅更新！)":"非wifi;因网络原因,可能会出现更新迟缓或异常！)"));
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent event) {
					// Only the first back press notifies the parent; returning false leaves the
					// dialog's normal back handling in place.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						sendMsgToParent();
					}
					return false;
				}
			});
			builder.setPositiveButton(R.string.soft_update_updatebtn,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							showDownloadDialog();
						}
					});
			builder.setNegativeButton(R.string.soft_update_later,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendMsgToParent();
							dialog.dismiss();
						}
					});
			Dialog noticeDialog = builder.create();
			noticeDialog.show();
		}
	}

	@SuppressLint({ "NewApi", "InflateParams" })
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(R.string.soft_updating);

		View v = LayoutInflater.from(mContext).inflate(
				R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		// The dialog is non-cancelable, so this button is the only way to stop the download; it
		// sets cancelUpdate, which the loop checks after each chunk.
		builder.setNegativeButton(R.string.soft_update_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						sendMsgToParent();
						cancelUpdate = true;
					}
				}).setCancelable(false);
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		downloadApk();
	}

	private void downloadApk() {
		new downloadApkThread().start();
	}

	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				// Downloads only when external storage is mounted; otherwise it reports the
				// failure through UpdateEXC.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String sdpath = Environment.getExternalStorageDirectory()
							+ "/";
					mSavePath = sdpath + "download";
					
					String apkName = jsonObject.getJSONObject("questionResult").getJSONObject("Results").getString("appName");
					// Rejects an appName that resolves outside the download folder, e.g.
					// "../a.apk", before any connection is made.
					if (!isInFolder(new File(mSavePath), new File(mSavePath, apkName))) {
						throw new IOException("invalid file name: " + apkName);
					}
					Bundle bundle = new Bundle();
					bundle.putString("filename", apkName);
					String downloadURL = BaseHttp.USERURL[0]
							+ ApiConfig.update
							+ "?Id="
							+ 123;
					URL url = new URL(downloadURL);

					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = null;
					try {

					File file = new File(mSavePath);
					if (!file.exists()) {
						file.mkdir();
					}
					File apkFile = new File(mSavePath, apkName);
					fos = new FileOutputStream(apkFile);
					int count = 0;
					byte[] buf = new byte[1024];

					// Each chunk posts DOWNLOAD before being written; a read returning 0 or -1
					// posts DOWNLOAD_FINISH. E.g. 512 of 2048 bytes gives 25. When the loop ends
					// through cancelUpdate or a closed dialog, no finish message is sent and the
					// partial file stays in place.
					do {
						int numread = is.read(buf);
						count += numread;
						progress = (int) (((float) count / length) * 100);
						// 更新进度
						if (numread <= 0) {
							// 下载完成通知安装
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}

						mHandler.sendEmptyMessage(DOWNLOAD);
						fos.write(buf, 0, numread);
					} while (!cancelUpdate && mDownloadDialog.isShowing());// 点击取消就停止下载.
					} finally {
						// Nested finally blocks let the input stream close and the connection
						// disconnect even if an earlier close throws.
						try {
							if (fos != null) {
								fos.close();
							}
						} finally {
							try {
								is.close();
							} finally {
								conn.disconnect();
							}
						}
					}
				} else {
					UpdateEXC();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				UpdateEXC();
			} catch (IOException e) {
				e.printStackTrace();
				UpdateEXC();
			} catch (JSONException e) {
				e.printStackTrace();
				UpdateEXC();
			}
			// Runs after success, cancellation or any caught failure, so the progress dialog never
			// stays open.
			mDownloadDialog.dismiss();
		}
	}

	/**
	 * Bound to the thread that constructs UpdateManager; it applies progress and starts the
	 * install away from the worker thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DOWNLOAD:
					mProgress.setProgress(progress);
					break;
				case DOWNLOAD_FINISH:
					installApk();
					break;
				default:
					break;
			}
		}

	};

	/**
	 * Reads appName again from the JSON and returns silently if the file is missing; the installer
	 * is started for result with request code 20001.
	 */
	private void installApk() {
		String apkName = null;
		try {
			apkName = jsonObject.getJSONObject("questionResult").getJSONObject("Results").getString("appName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		File apkfile = new File(mSavePath, apkName);
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivityForResult(i, 20001);
	}

	/**
	 * Signals through arg1 20001 that the update flow ended without an install; what is left at 0.
	 */
	void sendMsgToParent() {
		if (mainHandler != null) {
			Message msg = new Message();
			msg.arg1 = 20001;
			mainHandler.sendMessage(msg);
		}
	}

	/**
	 * Shows an update-error toast, then releases the caller just like the other exit paths.
	 */
	void UpdateEXC() {
		MyToast.showToast(mContext.getApplicationContext(), "更新异常", Toast.LENGTH_SHORT);
		sendMsgToParent();
	}

	/**
	 * Compares canonical paths, and the trailing separator keeps a sibling such as "download2"
	 * from matching "download".
	 */
	private static boolean isInFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

}
