/*
 * Covers the coupon screens: the valid list with its footer link to expired coupons, the Me tab's
 * count, the empty image, and the chooser modes that return a coupon. coupon stores a coupon for
 * customer 101 that ends a set time from now. coupons waits for a list's adapter. names collects
 * ticket names and skips null items, so a footer row is left out.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evrolix.urundc.R;

import fragment.FourthFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import server.Store;

import support.Orders;
import support.ServerTest;

public class BenefitActTest extends ServerTest {

	@Test
	public void validCouponsListedByEndTimeAndTheFooterOpensTheExpiredOnes() throws Exception {
		signIn("101");
		// One coupon ends an hour after now and one an hour before, so which list each lands in
		// follows the clock at run time.
		coupon("1h后到期", 3600000L);
		coupon("1h前到期", -3600000L);
		BenefitAct a = Robolectric.buildActivity(BenefitAct.class).setup().get();
		ListView list = coupons(a);
		// The two stored coupons come ahead of the one added here.
		assertEquals("[5元优惠券, 满20减8, 1h后到期]", names(list.getAdapter()).toString());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("有效期至  2099-12-31", text(row, R.id.benefit_start_end_time));
		assertEquals("5", text(row, R.id.benefit_price));

		// The check view opens the expired list, which holds the stored 3元 coupon and the one that
		// ended an hour ago.
		a.findViewById(R.id.check).performClick();
		OverdueBenefit o = open(OverdueBenefit.class);
		assertEquals("[3元优惠券, 1h前到期]", names(((ListView) o.findViewById(R.id.benefit_lv)).getAdapter()).toString());
	}

	@Test
	public void theMeTabsBadgeCountsTheCouponsItsListShows() throws Exception {
		signIn("101");
		View me = Orders.host(new FourthFragment()).getView();
		// The count appears only after the server answers, so the test polls for it.
		waitFor(() -> !text(me, R.id.fourth_tv_coupon_num).isEmpty());
		me.findViewById(R.id.fourth_tv_coupon).performClick();
		ListView list = coupons(open(BenefitAct.class));
		// The badge must equal the non-null items, so the footer is not counted.
		assertEquals(names(list.getAdapter()).size() + "", text(me, R.id.fourth_tv_coupon_num));
	}

	@Test
	public void noCouponsShowsTheEmptyImage() throws Exception {
		signIn("102");
		BenefitAct a = Robolectric.buildActivity(BenefitAct.class).setup().get();
		waitFor(() -> a.findViewById(R.id.benfit_act_imageview).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.benefit_lv).getVisibility());
	}

	@Test
	public void chooserReturnsTheTappedCouponAndIgnoresTheFooter() throws Exception {
		signIn("101");
		BenefitAct a = Robolectric.buildActivity(BenefitAct.class, new Intent().putExtra("choiceBenefit", 1)).setup().get();
		ListView list = coupons(a);
		// The last position is the footer; in chooser mode, tapping it must leave the screen open.
		list.performItemClick(null, list.getCount() - 1, 0);
		assertFalse(a.isFinishing());
		// Position 1 is coupon 402; it is returned with code 3 as JSON under benifitObj.
		list.performItemClick(null, 1, 0);
		assertTrue(a.isFinishing());
		assertEquals(3, shadowOf(a).getResultCode());
		assertEquals("402", new JSONObject(shadowOf(a).getResultIntent().getStringExtra("benifitObj")).getString("Id"));

		// UsableBenefitAct lists the tickets given in AvailableTickets, here coupon 401 with an
		// empty ValidImgUrl.
		JSONArray tickets = new JSONArray().put(Store.copy(server.store.find("coupons", "Id", "401")).put("ValidImgUrl", ""));
		UsableBenefitAct u = Robolectric.buildActivity(UsableBenefitAct.class,
				new Intent().putExtra("choiceBenefit", 1).putExtra("AvailableTickets", tickets.toString())).setup().get();
		((ListView) u.findViewById(R.id.benefit_lv)).performItemClick(null, 0, 0);
		assertEquals(3, shadowOf(u).getResultCode());
		assertEquals("401", new JSONObject(shadowOf(u).getResultIntent().getStringExtra("benifitObj")).getString("Id"));
	}

	private void coupon(String name, long endsIn) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Id and TicketName are both the given name, so names can match it; EndTime uses the same
		// pattern as BeginTime.
		server.store.add("coupons", new JSONObject().put("Id", name).put("CustomerId", "101").put("TicketName", name).put("FaceValue", 2)
				.put("Description", "").put("BeginTime", "2026-01-01 00:00:00").put("EndTime", f.format(new Date(System.currentTimeMillis() + endsIn)))
				.put("ValidImgUrl", "").put("InvalidImgUrl", "").put("Used", false));
	}

	private static ListView coupons(BenefitAct a) {
		ListView list = (ListView) a.findViewById(R.id.benefit_lv);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private static List<String> names(ListAdapter adapter) throws Exception {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) != null) {
				out.add(((JSONObject) adapter.getItem(i)).getString("TicketName"));
			}
		}
		return out;
	}
}
