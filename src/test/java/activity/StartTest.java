/*
 * Starts the app the way the launcher does and follows the splash to the screen it opens. It then
 * checks the main screen's tab switching and how a saved sign-in is replayed at each start.
 * launchAndFollow is shared by all three tests: it resolves the launcher activity from the
 * manifest, builds it with the launch intent and polls until that activity starts its successor.
 * The sign-in test counts login requests by wrapping the server's existing handler, so the real
 * answer is still returned.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.evrolix.urundc.R;

import core.DesEcbUtil;
import core.UrunApp;

import http.ApiConfig;

import java.util.concurrent.atomic.AtomicInteger;

import login.userInfo.UserLocalInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.CanteenServer;

import support.ServerTest;

public class StartTest extends ServerTest {

	/** Starts the manifest's launcher and waits for the screen it opens. */
	static Intent launchAndFollow() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class name comes from the launch intent's component, so the test follows whichever
		// activity the manifest marks as launcher.
		Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		// The splash moves on asynchronously; peek waits without consuming the intent, and getNext
		// then takes it for the caller.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void launcherOpensTheMainScreenWhoseFourTabsSwitch() throws Exception {
		Intent next = launchAndFollow();
		assertEquals(MainActivity_v2.class.getName(), next.getComponent().getClassName());
		MainActivity_v2 main = Robolectric.buildActivity(MainActivity_v2.class, next).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpage);
		// A null view is enough to switch pages; tab three is page index 2, and the tv_feedback
		// label changes colour between the two pages.
		main.toThirdFragment(null);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(Color.parseColor("#81C024"), ((TextView) main.findViewById(R.id.tv_feedback)).getCurrentTextColor());
		main.toSecondFragment(null);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(Color.parseColor("#B1B2B1"), ((TextView) main.findViewById(R.id.tv_feedback)).getCurrentTextColor());
	}

	@Test
	public void savedSignInSignsInAgainOnStartUntilRefused() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AtomicInteger signIns = new AtomicInteger();
		// The original endpoint is taken before route replaces it, so the wrapper can count each
		// login request and still forward it.
		CanteenServer.Endpoint login = server.endpoint(ApiConfig.login);
		server.route(ApiConfig.login, r -> {
			signIns.incrementAndGet();
			return login.handle(r);
		});
		signIn("101");
		assertEquals(MainActivity_v2.class.getName(), launchAndFollow().getComponent().getClassName());
		// The fixture's sign-in and the start together hit the login route twice; state "0" is
		// stored on success, while the refused case below stores "1".
		assertEquals(2, signIns.get());
		assertEquals("0", UserLocalInfo.getLoginState(app).getString("isLoginSuccess", ""));
		// the password changed on another phone: the next start is refused, and the one after sends no sign-in
		server.store.find("customers", "CustomerId", "101").put("Password", "changed");
		launchAndFollow();
		assertEquals("1", UserLocalInfo.getLoginState(app).getString("isLoginSuccess", ""));
		assertEquals(MainActivity_v2.class.getName(), launchAndFollow().getComponent().getClassName());
		assertEquals(3, signIns.get());
	}

	@Test
	public void refusedOldSignInStillLeavesTheSplash() throws Exception {
		// Writes a saved login of type 2 with a DES-encrypted wrong password straight into the
		// stored login preferences, without going through signIn.
		UrunApp.loginUser.edit().putInt("currenlogtype", 2).putString("username", "13800138000")
				.putString("password", DesEcbUtil.encryptDES("wrong", DesEcbUtil.KEY)).commit();
		// Even when the replayed sign-in is refused, the splash still hands over to the main
		// screen, and the login state becomes "1".
		assertEquals(MainActivity_v2.class.getName(), launchAndFollow().getComponent().getClassName());
		assertEquals("1", UserLocalInfo.getLoginState(RuntimeEnvironment.getApplication()).getString("isLoginSuccess", ""));
	}
}
