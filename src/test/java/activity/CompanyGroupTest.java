/*
 * Drives the company-group screens against the test server provided by ServerTest: signing in,
 * creating and switching companies, joining with a code, removing members, answering join requests
 * and managing administrators. Static helpers sign a customer in through login.Login, wait until a
 * list's adapter has drawn a given number of rows before reading or clicking one, and seed the
 * preferences and member rows that the screens read. Each test seeds server.store or preferences,
 * builds the activity, acts on its views and dialogs, then checks toasts, started intents and
 * stored rows. The row counts passed to row and click must match what the screen draws, or the
 * wait's condition stays false.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.evrolix.urundc.R;

import core.Util;

import http.ApiConfig;

import login.Login;
import login.userInfo.UserLocalInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import support.ServerTest;

public class CompanyGroupTest extends ServerTest {
	static final String XINGHE = "5a01c2aa02b8752db5000021";

	/** Signs a customer in through login.Login, as the app does. */
	public static void signIn(String phone, String password) throws Exception {
		Login login = new Login(RuntimeEnvironment.getApplication());
		// The callback is an inner object of this Login instance; the wait below treats any
		// stateCode other than 0 as the login having answered.
		Login.LoginAfterAction done = login.new LoginAfterAction(0);
		Bundle b = new Bundle();
		b.putString("MobilePhone", phone);
		b.putString("Password", password);
		// The URL is whatever Util.getServiceIP returns at call time joined with the login path.
		login.login(Util.getServiceIP() + ApiConfig.login, b, done);
		waitFor(() -> done.stateCode != 0);
	}

	/** The row views of a list once the adapter has drawn count of them. */
	public static View row(Activity a, int list, int count, int position) {
		// Both an adapter and exactly count drawn children are required; getChildAt indexes drawn
		// children, so position counts from the first row on screen, not from the adapter's data.
		AbsListView lv = a.findViewById(list);
		waitFor(() -> lv.getAdapter() != null && lv.getChildCount() == count);
		return lv.getChildAt(position);
	}

	public static void click(Activity a, int list, int count, int position) {
		AbsListView lv = a.findViewById(list);
		// Going through row means the click happens only once count rows are drawn; position is
		// passed as both the position and the id.
		lv.performItemClick(row(a, list, count, position), position, position);
	}

	public static void waitToast(String text) {
		// Only the latest toast is compared, so an earlier toast with this text no longer
		// satisfies the wait once another toast has replaced it.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void saveCompany(String isAdmin) {
		// commit writes synchronously, so the company id and admin flag are stored before the next
		// activity is built and reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("companyidsave", Context.MODE_PRIVATE).edit()
				.putString("companyId", XINGHE).putString("yesNoAdmin", isAdmin).commit();
	}

	JSONObject member(String id, String name, int admin) throws Exception {
		// The returned object is asserted on later after server-side changes (IsAdmin in the
		// administrator test), so the tests rely on it being the stored row itself.
		return server.store.add("members", new JSONObject().put("CompanyId", XINGHE).put("CustomerId", id)
				.put("TrueName", name).put("IsAdmin", admin));
	}

	@Test
	public void switchingTheCompanyPutsItFirstAndOpensTheMenu() throws Exception {
		signIn("13800138000", "123456");
		// A second company is created so the list has two rows; the address is typed straight into
		// the field instead of through the city dialog.
		CreateGroupActivity made = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
		((EditText) made.findViewById(R.id.createGroup_company_address)).setText("科韵路1号");
		fill(made, "蓝天物流", "123456");
		next(MainActivity.class);
		String c2 = server.store.find("companies", "Name", "蓝天物流").getString("CompanyId");
		CompanyListActivity a = Robolectric.buildActivity(CompanyListActivity.class).setup().get();
		// The new company is expected at row 1 of the two.
		assertEquals("蓝天物流", text(row(a, R.id.company_list_act_list, 2, 1), R.id.company_list_adp_item_name));
		// Clicking row 1 moves that company to the front of both stored lists, e.g. XINGHE,c2
		// becomes c2,XINGHE, with the names in the same order.
		click(a, R.id.company_list_act_list, 2, 1);
		JSONObject info = UserLocalInfo.getJsonUserLocalInfo(a);
		assertEquals(c2 + "," + XINGHE, info.getString("CusCompanyId"));
		assertEquals("蓝天物流,星河科技", info.getString("CusCompanyName"));
		// Switching opens MainActivity_v2, not MainActivity.
		assertEquals(MainActivity_v2.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void joiningAFoundCompanyAsksItsJoinCode() throws Exception {
		signIn("13900139000", "654321");
		CompanyGroupBuyActivity a = Robolectric.buildActivity(CompanyGroupBuyActivity.class).setup().get();
		// The screen's first load finds nothing and toasts; waiting for that toast makes sure the
		// first load is over before the search is typed.
		waitToast("没有相关数据哟");
		((EditText) a.findViewById(R.id.groupbuy_company_name)).setText("星河");
		a.findViewById(R.id.groupbuy_search).performClick();
		// The partial-name search returns one row, and tapping its name opens the join-code
		// dialog.
		row(a, R.id.groupbuy_show_data, 1, 0).findViewById(R.id.company_group_buy_adapter_name).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.company_name_dialog_code)).setText("123456");
		((EditText) d.findViewById(R.id.company_name_dialog_myname)).setText("李四");
		d.findViewById(R.id.company_name_dialog_sure).performClick();
		// The wrong code is asserted without a wait, and the same dialog stays usable for the
		// second attempt.
		assertEquals("验证码错误,请重新填写", ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(R.id.company_name_dialog_code)).setText("888888");
		d.findViewById(R.id.company_name_dialog_sure).performClick();
		waitToast("申请加入该群成功,等待审核中...");
		// The application row is looked up by customer 102, the customer signed in above, and
		// holds the company and the name typed in the dialog.
		JSONObject apply = server.store.find("applies", "CustomerId", "102");
		assertEquals(XINGHE, apply.getString("CompanyId"));
		assertEquals("李四", apply.getString("TrueName"));
	}

	@Test
	public void enteringOneOfMyCompaniesRemembersIt() throws Exception {
		signIn("13800138000", "123456");
		CompanyGroupBuyActivity a = Robolectric.buildActivity(CompanyGroupBuyActivity.class).setup().get();
		// This customer's already-applied list has one company; tapping it saves the company id
		// with admin flag "1" and opens MainActivity with order_type 1.
		row(a, R.id.already_apploy_listview, 1, 0).findViewById(R.id.company_group_buy_adapter_name).performClick();
		SharedPreferences saved = a.getSharedPreferences("companyidsave", Context.MODE_PRIVATE);
		assertEquals(XINGHE, saved.getString("companyId", ""));
		assertEquals("1", saved.getString("yesNoAdmin", ""));
		Intent main = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(1, main.getIntExtra("order_type", 0));
	}

	@Test
	public void creatingACompanyMakesItsCreatorTheAdministrator() throws Exception {
		signIn("13800138000", "123456");
		CreateGroupActivity a = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
		// Tapping the address field opens the city dialog, whose region field fills in on its own,
		// so the test waits for that text before typing the street.
		a.findViewById(R.id.createGroup_company_address).performClick();
		AlertDialog city = ShadowAlertDialog.getLatestAlertDialog();
		EditText area = city.findViewById(R.id.create_group_act_pro_city);
		waitFor(() -> area.getText().toString().equals("广东省广州市天河区"));
		((EditText) city.findViewById(R.id.create_group_act_specific)).setText("科韵路1号");
		city.findViewById(R.id.create_group_act_sure).performClick();
		// Confirming joins region and street with no separator.
		assertEquals("广东省广州市天河区科韵路1号", ((EditText) a.findViewById(R.id.createGroup_company_address)).getText().toString());
		fill(a, "星河科技", "12345");
		// A five-character code fails the six-to-eighteen length rule, and the toast is checked at
		// once.
		assertEquals("进群验证码要在6到18位之间", ShadowToast.getTextOfLatestToast());
		// A name that already exists on the server leads to CreateGroupFailActivity, which shows
		// the name passed in its intent.
		fill(a, "星河科技", "123456");
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent fail = shadowOf(a).getNextStartedActivity();
		assertEquals(CreateGroupFailActivity.class.getName(), fail.getComponent().getClassName());
		Activity shown = Robolectric.buildActivity(CreateGroupFailActivity.class, fail).setup().get();
		assertEquals("星河科技", ((TextView) shown.findViewById(R.id.create_group_fail_company_name)).getText().toString());
		// A new name succeeds and starts MainActivity with isAdmin "1"; its settings item then
		// opens GroupDataActivity, which loads the code, name and address.
		fill(a, "蓝天物流", "123456");
		Intent main = next(MainActivity.class);
		assertEquals("1", main.getStringExtra("isAdmin"));
		Robolectric.buildActivity(MainActivity.class, main).setup().get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_setting));
		GroupDataActivity g = open(GroupDataActivity.class);
		waitFor(() -> text(g, R.id.group_data_code).equals("123456"));
		assertEquals("蓝天物流 广东省广州市天河区科韵路1号", text(g, R.id.group_data_name) + " " + text(g, R.id.group_data_address));
		JSONObject made = server.store.find("companies", "Name", "蓝天物流");
		assertEquals("123456", made.getString("CompanyCode"));
		// The creator's member row has IsAdmin 1, and the new id is appended after XINGHE in
		// customer 101's CusCompanyId.
		assertEquals(1, server.store.find("members", "CompanyId", made.getString("CompanyId")).getInt("IsAdmin"));
		assertEquals(XINGHE + "," + made.getString("CompanyId"), server.store.find("customers", "CustomerId", "101").getString("CusCompanyId"));
	}

	static void fill(Activity a, String name, String code) {
		((EditText) a.findViewById(R.id.createGroup_company_name)).setText(name);
		((EditText) a.findViewById(R.id.createGroup_company_phone)).setText("13800138000");
		((EditText) a.findViewById(R.id.createGroup_company_code)).setText(code);
		((EditText) a.findViewById(R.id.createGroup_company_contact)).setText("张三");
		// Every call reuses the same activity and overwrites the fields of the previous call
		// before submitting again; phone and contact are fixed.
		a.findViewById(R.id.createGroup_creaet_group).performClick();
	}

	@Test
	public void anAdministratorRemovesTickedMembersButNotHimself() throws Exception {
		member("102", "李四", 0);
		// Giving customer 102 the company in its own record lets the test check that removal
		// clears CusCompanyId.
		server.store.find("customers", "CustomerId", "102").put("CusCompanyName", "星河科技").put("CusCompanyId", XINGHE);
		signIn("13800138000", "123456");
		saveCompany("1");
		GroupMemberActivity a = Robolectric.buildActivity(GroupMemberActivity.class).setup().get();
		View edit = a.findViewById(R.id.group_member_act_edit);
		// Both members must be drawn before edit mode; the first tap on edit shows the checkboxes
		// and the second deletes the ticked rows.
		row(a, R.id.group_member_act_listview, 2, 0);
		edit.performClick();
		// Row 0 is the signed-in administrator; ticking it only toasts.
		row(a, R.id.group_member_act_listview, 2, 0).findViewById(R.id.checkbox).performClick();
		assertEquals("自己不能删除自己", ShadowToast.getTextOfLatestToast());
		row(a, R.id.group_member_act_listview, 2, 1).findViewById(R.id.checkbox).performClick();
		edit.performClick();
		waitToast("删除成功");
		assertEquals("张三", text(row(a, R.id.group_member_act_listview, 1, 0), R.id.text_title));
		// One member stays: the administrator.
		assertEquals(1, server.store.all("members", "CompanyId", XINGHE).size());
		assertEquals("", server.store.find("customers", "CustomerId", "102").getString("CusCompanyId"));
	}

	@Test
	public void joinRequestsAreAgreedOrIgnored() throws Exception {
		// Customer 103 starts with empty company fields; customer 102 comes from the existing
		// data.
		server.store.add("customers", new JSONObject().put("CustomerId", "103").put("CusCompanyName", "").put("CusCompanyId", ""));
		// Both applications start pending with State 0.
		for (String[] c : new String[][] { { "102", "李四" }, { "103", "王五" } }) {
			server.store.add("applies", new JSONObject().put("CompanyId", XINGHE).put("CustomerId", c[0]).put("TrueName", c[1]).put("State", 0));
		}
		saveCompany("1");
		ApplyToJoinActivity a = Robolectric.buildActivity(ApplyToJoinActivity.class).setup().get();
		assertEquals("李四要加入本群", text(row(a, R.id.apply_to_join_activity_listview, 2, 0), R.id.apply_to_join_adapter_join));
		row(a, R.id.apply_to_join_activity_listview, 2, 0).findViewById(R.id.apply_to_join_adapter_agree).performClick();
		waitToast("同意该人加入本群成功");
		row(a, R.id.apply_to_join_activity_listview, 2, 1).findViewById(R.id.apply_to_join_adapter_lose_sight_of).performClick();
		waitToast("成功拒绝该人的申请");
		// The agreed row's button now reads as agreed, while the ignored applicant gets no member
		// row.
		assertEquals("已同意", text(row(a, R.id.apply_to_join_activity_listview, 2, 0), R.id.apply_to_join_adapter_agree));
		assertEquals("李四", server.store.find("members", "CustomerId", "102").getString("TrueName"));
		assertEquals(XINGHE, server.store.find("customers", "CustomerId", "102").getString("CusCompanyId"));
		assertEquals(null, server.store.find("members", "CustomerId", "103"));
		// A fresh screen shows the no-data view, so neither handled application is listed again.
		ApplyToJoinActivity again = Robolectric.buildActivity(ApplyToJoinActivity.class).setup().get();
		waitFor(() -> again.findViewById(R.id.apply_to_join_activity_nodata).getVisibility() == View.VISIBLE);
	}

	@Test
	public void administratorsAreAddedFromTheMembersAndRemoved() throws Exception {
		JSONObject lisi = member("102", "李四", 0);
		signIn("13800138000", "123456");
		saveCompany("1");
		AdministratorActivity a = Robolectric.buildActivity(AdministratorActivity.class).setup().get();
		// With one administrator the grid has that administrator at 0 and the add tile at 1.
		assertEquals("添  加", text(row(a, R.id.administrator_activity_gridview, 2, 1), R.id.text_title));
		click(a, R.id.administrator_activity_gridview, 2, 1);
		Intent pick = shadowOf(a).getNextStartedActivity();
		GroupMemberActivity m = Robolectric.buildActivity(GroupMemberActivity.class, pick).setup().get();
		// The member picker opened from the add tile hides the edit control.
		assertEquals(View.GONE, m.findViewById(R.id.group_member_act_edit).getVisibility());
		// Row 0 is already an administrator; row 1 is the candidate.
		click(m, R.id.group_member_act_listview, 2, 0);
		assertEquals("亲~该员工已经是管理员,不能成为添加的对象哟~", ShadowToast.getTextOfLatestToast());
		click(m, R.id.group_member_act_listview, 2, 1);
		waitToast("设置管理员成功^_^");
		assertEquals(1, lisi.getInt("IsAdmin"));
		// Picking starts a new AdministratorActivity: two administrators plus the add tile make
		// three cells.
		AdministratorActivity b = Robolectric.buildActivity(AdministratorActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
		row(b, R.id.administrator_activity_gridview, 3, 0);
		b.findViewById(R.id.title_bar_remove).performClick();
		click(b, R.id.administrator_activity_gridview, 3, 0);
		assertEquals("亲~自己不能删除自己哟~", ShadowToast.getTextOfLatestToast());
		click(b, R.id.administrator_activity_gridview, 3, 1);
		// Removing another administrator asks for confirmation first.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitToast("删除管理员成功^_^");
		assertEquals(0, lisi.getInt("IsAdmin"));
		assertEquals("添  加", text(row(b, R.id.administrator_activity_gridview, 2, 1), R.id.text_title));
	}

	@Test
	public void administratorsAreAtMostTenAndTheLastStays() throws Exception {
		// With eight seeded administrators the grid draws ten cells, the add tile last at index 9,
		// so the existing data adds one administrator and adding is still allowed.
		for (int i = 0; i < 8; i++) {
			member("20" + i, "管理员" + i, 1);
		}
		signIn("13900139000", "654321");
		saveCompany("1");
		AdministratorActivity nine = Robolectric.buildActivity(AdministratorActivity.class).setup().get();
		click(nine, R.id.administrator_activity_gridview, 10, 9);
		assertNotNull(shadowOf(nine).getNextStartedActivity());
		member("209", "管理员9", 1);
		AdministratorActivity ten = Robolectric.buildActivity(AdministratorActivity.class).setup().get();
		// After a ninth seeded one the add tile moves to index 10 and only toasts the limit.
		click(ten, R.id.administrator_activity_gridview, 11, 10);
		assertEquals("亲~管理员最多不能超过10个哟", ShadowToast.getTextOfLatestToast());
		// Only customer 101's member rows remain, leaving one administrator who cannot be removed.
		server.store.table("members").removeIf(m -> !m.optString("CustomerId").equals("101"));
		AdministratorActivity last = Robolectric.buildActivity(AdministratorActivity.class).setup().get();
		row(last, R.id.administrator_activity_gridview, 2, 0);
		last.findViewById(R.id.title_bar_remove).performClick();
		click(last, R.id.administrator_activity_gridview, 2, 0);
		assertEquals("亲~最后一个管理员不能被删除哟", ShadowToast.getTextOfLatestToast());
	}
}
