package support;

import static org.robolectric.Shadows.shadowOf;
import static support.ServerTest.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import core.Util;

import http.ApiConfig;

import login.Login;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import tools.HttpGetMessage;

/** What the order tests share: signing in as login.Login does, hosting a tab, reading a view's text. */
public class Orders {

	public static void signIn(String phone, String password) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Login login = new Login(app);
		Bundle b = new Bundle();
		b.putString("MobilePhone", phone);
		b.putString("UserName", phone);
		b.putString("Password", password);
		Login.LoginAfterAction in = login.new LoginAfterAction(0);
		login.login(Util.getServiceIP() + ApiConfig.login, b, in);
		waitFor(() -> in.stateCode != 0);
	}

	/** Shows the fragment as the main screen's pager does (the page is visible once added), on a touch screen. */
	public static <F extends Fragment> F host(F f) {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		return f;
	}

	/** Fetches an order's details as a row of the list does and returns the screen it starts. */
	public static Intent open(String orderNum, int mode, String orderId) {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		HttpGetMessage.getOrderDetails(from, orderNum, mode, orderId);
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
