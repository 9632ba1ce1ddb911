/*
 * Walks the checkout path from the menu tab through PayActivity to the payment choice. Each step
 * changes the total the screen shows: two dishes come to 20, choosing an address adds 2 for
 * delivery, and the first coupon takes off 5, leaving 17. Submitting then creates the order on the
 * server with these amounts and marks the coupon used. The address and coupon screens are not run;
 * their results are handed back with receiveResult.
 */
package com.evrolix.urundc.wxapi;

import static fragment.FirstFragmentTest.menu;
import static fragment.FirstFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.MainActivity_v2;
import activity.ManagerAddrAct;
import activity.UsableBenefitAct;

import android.content.Intent;
import android.widget.TextView;

import com.evrolix.urundc.R;
import com.zxing.activity.SelectPayActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import shoppingcart.ShoppingCart;

import support.ServerTest;

public class PayActivityTest extends ServerTest {

	@Test
	public void confirmingAddsDeliveryAndTheCouponThenOpensPayment() throws Exception {
		// The cart is a singleton, so items left by an earlier test would change every total
		// checked here.
		ShoppingCart.getInstance().clearCart();
		signIn("101");
		MainActivity_v2 main = menu();
		row(main, "红烧肉").findViewById(R.id.addbt).performClick();
		row(main, "红烧肉").findViewById(R.id.addbt).performClick();
		main.findViewById(R.id.iv_submit).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		// PayActivity is built from the intent the menu's submit started, so it receives the cart
		// as the menu passed it.
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		TextView total = (TextView) pay.findViewById(R.id.pay_tv_total_cost);
		waitFor(() -> "￥20".equals(total.getText().toString()));

		// The address row exists in the store before the chooser opens. The JSON handed back below
		// is a copy with AddressId added, in the shape the chooser returns.
		JSONObject addr = server.store.add("addresses", new JSONObject().put("Id", 9).put("CustomerId", "101").put("Contact", "张三")
				.put("Mobile", "13800138000").put("Address", "科技园东区1号楼302").put("RoomId", "3"));
		pay.findViewById(R.id.pay_user_addr_layout).performClick();
		Intent chooseAddr = shadowOf(pay).getNextStartedActivity();
		assertEquals(ManagerAddrAct.class.getName(), chooseAddr.getComponent().getClassName());
		// Result code 40001 with a "useraddr" extra is what PayActivity takes as a chosen address.
		// The total then rises from 20 to 22.
		shadowOf(pay).receiveResult(chooseAddr, 40001, new Intent().putExtra("useraddr", new JSONObject(addr.toString()).put("AddressId", 9).toString()));
		waitFor(() -> "￥22".equals(total.getText().toString()));

		pay.findViewById(R.id.pay_benefit_layout).performClick();
		Intent chooseCoupon = shadowOf(pay).getNextStartedActivity();
		assertEquals(UsableBenefitAct.class.getName(), chooseCoupon.getComponent().getClassName());
		// The coupon chooser receives the two tickets usable for this order, and the first has Id
		// 401.
		JSONArray tickets = new JSONArray(chooseCoupon.getStringExtra("AvailableTickets"));
		assertEquals(2, tickets.length());
		assertEquals("401", tickets.getJSONObject(0).getString("Id"));
		// Result code 3 with a "benifitObj" extra applies that ticket: 22 minus 5 gives 17.
		shadowOf(pay).receiveResult(chooseCoupon, 3, new Intent().putExtra("benifitObj", tickets.getJSONObject(0).toString()));
		waitFor(() -> "￥17".equals(total.getText().toString()));

		pay.findViewById(R.id.pay_btn_submit).performClick();
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		Intent select = shadowOf(pay).getNextStartedActivity();
		assertEquals(SelectPayActivity.class.getName(), select.getComponent().getClassName());
		JSONObject message = new JSONObject(select.getStringExtra("vegtableMessage"));
		// The payment screen receives the reduced total, and the stored order records 2 as
		// OtherCost and 5 as CouponSum, which together explain the step from 20 to 17.
		assertEquals("17", message.getString("Sum"));
		JSONObject order = server.store.find("orders", "OrderNum", message.getString("Number"));
		assertEquals(2.0, order.getDouble("OtherCost"), 0.001);
		assertEquals(5.0, order.getDouble("CouponSum"), 0.001);
		assertEquals("科技园东区1号楼302", order.getString("Address"));
		assertEquals(1, order.getInt("State"));
		assertTrue(server.store.find("coupons", "Id", "401").getBoolean("Used"));
	}
}
