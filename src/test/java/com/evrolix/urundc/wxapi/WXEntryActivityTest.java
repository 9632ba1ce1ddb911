package com.evrolix.urundc.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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
		Robolectric.buildActivity(LoginAct.class).setup().get().loginByWx(null);
		WXEntryActivity wx = open(WXEntryActivity.class);
		waitFor(wx::isFinishing);
		JSONObject info = UserLocalInfo.getJsonUserLocalInfo(app());
		assertEquals(1, info.getInt("way"));
		assertEquals(UserLocalInfo.getWXInfoFromLocal(app(), "unionid"), info.getString("Wechat"));
		assertEquals(info.getString("NickName"), customer("Wechat", info.getString("Wechat")).getString("NickName"));
		assertTrue(UserLocalInfo.getWXInfoFromLocal(app(), "refreshToken").contains("\"refresh_token\""));
	}

	@Test
	public void weChatSignsInEachTimeAsTheCustomerItIsBoundTo() throws Exception {
		AccountApi.pointWeixinHere();
		signIn("101");
		Robolectric.buildActivity(BindAct.class).setup().get().bindWX(null);
		waitFor(open(WXEntryActivity.class)::isFinishing);
		for (int i = 0; i < 2; i++) {
			Robolectric.buildActivity(UserDetailInfoAct.class).setup().get().exit(null);
			Robolectric.buildActivity(LoginAct.class).setup().get().loginByWx(null);
			waitFor(open(WXEntryActivity.class)::isFinishing);
			assertEquals("101", UserLocalInfo.getJsonUserLocalInfo(app()).getString("CustomerId"));
		}
	}

	@Test
	public void aCancelledSignInReturnsToTheSignInScreen() {
		Intent cancelled = new Intent(app(), WXEntryActivity.class).putExtra("wx_type", 1).putExtra("wx_errCode", -2).putExtra("wx_transaction", "0");
		Robolectric.buildActivity(WXEntryActivity.class, cancelled).setup();
		assertEquals("已取消授权", ShadowToast.getTextOfLatestToast());
		next(LoginAct.class);
	}
}
