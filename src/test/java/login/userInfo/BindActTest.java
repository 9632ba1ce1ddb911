/*
 * Tests BindAct, the screen that links a phone, WeChat or QQ to the signed-in account, along with
 * the screens it starts. Each test first signs in through the shared signIn, either by QQ (way 3)
 * or by phone and password (way 0). It then calls handlers directly, feeds activity results back
 * by hand where one screen returns to another, and checks labels on fresh BindAct instances, the
 * locally saved record and the server's customer rows.
 */
package login.userInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evrolix.urundc.R;
import com.evrolix.urundc.wxapi.WXEntryActivity;

import core.MyDialog;

import login.activity.BindingPhoneAct;
import login.activity.BindingQQAct;
import login.activity.ComparePhoneAct;
import login.activity.PhoneVerificationAct;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.AccountApi;
import support.SignedIn;

public class BindActTest extends SignedIn {

	/**
	 * CustomerId of the QQ account created by signInByQQ, used to find its server row afterwards.
	 */
	String id;

	/**
	 * Returns the controller rather than the activity. Each call builds a new BindAct, which is
	 * how the tests read labels after a change.
	 */
	ActivityController<BindAct> bind() throws Exception {
		return Robolectric.buildActivity(BindAct.class).setup();
	}

	void signInByQQ() throws Exception {
		// The field pairs QQ/openid and NickName/name go into the sign-in request, and the
		// returned saved record supplies the customer id.
		id = signIn(3, "QQ", "QQ-OPENID-1", "NickName", "小Q").getString("CustomerId");
	}

	/**
	 * Walks bindPhone to PhoneVerificationAct and on to BindingPhoneAct, returning the code-entry
	 * screen. The phone must pass verification without a dialog, or open fails on the wrong next
	 * activity.
	 */
	BindingPhoneAct verify(BindAct act, String phone) {
		act.bindPhone(null);
		PhoneVerificationAct verify = open(PhoneVerificationAct.class);
		type(verify, R.id.phone_register_verification_ev_num, phone);
		verify.verificationPhone(null);
		return open(BindingPhoneAct.class);
	}

	@Test
	public void bindsAPhoneWithTheSmsCodeAndUnbindsIt() throws Exception {
		signInByQQ();
		BindAct act = bind().get();
		assertEquals("点击绑定", text(act, R.id.userdetail_tv_phone));
		BindingPhoneAct binding = verify(act, "13600136000");
		// Picks a code that surely differs from the real one: "0001" if the real code is "0000",
		// otherwise "0000".
		type(binding, R.id.ev_confirmation_code, "0000".equals(smsCode()) ? "0001" : "0000");
		binding.btnBinding(null);
		waitFor(() -> "验证码错误～".equals(text(binding, R.id.login_tv_error)));
		type(binding, R.id.ev_confirmation_code, smsCode());
		binding.btnBinding(null);
		next(UserDetailInfoAct.class);
		assertEquals("13600136000", customer("CustomerId", id).getString("MobilePhone"));
		act = bind().get();
		// A bound 11-digit number shows its first three and last four digits around four stars:
		// 13600136000 becomes 136****6000.
		assertEquals("136****6000", text(act, R.id.userdetail_tv_phone));
		// With a phone already bound, bindPhone opens a confirm dialog. OK leads to
		// ComparePhoneAct, where the number must be typed again to unbind it.
		act.bindPhone(null);
		MyDialog.myDialog.findViewById(R.id.mydialog_button_ok).performClick();
		ComparePhoneAct compare = open(ComparePhoneAct.class);
		type(compare, R.id.rp_ev_phonenum, "13600136001");
		compare.compare(null);
		// A mismatched number is rejected at once, without a server call.
		assertEquals("号码错误", text(compare, R.id.rp_tv_error));
		type(compare, R.id.rp_ev_phonenum, "13600136000");
		compare.compare(null);
		waitFor(compare::isFinishing);
		// Unbinding sets MobilePhone to an empty string both on the server and in the local
		// record.
		assertEquals("", customer("CustomerId", id).getString("MobilePhone"));
		assertEquals("", UserLocalInfo.getJsonUserLocalInfo(app()).getString("MobilePhone"));
	}

