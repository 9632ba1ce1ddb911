/*
 * Checks the app update path. Util.checkUpdate asks the server for version rows, and a newer row
 * for this app opens MyDialog with the row's description. Confirming downloads the file, starts
 * the package installer and posts a completion notification. MyDialog.myDialog is static and is
 * read to tell whether a dialog was offered. When the app is already current, a toast appears
 * instead, and rows for another SystemName are not offered.
 */
package core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrolix.urundc.R;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import support.ServerTest;

public class AppUpdateTest extends ServerTest {

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		// The version row names this app with VersionCode 2, and File names the stored bytes to be
		// downloaded under the ApkName.
		server.store.add("versions", new JSONObject().put("ApkName", "urundc_2.apk").put("SystemName", "想点就点")
				.put("VersionCode", 2).put("VersionName", "2.0").put("Description", "新增订餐提醒").put("File", "urundc.apk"));
		Activity main = Robolectric.buildActivity(Activity.class).setup().get();
		Util.checkUpdate(main, false).getServiceVersionInfo();
		waitFor(() -> MyDialog.myDialog != null);
		ViewGroup body = (ViewGroup) MyDialog.myDialog.findViewById(R.id.mydialog_rl_body);
		// The description is shown in the last child of the dialog body.
		assertEquals("新增订餐提醒", ((TextView) body.getChildAt(body.getChildCount() - 1)).getText().toString());
		MyDialog.myDialog.findViewById(R.id.mydialog_button_ok).performClick();

		Application app = RuntimeEnvironment.getApplication();
		// The installer intent is started on the application once the download finishes, so the
		// test waits for it there.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("urundc_2.apk", apk.getName());
		// The saved APK must match the stored file byte for byte, and it is named after ApkName.
		assertArrayEquals(server.store.file("urundc.apk"), Files.readAllBytes(apk.toPath()));
		Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("应用下载完成，点击安装！", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void sameVersionIsNotOfferedAndAnotherAppsIsIgnored() throws Exception {
		Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
		// With only the server's existing rows, the check shows the up-to-date toast and no
		// dialog.
		Util.checkUpdate(settings, true).getServiceVersionInfo();
		waitFor(() -> ShadowToast.showedToast("已经是最新版本！"));
		assertNull(MyDialog.myDialog);

		// Higher VersionCode 9, but under another SystemName, so it must not be offered.
		server.store.add("versions", new JSONObject().put("ApkName", "other.apk").put("SystemName", "别的应用")
				.put("VersionCode", 9).put("VersionName", "9.0").put("Description", "别的").put("File", "urundc.apk"));
		Util.checkUpdate(settings, true).getServiceVersionInfo();
		boolean[] asked = { false };
		// The listener only records that onRequesting ran, and the assertions below wait for that
		// flag before checking that no dialog opened and isupdate stayed false.
		AsyncRunner.HttpGet(new BaseRequestListener() {
			@Override
			public void onRequesting() {
				asked[0] = true;
			}
		});
		waitFor(() -> asked[0]);
		assertNull(MyDialog.myDialog);
		assertFalse(UrunApp.isupdate);
	}
}
