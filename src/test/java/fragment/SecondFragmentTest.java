/*
 * Tests the orders tab against the test server. It covers the signed-out prompt, order rows with
 * status and review labels, opening the details and review screens, paging by ten through a footer
 * tap, pull-to-refresh, and a reload when the tab becomes visible. The list count includes the
 * XListView's header and footer, so two orders give a count of 4 and the order rows sit at
 * positions 1 and 2.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static support.Orders.host;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import activity.OrderDetailsActivity;
import activity.VegetableAppriseActivity;

import com.evrolix.urundc.R;

import login.activity.LoginAct;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.Store;

import support.ServerTest;

import xlistview.XListView;

public class SecondFragmentTest extends ServerTest {

	@Test
	public void signedOutOffersSignIn() {
		SecondFragment f = host(new SecondFragment());
		assertEquals(View.VISIBLE, f.getView().findViewById(R.id.second_fragment_gone2).getVisibility());
		assertEquals(View.GONE, f.getView().findViewById(R.id.second_fragment_gone1).getVisibility());
		f.getView().findViewById(R.id.second_fragment_login).performClick();
		assertEquals(LoginAct.class.getName(), shadowOf(f.getActivity()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void listsOrdersAndOpensThem() throws Exception {
		signIn("13800138000", "123456");
		SecondFragment f = host(new SecondFragment());
		XListView list = (XListView) f.getView().findViewById(R.id.second_fragment_listview);
		waitFor(() -> list.getCount() == 4);
		// getView with a null convertView builds fresh row views from the adapter, without
		// depending on what is laid out on screen.
		View delivering = list.getAdapter().getView(1, null, list), done = list.getAdapter().getView(2, null, list);
		assertEquals("宫保鸡丁", text(delivering, R.id.second_fragment_adp_name));
		assertEquals("2026-12-15", text(delivering, R.id.second_fragment_adp_time));
		assertEquals("配送中", text(delivering, R.id.second_fragment_adp_pay));
		assertEquals("已完成", text(done, R.id.second_fragment_adp_pay));
		assertEquals("未评价", text(done, R.id.second_fragment_adp_appraise));
		waitFor(() -> ((ImageView) delivering.findViewById(R.id.second_fragment_adp_picture)).getDrawable() != null);

		list.performItemClick(delivering, 1, 1);
		assertEquals(OrderDetailsActivity.class.getName(), started(f).getComponent().getClassName());
		done.findViewById(R.id.second_fragment_adp_appraise).performClick();
		assertEquals(VegetableAppriseActivity.class.getName(), started(f).getComponent().getClassName());
		// The review tap must also store the order id under OrderId in the OrderDetails
		// preferences.
		assertEquals("5001", f.getActivity().getSharedPreferences("OrderDetails", 0).getString("OrderId", ""));
	}

	@Test
	public void pagesByTenRefreshesAndReloadsPageOne() throws Exception {
		// Ten copies of order 5001 with new ids, numbers and dates bring this customer to twelve
		// orders, which is more than one page of ten.
		for (int i = 0; i < 10; i++) {
			JSONObject o = Store.copy(server.store.find("orders", "OrderId", "5001"));
			server.store.add("orders", o.put("OrderId", "60" + i).put("OrderNum", "2026110" + i).put("CreateTime", "2026-11-0" + i + " 11:00:00"));
		}
		signIn("13800138000", "123456");
		SecondFragment f = host(new SecondFragment());
		XListView list = (XListView) f.getView().findViewById(R.id.second_fragment_listview);
		// The first page gives 10 orders plus header and footer, so 12. The next page adds the
		// remaining 2, for 14.
		waitFor(() -> list.getCount() == 12);
		loadMore(list);
		waitFor(() -> list.getCount() == 14);
		assertEquals("已完成", text(list.getAdapter().getView(12, null, list), R.id.second_fragment_adp_pay));
		loadMore(list);
		// A further tap finds nothing more, shows the end-of-data toast and leaves the count at
		// 14.
		waitFor(() -> ShadowToast.showedToast("已加载完全部数据"));
		assertEquals(14, list.getCount());
		// Pulling, and later onVisible, both drop back to page one with a count of 12, and paging
		// must resume from page two after each of them.
		pull(list);
		waitFor(() -> list.getCount() == 12);
		loadMore(list);
		waitFor(() -> list.getCount() == 14);
		f.onVisible();
		waitFor(() -> list.getCount() == 12);
		loadMore(list);
		waitFor(() -> list.getCount() == 14);
	}

	@Test
	public void emptyFirstPageThenOrdersArrive() throws Exception {
		signIn("13900139000", "654321");
		SecondFragment f = host(new SecondFragment());
		waitFor(() -> ShadowToast.showedToast("已加载完全部数据"));
		// A copy of order 5001 moved to customer 102 becomes this account's first order, so after
		// the pull the count is 1 + header + footer = 3.
		server.store.add("orders", Store.copy(server.store.find("orders", "OrderId", "5001")).put("CustomerId", "102"));
		XListView list = (XListView) f.getView().findViewById(R.id.second_fragment_listview);
		pull(list);
		waitFor(() -> list.getCount() == 3);
	}

	/** Taps the list's footer ("查看更多"). */
	static void loadMore(XListView list) {
		// The footer is the adapter's last position. Its content view is clicked directly instead
		// of scrolling to the bottom.
		list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
	}

	/** Pulls the list down past its header and lets go. */
	static void pull(XListView list) {
		long t = SystemClock.uptimeMillis();
		// All three events share one timestamp. What triggers the refresh on release is the
		// 890-pixel drag, from 10 to 900, which goes past the header.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 900, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 900, 0));
	}

	static Intent started(SecondFragment f) {
		Intent[] next = new Intent[1];
		// The array cell lets the lambda hand back the intent it polled, since a lambda can only
		// capture effectively final locals. getNextStartedActivity removes each intent it returns,
		// so the intent must be kept the first time it is seen.
		waitFor(() -> (next[0] = shadowOf(f.getActivity()).getNextStartedActivity()) != null);
		return next[0];
	}
}
