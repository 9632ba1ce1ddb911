/*
 * Drives LoginAct and the screens it starts through password sign-in, phone registration, password
 * reset, QQ sign-in and the SMS resend countdown. Each test builds real activities with
 * Robolectric and calls their click handlers directly, with null in place of the clicked view.
 * Server replies arrive later, so the tests poll with waitFor until a screen finishes, a label
 * changes or a toast appears. Results are then checked in three places: on screen, in the user
 * record saved by UserLocalInfo, and in the server's customer rows.
 */
package login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.MainActivity_v2;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.evrolix.urundc.R;

import core.DesEcbUtil;
import core.MyDialog;

import java.time.Duration;

import login.userInfo.UserLocalInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import shoppingcart.Goods;
import shoppingcart.ShoppingCart;

import support.SignedIn;

public class LoginActTest extends SignedIn {

	/**
	 * Each call builds a fresh LoginAct through setup(), which runs create, start and resume, so a
	 * second call shows what a new visit reads from saved state.
	 */
	LoginAct login() {
		return Robolectric.buildActivity(LoginAct.class).setup().get();
	}

	@Test
	public void signsInWithPhoneOrUserNameAndPassword() throws Exception {
		// The cart is filled before sign-in so the last assertion can show that a successful
		// sign-in empties it, with totalNum back to 0.
		ShoppingCart.getInstance().AddToCart(new Goods(7, 1, "红烧肉", 1, 12f, 2, "热菜", 0, 3));
		LoginAct act = login();
		type(act, R.id.login_user_num, "zhangsan01");
		type(act, R.id.login_user_password, "123456");
		act.loginBy(null);
		// Sign-in completes asynchronously, and LoginAct finishing marks success.
		waitFor(act::isFinishing);
		JSONObject info = UserLocalInfo.getJsonUserLocalInfo(app());
		assertEquals("101", info.getString("CustomerId"));
		// The saved password is DES-encrypted with DesEcbUtil.KEY, so decrypting it must give back
		// the typed text.
		assertEquals("123456", DesEcbUtil.decryptDES(info.getString("Password"), DesEcbUtil.KEY));
		// The sign-in used the user name, yet a new LoginAct shows the phone number 13800138000 in
		// the account field.
		assertEquals("13800138000", text(login(), R.id.login_user_num));
		assertEquals(0, ShoppingCart.getInstance().totalNum);
	}

	@Test
	public void wrongOrMissingFieldsShowWhy() {
		LoginAct act = login();
		// The missing-account and missing-password messages appear at once with no waiting; only
		// the wrong-password reply needs waitFor.
		act.loginBy(null);
		assertEquals("请输入账号", text(act, R.id.login_tv_error));
		type(act, R.id.login_user_num, "13800138000");
		act.loginBy(null);
		assertEquals("请输入密码", text(act, R.id.login_tv_error));
		type(act, R.id.login_user_password, "wrong");
		act.loginBy(null);
		waitFor(() -> "密码错误".equals(text(act, R.id.login_tv_error)));
		// A failed sign-in leaves isLoginSuccess at "1", the same value sign-out produces, whereas
		// a completed reset followed by sign-in leaves "0".
		assertEquals("1", UserLocalInfo.getLoginState(app()).getString("isLoginSuccess", ""));
	}

	@Test
	public void registersByPhoneWithTheSmsCode() throws Exception {
		// An earlier LoginAct is opened and finished first, so the final check shows that
		// registering finishes the instance that started it.
		login().finish(); // an earlier visit, left
		LoginAct act = login();
		act.register(null);
		PhoneVerificationAct verify = open(PhoneVerificationAct.class);
		// Ten digits, one short of an 11-digit mobile number, so the format check rejects it with
		// a toast.
		type(verify, R.id.phone_register_verification_ev_num, "1370013700");
		verify.verificationPhone(null);
		waitFor(() -> ShadowToast.showedToast("号码格式不对！"));
		type(verify, R.id.phone_register_verification_ev_num, "13700137000");
		verify.verificationPhone(null);
		SettingPwdAct set = open(SettingPwdAct.class);
		type(set, R.id.login_user_password, "abc123");
		// Prefixing "x" makes the code wrong whatever the current SMS code is.
		type(set, R.id.ev_confirmation_code, "x" + smsCode());
		set.setNewPwd(null);
		waitFor(() -> "验证码错误～".equals(text(set, R.id.setting_tv_error)));
		type(set, R.id.ev_confirmation_code, smsCode());
		set.setNewPwd(null);
		next(MainActivity_v2.class);
		assertTrue(act.isFinishing());
		// The server row, found by phone, holds the password as typed, while the locally saved
		// password is encrypted.
		assertEquals("abc123", customer("MobilePhone", "13700137000").getString("Password"));
		assertEquals("13700137000", UserLocalInfo.getJsonUserLocalInfo(app()).getString("MobilePhone"));
	}

