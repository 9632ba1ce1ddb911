/*
 * Seeds three older messages on the test server next to the ones it already holds, pulls them, and
 * checks that the offers screen lists five per page, loads the rest on demand, opens each kind of
 * message and deletes one by long press. The XListView puts a header row before the data, so its
 * adapter is a HeaderViewListAdapter. The helpers therefore read rows through getWrappedAdapter
 * and add one to each tap position.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;

import com.evrolix.urundc.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import support.ServerTest;

import tools.DBTools;

import xlistview.XListView;

public class SpecialOffersActivityTest extends ServerTest {

	@Test
	public void storedMessagesFiveAPageTapOpensTheMessageLongPressDeletesIt() throws Exception {
		// Ids 381 to 383 carry the earliest creation times, so the oldest, 381, ends up last at
		// row 6 once the second page is loaded.
		for (int i = 1; i <= 3; i++) {
			server.store.add("messages", new JSONObject().put("Id", "38" + i).put("CustomerId", "").put("TypeId", 1).put("ContentType", "1")
					.put("ModuleType", "1").put("Title", "旧消息" + i).put("Summary", "摘要").put("Content", "内容" + i).put("CreateTime", "2026-11-0" + i + " 08:00:00"));
		}
		signIn("101");
		pull();
		SpecialOffersActivity a = Robolectric.buildActivity(SpecialOffersActivity.class).setup().get();
		XListView list = (XListView) a.findViewById(R.id.message_center_act_listview);
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		assertEquals(5, rows.getWrappedAdapter().getCount());
		assertEquals("订餐时间调整", title(rows, 0));
		a.onLoadMore();
		// Loading more is asynchronous; the wrapped adapter grows from 5 to 7 rows when the second
		// page arrives.
		waitFor(() -> rows.getWrappedAdapter().getCount() == 7);
		assertEquals("旧消息1", title(rows, 6));

		// A known timestamp is stored before any message is opened, so the check after the detail
		// screen shows that opening a message leaves it untouched.
		app().getSharedPreferences("MylastTime", Context.MODE_MULTI_PROCESS).edit().putString("timestamp", "1000").commit();
		// Tapping row 3 marks message 301 as no longer new, which isNew reads back from the
		// database.
		tap(list, 3);
		assertFalse(isNew("301"));
		MessageCenterAdapterShowActivity d = open(MessageCenterAdapterShowActivity.class);
		waitFor(() -> text(d, R.id.message_center_adp_show_title).equals("本周特惠上线"));
		assertEquals("2026-12-03 09:00", text(d, R.id.message_center_adp_show_time));
		assertEquals("\t本周一至周五，每日特推菜品八折优惠，先到先得。", text(d, R.id.message_center_adp_show_content));
		waitFor(() -> ((ImageView) d.findViewById(R.id.message_center_adp_show_picture)).getDrawable() != null);
		assertEquals("1000", app().getSharedPreferences("MylastTime", Context.MODE_MULTI_PROCESS).getString("timestamp", ""));
		tap(list, 4);
		MessageCenterAdapterShowActivity plain = open(MessageCenterAdapterShowActivity.class);
		waitFor(() -> text(plain, R.id.message_center_adp_show_content).equals("\t内容3"));
		// Row 2 is a message that the detail screen shows in its web view, with the scroll view
		// hidden.
		tap(list, 2);
		MessageCenterAdapterShowActivity web = open(MessageCenterAdapterShowActivity.class);
		assertEquals(View.VISIBLE, web.findViewById(R.id.message_center_adp_webView).getVisibility());
		assertEquals(View.GONE, web.findViewById(R.id.message_center_adp_scrollview).getVisibility());

		// List position 1 is the first data row behind the header (message 304); confirming the
		// dialog removes it from the list and the database, leaving six rows and message 301
		// intact.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows.getWrappedAdapter().getCount() == 6);
		new DBTools(app()).open();
		assertFalse(DBTools.hasMessage("304"));
		assertNotNull(DBTools.queryOneData("301"));
	}

	/**
	 * Rows of the wrapped adapter are maps, and the title is read under the "title" key.
	 */
	private static String title(HeaderViewListAdapter rows, int i) {
		return (String) ((java.util.Map<?, ?>) rows.getWrappedAdapter().getItem(i)).get("title");
	}

	private static void tap(XListView list, int index) {
		// Steps over the header row by shifting the index by one, and builds a fresh row view
		// through the outer adapter for the click.
		list.performItemClick(list.getAdapter().getView(index + 1, null, list), index + 1, 0);
	}

	private static boolean isNew(String id) {
		// Opens its own DBTools connection and closes it in finally; the static isNewMessage is
		// called only between the two.
		DBTools db = new DBTools(app());
		db.open();
		try {
			return DBTools.isNewMessage(id);
		} finally {
			db.close();
		}
	}
}
