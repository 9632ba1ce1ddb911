/*
 * Drives the address manager and the add screen against the test server, then checks both what is
 * shown and what the server stored. fill opens the add dialog and types a contact, a phone and a
 * street. waitSelected polls a spinner until it shows an item. toastThreads finds threads running
 * MyToast code, so a test can wait for its toast to finish.
 */
package activity;

import static activity.CompanyGroupTest.click;
import static activity.CompanyGroupTest.row;
import static activity.CompanyGroupTest.signIn;
import static activity.CompanyGroupTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.evrolix.urundc.R;

import core.MyToast;
import core.UrunApp;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import support.ServerTest;

public class AddressTest extends ServerTest {

	/** The threads that MyToast started and that still run. */
	static Set<Thread> toastThreads() {
		Set<Thread> running = new HashSet<>();
		Thread.getAllStackTraces().forEach((t, stack) -> {
			// A thread counts when any frame's class name starts with MyToast's name, which also
			// covers its nested classes.
			if (Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(MyToast.class.getName()))) {
				running.add(t);
			}
		});
		return running;
	}

	static AlertDialog fill(View add, String name, String detail) {
		add.performClick();
		// The newest AlertDialog is taken as the one the click opened; province, city and county
		// stay at whatever the spinners hold.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.manager_addr_add_name)).setText(name);
		((EditText) d.findViewById(R.id.manager_addr_add_phone)).setText("13700137000");
		((EditText) d.findViewById(R.id.tv_detailed_address)).setText(detail);
		return d;
	}

	static void waitSelected(AlertDialog d, int spinner, String item) {
		// The spinner is polled rather than read once, since the county list is refilled after the
		// city changes.
		waitFor(() -> item.equals(((Spinner) d.findViewById(spinner)).getSelectedItem()));
	}

	@Test
	public void addressesAreAddedMadeDefaultAndOutsideTheAreaAskedOpen() throws Exception {
		signIn("13800138000", "123456");
		ManagerAddrAct a = Robolectric.buildActivity(ManagerAddrAct.class).setup().get();
		assertEquals("张三", text(row(a, R.id.manager_lv_addr, 1, 0), R.id.manager_addr_item_name));
		fill(a.findViewById(R.id.manager_tv_add), "李雷", "体育西路1号").findViewById(R.id.manager_addr_btn_add).performClick();
		// Only the street was typed, so the stored text is prefixed by the spinners' starting
		// picks 广东省广州市天河区.
		assertEquals("广东省广州市天河区体育西路1号", text(row(a, R.id.manager_lv_addr, 2, 1), R.id.manager_addr_item_addr));
		row(a, R.id.manager_lv_addr, 2, 1).findViewById(R.id.default_address).performClick();
		JSONObject added = server.store.find("addresses", "Contact", "李雷");
		// The default flag is set through the server, so the test polls the stored row before
		// checking that 张三 lost it.
		waitFor(() -> added.optInt("IsDefault") == 1);
		assertEquals(0, server.store.find("addresses", "Contact", "张三").getInt("IsDefault"));
		AlertDialog d = fill(a.findViewById(R.id.manager_tv_add), "李雷", "风采路1号");
		((Spinner) d.findViewById(R.id.spin_city)).setSelection(2);
		waitSelected(d, R.id.spin_county, "武江区");
		d.findViewById(R.id.manager_addr_btn_add).performClick();
		// Saving this address opens a new dialog instead of storing it, and the test waits for
		// that dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != d && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Threads already running MyToast code are noted, so only the ones started after this
		// point are awaited.
		Set<Thread> earlier = toastThreads();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitToast("客服人员已收到,感谢您的申请");
		// the toast's thread ends once the toast has had its time
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		// Passes once every MyToast thread still alive was already alive before the click.
		waitFor(() -> earlier.containsAll(toastThreads()));
		// Confirming sends a comment of TypeId 7 holding the full address, and the count staying
		// at 2 shows the address was not stored.
		JSONObject asked = server.store.find("comments", "TypeId", "7");
		assertEquals("广东省韶关市武江区风采路1号", asked.getString("Content"));
		assertEquals(2, server.store.all("addresses", "CustomerId", "101").size());
	}

	@Test
	public void editingAnAddressParsesItsCityCountyAndStreet() throws Exception {
		// A second address, Id 5, is stored for customer 101 before sign-in, so the list opens
		// with two rows.
		server.store.add("addresses", new JSONObject().put("Id", 5).put("CustomerId", "101").put("Contact", "韩梅梅")
				.put("Mobile", "13600136000").put("Address", "广东省深圳市南山区科技园10栋").put("IsDefault", 0));
		signIn("13800138000", "123456");
		ManagerAddrAct a = Robolectric.buildActivity(ManagerAddrAct.class).setup().get();
		row(a, R.id.manager_lv_addr, 2, 1).findViewById(R.id.tv_redact).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog splits 广东省深圳市南山区科技园10栋 into city, county and street; the county is awaited
		// because it follows the city.
		waitSelected(d, R.id.spin_county, "南山区");
		assertEquals("深圳市", ((Spinner) d.findViewById(R.id.spin_city)).getSelectedItem());
		EditText street = d.findViewById(R.id.tv_detailed_address);
		assertEquals("科技园10栋", street.getText().toString());
		street.setText("科技园11栋");
		d.findViewById(R.id.manager_addr_btn_add).performClick();
		waitFor(() -> text(row(a, R.id.manager_lv_addr, 2, 1), R.id.manager_addr_item_addr).equals("广东省深圳市南山区科技园11栋"));
		assertEquals("韩梅梅", server.store.find("addresses", "Id", "5").getString("Contact"));
	}

	@Test
	public void aPickedAddressIsReturnedAndForgottenWhenDeleted() throws Exception {
		signIn("13800138000", "123456");
		// choiceAddr 1 turns the list into a picker: tapping a row ends the screen with code 40001
		// and the address as JSON under useraddr.
		Intent pick = new Intent(RuntimeEnvironment.getApplication(), ManagerAddrAct.class).putExtra("choiceAddr", 1);
		ManagerAddrAct a = Robolectric.buildActivity(ManagerAddrAct.class, pick).setup().get();
		click(a, R.id.manager_lv_addr, 1, 0);
		assertEquals(40001, shadowOf(a).getResultCode());
		assertEquals(1, new JSONObject(shadowOf(a).getResultIntent().getStringExtra("useraddr")).getInt("AddressId"));
		ManagerAddrAct b = Robolectric.buildActivity(ManagerAddrAct.class).setup().get();
		// A second screen deletes that address; once the server has none left, the picked address
		// saved in UrunApp.userAddr must be empty too.
		row(b, R.id.manager_lv_addr, 1, 0).findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> server.store.all("addresses", "CustomerId", "101").isEmpty());
		assertEquals("", UrunApp.userAddr.getString("useraddr", ""));
	}

	@Test
	public void theAddScreenReturnsTheEnteredAddress() {
		// No sign-in here: the add screen answers with code 20001 and the whole address text under
		// addr after its confirm dialog, which reuses the manager_addr_btn_add id.
		ManagerAddrAddAct a = Robolectric.buildActivity(ManagerAddrAddAct.class).setup().get();
		((EditText) a.findViewById(R.id.manager_addr_add_name)).setText("李雷");
		((EditText) a.findViewById(R.id.manager_addr_add_phone)).setText("13700137000");
		((EditText) a.findViewById(R.id.tv_detailed_address)).setText("体育西路1号");
		a.findViewById(R.id.manager_addr_btn_add).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.manager_addr_btn_add).performClick();
		assertEquals(20001, shadowOf(a).getResultCode());
		assertEquals("广东省广州市天河区体育西路1号", shadowOf(a).getResultIntent().getStringExtra("addr"));
		((Spinner) a.findViewById(R.id.spin_city)).setSelection(4);
		waitFor(() -> "无".equals(((Spinner) a.findViewById(R.id.spin_county)).getSelectedItem()));
	}
}
