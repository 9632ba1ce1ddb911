/*
 * Covers WeChat sign-in as seen from the sign-in screen, the register screen and the bind screen.
 * The tests also cover a cancelled authorization. Each flow calls into the screen, opens the
 * WXEntryActivity it started and waits for it to finish. The test then reads what UserLocalInfo
 * stored locally and, in the first test, compares it with the server's customer row.
 */
package com.evrolix.urundc.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import activity.AccountAct;
import activity.Register_v2;

import android.content.Intent;

import com.evrolix.urundc.R;

import login.activity.LoginAct;
import login.userInfo.BindAct;
import login.userInfo.UserDetailInfoAct;
import login.userInfo.UserLocalInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.AccountApi;
import support.SignedIn;

public class WXEntryActivityTest extends SignedIn {

	@Test
	public void signsInWithWeChatThroughItsWebApi() throws Exception {
		AccountApi.pointWeixinHere();
		// loginByWx takes a View and is called with null, as a click handler that ignores its
		// argument.
		Robolectric.buildActivity(LoginAct.class).setup().get().loginByWx(null);
		WXEntryActivity wx = open(WXEntryActivity.class);
		waitFor(wx::isFinishing);
		JSONObject info = UserLocalInfo.getJsonUserLocalInfo(app());
		// way 1 is what this flow stores, and the stored Wechat value equals the unionid kept from
		// WeChat.
		assertEquals(1, info.getInt("way"));
		assertEquals(UserLocalInfo.getWXInfoFromLocal(app(), "unionid"), info.getString("Wechat"));
		assertEquals(info.getString("NickName"), customer("Wechat", info.getString("Wechat")).getString("NickName"));
		// The stored refresh token is the raw response JSON containing the refresh_token key, not
		// the bare token.
		assertTrue(UserLocalInfo.getWXInfoFromLocal(app(), "refreshToken").contains("\"refresh_token\""));
	}

	@Test
	public void theAccountPageNamesACustomerSignedInWithWeChatFromTheSignInChoice() throws Exception {
		AccountApi.pointWeixinHere();
		Robolectric.buildActivity(Register_v2.class).setup().get().findViewById(R.id.reg_img_weixin).performClick();
		WXEntryActivity wx = open(WXEntryActivity.class);
		waitFor(wx::isFinishing);
		AccountAct account = Robolectric.buildActivity(AccountAct.class).setup().get();
		assertEquals(UserLocalInfo.getJsonUserLocalInfo(app()).getString("NickName"), text(account, R.id.account_tv_username));
	}

	@Test
	public void weChatSignsInEachTimeAsTheCustomerItIsBoundTo() throws Exception {
		AccountApi.pointWeixinHere();
		signIn("101");
		Robolectric.buildActivity(BindAct.class).setup().get().bindWX(null);
		waitFor(open(WXEntryActivity.class)::isFinishing);
		// Runs twice, so the second sign-out and sign-in shows that the binding to customer 101
		// survives more than one WeChat sign-in.
		for (int i = 0; i < 2; i++) {
			Robolectric.buildActivity(UserDetailInfoAct.class).setup().get().exit(null);
			Robolectric.buildActivity(LoginAct.class).setup().get().loginByWx(null);
			waitFor(open(WXEntryActivity.class)::isFinishing);
			assertEquals("101", UserLocalInfo.getJsonUserLocalInfo(app()).getString("CustomerId"));
		}
	}

	@Test
	public void aCancelledSignInReturnsToTheSignInScreen() {
		// The intent carries wx_type 1 with errCode -2 and a transaction of "0". The activity
		// shows the cancelled-authorization toast and starts LoginAct again.
		Intent cancelled = new Intent(app(), WXEntryActivity.class).putExtra("wx_type", 1).putExtra("wx_errCode", -2).putExtra("wx_transaction", "0");
		Robolectric.buildActivity(WXEntryActivity.class, cancelled).setup();
		assertEquals("已取消授权", ShadowToast.getTextOfLatestToast());
		next(LoginAct.class);
	}
}
