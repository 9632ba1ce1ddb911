/*
 * Exercises the order calendar screen, the order sheet opened from a day's row and the share
 * screen opened from the sheet, all against the test server's order store. give moves a stored
 * order to a chosen delivery time. calendar signs in and waits for the list. open and row click a
 * view and wait for the activity it starts. QueryActivity.integers is static and holds the marked
 * days of the month currently shown, which several tests read after loading or paging months.
 */
package com.evrolix.urundc.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Days.format;

import activity.MainActivity_v2;
import activity.OrderDetailsActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.evrolix.urundc.R;
import com.evrolix.urundc.wxapi.WXEntryActivity;

import fragment.FirstFragmentTest;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import support.Days;
import support.Orders;
import support.ServerTest;

public class QueryActivityTest extends ServerTest {

	/**
	 * Rewrites the GiveTime of the stored order in place, so the next request the app makes sees
	 * the new date.
	 */
	void give(String orderId, Date d) throws Exception {
		server.store.find("orders", "OrderId", orderId).put("GiveTime", format("yyyy-MM-dd HH:mm:ss", d));
	}

	static QueryActivity calendar() throws Exception {
		signIn("13800138000", "123456");
		QueryActivity a = Robolectric.buildActivity(QueryActivity.class).setup().get();
		// The list becomes visible only once the day's orders have loaded asynchronously, so
		// callers can read the adapter right away.
		waitFor(() -> a.findViewById(R.id.lv_view).getVisibility() == View.VISIBLE);
		return a;
	}

