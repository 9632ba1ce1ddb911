/*
 * Runs the splash screen LoadingAct against the test server's version table and checks where it
 * leads. With a newer version on wifi it offers an update, downloads the file and hands it to the
 * package installer; in the other cases tested it starts FirstActivity_v2. The helpers read
 * started intents from the application's shadow, so intents started by any of the activities are
 * seen. UrunApp.isupdate is static and is reset after each test.
 */
package activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import core.UrunApp;

import http.BaseHttp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import support.ServerTest;

public class LoadingActTest extends ServerTest {

	static Intent started() {
		Application app = RuntimeEnvironment.getApplication();
		// Waits until any started intent is queued, then takes it off the queue.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	static void home() {
		assertEquals(FirstActivity_v2.class.getName(), started().getComponent().getClassName());
	}

	LoadingAct splash;

	@After
	public void leaveTheUpdateFlag() {
		// The static flag would otherwise carry into the next test.
		UrunApp.isupdate = false;
	}

	/** The update offer of a splash just started, a dialog other than the last one. */
	AlertDialog offer(Dialog last) {
		splash = Robolectric.buildActivity(LoadingAct.class).setup().get();
		// Comparing with the previous dialog lets one test start a second splash and wait for that
		// splash's own offer.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != last);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** A newer version on the server, a device on wifi. */
	void newer() throws Exception {
		// A connected network of type name WIFI makes the offer mention wifi; the version row
		// offers 2.0 against the installed 1.0.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		server.store.add("versions", new JSONObject().put("ApkName", "urundc_2.apk").put("SystemName", "想点就点")
				.put("VersionCode", 2).put("VersionName", "2.0").put("Description", "新版").put("File", "urundc.apk"));
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstallerThenHome() throws Exception {
		newer();
		AlertDialog dialog = offer(null);
		assertEquals("检测到新版本，立即更新吗(1.0->2.0)\n(网络环境：wifi;可流畅更新！)", shadowOf(dialog).getMessage().toString());
		// Without mounted storage, as in the next test, accepting ends in the update-failed toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = started();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The saved file takes its name from ApkName and its bytes from the server's stored File.
		assertEquals("urundc_2.apk", apk.getName());
		assertArrayEquals(server.store.file("urundc.apk"), Files.readAllBytes(apk.toPath()));
		// The installer returning RESULT_CANCELED sends the splash home.
		shadowOf(splash).receiveResult(install, Activity.RESULT_CANCELED, null);
		home();
	}

	@Test
	public void noNewerVersionLaterNoStorageOrNoServerGoHome() throws Exception {
		// With no version row the splash goes straight home.
		Robolectric.buildActivity(LoadingAct.class).setup();
		home();
		newer();
		AlertDialog later = offer(null);
		later.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		home();
		// Accepting without mounted storage toasts and still goes home.
		offer(later).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.showedToast("更新异常"));
		home();
		// With the server unreachable the splash still goes home, and MainActivity.companyId is
		// refilled with the id asserted below.
		BaseHttp.USERURL[0] = "http://127.0.0.1:1/";
		MainActivity.companyId = "";
		Robolectric.buildActivity(LoadingAct.class).setup();
		home();
		assertEquals("4f5815ff02b8752db500000b", MainActivity.companyId);
	}
}
