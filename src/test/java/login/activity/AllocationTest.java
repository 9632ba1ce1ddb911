/*
 * Tests the courier's delivery screens against the test server. Before each test, order 5002 and
 * three new orders N1 to N3 for customer 101 are assigned to courier 102 in state 2. N1 and N2 are
 * company orders and N3 is a personal one, and then the courier signs in. The tests follow orders
 * through states 2, 3, 4 and 5 as the start, confirm and exception buttons are used. They also
 * cover select-all under a search, a company's own order screen, and the location service saving
 * the courier's position every ten seconds.
 */
package login.activity;

import static activity.CompanyGroupTest.click;
import static activity.CompanyGroupTest.row;
import static activity.CompanyGroupTest.signIn;
import static activity.CompanyGroupTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrolix.urundc.R;

import core.BaseAmapLocationService;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import support.ServerTest;

public class AllocationTest extends ServerTest {

	@Before
	public void assignOrders() throws Exception {
		// Order 5002 is set to state 2 as well so it joins the courier's list. Later checks find
		// it by its OrderNum 201612150002.
		server.store.find("orders", "OrderId", "5002").put("State", 2);
		order("N1", 1, "王五", "星河大厦8层801");
		order("N2", 1, "赵六", "星河大厦8层802");
		order("N3", 0, "孙七", "科技园东区2号楼");
		signIn("13900139000", "654321");
	}

	void order(String num, int type, String contact, String address) throws Exception {
		// Type 1 orders carry a company id and are grouped under that company. Type 0 gets an
		// empty id and appears as a customer row of its own.
		server.store.add("orders", new JSONObject().put("OrderId", num).put("OrderNum", num).put("CustomerId", "101")
				.put("Type", type).put("CusCompanyId", type == 1 ? "5a01c2aa02b8752db5000021" : "").put("State", 2)
				.put("Contacter", contact).put("Address", address).put("CourierId", "102"));
	}

	int state(String num) {
		// optInt gives 0 if the order has no State.
		return server.store.find("orders", "OrderNum", num).optInt("State");
	}

	/**
	 * Sets all four orders to 3 straight in the store, so a test can open the screen with delivery
	 * already started without using the start button.
	 */
	void begun() throws Exception {
		for (String n : new String[] { "201612150002", "N1", "N2", "N3" }) {
			server.store.find("orders", "OrderNum", n).put("State", 3);
		}
	}

