/*
 * Exercises MainActivity's menu, cart and checkout against the test server: the default advance
 * menu, the company same-day menu, the week order, pull-to-refresh, the options menu and the group
 * order. The cart lives in UrunApp's static maps and MainActivity's static fields, so freshCart
 * clears them before each test. The helpers read the dish list through the static
 * MenuDetailFragment.getlv(), and the kind rows through the ListFragment in R.id.left. Orders are
 * checked in server.store once PayActivity is built from the intent the pay button starts.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolix.urundc.R;
import com.evrolix.urundc.wxapi.PayActivity;

import core.UrunApp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import support.Days;
import support.ServerTest;

public class MainActivityTest extends ServerTest {
	/**
	 * Company id written to CusCompanyId by signIn and to companyidsave, and expected on company
	 * orders.
	 */
	static final String STAR = "5a01c2aa02b8752db5000021";
	MainActivity a;

	@Before
	public void freshCart() {
		UrunApp.menuMap.clear();
		UrunApp.weekMenuMap.clear();
		UrunApp.totalPriceMap.clear();
		MainActivity.isWeek = false;
		// The fragment's list is static; clearing it stops a list from an earlier test from
		// satisfying open's wait.
		MenuDetailFragment.pListView = null;
	}

	/** Signed in through login.Login's records, with the older screens' sign-in state it sets. */
	/** Signs 101 in the older way, as UserSev keeps the customer for the home grid. */
	void signIn() throws Exception {
		UrunApp.loginUser.edit().putString("customerId", "101").putString("CustomerId", "101").putString("CompanyId", "4f5815ff02b8752db500000b")
				.putString("CusCompanyId", "5a01c2aa02b8752db5000021").putInt("currenlogtype", 2).putBoolean("isLogin", true).commit();
	}

	/** Starts the screen as its callers do and waits for the first kind's dishes. */
	void open(Intent in) {
		// setClass keeps the caller's extras and aims the intent at MainActivity; the wait ends
		// once the first kind's list has drawn rows.
		a = Robolectric.buildActivity(MainActivity.class, in.setClass(app(), MainActivity.class)).setup().get();
		waitFor(() -> MenuDetailFragment.getlv() != null && MenuDetailFragment.getlv().getChildCount() > 0);
	}

	ListView kinds() {
		return ((ListFragment) a.getSupportFragmentManager().findFragmentById(R.id.left)).getListView();
	}

	static List<String> texts(ListView l, int id) {
		List<String> out = new ArrayList<>();
		// Only drawn children are read, so rows off screen are left out.
		for (int i = 0; i < l.getChildCount(); i++) {
			out.add(((TextView) l.getChildAt(i).findViewById(id)).getText().toString());
		}
		return out;
	}

	/** Shows the dishes of the menu list's row at that position. */
	void kind(int pos) {
		// The old list is kept so the wait can require a different list; a click that reused the
		// same list would keep the condition false.
		ListView old = MenuDetailFragment.getlv();
		kinds().performItemClick(kinds().getChildAt(pos), pos, pos);
		waitFor(() -> MenuDetailFragment.getlv() != old && MenuDetailFragment.getlv().getChildCount() > 0);
	}

	static void add(String dish) {
		ListView l = MenuDetailFragment.getlv();
		// indexOf gives -1 for a dish that is not drawn, getChildAt(-1) returns null, and the call
		// then fails with a NullPointerException.
		l.getChildAt(texts(l, R.id.item_text).indexOf(dish)).findViewById(R.id.addbt).performClick();
	}

	void pay() {
		a.findViewById(R.id.btn_shopping_pay).performClick();
	}

	static String badge() {
		// An empty cart hides the badge, which this reports as "hidden" so it compares as a
		// string.
		return MainActivity.badge.isShown() ? MainActivity.badge.getText().toString() : "hidden";
	}

	JSONObject lastOrder(int before) {
		// Returns the row at index before, the first order added after the count was taken.
		waitFor(() -> server.store.table("orders").size() > before);
		return server.store.table("orders").get(before);
	}

	@Test
	public void advanceMenuFillsTheCartAndPaysOnceSignedIn() throws Exception {
		open(new Intent());
		assertEquals(Arrays.asList("热菜", "主食"), texts(kinds(), R.id.top));
		assertEquals(Arrays.asList("红烧肉"), texts(MenuDetailFragment.getlv(), R.id.item_text));
		add("红烧肉");
		add("红烧肉");
		// Two of the same dish give badge 2 and 25.0, so one costs 12.5.
		assertEquals("2", badge());
		assertEquals("25.0", MainActivity.tvShoppingPrice.getText().toString());
		pay();
		next(Register_v2.class);
		// Paying while signed out starts Register_v2 and empties the cart.
		assertTrue(UrunApp.menuMap.isEmpty());

		signIn();
		add("红烧肉");
		kind(1);
		add("米饭");
		pay();
		int before = server.store.table("orders").size();
		Robolectric.buildActivity(PayActivity.class, next(PayActivity.class)).setup();
		JSONObject order = lastOrder(before);
		assertEquals(0, order.getInt("Type"));
		// One 12.5 dish plus rice totals 14.0, so rice costs 1.5; the order has Type 0 and two
		// detail rows.
		assertEquals(14.0, order.getDouble("Sum"), 0.001);
		JSONArray details = order.getJSONArray("Details");
		assertEquals(2, details.length());
	}

	@Test
	public void companySameDayMenuKeepsTodaysDishesAndOrdersForTheCompany() throws Exception {
		signIn();
		// type 3 with subType 3 shows three kinds with one dish at price 12 in the first.
		open(new Intent().putExtra("type", 3).putExtra("subType", 3));
		assertEquals(Arrays.asList("热菜", "凉菜", "主食"), texts(kinds(), R.id.top));
		assertEquals(Arrays.asList("宫保鸡丁"), texts(MenuDetailFragment.getlv(), R.id.item_text));
		assertEquals(Arrays.asList("12"), texts(MenuDetailFragment.getlv(), R.id.price));
		add("宫保鸡丁");
		a.findViewById(R.id.iv_shopping).performClick();
		// Idling the main looper lets the cart list draw its rows before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("12.0"), texts(a.findViewById(R.id.lv_shopping_details), R.id.price));
		assertEquals("12.0", MainActivity.tvShoppingPrice.getText().toString());
		pay();
		Intent checkout = next(PayActivity.class);
		// The checkout intent carries type 1 for this menu.
		assertEquals(1, checkout.getIntExtra("type", 0));
		int before = server.store.table("orders").size();
		ListView dishes = Robolectric.buildActivity(PayActivity.class, checkout).setup().get().findViewById(R.id.pay_order_dish_list);
		// Position 1 of the checkout list holds the dish line, in the form count then price.
		assertEquals("x 1    ￥12", ((Map<?, ?>) dishes.getItemAtPosition(1)).get("num"));
		JSONObject order = lastOrder(before);
		assertEquals(STAR, order.getString("CusCompanyId"));
		assertEquals(12.0, order.getDouble("Sum"), 0.001);
		// The company order carries STAR as CusCompanyId and FoodId 12.
		assertEquals(12, order.getJSONArray("Details").getJSONObject(0).getInt("FoodId"));
	}

	@Test
	public void cartListChangesTheMenusOwnCountAndTheBadge() throws Exception {
		open(new Intent());
		add("红烧肉");
		a.findViewById(R.id.iv_shopping).performClick();
		ListView cart = (ListView) a.findViewById(R.id.lv_shopping_details);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("红烧肉"), texts(cart, R.id.item_text));
		View row = cart.getChildAt(0);
		row.findViewById(R.id.addbt).performClick();
		// The cart's plus changes the same count as the menu: one entry, now 2, shown again in the
		// menu row's count.
		assertEquals(1, UrunApp.menuMap.size());
		assertEquals(2, (int) UrunApp.menuMap.values().iterator().next());
		assertEquals("2", badge());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("2"), texts(MenuDetailFragment.getlv(), R.id.edt));
		row.findViewById(R.id.reductionbt).performClick();
		row.findViewById(R.id.reductionbt).performClick();
		// Two minuses from 2 empty the map and hide the badge; plus then gives 1 at 12.5.
		assertTrue(UrunApp.menuMap.isEmpty());
		assertEquals("hidden", badge());
		row.findViewById(R.id.addbt).performClick();
		assertEquals("1", badge());
		assertEquals("12.5", MainActivity.tvShoppingPrice.getText().toString());
		a.findViewById(R.id.ll_shopping_details).performClick();
		// Tapping ll_shopping_details hides the ll_shopping_d panel.
		assertEquals(View.GONE, a.findViewById(R.id.ll_shopping_d).getVisibility());
		a.findViewById(R.id.ll_return_img).performClick();
		assertTrue(a.isFinishing());
		// Leaving through the return control finishes the screen and empties the cart.
		assertTrue(UrunApp.menuMap.isEmpty());
	}

	@Test
	public void weekOrderNeedsEveryWeekday() throws Exception {
		signIn();
		open(new Intent());
		a.findViewById(R.id.ll_normal_week).performClick();
		// The week tab sets isWeek and shows five weekday kinds; the first day lists two dishes.
		waitFor(() -> MainActivity.isWeek && texts(MenuDetailFragment.getlv(), R.id.item_text).size() == 2);
		assertEquals(Arrays.asList("星期一", "星期二", "星期三", "星期四", "星期五"), texts(kinds(), R.id.top));
		add("红烧肉");
		add("米饭");
		// Days 1 to 3 get one dish each, day 0 two.
		for (int day = 1; day < 4; day++) {
			kind(day);
			add("红烧肉");
		}
		a.findViewById(R.id.iv_shopping).performClick();
		ListView cart = (ListView) a.findViewById(R.id.lv_shopping_details);
		shadowOf(Looper.getMainLooper()).idle();
		// Removing Monday's rice still leaves Monday covered, but Friday (kind 4) is empty, so pay
		// only toasts until a Friday dish is added.
		cart.getChildAt(texts(cart, R.id.item_text).indexOf("星期一 米饭")).findViewById(R.id.reductionbt).performClick();
		pay();
		waitFor(() -> ShadowToast.showedToast("周一至周五都需预订才能下单"));
		kind(4);
		add("红烧肉");
		pay();
		int before = server.store.table("orders").size();
		Robolectric.buildActivity(PayActivity.class, next(PayActivity.class)).setup();
		// delivered on the earliest weekday from today, at the 11:00:00 the week tabs send
		int first = 0;
		// Steps forward from today while the formatted u day number is 6 or 7, e.g. from a
		// Saturday first becomes 2, a Monday.
		while ("67".contains(Days.format("u", Days.from(first, 11, 0)))) {
			first++;
		}
		assertEquals(Days.format("yyyy-MM-dd HH:mm:ss", Days.from(first, 11, 0)), lastOrder(before).getString("GiveTime"));

		UrunApp.weekMenuMap.clear();
		// Keys are weekday names followed by digits; Monday to Thursday alone make
		// queryWeekMenuNum false, and adding a Friday key makes it true.
		for (String key : new String[] { "星期一0", "星期一10", "星期二1", "星期三2", "星期四3" }) {
			UrunApp.weekMenuMap.put(key, new HashMap<String, Integer>());
		}
		assertFalse(UrunApp.queryWeekMenuNum());
		UrunApp.weekMenuMap.put("星期五11", new HashMap<String, Integer>());
		assertTrue(UrunApp.queryWeekMenuNum());
	}

	/** Pulls the menu down as a finger does and lets the refresh's delay pass. */
	void drag() {
		View swipe = a.findViewById(R.id.swipe_container_details);
		long t = SystemClock.uptimeMillis();
		// Down at y 10, then move and up at y 400, all stamped at time t, make a downward pull on
		// the swipe container.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
		// Idling five seconds runs the refresh's delayed work.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	@Test
	public void pullToRefreshShowsTheServersNewMenu() throws Exception {
		open(new Intent());
		drag();
		waitFor(() -> ShadowToast.showedToast("列表已是最新"));
		// Food 1 is copied as food 9 with FoodId 51 and MinDay 2; the next pull lists it and
		// toasts the update.
		server.store.add("foods", new JSONObject(server.store.find("foods", "Id", "1").toString()).put("Id", 9).put("FoodId", 51)
				.put("FoodName", "红烧排骨").put("MinDay", 2));
		drag();
		waitFor(() -> texts(MenuDetailFragment.getlv(), R.id.item_text).contains("红烧排骨"));
		assertEquals("列表已更新至最新", ShadowToast.getTextOfLatestToast());
	}

	/** The screen each of the options menu's items opens, in the menu's order. */
	List<String> screens() {
		Menu menu = new RoboMenu(app());
		a.onCreateOptionsMenu(menu);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++) {
			// Each item is selected in turn and its started intent taken, so every item must start
			// an activity or the wait's condition stays false.
			a.onOptionsItemSelected(menu.getItem(i));
			waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
			// The package prefix is stripped so the names compare as plain class names.
			out.add(shadowOf(app()).getNextStartedActivity().getComponent().getClassName().replace("activity.", ""));
		}
		return out;
	}

	@Test
	public void optionsMenuOpensTheGroupScreens() throws Exception {
		open(new Intent());
		// With no saved company the menu has three items; a saved admin company opened with
		// order_type 1 gives five.
		assertEquals(Arrays.asList("CompanyGroupBuyActivity", "GroupMemberActivity", "AllMenuActivity"), screens());
		app().getSharedPreferences("companyidsave", Context.MODE_PRIVATE).edit().putString("companyId", STAR).putString("yesNoAdmin", "1").commit();
		open(new Intent().putExtra("order_type", 1));
		assertEquals(Arrays.asList("GroupDataActivity", "ApplyToJoinActivity", "GroupMemberActivity", "AdministratorActivity", "AllMenuActivity"), screens());
		// The home item finishes the screen.
		a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(a.isFinishing());
	}

	@Test
	public void groupOrderGoesToTheTeamCart() throws Exception {
		signIn();
		app().getSharedPreferences("companyidsave", Context.MODE_PRIVATE).edit().putString("companyId", STAR).putString("yesNoAdmin", "0").commit();
		// With order_type 1 and a saved company where this customer is not an admin, the dish
		// shows price 10.
		open(new Intent().putExtra("order_type", 1));
		assertEquals(Arrays.asList("10"), texts(MenuDetailFragment.getlv(), R.id.price));
		add("红烧肉");
		pay();
		// Paying stores a cart row in ordertemps and opens AllMenuActivity instead of PayActivity.
		next(AllMenuActivity.class);
		JSONObject row = server.store.find("ordertemps", "CustomerId", "101");
		assertEquals(11, row.getInt("FoodId"));
		assertEquals(1, row.getInt("Count"));
		// The cart is emptied after the row is stored, so the badge is hidden.
		assertEquals("hidden", badge());
	}
}