	static Intent open(Activity a, View v) {
		v.performClick();
		Intent[] next = new Intent[1];
		// The array gives the lambda a slot it can write, and the wait polls until some activity
		// has been started.
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * Builds the row's view from the adapter and clicks it, which starts the order sheet with that
	 * row's order as JSON.
	 */
	static Intent row(QueryActivity a, int row) {
		ListView list = (ListView) a.findViewById(R.id.lv_view);
		return open(a, list.getAdapter().getView(row, null, list));
	}

	/** Today's order sheet, opened from the calendar. */
	Foot_task sheet() throws Exception {
		// Order 5001 is moved to noon today, so it is the first row on the calendar's default day.
		give("5001", Days.from(0, 12, 0));
		return Robolectric.buildActivity(Foot_task.class, row(calendar(), 0)).setup().get();
	}

	@Test
	public void aCustomerSignedInFromTheHomeGridSeesTheirOrders() throws Exception {
		give("5001", Days.from(0, 12, 0));
		signInFromHomeGrid("13800138000", "123456");
		QueryActivity a = Robolectric.buildActivity(QueryActivity.class).setup().get();
		waitFor(() -> a.findViewById(R.id.lv_view).getVisibility() == View.VISIBLE);
		assertEquals("201612050001", ((ListView) a.findViewById(R.id.lv_view)).getAdapter().getItem(0));
	}

	@Test
	public void aDayListsItsOrdersAndOpensTheSheet() throws Exception {
		// The second order goes on tomorrow when today is the 1st, and otherwise on yesterday, so
		// it always lies in the same month. For example, today the 1st gives the 2nd, and today
		// the 15th gives the 14th.
		Date today = Days.from(0, 12, 0), other = Days.from(format("dd", today).equals("01") ? 1 : -1, 11, 30);
		give("5001", today);
		give("5002", other);
		QueryActivity a = calendar();
		ListView list = (ListView) a.findViewById(R.id.lv_view);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// Each row's order number text is followed directly by its payment state.
		assertEquals("201612050001已支付", text(row, R.id.te_task) + text(row, R.id.task_task));
		Days.pick(a, other);
		// Picking a day reloads the list asynchronously, so the test waits until the first item is
		// the other order's number.
		waitFor(() -> list.getAdapter().getItem(0).equals("201612150002"));
		assertEquals(format("yyyy-MM-dd", other), text(a.getWindow().getDecorView(), R.id.time));
		Intent sheet = row(a, 0);
		assertEquals(Foot_task.class.getName(), sheet.getComponent().getClassName());
		assertEquals(format("yyyy/MM/dd HH:mm:ss", other), new JSONArray(sheet.getStringExtra("json")).getJSONObject(0).getString("GiveTime"));

		Calendar empty = Calendar.getInstance();
		empty.set(Calendar.DAY_OF_MONTH, 1);
		// Starts at the 1st of the month and steps forward past today and the other order's day.
		// With today on the 1st and the other order on the 2nd, it lands on the 3rd.
		while (format("d", empty.getTime()).equals(format("d", today)) || format("d", empty.getTime()).equals(format("d", other))) {
			empty.add(Calendar.DAY_OF_MONTH, 1);
		}
		Days.pick(a, empty.getTime());
		// A day with no orders shows the empty view and hides the list.
		assertEquals(View.VISIBLE, a.findViewById(R.id.wu).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void anOrderMadeInTheMenuTabShowsOnItsDayAndInItsDetails() throws Exception {
		signIn("13900139000", "654321");
		MainActivity_v2 main = FirstFragmentTest.menu();
		FirstFragmentTest.row(main, "红烧肉").findViewById(R.id.addbt).performClick();
		main.findViewById(R.id.iv_submit).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		JSONObject made = new JSONObject(shadowOf(main).getNextStartedActivity().getStringExtra("returnData")).getJSONObject("Data");
		QueryActivity a = Robolectric.buildActivity(QueryActivity.class).setup().get();
		waitFor(() -> a.findViewById(R.id.lv_view).getVisibility() == View.VISIBLE);
		assertEquals(made.getString("OrderNum"), ((ListView) a.findViewById(R.id.lv_view)).getAdapter().getItem(0));
		// Only today is marked, because the order just placed from the menu tab is the only order
		// in the store for this customer.
		assertEquals(new HashSet<>(Arrays.asList(Integer.parseInt(format("d", new Date())))), QueryActivity.integers);
		View v = Robolectric.buildActivity(OrderDetailsActivity.class, Orders.openOrder(made.getString("OrderNum"), 1, made.getString("OrderId")))
				.setup().get().getWindow().getDecorView();
		v.findViewById(R.id.order_details_act_details).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("送达时间:    " + format("yyyy-MM-dd", new Date()) + " 12:00:00", text(v, R.id.order_details_frg_arrivetime));
	}

	@Test
	public void marksTheDaysOfTheShownMonthAndYear() throws Exception {
		Date today = Days.from(0, 12, 0);
		// before is the day before today, or the 2nd when today is the 1st. Today the 15th gives
		// 14.
		int day = Integer.parseInt(format("d", today)), before = day == 1 ? 2 : day - 1;
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -1);
		c.set(Calendar.DAY_OF_MONTH, before);
		Date lastYear = c.getTime();
		give("5001", today);
		give("5002", lastYear);
		QueryActivity a = calendar();
		assertEquals(new HashSet<>(Arrays.asList(day)), QueryActivity.integers);
		// Twelve clicks back show the same month a year ago, where only the older order's day is
		// marked. One click forward shows a month with no orders, so the marks are empty.
		for (int i = 0; i < 12; i++) {
			a.findViewById(R.id.calendarLeft).performClick();
		}
		assertEquals(format("yyyy年MM月", lastYear), text(a.getWindow().getDecorView(), R.id.calendarCenter));
		assertEquals(new HashSet<>(Arrays.asList(before)), QueryActivity.integers);
		a.findViewById(R.id.calendarRight).performClick();
		assertTrue(QueryActivity.integers.isEmpty());
	}

	@Test
	public void sheetShowsTheOrderAndSharesItsFirstDish() throws Exception {
		Foot_task f = sheet();
		View v = f.getWindow().getDecorView();
		// The price, portion count, delivery time and delivery mode texts are joined with spaces
		// and checked in one assertion.
		assertEquals("￥26.50 共3份 " + format("yyyy/MM/dd", new Date()) + " 12:00:00 送货上门", text(v, R.id.te_pirce) + " "
				+ text(v, R.id.te_count) + " " + text(v, R.id.showtime) + " " + text(v, R.id.shne));
		assertEquals("张三 13800138000 科技园东区1号楼302", text(v, R.id.man) + " " + text(v, R.id.phone) + " " + text(v, R.id.what));
		ListView dishes = (ListView) v.findViewById(R.id.liview);
		View first = dishes.getAdapter().getView(0, null, dishes), second = dishes.getAdapter().getView(1, null, dishes);
		assertEquals("红烧肉x2￥25.0 米饭x1￥1.5", text(first, R.id.te_caiping) + text(first, R.id.te_shuliang) + text(first, R.id.te_jiake)
				+ " " + text(second, R.id.te_caiping) + text(second, R.id.te_shuliang) + text(second, R.id.te_jiake));
		Intent share = open(f, v.findViewById(R.id.btn));
		assertEquals(Share.class.getName(), share.getComponent().getClassName());
		assertEquals("红烧肉 1 " + server.url() + "files/food/11.png", share.getStringExtra("footName") + " "
				+ share.getStringExtra("foodId") + " " + share.getStringExtra("pictureUrl"));

		// Switching the stored order to ReceiveType 2 with an empty address and reopening the
		// sheet shows the pickup label and hides the recipient and heng2 views.
		server.store.find("orders", "OrderId", "5001").put("ReceiveType", 2).put("Address", "");
		v = sheet().getWindow().getDecorView();
		assertEquals("自取", text(v, R.id.shne));
		assertEquals(View.GONE, v.findViewById(R.id.man).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.heng2).getVisibility());
	}

	@Test
	public void shareShowsTheDishAndSharesItEveryWay() throws Exception {
		Foot_task f = sheet();
		ActivityController<Share> c = Robolectric.buildActivity(Share.class, open(f, f.findViewById(R.id.btn))).setup();
		Share s = c.get();
		ImageView picture = (ImageView) s.findViewById(R.id.img_foot_img);
		// The share screen loads the dish picture and the share text asynchronously, so both must
		// be present before the caption is read.
		waitFor(() -> picture.getDrawable() != null && s.getShareContent().contains("FoodId=11&"));
		String caption = text(s.getWindow().getDecorView(), R.id.share_ev_content);
		// Two phrases in the pattern are optional, so every caption form the screen produces
		// passes as long as it names the dish. Clicking the caption replaces it, and the new one
		// must still name the dish.
		assertTrue(caption, caption.matches("(PM2\\.5爆表，)?吃了(想点就点的)?红烧肉.+"));
		s.findViewById(R.id.share_ev_content).performClick();
		assertTrue(text(s.getWindow().getDecorView(), R.id.share_ev_content).contains("红烧肉"));

		ViewGroup gallery = (ViewGroup) s.findViewById(R.id.id_gallery);
		// Choosing the second gallery item sets the mood image and shows that item's label.
		gallery.getChildAt(1).performClick();
		assertEquals(R.drawable.shangxin, shadowOf(((ImageView) s.findViewById(R.id.sign_img)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, gallery.getChildAt(1).findViewById(R.id.id_index_gallery_item_text).getVisibility());

		// The link is everything from the first "http" in the share text. Fetching it from the
		// test server must return a page with the dish heading and the current caption.
		String link = s.getShareContent().substring(s.getShareContent().indexOf("http"));
		try (InputStream in = new URL(link).openStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page, page.contains("<h1>红烧肉</h1>") && page.contains(text(s.getWindow().getDecorView(), R.id.share_ev_content)));
		}

		// Both WeChat buttons start WXEntryActivity with wx_type 2, and building that activity
		// from the intent shows the success toast.
		for (int id : new int[] { R.id.share_img_wx, R.id.share_img_friend }) {
			Intent wx = open(s, s.findViewById(id));
			assertEquals(2, wx.getIntExtra("wx_type", 0));
			Robolectric.buildActivity(WXEntryActivity.class, wx).setup();
			assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		}
		// Toasts are reset so the next wait can only be satisfied by a toast shown after this
		// point.
		ShadowToast.reset();
		s.findViewById(R.id.share_img_qq).performClick();
		waitFor(() -> ShadowToast.showedToast("分享成功"));
		ShadowToast.reset();
		Intent weibo = open(s, s.findViewById(R.id.share_img_weibo));
		// The activity is taken through pause, stop and restart, then handed the Weibo intent as a
		// new intent, as on returning from the other app. It shows success and finishes.
		c.pause().stop().restart();
		c.newIntent(weibo);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(s.isFinishing());
	}
}
