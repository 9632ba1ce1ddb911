/*
 * Fills a company's shared cart through the shoppingSubmits call, then checks the team cart
 * screen's totals and that only an admin can check out into a stored order. share encrypts the
 * submitted JSON with DesEcbUtil and fails unless the server answers status 200.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolix.urundc.R;
import com.evrolix.urundc.wxapi.PayActivity;

import core.DesEcbUtil;

import http.ApiConfig;
import http.BaseHttp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import support.ServerTest;

public class AllMenuActivityTest extends ServerTest {
	static final String STAR = "5a01c2aa02b8752db5000021";

	/** A member puts a dish in the company's cart, as the company menu sends it. */
	void share(String customer, int foodId, int count) throws Exception {
		JSONObject body = new JSONObject().put("CustomerId", customer).put("CusCompanyId", STAR)
				.put("FoodName", new JSONArray().put(new JSONObject().put("FoodId", foodId).put("dish_num", count)));
		Bundle b = new Bundle();
		b.putString("json", DesEcbUtil.encryptDES(body.toString(), DesEcbUtil.KEY));
		assertEquals(200, BaseHttp.http_Post(server.url() + ApiConfig.shoppingSubmits, b).getInt("StatusCode"));
	}

	@Test
	public void teamCartListsEachMembersDishesAndOnlyAnAdminChecksOut() throws Exception {
		// Customer 102 joins the same company, so its dish lands in the shared cart beside 101's.
		server.store.find("customers", "CustomerId", "102").put("CusCompanyId", STAR).put("CusCompanyName", "星河科技");
		share("101", 11, 2);
		share("101", 41, 1);
		share("102", 21, 1);
		// A second submission of dish 11 adds to the first: the 5 portions below are 2+1+1+1.
		share("101", 11, 1);
		signIn("101");
		// companyidsave holds the company and the admin flag; "0" here means not an admin.
		RuntimeEnvironment.getApplication().getSharedPreferences("companyidsave", Context.MODE_PRIVATE).edit()
				.putString("companyId", STAR).putString("yesNoAdmin", "0").commit();
		AllMenuActivity team = Robolectric.buildActivity(AllMenuActivity.class).setup().get();
		TextView price = (TextView) team.findViewById(R.id.all_menu_act_price);
		waitFor(() -> price.getText().length() > 0);
		assertEquals("49.0", price.getText().toString());
		assertEquals("5份", ((TextView) team.findViewById(R.id.all_menu_act_fraction)).getText().toString());
		// One row per member: 101 and 102.
		assertEquals(2, ((ListView) team.findViewById(R.id.all_menu_act_father_listview)).getCount());

		team.findViewById(R.id.all_menu_act_place_an_order).performClick();
		assertEquals("客官~只有公司群管理员才能下单哟！快去联系管理员吧~", ShadowToast.getTextOfLatestToast());
		// The flag is read on each click, so setting it to "1" lets the same button start
		// checkout.
		team.getSharedPreferences("companyidsave", Context.MODE_PRIVATE).edit().putString("yesNoAdmin", "1").commit();
		team.findViewById(R.id.all_menu_act_place_an_order).performClick();
		Intent checkout = shadowOf(team).getNextStartedActivity();
		assertEquals(1, checkout.getIntExtra("type", 0));
		Robolectric.buildActivity(PayActivity.class, checkout).setup();
		// The order from this checkout is expected as the third in the store, at index 2.
		waitFor(() -> server.store.table("orders").size() == 3);
		JSONObject order = server.store.table("orders").get(2);
		assertEquals(49.0, order.getDouble("Sum"), 0.001);
		assertEquals(STAR, order.getString("CusCompanyId"));
	}
}
