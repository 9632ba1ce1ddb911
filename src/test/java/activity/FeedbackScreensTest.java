/*
 * Checks three older feedback screens against the test server: topic feedback from
 * IdeaResponseActivity into IdeaSubmitActivity, free text with ticked reasons in FeedBack, and
 * wishes through WishMenu and WishVegetableActivity. Each test first acts while signed out and
 * expects either a sign-in prompt dialog or a redirect to FastLogin, then signs in from the home
 * grid. It then checks the toast, whether the screen finishes, and the row the server stored in
 * its comments or reports table.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolix.urundc.R;

import core.UrunApp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.ServerTest;

/** The older feedback screens: topics (IdeaSubmitActivity), free text (FeedBack) and wishes. */
public class FeedbackScreensTest extends ServerTest {

	/** Signs 张三 in the older way, from the home grid. */
	static void signInOld() {
		signInFromHomeGrid("13800138000", "123456");
	}

	static String prompt() {
		// Reads the body of the latest dialog, which is where the signed-out prompt shows its
		// question.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_body)).getText().toString();
	}

	static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	JSONObject lastComment() {
		// Takes the last comments row; an empty table makes get(-1) throw.
		java.util.List<JSONObject> rows = server.store.table("comments");
		return rows.get(rows.size() - 1);
	}

	@Test
	public void topicFeedbackNeedsSignInAndSendsAddComment() throws Exception {
		IdeaResponseActivity list = Robolectric.buildActivity(IdeaResponseActivity.class).setup().get();
		ListView topics = (ListView) list.findViewById(R.id.idea_response_listview);
		// Five topics are listed, and position 1 opens the submit screen with its title.
		assertEquals(5, topics.getAdapter().getCount());
		shadowOf(topics).performItemClick(1);
		IdeaSubmitActivity a = Robolectric.buildActivity(IdeaSubmitActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("关于送餐时间", ((TextView) a.findViewById(R.id.idea_response_submit_text)).getText().toString());
		EditText box = (EditText) a.findViewById(R.id.idea_response_submit_editText);
		box.setText("  ");
		// Blank text while signed out still yields the sign-in prompt, so sign-in is checked
		// before content.
		a.findViewById(R.id.idea_response_submit).performClick();
		assertEquals("需要登录才能进行意见反馈，是否现在去登录？", prompt());

		signInOld();
		a.findViewById(R.id.idea_response_submit).performClick();
		// Once signed in, whitespace-only text counts as empty and the screen stays open.
		waitFor(() -> ShadowToast.showedToast("内容不能为空"));
		assertFalse(a.isFinishing());
		// Five characters plus 300 marks make 305; the stored Content has 200, so longer text is
		// cut to 200 characters.
		box.setText("午饭送晚了" + "!".repeat(300));
		a.findViewById(R.id.idea_response_submit).performClick();
		waitFor(() -> ShadowToast.showedToast("客服人员已收到，感谢您提出宝贵意见～"));
		assertTrue(a.isFinishing());
		JSONObject row = lastComment();
		assertEquals("101", row.getString("CustomerId"));
		assertEquals("2", row.getString("TypeId"));
		assertEquals("4f5815ff02b8752db500000b", row.getString("CompanyId"));
		assertEquals(200, row.getString("Content").length());
	}

	@Test
	public void freeTextFeedbackSendsTextAndTickedBoxes() throws Exception {
		FeedBack a = Robolectric.buildActivity(FeedBack.class).setup().get();
		((EditText) a.findViewById(R.id.et_feedback_content)).setText("太慢");
		a.findViewById(R.id.tv_send).performClick();
		// Signed out, FeedBack toasts, starts FastLogin and finishes, so a new instance is built
		// after signing in.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(FastLogin.class.getName(), started(a));
		assertTrue(a.isFinishing());

		signInOld();
		a = Robolectric.buildActivity(FeedBack.class).setup().get();
		((EditText) a.findViewById(R.id.et_feedback_content)).setText("太慢");
		((CheckBox) a.findViewById(R.id.cb_fb1)).setChecked(true);
		((CheckBox) a.findViewById(R.id.cb_fb4)).setChecked(true);
		// Port 1 on localhost refuses the connection, so sending toasts the failure and leaves the
		// screen open for a retry.
		UrunApp.ipandport.edit().putString("ip", "http://127.0.0.1:1/").commit();
		a.findViewById(R.id.tv_send).performClick();
		waitFor(() -> ShadowToast.showedToast("无法连接服务,请重试！"));
		assertFalse(a.isFinishing());

		// Restoring the server address lets the same instance send again.
		UrunApp.ipandport.edit().putString("ip", server.url()).commit();
		a.findViewById(R.id.tv_send).performClick();
		waitFor(() -> ShadowToast.showedToast("发送成功"));
		assertTrue(a.isFinishing());
		JSONObject row = server.store.table("reports").get(0);
		assertEquals("101", row.getString("customerId"));
		// Content is the text followed by the label of each ticked box, one per line, in box
		// order: cb_fb1 then cb_fb4.
		assertEquals("太慢\n送餐速度太慢\n软件操作不方便", row.getString("content"));
	}

	@Test
	public void wishesNeedSignInAndSendTypeSix() throws Exception {
		WishMenu menu = Robolectric.buildActivity(WishMenu.class).setup().get();
		((EditText) menu.findViewById(R.id.et_feedback_content)).setText("酸菜鱼");
		menu.findViewById(R.id.tv_send).performClick();
		// Signed out, WishMenu goes straight to FastLogin, while WishVegetableActivity shows the
		// prompt dialog instead.
		assertEquals(FastLogin.class.getName(), started(menu));
		WishVegetableActivity wish = Robolectric.buildActivity(WishVegetableActivity.class).setup().get();
		EditText box = (EditText) wish.findViewById(R.id.wish_vegetable_edittext);
		box.setText("水煮牛肉");
		wish.findViewById(R.id.wish_vegetable_submit).performClick();
		assertEquals("需要登录才能进行意见反馈，是否现在去登录？", prompt());

		signInOld();
		menu = Robolectric.buildActivity(WishMenu.class).setup().get();
		((EditText) menu.findViewById(R.id.et_feedback_content)).setText("酸菜鱼");
		menu.findViewById(R.id.tv_send).performClick();
		waitFor(() -> ShadowToast.showedToast("客服人员已收到，感谢您的宝贵意见"));
		// WishMenu finishes after sending; WishVegetableActivity below clears its box and stays
		// open, and both store TypeId 6.
		assertTrue(menu.isFinishing());
		JSONObject row = lastComment();
		assertEquals("101", row.getString("CustomerId"));
		assertEquals("6", row.getString("TypeId"));
		assertEquals("酸菜鱼", row.getString("Content"));

		wish.findViewById(R.id.wish_vegetable_submit).performClick();
		waitFor(() -> ShadowToast.showedToast("客服人员已收到～"));
		assertEquals("", box.getText().toString());
		assertFalse(wish.isFinishing());
		row = lastComment();
		assertEquals("6", row.getString("TypeId"));
		assertEquals("4f5815ff02b8752db500000b", row.getString("CompanyId"));
		assertEquals("水煮牛肉", row.getString("Content"));
	}
}
