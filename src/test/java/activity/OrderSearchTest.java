/*
 * Tests the order search screen reached from the first home screen. The shared setup adds a third
 * order, signs in by phone through the quick sign-in path and opens the search. It then waits
 * until the done list has an adapter. Tests read list rows by inflating them from the adapters.
 * They split the open and done orders, follow an open order into its details and rate a done
 * order's dish. They also search with another number.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.evrolix.urundc.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.Store;
import support.ServerTest;

public class OrderSearchTest extends ServerTest {

	/** Signs in from the first home screen (its quick sign-in, by phone) and opens the search with the customer's orders. */
	OrderSearch search() throws Exception {
		// Copies order 5002 as 5003 in State 1, with an OrderNum equal to the first ten digits of
		// 201612050001. The search then lists it as a row of its own.
		JSONObject prefix = Store.copy(server.store.find("orders", "OrderId", "5002")).put("OrderId", "5003").put("OrderNum", "2016120500").put("State", 1);
		server.store.add("orders", prefix);
		FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
		home.findViewById(R.id.rl_nologin).performClick();
		open(FastLogin.class).findViewById(R.id.ll_phone).performClick();
		signIn(open(PhoneLogin.class), "13800138000", "123456");
		next(FirstActivity_v2.class);
		// Clicking the home screen's query button yields the intent that starts the search screen.
		OrderSearch a = Robolectric.buildActivity(OrderSearch.class, click(home, home.findViewById(R.id.rl_query))).setup().get();
		waitFor(() -> ((ListView) a.findViewById(R.id.order_completed_list)).getAdapter() != null);
		return a;
	}

	static View row(Activity a, int list, int row) {
		ListView l = (ListView) a.findViewById(list);
		// Asks the adapter for a fresh row view at this position, without recycling, so its text
		// fields can be read directly.
		return l.getAdapter().getView(row, null, l);
	}

	static Intent click(Activity a, View button) {
		button.performClick();
		// A one-element array lets the lambda store the intent it polls for. Each poll takes the
		// next started intent off the queue.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void splitsOpenAndDoneOrdersAndShowsAnOrdersDetails() throws Exception {
		OrderSearch a = search();
		// Two open orders, 201612150002 and the added 2016120500, and one done order.
		assertEquals(2, ((ListView) a.findViewById(R.id.order_in_completed_list)).getAdapter().getCount());
		assertEquals(1, ((ListView) a.findViewById(R.id.order_completed_list)).getAdapter().getCount());
		View open = row(a, R.id.order_in_completed_list, 0), last = row(a, R.id.order_in_completed_list, 1);
		assertEquals("201612150002 3 详情 2016120500", text(open, R.id.order_tv_name_num) + " " + text(open, R.id.order_state1) + " "
				+ text(open, R.id.order_btn_state) + " " + text(last, R.id.order_tv_name_num));
		OrderDetailAct d = Robolectric.buildActivity(OrderDetailAct.class, click(a, open.findViewById(R.id.order_btn_state))).setup().get();
		View v = d.getWindow().getDecorView();
		// Title, address, delivery mode, a total cost of 21 and a meals cost of 0 are joined with
		// spaces and compared in one assertion.
		assertEquals("订单详情 科技园东区1号楼302 送货上门 21 0", text(v, R.id.tv_title) + " " + text(v, R.id.order_addr) + " "
				+ text(v, R.id.pay_tv_meals_type) + " " + text(v, R.id.order_pay_tv_total_cost) + " " + text(v, R.id.pay_tv_meals_cost));
		View dish = row(d, R.id.order_dish_list, 1);
		assertEquals("凉拌黄瓜x1", text(dish, R.id.order_dish_name) + text(dish, R.id.order_dish_num));
	}

	@Test
	public void aDoneOrdersDishIsRated() throws Exception {
		OrderSearch a = search();
		View done = row(a, R.id.order_completed_list, 0);
		assertEquals("评论", text(done, R.id.order_btn_state));
		Intent rate = click(a, done.findViewById(R.id.order_btn_state));
		// The rating intent carries the dish's foodId 1 and the order's orderId 5001.
		assertEquals("1 5001", rate.getStringExtra("foodId") + " " + rate.getStringExtra("orderId"));
		AppraisalAct r = Robolectric.buildActivity(AppraisalAct.class, rate).setup().get();
		((RatingBar) r.findViewById(R.id.dish_appraisal)).setRating(3.5f);
		((EditText) r.findViewById(R.id.appraisal_content)).setText("肥而不腻");
		r.findViewById(R.id.submit_appraisal).performClick();
		assertTrue(r.isFinishing());
		waitFor(() -> ShadowToast.showedToast("发送成功，谢谢！"));
		JSONObject c = server.store.find("comments", "OrderId", "5001");
		// The 3.5 stars set on the rating bar are stored as Score 7, twice the rating, along with
		// FoodId 1 and the typed text.
		assertEquals("1 7 肥而不腻", c.getString("FoodId") + " " + c.getInt("Score") + " " + c.getString("Content"));
	}

	@Test
	public void anotherPhoneFindsNoOrders() throws Exception {
		OrderSearch a = search();
		((EditText) a.findViewById(R.id.order_ev_phone)).setText("13900139000");
		a.findViewById(R.id.order_btn_search).performClick();
		// A number with no orders produces a toast, and the open list is left empty.
		waitFor(() -> ShadowToast.showedToast("没有找到订单"));
		assertEquals(0, ((ListView) a.findViewById(R.id.order_in_completed_list)).getAdapter().getCount());
	}
}
