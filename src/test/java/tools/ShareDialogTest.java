/*
 * Drives an order's details screen through the share dialog once per target and checks that each
 * share ends in the success toast. The helper opens the dialog, taps a target and returns the
 * intent that was started. The test then plays that intent into the receiving activity, which
 * answers in one of three ways, as the WeChat, QQ and Weibo stubs do: at once, later on the main
 * looper, or by restarting itself.
 */
package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Orders.openOrder;

import activity.OrderDetailsActivity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.evrolix.urundc.R;
import com.evrolix.urundc.query.NewShareActivity;
import com.evrolix.urundc.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.ServerTest;

public class ShareDialogTest extends ServerTest {

	@Test
	public void sharesToWeChatQQAndWeibo() {
		OrderDetailsActivity a = Robolectric.buildActivity(OrderDetailsActivity.class, openOrder("201612050001", 1, "5001")).setup().get();
		a.findViewById(R.id.order_details_act_details).performClick();
		// Runs the work the tab click queued on the main looper before any share button is tapped.
		shadowOf(Looper.getMainLooper()).idle();

		Intent wx = share(a, R.id.share_dialog_weixin);
		// 2 is the type the WeChat stub puts on a share's answer, so this intent is WeChat's reply
		// itself.
		assertEquals(2, wx.getIntExtra("wx_type", 0));
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, wx).setup().get().isFinishing());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		// Cleared so that the next check cannot pass on the WeChat toast.
		ShadowToast.reset();
		Intent qq = share(a, R.id.share_dialog_qq);
		assertEquals(3, qq.getIntExtra("shareType", 0));
		Robolectric.buildActivity(NewShareActivity.class, qq).setup();
		// The QQ stub posts its answer to the main looper, so the toast does not appear during
		// setup.
		waitFor(() -> ShadowToast.showedToast("分享成功"));

		ShadowToast.reset();
		ActivityController<NewShareActivity> weibo = Robolectric.buildActivity(NewShareActivity.class, share(a, R.id.share_dialog_weibo)).setup();
		// The Weibo stub answers by starting the same activity single-top, which Robolectric only
		// records, so the test delivers the intent through newIntent itself.
		weibo.newIntent(shadowOf(weibo.get()).getNextStartedActivity());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(weibo.get().isFinishing());
	}

	/** Opens the share dialog from the order details tab, taps one target and returns what it starts. */
	static Intent share(OrderDetailsActivity a, int target) {
		a.findViewById(R.id.order_details_frg_share).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(target).performClick();
		assertTrue(!d.isShowing());
		return shadowOf(a).getNextStartedActivity();
	}
}
