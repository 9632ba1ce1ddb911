/*
 * Exercises the main screen's menu tab against the test server. It covers prices for a personal
 * customer and for a company member, switching the ordering type, the dish details dialog, cart
 * limits and totals, the cart dialog, refresh and the scan button. The row helpers match dish
 * names only among list children that are currently laid out. The ShoppingCart singleton is shared
 * across tests, so it is emptied before each one. reloads records the adapter before an action so
 * the test can tell when the menu has been rebuilt.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.MainActivity_v2;
import activity.MyDialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolix.urundc.R;
import com.zxing.activity.ScanActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shoppingcart.ShoppingCart;

import support.ServerTest;

import tallaVel.util.FileManager;

public class FirstFragmentTest extends ServerTest {

	/** Opens the main screen and waits until the menu tab shows the server's menu. */
	public static MainActivity_v2 menu() {
		// setup() takes the activity through create, start and resume, but the menu arrives from
		// the server asynchronously, so the helper waits for a known dish row before returning.
		MainActivity_v2 main = Robolectric.buildActivity(MainActivity_v2.class).setup().get();
		waitFor(() -> row(main, "红烧肉") != null);
		return main;
	}

	public static FirstFragment tab(MainActivity_v2 main) {
		// The tag is the one FragmentPagerAdapter gives page 0 of the main_viewpage pager, which
		// is how the menu fragment is found without holding a reference to it.
		return (FirstFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_viewpage + ":0");
	}

	/** The shown row of the dish with that name, or null. */
	public static View row(MainActivity_v2 main, String name) {
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.fragment_first_list_detail);
		// Only attached child views are scanned, so a dish that is scrolled out of view or sits in
		// a collapsed group reads as null, the same as a dish that is not on the menu.
		for (int i = 0; i < list.getChildCount(); i++) {
			// Rows without an item_text view give a null t and are skipped instead of throwing.
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.item_text);
			if (t != null && name.equals(t.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	@Before
	public void emptyCart() {
		// ShoppingCart is a process-wide singleton, so counts and totals left by an earlier test
		// would otherwise leak into these assertions.
		ShoppingCart.getInstance().clearCart();
	}

	/** Runs the action and waits until the menu has been loaded again and laid out. */
	static void reloads(MainActivity_v2 main, Runnable action) {
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.fragment_first_list_detail);
		// The old adapter is compared by identity. The reload counts as done only once a different
		// adapter is set and no layout is pending, so rows read afterwards belong to the new menu.
		Object before = list.getExpandableListAdapter();
		action.run();
		waitFor(() -> list.getExpandableListAdapter() != before && !list.isLayoutRequested());
	}

	@Test
	public void newUserBrowsesTheCanteenMenuAtPersonalPrices() {
		MainActivity_v2 main = menu();
		ListView categories = (ListView) main.findViewById(R.id.fragment_first_list_category);
		// With no sign-in the personal menu shows three categories, and the dish that only company
		// ordering offers is absent.
		assertEquals(3, categories.getCount());
		assertEquals("个人订餐", text(main.getWindow().getDecorView(), R.id.tv_type));
		View pork = row(main, "红烧肉");
		assertEquals("12.5", text(pork, R.id.tv_personage_price));
		assertEquals(View.VISIBLE, pork.findViewById(R.id.ll_personage).getVisibility());
		assertEquals(View.VISIBLE, pork.findViewById(R.id.xin).getVisibility());
		assertEquals(View.VISIBLE, pork.findViewById(R.id.jian).getVisibility());
		assertEquals(null, row(main, "番茄牛腩"));
	}

	@Test
	public void companyMemberGetsCompanyPricesAndMaySwitchToPersonalOrdering() throws Exception {
		signIn("101");
		MainActivity_v2 main = menu();
		View view = tab(main).getView();
		assertEquals("星河科技", text(view, R.id.tv_type));
		View beef = row(main, "番茄牛腩");
		// 14.0 is shown as the company price. One add puts exactly 14 into the cart total, so the
		// cart charges the price type that is on screen.
		assertEquals("14.0", text(beef, R.id.price));
		assertEquals(View.VISIBLE, beef.findViewById(R.id.ll_company_price).getVisibility());
		beef.findViewById(R.id.addbt).performClick();
		assertEquals(14f, ShoppingCart.getInstance().totalPrices, 0.001f);

		// The arrow opens a popup of ordering choices. The test reads it through the latest popup
		// window the shadow application recorded, because it is not in the activity's view tree.
		view.findViewById(R.id.iv_arrows).performClick();
		ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvGroup);
		assertEquals(2, choices.getCount());
		// Choosing item 0 switches to personal ordering. The menu reloads without the company-only
		// dish and the cart is emptied.
		reloads(main, () -> shadowOf(choices).performItemClick(0));
		assertEquals(null, row(main, "番茄牛腩"));
		assertEquals(0, ShoppingCart.getInstance().totalNum);
		// Going to the third tab and back reloads the menu, and the personal ordering choice must
		// survive that round trip.
		reloads(main, () -> {
			main.toThirdFragment(null);
			main.toFirstFragment(null);
		});
		assertEquals("个人订餐", text(view, R.id.tv_type));
		row(main, "红烧肉").findViewById(R.id.addbt).performClick();
		assertEquals(12.5f, ShoppingCart.getInstance().totalPrices, 0.001f);
	}

	@Test
	public void theMenuShowsAgainWhenTheScreenIsRecreated() {
		ActivityController<MainActivity_v2> screen = Robolectric.buildActivity(MainActivity_v2.class).setup();
		waitFor(() -> row(screen.get(), "红烧肉") != null);
		// recreate() destroys and rebuilds the activity as on a configuration change, and the new
		// instance must fetch and show the menu again.
		MainActivity_v2 main = screen.recreate().get();
		waitFor(() -> row(main, "红烧肉") != null);
	}

	@Test
	public void tappingADishShowsItsDetailsAndAddsFromThere() {
		MainActivity_v2 main = menu();
		View pork = row(main, "红烧肉");
		// The cached image file is named by the hashCode of the full image URL under FileManager's
		// save path. Waiting for it first lets the dialog show a bitmap instead of an empty image.
		File cached = new File(FileManager.getSaveFilePath() + (server.url() + "files/food/11.png").hashCode());
		waitFor(cached::exists);
		pork.findViewById(R.id.item_text).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyDialog);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("红烧肉", text(dialog, R.id.top_food_name));
		assertEquals("12.5", text(dialog, R.id.tv_price));
		assertEquals("肥而不腻，入口即化", text(dialog, R.id.tv_describe));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_iv_xin).getVisibility());
		assertTrue(((ImageView) dialog.findViewById(R.id.food_img)).getDrawable() instanceof BitmapDrawable);
		dialog.findViewById(R.id.iv_add).performClick();
		assertEquals("1", text(dialog, R.id.tv_edt));
		assertEquals(1, ShoppingCart.getInstance().findGoods(11).goodsNum);
	}

	@Test
	public void cartKeepsLimitsAndTotalsAndItsDialogChangesCounts() {
		MainActivity_v2 main = menu();
		View chicken = row(main, "宫保鸡丁");
		// The second tap hits this dish's limit, so only one is kept and a toast reports the cap.
		// That gives 3 items in total, one of this dish plus two at 12.5, and 40 - 25 = 15 is this
		// dish's price.
		chicken.findViewById(R.id.addbt).performClick();
		chicken.findViewById(R.id.addbt).performClick();
		waitFor(() -> ShadowToast.showedToast("菜品数量达到上限"));
		row(main, "红烧肉").findViewById(R.id.addbt).performClick();
		row(main, "红烧肉").findViewById(R.id.addbt).performClick();
		ShoppingCart cart = ShoppingCart.getInstance();
		assertEquals(3, cart.totalNum);
		assertEquals(40f, cart.totalPrices, 0.001f);
		assertEquals("合计3份", text(main.pop.getContentView(), R.id.text0));
		assertEquals(R.drawable.submit_green, shadowOf(main.iv_submit.getDrawable()).getCreatedFromResId());

		// A down touch dispatched on the cart popup's root view opens the cart dialog, since the
		// popup cannot be reached through the activity's views.
		main.pop.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Two rows, one for each distinct dish in the cart, mark the dialog's list as filled.
		waitFor(() -> ((ListView) dialog.findViewById(R.id.buildings_listview)).getChildCount() == 2);
		View porkRow = cartRow(dialog, "红烧肉");
		// Reducing the first dish from 2 to 1 and the other from 1 to 0 removes goods 12 from the
		// cart, leaving 12.5 as the total.
		porkRow.findViewById(R.id.iv_reduc).performClick();
		waitFor(() -> "1".equals(text(porkRow, R.id.tv_amount)));
		cartRow(dialog, "宫保鸡丁").findViewById(R.id.iv_reduc).performClick();
		assertEquals(null, cart.findGoods(12));
		assertEquals(12.5f, cart.totalPrices, 0.001f);

		// Refresh empties the cart, closes the cart dialog and turns the submit icon grey.
		tab(main).getView().findViewById(R.id.img_but_refresh).performClick();
		assertEquals(0, ShoppingCart.getInstance().totalNum);
		assertFalse(dialog.isShowing());
		assertEquals(R.drawable.submit_gray, shadowOf(main.iv_submit.getDrawable()).getCreatedFromResId());
	}

	/**
	 * Like row, this sees only children currently laid out in the dialog's list, and it returns
	 * null when no row has that name.
	 */
	static View cartRow(Dialog dialog, String name) {
		ListView rows = (ListView) dialog.findViewById(R.id.buildings_listview);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (name.equals(text(rows.getChildAt(i), R.id.food_Name))) {
				return rows.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void scanButtonOpensTheScanner() {
		MainActivity_v2 main = menu();
		// The scan button is checked through the intent it starts. The scanner is then built from
		// that same intent and must not finish itself on start.
		tab(main).getView().findViewById(R.id.img_but_scan).performClick();
		Intent scan = shadowOf(main).getNextStartedActivity();
		assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
		assertFalse(Robolectric.buildActivity(ScanActivity.class, scan).setup().get().isFinishing());
	}
}
