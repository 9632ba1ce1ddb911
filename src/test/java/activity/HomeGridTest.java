/*
 * Taps the home grid of FirstActivity_v2 against the test server and checks which screen each
 * control starts, with which extras. tap clicks a view and passes the expected class to next, so
 * each tapped control is expected to start exactly that screen. UserSev.type is static and shared
 * across tests, so the test that sets it to 1 puts it back to 0 before it ends.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import broadcast.Alarmreceiver;

import com.evrolix.urundc.R;
import com.evrolix.urundc.query.QueryActivity;

import core.LocalXml;
import core.UrunApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import service.UserSev;

import support.ServerTest;

public class HomeGridTest extends ServerTest {
	/**
	 * Set by each test before tap is used; tap reads its views.
	 */
	FirstActivity_v2 home;

	Intent tap(int id, Class<?> opens) {
		home.findViewById(id).performClick();
		return next(opens);
	}

	@Test
	public void signedOutCustomerIsAskedToSignIn() {
		UserSev.type = 1; // signed in and out earlier in this run
		home = Robolectric.buildActivity(FirstActivity_v2.class).setup().get();
		// With type 1 and no signed-in customer, creating the home screen shows the sign-in dialog
		// straight away.
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("客官登录了才能提交订单喔！", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming starts Register_v2; while signed out the query tile also leads there, and the
		// company tile only toasts.
		next(Register_v2.class);
		tap(R.id.main_query, Register_v2.class);
		home.findViewById(R.id.main_linearLayout_company_Group_buy_oder_food).performClick();
		waitFor(() -> ShadowToast.showedToast("亲，你尚未开通公司订餐～"));
		// Restored because later tests expect type 0.
		UserSev.type = 0;
	}

	@Test
	public void gridOpensEachOrderingModeAndScreen() throws Exception {
		signIn("101");
		pull();
		UserSev.type = 0;
		// as the phone sign-in and UserSev record the customer
		UrunApp.loginUser.edit().putInt("currenlogtype", 2).putBoolean("isLogin", true).putString("customerId", "101")
				.putString("CusCompanyId", "5a01c2aa02b8752db5000021").commit();
		home = Robolectric.buildActivity(FirstActivity_v2.class).setup().get();
		assertEquals(View.VISIBLE, home.findViewById(R.id.first_act_red_point).getVisibility());
		// main_personal starts MainActivity with no extras at all; the company tile passes type 3.
		assertNull(tap(R.id.main_personal, MainActivity.class).getExtras());
		assertEquals(3, tap(R.id.main_linearLayout_company_Group_buy_oder_food, MainActivity.class).getIntExtra("type", 0));
		// main_help_center starts MainActivity with type 3 and subType 3, and main_wish_vegetable
		// with type 0 and subType 3.
		Intent today = tap(R.id.main_help_center, MainActivity.class);
		assertEquals(3, today.getIntExtra("type", 0));
		assertEquals(3, today.getIntExtra("subType", 0));
		Intent mine = tap(R.id.main_wish_vegetable, MainActivity.class);
		assertEquals(0, mine.getIntExtra("type", 0));
		assertEquals(3, mine.getIntExtra("subType", 0));
		tap(R.id.main_img_benefit, SpecialOffersActivity.class);
		tap(R.id.main_query, QueryActivity.class);
		tap(R.id.main_idea_response, BenefitAct.class);
		tap(R.id.ll_main_menuimg, AccountAct.class);
		tap(R.id.rl_nologin, FastLogin.class);
		tap(R.id.rl_login, FastLogin.class);
		tap(R.id.ll_menu_entry, MainActivity.class);
		tap(R.id.rl_feedback, FeedBack.class);
		tap(R.id.ll_wish, WishMenu.class);
		home.findViewById(R.id.student_ordering).performClick();
		waitFor(() -> ShadowToast.showedToast("敬请期待"));

		// Saved module names plus the logined.rename.modules broadcast relabel the query tile;
		// here TypeId 2 is the one written into main_tv_query.
		LocalXml.saveData(app(), "ModuleNames", "ModuleNames", "[{\"TypeId\":2,\"Name\":\"我的订单\"}]");
		app().sendBroadcast(new Intent("logined.rename.modules"));
		waitFor(() -> text(home, R.id.main_tv_query).equals("我的订单"));

		// Back shows an exit confirmation, and confirming finishes the home screen.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog leave = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗?\n", shadowOf(leave).getMessage().toString());
		leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(home::isFinishing);
	}

	@Test
	public void schoolListOpensTheMenu() throws Exception {
		signIn("101");
		// A notification with moduleType 3 delivered to Alarmreceiver leads to
		// StudentOrderingActivity.
		new Alarmreceiver().onReceive(app(), new Intent(Alarmreceiver.NOtification_Msg).putExtra("moduleType", "3"));
		StudentOrderingActivity schools = open(StudentOrderingActivity.class);
		assertEquals("学生订餐", text(schools, R.id.tv_title));
		ListView list = (ListView) schools.findViewById(R.id.student_ordering_listview);
		// The school list has 16 rows; tapping row 3 toasts that row's name and then opens
		// MainActivity.
		assertEquals(16, list.getCount());
		list.performItemClick(list.getChildAt(3), 3, 3);
		assertEquals("你点的是华南师范大学3", ShadowToast.getTextOfLatestToast());
		next(MainActivity.class);
	}
}
