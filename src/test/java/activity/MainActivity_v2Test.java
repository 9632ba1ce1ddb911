/*
 * Drives the menu screen through order submission against the test server. Each test starts with
 * an empty shared cart and fills it by clicking a dish row's add button once per portion. One test
 * follows a successful submit to the payment screen and checks the stored order. The other covers
 * the failure cases: a signed-out user, a dish the server has since removed, and a server that
 * refuses the route.
 */
package activity;

import static fragment.FirstFragmentTest.menu;
import static fragment.FirstFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.evrolix.urundc.R;
import com.evrolix.urundc.wxapi.PayActivity;

import http.ApiConfig;

import login.activity.LoginAct;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shoppingcart.ShoppingCart;

import support.ServerTest;

public class MainActivity_v2Test extends ServerTest {

	@Before
	public void emptyCart() {
		ShoppingCart.getInstance().clearCart();
	}

	/**
	 * Clicks the add button of the dish's menu row `times` times, so each click adds one portion;
	 * zero or a negative count adds nothing.
	 */
	static void add(MainActivity_v2 main, String dish, int times) {
		for (int i = 0; i < times; i++) {
			row(main, dish).findViewById(R.id.addbt).performClick();
		}
	}

	@Test
	public void submittingTheCartCreatesTheOrderAtTheServersCompanyPrices() throws Exception {
		signIn("101");
		MainActivity_v2 main = menu();
		add(main, "红烧肉", 2);
		add(main, "番茄牛腩", 1);
		main.findViewById(R.id.iv_submit).performClick();
		// The order is created asynchronously, so the test polls until a start appears. Peeking
		// leaves the intent queued for the next line.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent pay = shadowOf(main).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(1, pay.getIntExtra("type", -1));
		// Two portions at 10.0 plus one at 14.0 gives 2 × 10 + 14 = 34, the total passed to the
		// payment screen and stored as the order's Sum.
		assertEquals(34f, pay.getFloatExtra("totalPrice", 0), 0.001f);
		JSONObject made = new JSONObject(pay.getStringExtra("returnData"));
		assertEquals(1, made.getInt("Type"));
		JSONObject order = server.store.find("orders", "OrderNum", made.getJSONObject("Data").getString("OrderNum"));
		assertEquals(34.0, order.getDouble("Sum"), 0.001);
		assertEquals("5a01c2aa02b8752db5000021", order.getString("CusCompanyId"));
		assertEquals(1, order.getInt("State"));
		JSONArray details = order.getJSONArray("Details");
		assertEquals(2, details.length());
		for (int i = 0; i < 2; i++) {
			JSONObject d = details.getJSONObject(i);
			// FoodId 11 is the dish added twice, so its detail line has Count 2 and Price 10.0.
			// The other line has Count 1 and Price 14.0.
			assertEquals(d.getInt("FoodId") == 11 ? 2 : 1, d.getInt("Count"));
			assertEquals(d.getInt("FoodId") == 11 ? 10.0 : 14.0, d.getDouble("Price"), 0.001);
		}
	}

	@Test
	public void orderingNeedsSignInAndADishTheServerStillHas() throws Exception {
		MainActivity_v2 main = menu();
		add(main, "红烧肉", 1);
		main.findViewById(R.id.iv_submit).performClick();
		// With no one signed in, submitting opens the sign-in screen instead of creating an order.
		assertEquals(LoginAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		signIn("102"); // signing in empties the cart
		add(main, "红烧肉", 1);
		// Deleting FoodId 11 from the server's foods after it was added to the cart makes the
		// create request fail.
		server.store.table("foods").remove(server.store.find("foods", "FoodId", "11"));
		main.findViewById(R.id.iv_submit).performClick();
		waitFor(() -> ShadowToast.showedToast("创建失败"));
		// Two orders remain in the store after the refusal.
		assertEquals(2, server.store.table("orders").size());

		server.route(ApiConfig.createOrder, null); // the server answers 404
		// Remembers the last dialog before submitting, so the wait below can tell a newly opened
		// dialog from this older one.
		Dialog sent = ShadowDialog.getLatestDialog();
		main.findViewById(R.id.iv_submit).performClick();
		// Waits until a dialog other than the remembered one has appeared and closed. Only then
		// can the absence of a started screen be checked without racing the request.
		waitFor(() -> ShadowDialog.getLatestDialog() != sent && !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