	@Test
	public void startingThenConfirmingAndReportingEmptiesTheList() throws Exception {
		AllocationAct a = Robolectric.buildActivity(AllocationAct.class).setup().get();
		assertEquals("星河科技", ((TextView) row(a, R.id.allocation_lv_company, 1, 0).findViewById(R.id.allocation_name)).getText());
		// Before delivery is started, tapping a company row only shows a toast asking for the
		// start button.
		click(a, R.id.allocation_lv_company, 1, 0);
		waitToast("请点击“开始”按钮开始配送~");
		// Start moves every assigned order from 2 to 3 and starts BaseAmapLocationService.
		a.findViewById(R.id.allocation_tv_meals_state).performClick();
		waitFor(() -> state("N1") == 3 && state("N2") == 3 && state("N3") == 3 && state("201612150002") == 3);
		assertEquals(BaseAmapLocationService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
		// The selected customer row is order 201612150002. Confirming sets it to 4 and the list
		// drops it, which leaves N3 first.
		click(a, R.id.allocation_lv_customer, 2, 0);
		a.findViewById(R.id.allocation_tv_confirmation).performClick();
		waitFor(() -> state("201612150002") == 4);
		assertEquals("孙七", ((TextView) row(a, R.id.allocation_lv_customer, 1, 0).findViewById(R.id.allocation_name)).getText());
		// Select-all followed by exception sets N1, N2 and N3 to 5, so the joined states read
		// "555" and the emptied customer list is hidden.
		a.findViewById(R.id.allocation_tv_select_all).performClick();
		a.findViewById(R.id.allocation_tv_exception).performClick();
		waitFor(() -> a.findViewById(R.id.allocation_lv_customer).getVisibility() == View.GONE);
		assertEquals("555", "" + state("N1") + state("N2") + state("N3"));
		// Once no orders are left, the service is started again with isCompleted set to true.
		assertTrue(shadowOf(a).getNextStartedService().getBooleanExtra("isCompleted", false));
	}

	@Test
	public void selectAllTakesOnlyTheRowsTheSearchShows() throws Exception {
		begun();
		AllocationAct a = Robolectric.buildActivity(AllocationAct.class).setup().get();
		// The unfiltered list is read first so the search filters rows that have already loaded.
		row(a, R.id.allocation_lv_customer, 2, 0);
		((EditText) a.findViewById(R.id.search_ev_content)).setText("2号楼");
		// The search text matches only N3's address, so one customer row is left and the company
		// list is empty.
		assertEquals("孙七", ((TextView) row(a, R.id.allocation_lv_customer, 1, 0).findViewById(R.id.allocation_name)).getText());
		assertEquals(0, ((android.widget.ListView) a.findViewById(R.id.allocation_lv_company)).getAdapter().getCount());
		a.findViewById(R.id.allocation_tv_select_all).performClick();
		a.findViewById(R.id.allocation_tv_confirmation).performClick();
		waitFor(() -> state("N3") == 4);
		// Orders hidden by the search are not selected by select-all, so they stay at 3.
		assertEquals(3, state("201612150002"));
		assertEquals(3, state("N1"));
	}

	@Test
	public void aCompanysOrdersAreDeliveredOnTheirOwnScreen() throws Exception {
		begun();
		AllocationAct list = Robolectric.buildActivity(AllocationAct.class).setup().get();
		click(list, R.id.allocation_lv_company, 1, 0);
		// After start, tapping a company opens AllocationCompanyOrdersAct, and that intent is used
		// to build the screen.
		Intent orders = shadowOf(list).getNextStartedActivity();
		AllocationCompanyOrdersAct a = Robolectric.buildActivity(AllocationCompanyOrdersAct.class, orders).setup().get();
		assertEquals("星河科技", ((TextView) a.findViewById(R.id.allocation_tv_left_title)).getText());
		((EditText) a.findViewById(R.id.search_ev_content)).setText("801");
		// The search for 801 leaves only N1, so confirming row 1 delivers N1.
		click(a, R.id.company_orders_lv_orders, 1, 0);
		a.findViewById(R.id.allocation_tv_confirmation).performClick();
		waitFor(() -> state("N1") == 4);
		assertEquals("赵六", ((TextView) row(a, R.id.company_orders_lv_orders, 1, 0).findViewById(R.id.allocation_name)).getText());
		TextView all = a.findViewById(R.id.allocation_tv_select_all);
		all.performClick();
		// After select-all the button reads 取消. Once the exception empties the list it reads 全选
		// again.
		assertEquals("取消", all.getText());
		a.findViewById(R.id.allocation_tv_exception).performClick();
		waitFor(() -> state("N2") == 5);
		row(a, R.id.company_orders_lv_orders, 0, 0);
		assertEquals("全选", all.getText());
		a.btnLeft(null);
		// btnLeft finishes the screen with result code 1 for the caller.
		assertEquals(1, shadowOf(a).getResultCode());
	}

	@Test
	public void theLocationServiceSavesTheCourierPositionEveryTenSeconds() throws Exception {
		LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		// The service reads the last known GPS fix from the shadow LocationManager. fix keeps
		// latitude at 23.13 and changes only the longitude.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(113.26));
		ServiceController<BaseAmapLocationService> service = Robolectric.buildService(BaseAmapLocationService.class).create();
		JSONObject courier = server.store.find("customers", "CustomerId", "102");
		// The position is saved on the courier's customer row as Long and Lat.
		waitFor(() -> courier.optDouble("Long") == 113.26 && courier.optDouble("Lat") == 23.13);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(113.27));
		// Advancing the main looper's clock by ten seconds runs the next scheduled save, which
		// picks up the 113.27 fix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor(() -> courier.optDouble("Long") == 113.27);
		// An intent with isCompleted set to true makes the service stop itself.
		service.withIntent(new Intent().putExtra("isCompleted", true)).startCommand(0, 1);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	static Location fix(double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(lng);
		l.setLatitude(23.13);
		l.setTime(System.currentTimeMillis());
		return l;
	}
}
