/*
 * Exercises the sign-in, registration, password-recovery and account screens against the test
 * server. Shared helpers start activities fully set up and type into fields. They also wait on
 * asynchronous results: a started screen, a toast, a view turning visible. The SMS step reads the
 * code from the latest notification the app posts and submits it back. Several tests hand a
 * Register screen the intent another screen started, then check the stored customer and the saved
 * login preferences.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.evrolix.urundc.R;
import com.evrolix.urundc.wxapi.WXEntryActivity;
import com.evrolix.urundc.wxapi.WXShareAct;
import com.zxing.activity.ScanActivity;

import broadcast.ExecuteService;

import core.LocalXml;
import core.MyDialog;
import core.UrunApp;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import support.ServerTest;

public class OldSignInTest extends ServerTest {

	/**
	 * Runs the activity through setup, so its views exist and its start-up requests are already
	 * issued when it returns.
	 */
	static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * Waits for the activity to start another screen, then removes that intent from the queue and
	 * returns its class name. A second call therefore waits for a further start.
	 */
	static String next(Activity a) {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Polls until the most recent toast has exactly this text. Earlier toasts with the same text
	 * do not count once a later one has replaced them.
	 */
	static void toast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Starts Register on a device with a SIM, as its checks need. */
	static Register register(Intent i) {
		// Gives the shadow telephony service a device id and a subscriber id before Register is
		// created.
		shadowOf(app().getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		shadowOf(app().getSystemService(TelephonyManager.class)).setSubscriberId("460000000000001");
		return start(Register.class, i);
	}

	/** Asks for the SMS code for phone and submits the code the notification shows. */
	static void passSms(Register reg, String phone) {
		type(reg, R.id.et_register_name, phone);
		reg.findViewById(R.id.button1).performClick();
		waitFor(() -> reg.findViewById(R.id.ll_et_check).getVisibility() == View.VISIBLE);
		List<Notification> sms = shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
		// Takes the newest notification's text and strips its label prefix, leaving only the code
		// to type into the check field.
		type(reg, R.id.editText2, sms.get(sms.size() - 1).extras.getString(Notification.EXTRA_TEXT).replace("验证码：", ""));
		reg.findViewById(R.id.btn_check).performClick();
	}

	/**
	 * Waits for the password step, submits it, and requires Register to finish with result code 1.
	 */
	static void setPassword(Register reg, String password) {
		waitFor(() -> reg.findViewById(R.id.ll_pwd).getVisibility() == View.VISIBLE);
		type(reg, R.id.et_register_pwd, password);
		reg.findViewById(R.id.btn_register).performClick();
		waitFor(reg::isFinishing);
		assertEquals(1, shadowOf(reg).getResultCode());
	}

	@Test
	public void signInChoiceLeadsToWeiboWeChatOrPhone() {
		Register_v2 choice = start(Register_v2.class, new Intent());
		choice.findViewById(R.id.reg_img_weibo).performClick();
		// The Weibo choice only shows a toast, synchronously, so no wait is needed before reading
		// it.
		assertEquals("敬请期待...", ShadowToast.getTextOfLatestToast());
		choice.findViewById(R.id.reg_img_weixin).performClick();
		assertEquals(WXEntryActivity.class.getName(), next(choice));
		choice.findViewById(R.id.reg_img_phone).performClick();
		assertEquals(PhoneLogin_v3.class.getName(), next(choice));
		// Choosing phone sign-in also finishes the choice screen. The WeChat choice is checked
		// before it for that reason.
		assertTrue(choice.isFinishing());
	}

	@Test
	public void phoneSignInRefusesAWrongPasswordThenKeepsTheCustomer() {
		PhoneLogin_v3 login = start(PhoneLogin_v3.class, new Intent());
		// The wrong password is refused with a toast, and the screen stays open for a second
		// attempt with the right one.
		signIn(login, "13800138000", "wrong");
		toast("用户名或密码错误");
		signIn(login, "13800138000", "123456");
		assertEquals(FirstActivity_v2.class.getName(), next(login));
		// After the successful attempt only the home screen was started.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("101", UrunApp.loginUser.getString("customerId", ""));
		assertEquals("5a01c2aa02b8752db5000021", UrunApp.loginUser.getString("CusCompanyId", ""));
		assertEquals(2, UrunApp.loginUser.getInt("currenlogtype", 0));
		// The module names the server returns are saved under ModuleNames and include the entry
		// with TypeId 2.
		assertTrue(LocalXml.getStringBy(app(), "ModuleNames", "ModuleNames").contains("\"TypeId\":2,\"Name\":\"订餐查询\""));
		assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "logined.rename.modules".equals(i.getAction())));
	}

	@Test
	public void olderPhoneSignInReadsOneObject() {
		PhoneLogin_v2 login = start(PhoneLogin_v2.class, new Intent());
		signIn(login, "13900139000", "654321");
		assertEquals(FirstActivity_v2.class.getName(), next(login));
		assertEquals("102", UrunApp.loginUser.getString("customerId", ""));
	}

	@Test
	public void unreachableServerOffersTheSettings() {
		// Port 1 on the loopback address has no server, so the sign-in request fails to connect.
		UrunApp.ipandport.edit().putString("ip", "http://127.0.0.1:1/").commit();
		signIn(start(PhoneLogin_v3.class, new Intent()), "13800138000", "123456");
		// The dialog is created before its buttons get listeners, so the test waits until the
		// cancel button has one before using the dialog.
		waitFor(() -> MyDialog.myDialog != null && MyDialog.myDialog.findViewById(R.id.mydialog_button_cancel) != null
				&& MyDialog.myDialog.findViewById(R.id.mydialog_button_cancel).hasOnClickListeners());
		TextView ok = MyDialog.myDialog.findViewById(R.id.mydialog_button_ok);
		assertEquals("去设置", ok.getText().toString());
		ok.performClick();
		// The airplane-mode settings screen is started from the application context, so it is read
		// from the application's shadow.
		assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
	}

	@Test
	public void registerBySmsCodeThenSignIn() throws Exception {
		PhoneLogin_v3 login = start(PhoneLogin_v3.class, new Intent());
		login.findViewById(R.id.reg_tv_register).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent asked = shadowOf(login).getNextStartedActivity();
		Register reg = register(asked);
		type(reg, R.id.et_register_name, "13800138000");
		reg.findViewById(R.id.button1).performClick();
		// A number the store already has is refused before any code is sent.
		toast("该手机号已注册，可直接登录");
		passSms(reg, "13700137000");
		setPassword(reg, "abc123");
		JSONObject added = server.store.find("customers", "MobilePhone", "13700137000");
		assertEquals("abc123", added.getString("Password"));
		// Feeds Register's result back to the sign-in screen under the intent that started it,
		// with result code 1. The sign-in screen then signs the new customer in and opens the home
		// screen.
		shadowOf(login).receiveResult(asked, 1, shadowOf(reg).getResultIntent());
		assertEquals(FirstActivity_v2.class.getName(), next(login));
		assertEquals(added.getString("CustomerId"), UrunApp.loginUser.getString("customerId", ""));
	}

	@Test
	public void findPasswordBySmsCodeRefusesAnUnknownNumber() throws Exception {
		PhoneLogin_v3 login = start(PhoneLogin_v3.class, new Intent());
		login.findViewById(R.id.reg_find_user).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Register reg = register(shadowOf(login).getNextStartedActivity());
		assertEquals("密码找回", text(reg, R.id.tv_title));
		type(reg, R.id.et_register_name, "13500135000");
		reg.findViewById(R.id.button1).performClick();
		// Recovery is the reverse of registration: an unknown number is refused, and a known one
		// receives a code.
		toast("此号码未注册！！");
		passSms(reg, "13800138000");
		setPassword(reg, "new123");
		assertEquals("new123", server.store.find("customers", "CustomerId", "101").getString("Password"));
		// The recovered number is returned in the result intent under username.
		assertEquals("13800138000", shadowOf(reg).getResultIntent().getStringExtra("username"));
	}

	@Test
	public void accountPageChangesTheBoundPhoneBySmsCode() throws Exception {
		UrunApp.loginUser.edit().putInt("currenlogtype", 1).putString("CustomerId", "101").putString("MobilePhone", "13800138000").commit();
		AccountAct account = start(AccountAct.class, new Intent());
		assertEquals("13800138000", text(account, R.id.account_tv_Bind_phone_number));
		account.findViewById(R.id.account_layout_Bind_phone).performClick();
		waitFor(() -> shadowOf(account).peekNextStartedActivity() != null);
		Register reg = register(shadowOf(account).getNextStartedActivity());
		assertEquals("变更手机号", text(reg, R.id.tv_title));
		passSms(reg, "13600136000");
		waitFor(reg::isFinishing);
		// Changing the bound phone finishes after the SMS check alone; the password step never
		// becomes visible.
		assertEquals(View.GONE, reg.findViewById(R.id.ll_pwd).getVisibility());
		assertEquals("13600136000", UrunApp.loginUser.getString("MobilePhone", ""));
		assertEquals("13600136000", server.store.find("customers", "CustomerId", "101").getString("MobilePhone"));
	}

	@Test
	public void accountPageOpensItsRowsChecksTheUpdateSwitchesPushAndSignsOut() throws Exception {
		UrunApp.loginUser.edit().putInt("currenlogtype", 2).putString("username", "13800138000").commit();
		UrunApp.userAddr.edit().putString("addr", "科技园东区1号").commit();
		// Adds a second version row, copied from the first with VersionCode 2, before the update
		// check runs.
		server.store.add("versions", new JSONObject(server.store.table("versions").get(0).toString()).put("VersionCode", 2));
		UrunApp.isupdate = true;
		AccountAct account = start(AccountAct.class, new Intent());
		assertEquals("13800138000", text(account, R.id.account_tv_username));
		int[] rows = { R.id.account_tv_meals_info, R.id.account_tv_coupon, R.id.account_tv_share, R.id.account_tv_qr_code,
				R.id.account_tv_wish_vegetable, R.id.account_tv_response, R.id.account_tv_helpfull, R.id.account_tv_scal };
		Class<?>[] screens = { ManagerAddrAct.class, BenefitAct.class, WXShareAct.class, QRAct.class, WishVegetableActivity.class,
				IdeaResponseActivity.class, HelpCenterActivity.class, ScanActivity.class };
		// Each account row opens the screen at the same index of `screens`; the two arrays must
		// stay the same length and order.
		for (int i = 0; i < rows.length; i++) {
			account.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), next(account));
		}
		account.findViewById(R.id.account_tv_check_update2).performClick();
		waitFor(() -> MyDialog.myDialog != null && MyDialog.myDialog.isShowing());
		assertEquals("更新提示", ((TextView) MyDialog.myDialog.findViewById(R.id.mydialog_title)).getText().toString());
		UrunApp.isupdate = false;
		account.findViewById(R.id.account_tv_toggle).performClick();
		// The first toggle stores "false" under closeMessagepush in the "close" preferences. The
		// second toggle starts ExecuteService.
		assertEquals("false", app().getSharedPreferences("close", 0).getString("closeMessagepush", ""));
		account.findViewById(R.id.account_tv_toggle).performClick();
		assertEquals(ExecuteService.class.getName(), shadowOf(account).getNextStartedService().getComponent().getClassName());
		account.findViewById(R.id.account_tv_logout).performClick();
		assertEquals(Register_v2.class.getName(), next(account));
		// Signing out opens the choice screen and empties both the login and the address
		// preferences.
		assertTrue(UrunApp.loginUser.getAll().isEmpty() && UrunApp.userAddr.getAll().isEmpty());
	}

	@Test
	public void aboutPageShowsItsTitleAndCloses() {
		AboutAct about = start(AboutAct.class, new Intent());
		assertEquals("关于我们", text(about, R.id.tv_title));
		about.findViewById(R.id.ll_return_img).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void fastLoginSignsInByPhoneThenSignsOutBeforeWeChat() {
		FastLogin fast = start(FastLogin.class, new Intent());
		// The phone option's intent is handed to PhoneLogin, which the test starts itself.
		fast.findViewById(R.id.ll_phone).performClick();
		waitFor(() -> shadowOf(fast).peekNextStartedActivity() != null);
		PhoneLogin phone = start(PhoneLogin.class, shadowOf(fast).getNextStartedActivity());
		signIn(phone, "13800138000", "wrong");
		toast("用户名或密码错误");
		signIn(phone, "13800138000", "123456");
		assertEquals(FirstActivity_v2.class.getName(), next(phone));
		assertEquals("101", UrunApp.loginUser.getString("customerId", ""));
		fast.findViewById(R.id.ll_weixin).performClick();
		// WeChat sign-in is refused with a toast while a phone sign-in is active. After tv_exit
		// signs out, the same click opens the WeChat screen.
		assertEquals("已有帐号登录，请先退出登录！", ShadowToast.getTextOfLatestToast());
		fast.findViewById(R.id.tv_exit).performClick();
		fast.findViewById(R.id.ll_weixin).performClick();
		assertEquals(WXEntryActivity.class.getName(), next(fast));
	}
}
