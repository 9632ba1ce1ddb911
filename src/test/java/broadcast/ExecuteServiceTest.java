/*
 * Covers the polling push service and the alarm receiver that routes message taps. Messages come
 * from the test server's store plus any seeded in a test, and are pulled for the signed-in
 * customer. The first test starts the service, waits for its broadcast carrying a timestamp, and
 * stops its scheduled executor by reflection. It then checks the notifications, the message
 * dialog, the marquee on the benefits screen and the local database. The helpers read posted
 * notifications from the shadow notification manager and sort their titles, so assertions do not
 * depend on posting order.
 */
package broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.BaseActivity;
import activity.BenefitAct;
import activity.MainActivity;
import activity.MainActivity_v2;
import activity.MessageCenterAdapterShowActivity;
import activity.Register_v2;
import activity.SpecialOffersActivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolix.urundc.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import support.ServerTest;

import tools.DBTools;

public class ExecuteServiceTest extends ServerTest {

	@Test
	public void afterTheMeTabPushNotifiesTypeOneShowsTypeTwoInTheDialogAndKeepsOthersAsMarqueeTexts() throws Exception {
		server.store.add("messages", new JSONObject().put("Id", "390").put("CustomerId", "").put("TypeId", 2).put("ContentType", "1")
				.put("ModuleType", "12").put("Title", "无链接消息").put("Summary", "摘要").put("CreateTime", "2026-12-09 09:00:00"));
		server.store.add("messages", new JSONObject().put("Id", "392").put("CustomerId", "").put("TypeId", 2).put("ContentType", "1")
				.put("ModuleType", "12").put("Title", "以后的消息").put("Summary", "摘要").put("CreateTime", "2099-01-01 09:00:00"));
		signIn("101");
		MainActivity_v2 main = Robolectric.buildActivity(MainActivity_v2.class).setup().get();
		main.toFourthFragment(null);
		// The me tab shows an unread count of 1 before the service runs.
		waitFor(() -> text(main, R.id.fourth_tv_msg_num).equals("1"));
		// startCommand(0, 1) delivers one start with flags 0 and start id 1; from then on the
		// service pulls on its own executor.
		ExecuteService push = Robolectric.buildService(ExecuteService.class).create().startCommand(0, 1).get();
		// A broadcast carrying a timestamp extra marks the end of the first pull.
		waitFor(() -> shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> i.hasExtra("timestamp")));
		// Shutting down the service's executor stops further pulls while the assertions run.
		ReflectionHelpers.<ScheduledExecutorService>getField(push, "executor").shutdownNow();
		assertEquals("[您有新的优惠券, 新菜品投票, 本周特惠上线]", notifiedTitles());
		assertEquals(MessageCenterAdapterShowActivity.class.getName(),
				shadowOf(tapOn("本周特惠上线")).getSavedIntent().getComponent().getClassName());
		Robolectric.buildActivity(SpecialOffersActivity.class).setup();
		// SHOW_MSG_DIALOG reaches the screen just built, which then shows its message list dialog.
		app().sendBroadcast(new Intent(BaseActivity.SHOW_MSG_DIALOG));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ListView dialog = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message_dialog_simple_listview);
		assertEquals(2, dialog.getCount());
		assertEquals("订餐时间调整", ((Map<?, ?>) dialog.getItemAtPosition(0)).get("title"));
		// Row 1 is tapped first, then row 0; next then expects the detail screen to have been
		// started.
		dialog.performItemClick(null, 1, 0);
		dialog.performItemClick(null, 0, 0);
		next(MessageCenterAdapterShowActivity.class);
		// send() fires the coupon notification's PendingIntent, as a tap on it would.
		tapOn("您有新的优惠券").send();
		BenefitAct benefits = open(BenefitAct.class);
		// The marquee is the second child of the first child under the content root.
		TextView marquee = (TextView) ((ViewGroup) ((ViewGroup) benefits.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		assertTrue(marquee.getText().toString().contains("邀请好友输入您的邀请码，双方各得5元优惠券！"));
		DBTools db = new DBTools(app());
		db.open();
		// Message 392 has the latest creation time, so querying up to Long.MAX_VALUE returns it
		// first.
		assertEquals("以后的消息", DBTools.accordingToTheTime(Long.MAX_VALUE).get(0).get("title"));
		db.close();
	}

	@Test
	public void theNextPullAsksForMessagesSinceTheLastOne() throws Exception {
		signIn("102");
		pull();
		// The set differs from customer 101's in the first test, because messages can be aimed at
		// a single CustomerId.
		assertEquals("[新的配送任务, 新菜品投票, 本周特惠上线]", notifiedTitles());
		// Its creation time lies after every earlier message, so the next pull's since-last
		// request still returns it and one notification is added.
		server.store.add("messages", new JSONObject().put("Id", "391").put("CustomerId", "").put("TypeId", 1).put("ContentType", "2")
				.put("ModuleType", "4").put("Title", "公司补贴上线").put("Summary", "摘要").put("CreateTime", "2099-01-01 00:00:00"));
		pull();
		assertEquals("[公司补贴上线, 新的配送任务, 新菜品投票, 本周特惠上线]", notifiedTitles());
	}

	@Test
	public void aModuleOpensForSignedInCustomersAndCompanyModulesNeedACompany() throws Exception {
		// Each onReceive gets an intent with a moduleType extra; what it starts depends on the
		// module and on who is signed in.
		Alarmreceiver r = new Alarmreceiver();
		// With nobody signed in, module 8 leads to registration.
		r.onReceive(app(), module("8"));
		next(Register_v2.class);
		signIn("102");
		r.onReceive(app(), module("8"));
		next(BenefitAct.class);
		// Customer 102 has no company ordering, so module 4 ends with a toast.
		r.onReceive(app(), module("4"));
		waitFor(() -> ShadowToast.showedToast("亲，你尚未开通公司订餐～"));
		signIn("101");
		r.onReceive(app(), module("6"));
		// For customer 101, module 6 opens MainActivity with subType 3.
		Intent company = next(MainActivity.class);
		assertEquals(3, company.getIntExtra("subType", 0));
		// Module 12, the module of the dialog messages above, starts nothing here.
		r.onReceive(app(), module("12"));
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	private static Intent module(String type) {
		// Uses the receiver's own action constant so onReceive treats the intent as a notification
		// tap.
		return new Intent(Alarmreceiver.NOtification_Msg).putExtra("moduleType", type);
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static String notifiedTitles() {
		// Titles are sorted and rendered by List.toString, giving the "[a, b, c]" form the tests
		// compare against.
		List<String> titles = new ArrayList<>();
		for (Notification n : notifications()) {
			titles.add(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		}
		Collections.sort(titles);
		return titles.toString();
	}

	private static PendingIntent tapOn(String title) {
		for (Notification n : notifications()) {
			if (title.equals(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())) {
				return n.contentIntent;
			}
		}
		// Returns null when no notification carries the title, so a wrong title fails at the next
		// call on the result.
		return null;
	}
}
