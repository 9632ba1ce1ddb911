/*
 * Tests the invite-a-friend screen: each signed-in customer has a code, and entering another
 * customer's code links the two and gives both of them coupons. The screen can also share by
 * WeChat and Weibo and open the rules. The submit helper types a code, clicks submit and waits for
 * a given toast. Results are read back from the server's invitations and coupons tables. share and
 * signOut build fresh screens so what is shown can be checked after the signed-in customer
 * changes.
 */
package com.evrolix.urundc.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import activity.BenefitAct;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evrolix.urundc.R;
import com.evrolix.urundc.RuleActivity;
import com.evrolix.urundc.query.My_discount_coupon_Act;

import login.userInfo.UserDetailInfoAct;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import support.ServerTest;

public class WXShareActTest extends ServerTest {

	@Test
	public void friendsCodeAwardsBothAndTheInvitationIsSharedByWeChatAndWeibo() throws Exception {
		signIn("101");
		ActivityController<WXShareAct> c = Robolectric.buildActivity(WXShareAct.class).setup();
		WXShareAct a = c.get();
		// Customer 101's own code ZS0101 appears in the invite text.
		assertTrue(text(a, R.id.to_friend).contains("ZS0101"));
		// After 101 enters 102's code the code box is hidden, an invitation row links 102 as
		// inviter, 102 gets the invitation coupon and 101 ends up with 5 coupons.
		submit(a, "LS0102", "确认完毕");
		assertEquals(View.GONE, a.findViewById(R.id.share_import_invitation_code).getVisibility());
		JSONObject invitation = server.store.find("invitations", "InviteeId", "101");
		assertEquals("102", invitation.getString("InviterId"));
		assertEquals("邀请好友优惠券", server.store.all("coupons", "CustomerId", "102").get(0).getString("TicketName"));
		assertEquals(5, server.store.all("coupons", "CustomerId", "101").size());

		a.findViewById(R.id.share_re_wx).performClick();
		Intent wx = next(WXEntryActivity.class);
		assertEquals(2, wx.getIntExtra("wx_type", 0));
		Robolectric.buildActivity(WXEntryActivity.class, wx).setup();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.share_re_weibo).performClick();
		// Weibo sharing returns to this screen as a new intent, which finishes it.
		c.newIntent(next(WXShareAct.class));
		assertTrue(a.isFinishing());

		a.findViewById(R.id.btn_activity).performClick();
		RuleActivity rules = open(RuleActivity.class);
		rules.findViewById(R.id.rule_return_te).performClick();
		assertTrue(rules.isFinishing());
	}

	@Test
	public void oneFriendsCodeNotOneselfAndEveryFifthFriendEarnsAFreeMeal() throws Exception {
		// Nine invitations already credited to 102, so 101's entry below makes ten.
		for (int i = 1; i <= 9; i++) {
			server.store.add("invitations", new JSONObject().put("InviterId", "102").put("InviteeId", "9" + i));
		}
		WXShareAct a = Robolectric.buildActivity(WXShareAct.class).setup().get();
		a.findViewById(R.id.btn_activity_mygive).performClick();
		// The free-meal page needs a signed-in customer and only shows a sign-in toast otherwise.
		waitFor(() -> ShadowToast.showedToast("请先登录"));

		signIn("101");
		// The order matters: the own code and an unknown code are refused, the first valid code is
		// accepted, and a second entry is refused because 101 already entered one.
		submit(a, "ZS0101", "不能输入自己的邀请码");
		submit(a, "XX0000", "邀请码不存在");
		submit(a, "LS0102", "确认完毕");
		submit(a, "LS0102", "您已经输入过邀请码");

		signIn("102");
		a.findViewById(R.id.btn_activity_mygive).performClick();
		My_discount_coupon_Act m = open(My_discount_coupon_Act.class);
		// With ten friends, 102's page shows no friends left to invite and one free-meal ticket,
		// and tapping the ticket opens BenefitAct.
		assertEquals("5", text(m, R.id.discount_te_one));
		assertEquals("再邀0位", text(m, R.id.discount_te_detasck_count));
		assertEquals("获得1张免单券", text(m, R.id.discount_te_ticket_count));
		m.findViewById(R.id.discount_img_ticket).performClick();
		next(BenefitAct.class);
	}

	@Test
	public void theCodeBoxAndTheInvitationFollowWhoIsSignedIn() throws Exception {
		signIn("102");
		submit(share(), "ZS0101", "确认完毕");
		signOut();
		signIn("101");
		// 101 has not entered a code, so the box stays visible even though 102 entered 101's code.
		assertEquals(View.VISIBLE, share().findViewById(R.id.share_import_invitation_code).getVisibility());
		signOut();
		// Once signed out, the invite text no longer carries 101's code.
		assertFalse(text(share(), R.id.to_friend).contains("ZS0101"));
	}

	private static WXShareAct share() {
		return Robolectric.buildActivity(WXShareAct.class).setup().get();
	}

	private static void signOut() {
		Robolectric.buildActivity(UserDetailInfoAct.class).setup().get().exit(null);
	}

	private static void submit(WXShareAct a, String code, String toast) {
		((TextView) a.findViewById(R.id.ed_friend_phone)).setText(code);
		a.findViewById(R.id.btn_subim).performClick();
		// Waiting on the latest toast text means a toast left from an earlier submit cannot match
		// unless the text is the one expected.
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}
}
