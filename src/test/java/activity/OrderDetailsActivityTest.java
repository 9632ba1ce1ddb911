/*
 * Checks the order details screen against orders held by the test server. Each test opens an order
 * from an intent built by support.Orders. It reads the state panel, then switches to the details
 * panel and idles the main looper so its list is filled. Tests edit the stored order's JSON in
 * place and reopen the screen to see how each State value lights the progress steps. They also
 * check the phone dialog's call intent and the courier map.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static support.Orders.openOrder;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import clock.activity.ClockAct;

import com.amap.api.maps2d.MapView;
import com.evrolix.urundc.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import support.ServerTest;

public class OrderDetailsActivityTest extends ServerTest {

	static OrderDetailsActivity show(Intent i) {
		return Robolectric.buildActivity(OrderDetailsActivity.class, i).setup().get();
	}

	/**
	 * Returns the visibility of the view with this id under root, for comparison with View.VISIBLE
	 * or View.GONE.
	 */
	static int seen(View root, int id) {
		return root.findViewById(id).getVisibility();
	}

	@Test
	public void showsTheOrderAndDialsThePhones() {
		OrderDetailsActivity a = show(openOrder("201612050001", 1, "5001"));
		View v = a.getWindow().getDecorView();
		assertEquals("完成订单", text(v, R.id.order_state_frg_state));
		assertEquals("订单评价", text(v, R.id.order_state_frg_button));
		v.findViewById(R.id.order_state_frg_button).performClick();
		assertEquals(VegetableAppriseActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		v.findViewById(R.id.order_details_act_details).performClick();
		// Switching to the details panel posts work to the main looper; idling runs it before the
		// fields are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("张三        13800138000", text(v, R.id.order_details_frg_people_phone));
		assertEquals("订单编号:    201612050001", text(v, R.id.order_details_frg_number));
		assertEquals("3份", text(v, R.id.order_details_frg_listview_allcount));
		assertEquals("￥ 26.5", text(v, R.id.order_details_frg_listview_allprice));
		ListView dishes = (ListView) v.findViewById(R.id.order_details_frg_listView);
		View row = dishes.getAdapter().getView(0, null, dishes);
		// The first dish row joins name, count and price: red-braised pork, x 2, ￥ 12.5.
		assertEquals("红烧肉x 2￥ 12.5", text(row, R.id.frg_listview_name) + text(row, R.id.frg_listview_sum) + text(row, R.id.frg_listview_price));

		v.findViewById(R.id.order_details_act_phone).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("送餐员电话 :  13900139000", text(d.getWindow().getDecorView(), R.id.order_detailse_act_dia_phone));
		assertEquals("客服电话2 :  02188886666", text(d.getWindow().getDecorView(), R.id.order_detailse_act_dia_service_phone2));
		// With only the second service number shown, the first service row is hidden.
		assertEquals(View.GONE, seen(d.getWindow().getDecorView(), R.id.order_detailse_act_dia_service_phone));
		d.findViewById(R.id.order_detailse_act_dia_phone).performClick();
		// Tapping the courier number starts an ACTION_CALL intent with a tel: URI.
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900139000", call.getDataString());
	}

	@Test
	public void deliveringOrderShowsTheCourierOnTheMap() throws Exception {
		// Customer 102 gets coordinates before signing in. The delivering order's map then carries
		// two markers.
		server.store.find("customers", "CustomerId", "102").put("Lat", "22.5440").put("Long", "113.9500");
		signIn("13800138000", "123456");
		View v = show(openOrder("201612150002", 1, "5002")).getWindow().getDecorView();
		MapView map = (MapView) v.findViewById(R.id.order_state_frg_map);
		// The map becomes visible only after its data arrives, so the test waits before reading
		// the markers.
		waitFor(() -> map.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, seen(v, R.id.order_state_two));
		assertEquals(View.VISIBLE, seen(v, R.id.order_state_frg_transport2));
		assertEquals(2, map.getMap().getMapScreenMarkers().size());
	}

	@Test
	public void stateLightsItsSteps() throws Exception {
		JSONObject order = server.store.find("orders", "OrderId", "5001");
		// The stored order object is changed in place, and the reopened screen reads the new State
		// from the server.
		order.put("State", 2);
		OrderDetailsActivity a = show(openOrder("201612050001", 1, "5001"));
		View v = a.getWindow().getDecorView();
		assertEquals(View.VISIBLE, seen(v, R.id.order_state_frg_pay_success2));
		assertEquals(View.GONE, seen(v, R.id.order_state_frg_cooking2));
		v.findViewById(R.id.order_state_frg_button).performClick();
		assertEquals(ClockAct.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// State 5 shows the error step and hides the map, while the transport step stays lit.
		order.put("State", 5);
		v = show(openOrder("201612050001", 1, "5001")).getWindow().getDecorView();
		assertEquals(View.VISIBLE, seen(v, R.id.order_state_frg_error));
		assertEquals(View.GONE, seen(v, R.id.order_state_frg_map));
		assertEquals(View.VISIBLE, seen(v, R.id.order_state_frg_transport2));
		assertEquals(View.GONE, seen(v, R.id.order_state_frg_good2));

		// State 4 with CommentState 1 lights the final step and hides the action button.
		order.put("State", 4).put("CommentState", 1);
		v = show(openOrder("201612050001", 1, "5001")).getWindow().getDecorView();
		assertEquals(View.VISIBLE, seen(v, R.id.order_state_frg_good2));
		assertEquals(View.GONE, seen(v, R.id.order_state_frg_button));

		// With the OrderDetails preferences cleared and no extras in the intent, the details
		// panel's layout stays hidden.
		a.getSharedPreferences("OrderDetails", 0).edit().clear().commit();
		v = show(new Intent(a, OrderDetailsActivity.class)).getWindow().getDecorView();
		v.findViewById(R.id.order_details_act_details).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, seen(v, R.id.order_state_frg_linear));
	}
}