	@Test
	public void takesAPhoneFromTheAccountThatHeldItOrShowsWhyNot() throws Exception {
		signInByQQ();
		BindAct act = bind().get();
		act.bindPhone(null);
		PhoneVerificationAct verify = open(PhoneVerificationAct.class);
		type(verify, R.id.phone_register_verification_ev_num, "13900139000");
		verify.verificationPhone(null);
		// 13900139000 already belongs to customer 102, so verification shows a dialog. Cancel goes
		// on to the binding screen, which takes the phone over.
		waitFor(() -> MyDialog.myDialog != null && MyDialog.myDialog.isShowing());
		MyDialog.myDialog.findViewById(R.id.mydialog_button_cancel).performClick();
		BindingPhoneAct binding = open(BindingPhoneAct.class);
		JSONObject me = customer("CustomerId", id);
		// Removing this account's row makes the bind fail with 用户不存在 and leaves the local record
		// unchanged. The same object is added back before the retry.
		server.store.table("customers").remove(me);
		type(binding, R.id.ev_confirmation_code, smsCode());
		binding.btnBinding(null);
		waitFor(() -> "用户不存在".equals(text(binding, R.id.login_tv_error)));
		assertEquals("", UserLocalInfo.getJsonUserLocalInfo(app()).getString("MobilePhone"));
		server.store.add("customers", me);
		// A new code is requested and typed before retrying.
		binding.confirmationCode(null);
		type(binding, R.id.ev_confirmation_code, smsCode());
		binding.btnBinding(null);
		next(UserDetailInfoAct.class);
		assertEquals("13900139000", me.getString("MobilePhone"));
		// The previous holder, customer 102, is left with an empty phone.
		assertEquals("", customer("CustomerId", "102").getString("MobilePhone"));
	}

	@Test
	public void masksABoundPhoneOfAnyLength() throws Exception {
		signIn(0, "MobilePhone", "13800138000", "Password", "123456");
		UserLocalInfo.updateUserLocalInfo(app(), "MobilePhone", "13813813813");
		// An 11-digit number is masked, while the 5-digit 10086 is shown unchanged.
		assertEquals("138****3813", text(bind().get(), R.id.userdetail_tv_phone));
		UserLocalInfo.updateUserLocalInfo(app(), "MobilePhone", "10086");
		assertEquals("10086", text(bind().get(), R.id.userdetail_tv_phone));
	}

	@Test
	public void bindsWeChat() throws Exception {
		AccountApi.pointWeixinHere();
		signIn(0, "MobilePhone", "13800138000", "Password", "123456");
		bind().get().bindWX(null);
		WXEntryActivity wx = open(WXEntryActivity.class);
		// WXEntryActivity finishing marks the end of the WeChat exchange. The Wechat value saved
		// locally must match the server row.
		waitFor(wx::isFinishing);
		String unionid = UserLocalInfo.getJsonUserLocalInfo(app()).getString("Wechat");
		assertEquals(unionid, customer("CustomerId", "101").getString("Wechat"));
		assertEquals("取消绑定", text(bind().get(), R.id.userdetail_tv_wx));
	}

	@Test
	public void bindsQQAndUnbindsIt() throws Exception {
		signIn(0, "MobilePhone", "13800138000", "Password", "123456");
		BindAct act = bind().get();
		act.bindQQ(null);
		Intent start = next(BindingQQAct.class);
		BindingQQAct qq = Robolectric.buildActivity(BindingQQAct.class, start).setup().get();
		waitFor(qq::isFinishing);
		// The QQ screen's result is handed back by hand, as in the QQ sign-in test.
		shadowOf(act).receiveResult(start, shadowOf(qq).getResultCode(), shadowOf(qq).getResultIntent());
		waitFor(() -> "取消绑定".equals(text(act, R.id.userdetail_tv_qq)));
		String openid = UserLocalInfo.getJsonUserLocalInfo(app()).getString("QQ");
		assertEquals(openid, customer("CustomerId", "101").getString("QQ"));
		// Once QQ is bound, bindQQ asks for confirmation, and OK clears the server's QQ field and
		// resets the label to 点击绑定.
		act.bindQQ(null);
		MyDialog.myDialog.findViewById(R.id.mydialog_button_ok).performClick();
		waitFor(() -> "点击绑定".equals(text(act, R.id.userdetail_tv_qq)));
		assertEquals("", customer("CustomerId", "101").getString("QQ"));
	}
}
