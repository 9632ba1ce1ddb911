package support;

import static org.robolectric.Shadows.shadowOf;
import static support.ServerTest.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;

import tools.HttpGetMessage;

/** What the order tests share: hosting a tab, opening an order. */
public class Orders {

	/** Shows the fragment as the main screen's pager does (the page is visible once added), on a touch screen. */
	public static <F extends Fragment> F host(F f) {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		return f;
	}

	/** Fetches an order's details as a row of the list does and returns the screen it starts. */
	public static Intent openOrder(String orderNum, int mode, String orderId) {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		HttpGetMessage.getOrderDetails(from, orderNum, mode, orderId);
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}
}
