/*
 * Tests the account tab. For a signed-in customer it checks the name, the masked phone number, and
 * the counts of valid coupons and new messages fetched from the test server. It also checks the
 * screen each row opens and the prompts shown when signed out. tab() hosts a new FourthFragment in
 * a bare activity on each call, so each call loads its data afresh.
 */
package fragment;

import static org.junit.Assert.assertEquals;

import activity.BenefitAct;
import activity.HelpCenterActivity;
import activity.OpinionActicity;
import activity.QRAct;
import activity.SettingActivity;
import activity.SpecialOffersActivity;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.evrolix.urundc.R;
import com.evrolix.urundc.wxapi.WXShareAct;

import java.text.SimpleDateFormat;
import java.util.Date;

import login.activity.LoginAct;
import login.userInfo.UserDetailInfoAct;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import support.SignedIn;

public class FourthFragmentTest extends SignedIn {

	View tab() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FourthFragment me = new FourthFragment();
		// executePendingTransactions makes the commit take effect now, so getView() is already
		// non-null when it is returned.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return me.getView();
	}

	void add(String table, String id, String field, long at) throws Exception {
		// Times are stored as formatted text in the default time zone, to the second.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(at));
		// Prefixing the table name to the store's next id keeps each row's Id unique.
		server.store.add(table, new JSONObject().put("Id", table + server.store.nextId()).put("CustomerId", id).put(field, time));
	}

	@Test
	public void showsTheCustomerAndCountsValidCouponsAndNewMessages() throws Exception {
		long now = System.currentTimeMillis(), day = 86400000L;
		// Both tables are cleared first, so only the rows added below count.
		server.store.table("coupons").clear();
		server.store.table("messages").clear();
		// For customer 101, of the two coupons only the one ending tomorrow is still valid, and
		// the third coupon belongs to 102, so the coupon count is 1. Both messages are dated in
		// the past, so the message count is 2.
		add("coupons", "101", "EndTime", now + day);
		add("coupons", "101", "EndTime", now - day);
		add("coupons", "102", "EndTime", now + day);
		add("messages", "101", "CreateTime", now - day);
		add("messages", "101", "CreateTime", now - 2 * day);
		signIn(0, "MobilePhone", "13800138000", "Password", "123456");
		View v = tab();
		assertEquals("张三", text(v, R.id.user_info_tv_name));
		assertEquals("138****8000", text(v, R.id.user_info_tv_mark));
		waitFor(() -> text(v, R.id.fourth_tv_msg_num).equals("2"));
		assertEquals("1", text(v, R.id.fourth_tv_coupon_num));
		// After a message dated tomorrow is added, a freshly hosted tab must show 1, not 3, so the
		// message count is not a plain total of the customer's messages.
		add("messages", "101", "CreateTime", now + day);
		View again = tab();
		waitFor(() -> text(again, R.id.fourth_tv_msg_num).equals("1"));
		// Each pair maps a row id to the activity its click must start. Clicks and checks
		// alternate, so each started activity is matched before the next click.
		Object[][] rows = { { R.id.user_info_header, UserDetailInfoAct.class }, { R.id.fourth_tv_coupon, BenefitAct.class },
				{ R.id.fourth_tv_msg, SpecialOffersActivity.class }, { R.id.fourth_tv_invitation, WXShareAct.class },
				{ R.id.fourth_tv_help, HelpCenterActivity.class }, { R.id.fourth_tv_feedback, OpinionActicity.class },
				{ R.id.info_setting, SettingActivity.class }, { R.id.four_tv_myqt, QRAct.class } };
		for (Object[] row : rows) {
			again.findViewById((Integer) row[0]).performClick();
			next((Class<?>) row[1]);
		}
	}

	@Test
	public void signedOutAsksToSignIn() {
		View v = tab();
		assertEquals("未登录", text(v, R.id.user_info_tv_name));
		assertEquals("未绑定手机号码", text(v, R.id.user_info_tv_mark));
		// The QR row is hidden while signed out.
		assertEquals(View.GONE, v.findViewById(R.id.four_tv_myqt).getVisibility());
		v.findViewById(R.id.fourth_tv_feedback).performClick();
		waitFor(() -> ShadowToast.showedToast("请先登录~"));
		v.findViewById(R.id.user_info_header).performClick();
		next(LoginAct.class);
	}
}
