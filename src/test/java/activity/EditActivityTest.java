/*
 * Follows the feedback text box into the edit screen, through the recent-order dish picker and
 * back, against the test server. While signed out the edit screen refuses the picker with a toast;
 * after signing in, the typed text travels to UpToDateOrderActivity, a ticked dish comes back
 * appended as #name#, and finishing copies the result into the feedback box once that screen
 * resumes.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolix.appraise.SubmitFeedbackActivity;
import com.evrolix.urundc.R;

import fragment.ThirdFragmentTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import support.ServerTest;

public class EditActivityTest extends ServerTest {

	static Intent next(Activity a) {
		// getNextStartedActivity takes the intent off the queue, so each call sees a newer one.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void dishTopicTakesDishesFromRecentOrders() throws Exception {
		ActivityController<SubmitFeedbackActivity> c = Robolectric.buildActivity(SubmitFeedbackActivity.class);
		// The position is stored before setup so it is in place when the activity is created.
		c.get().getSharedPreferences("ThirdFragmentPosition", 0).edit().putInt("ThirdFragmentPosition", 2).commit();
		SubmitFeedbackActivity feedback = c.setup().get();
		EditText text = (EditText) feedback.findViewById(R.id.submit_feedback_act_edittext);
		text.performClick();
		ActivityController<EditActivity> e = Robolectric.buildActivity(EditActivity.class, next(feedback)).setup();
		EditActivity edit = e.get();
		edit.findViewById(R.id.edit_act_message).performClick();
		waitFor(() -> ShadowToast.showedToast("客官~您当前没有登录,无法查看订单信息哟"));

		ThirdFragmentTest.signIn();
		((EditText) edit.findViewById(R.id.edit_act_content)).setText("偏咸");
		// The pause and resume run after signing in, so the screen's resume code sees the new
		// sign-in state before the next tap.
		e.pause().resume();
		edit.findViewById(R.id.edit_act_message).performClick();
		waitFor(edit::isFinishing);
		Intent picker = next(edit);
		assertEquals("偏咸", picker.getStringExtra("editContent"));
		UpToDateOrderActivity orders = Robolectric.buildActivity(UpToDateOrderActivity.class, picker).setup().get();
		ListView list = (ListView) orders.findViewById(R.id.uptodate_listview);
		// One picker row per order of customer 101 on the server.
		assertEquals(server.store.all("orders", "CustomerId", "101").size(), list.getAdapter().getCount());
		ListView dishes = (ListView) list.getAdapter().getView(0, null, list).findViewById(R.id.uptodate_adp_child_listview);
		View row = dishes.getAdapter().getView(0, null, dishes);
		CheckBox dish = (CheckBox) row.findViewById(R.id.uptodate_adp_select);
		dish.performClick();
		orders.findViewById(R.id.uptodate_finish).performClick();

		EditActivity back = Robolectric.buildActivity(EditActivity.class, next(orders)).setup().get();
		// Example: text 偏咸 plus a dish labelled D becomes 偏咸#D#.
		assertEquals("偏咸#" + dish.getText() + "#", ((TextView) back.findViewById(R.id.edit_act_content)).getText().toString());
		back.findViewById(R.id.edit_act_finish).performClick();
		// The feedback box is checked only after the feedback screen has been paused and resumed
		// again.
		c.pause().resume();
		assertEquals("偏咸#" + dish.getText() + "#", text.getText().toString());
	}
}