	@Test
	public void aRegisteredPhoneOffersSignInOrPasswordReset() {
		login().register(null);
		PhoneVerificationAct verify = open(PhoneVerificationAct.class);
		type(verify, R.id.phone_register_verification_ev_num, "13800138000");
		verify.verificationPhone(null);
		// MyDialog.myDialog is a static field, so the condition guards against null until the
		// dialog has been created.
		waitFor(() -> MyDialog.myDialog != null && MyDialog.myDialog.isShowing());
		assertEquals("13800138000\n该手机已经注册过", ((TextView) MyDialog.myDialog.findViewById(R.id.rl_tv_content)).getText().toString());
		MyDialog.myDialog.findViewById(R.id.mydialog_button_cancel).performClick();
		// The cancel button leads to SettingPwdAct with type 0. The default of 1 makes the check
		// fail if the extra is absent.
		assertEquals(0, next(SettingPwdAct.class).getIntExtra("type", 1));
	}

	@Test
	public void resetsAForgottenPasswordThenSignsIn() throws Exception {
		login().findPassword(null);
		PhoneVerificationAct verify = open(PhoneVerificationAct.class);
		type(verify, R.id.phone_register_verification_ev_num, "13600136000");
		verify.verificationPhone(null);
		// The reset path rejects an unregistered number before any code is sent.
		waitFor(() -> "此号码未注册～".equals(text(verify, R.id.login_tv_error)));
		type(verify, R.id.phone_register_verification_ev_num, "13800138000");
		verify.verificationPhone(null);
		SettingPwdAct set = open(SettingPwdAct.class);
		type(set, R.id.login_user_password, "newpass1");
		type(set, R.id.ev_confirmation_code, smsCode());
		set.setNewPwd(null);
		next(MainActivity_v2.class);
		assertEquals("newpass1", customer("CustomerId", "101").getString("Password"));
		assertEquals("0", UserLocalInfo.getLoginState(app()).getString("isLoginSuccess", ""));
	}

	@Test
	public void signsInWithQQOnceQQIsInstalled() throws Exception {
		LoginAct act = login();
		// With no QQ package installed the first attempt only shows a toast. Installing a
		// PackageInfo named com.tencent.mobileqq into the shadow package manager lets the second
		// attempt start BindingQQAct.
		act.loginByQQ(null);
		waitFor(() -> ShadowToast.showedToast("未安装QQ~"));
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(app().getPackageManager()).installPackage(qq);
		act.loginByQQ(null);
		Intent start = next(BindingQQAct.class);
		// BindingQQAct is built from the intent LoginAct started and run until it finishes. Its
		// result code and intent are then handed to LoginAct by hand through receiveResult.
		BindingQQAct auth = Robolectric.buildActivity(BindingQQAct.class, start).setup().get();
		waitFor(auth::isFinishing);
		shadowOf(act).receiveResult(start, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
		waitFor(act::isFinishing);
		JSONObject info = UserLocalInfo.getJsonUserLocalInfo(app());
		// Way 3 marks a QQ sign-in, the same value signIn(3, "QQ", ...) uses elsewhere.
		assertEquals(3, info.getInt("way"));
		assertEquals(info.getString("CustomerId"), customer("QQ", info.getString("QQ")).getString("CustomerId"));
	}

	@Test
	public void theResendCountdownStopsAtZero() {
		Intent i = new Intent(app(), SettingPwdAct.class).putExtra("phone", "13700137000").putExtra("type", 1);
		SettingPwdAct set = Robolectric.buildActivity(SettingPwdAct.class, i).setup().get();
		// The countdown label already reads 59 right after setup.
		assertEquals("重新发送(59)", text(set, R.id.btn_extraction_code));
		// Advancing the paused main looper by 61 seconds of fake time runs every tick. Afterwards
		// the plain label, a clickable button and a next scheduled time of Duration.ZERO (no task
		// queued) show that the countdown stops instead of rescheduling itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新发送", text(set, R.id.btn_extraction_code));
		assertTrue(set.findViewById(R.id.btn_extraction_code).isClickable());
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
