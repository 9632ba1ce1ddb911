/*
 * Tests registration and sign-in through Login against the test server. A newly registered number
 * can sign in, after which the login state reads "0" and the stored user info holds the phone
 * number and way 0. A wrong password leaves the state at "1" and shows a toast. Each request's
 * callback object is polled until its status field moves off 0.
 */
package login;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;

import core.Util;

import http.ApiConfig;
import http.GeneralNet;

import login.userInfo.UserLocalInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import support.ServerTest;

public class LoginTest extends ServerTest {

	@Test
	public void registerThenSignInKeepsTheCustomer() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Login login = new Login(app);
		Bundle reg = new Bundle();
		reg.putString("MobilePhone", "13700137000");
		reg.putString("Password", "abc123");
		GeneralNet.AfterAction registered = new GeneralNet.AfterAction();
		login.register(Util.getServiceIP() + ApiConfig.register, reg, registered);
		// statusCode starts at 0, so any non-zero value means the reply has arrived, and the exact
		// code is asserted next.
		waitFor(() -> registered.statusCode != 0);
		assertEquals(200, registered.statusCode);

		Login.LoginAfterAction signedIn = login.new LoginAfterAction(0);
		login.login(Util.getServiceIP() + ApiConfig.login, account("13700137000", "abc123"), signedIn);
		waitFor(() -> signedIn.stateCode != 0);
		assertEquals("0", UserLocalInfo.getLoginState(app).getString("isLoginSuccess", ""));
		JSONObject info = UserLocalInfo.getJsonUserLocalInfo(app);
		assertEquals("13700137000", info.getString("MobilePhone"));
		assertEquals(0, info.getInt("way"));
	}

	@Test
	public void wrongPasswordLeavesTheCustomerSignedOut() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Login login = new Login(app);
		Login.LoginAfterAction signedIn = login.new LoginAfterAction(0);
		login.login(Util.getServiceIP() + ApiConfig.login, account("13800138000", "wrong"), signedIn);
		waitFor(() -> signedIn.stateCode != 0);
		assertEquals("1", UserLocalInfo.getLoginState(app).getString("isLoginSuccess", ""));
		waitFor(() -> ShadowToast.showedToast("密码错误"));
	}

	/**
	 * Fills the three keys the login request reads, with the number used as both MobilePhone and
	 * UserName. SignInStateTest reuses this helper.
	 */
	static Bundle account(String name, String password) {
		Bundle b = new Bundle();
		b.putString("MobilePhone", name);
		b.putString("UserName", name);
		b.putString("Password", password);
		return b;
	}
}
