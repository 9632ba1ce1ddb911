/*
 * Checks that a sign-in made through Login is seen by older parts of the app. A push broadcast
 * with moduleType 2 opens QueryActivity, and the home grid's company group-buy entry opens
 * MainActivity. After logout the same broadcast opens Register_v2 instead.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import activity.FirstActivity_v2;
import activity.MainActivity;
import activity.Register_v2;

import broadcast.Alarmreceiver;

import com.evrolix.urundc.R;
import com.evrolix.urundc.query.QueryActivity;

import core.Util;

import http.ApiConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import support.ServerTest;

public class SignInStateTest extends ServerTest {

	@Test
	public void newSignInCountsForTheOlderScreensAndTheHomeGridUntilSignOut() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Login login = new Login(app);
		Login.LoginAfterAction signedIn = login.new LoginAfterAction(0);
		login.login(Util.getServiceIP() + ApiConfig.login, LoginTest.account("13800138000", "123456"), signedIn);
		waitFor(() -> signedIn.stateCode != 0);
		// The same intent is delivered before and after logout, so the sign-in state is the only
		// thing that differs.
		Intent push = new Intent(Alarmreceiver.NOtification_Msg).putExtra("moduleType", "2");
		new Alarmreceiver().onReceive(app, push);
		assertEquals(QueryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		FirstActivity_v2 home = Robolectric.buildActivity(FirstActivity_v2.class).setup().get();
		// Started activities are cleared after the home screen is built, so the check below sees
		// only what the click starts.
		shadowOf(app).clearNextStartedActivities();
		home.findViewById(R.id.main_linearLayout_company_Group_buy_oder_food).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		login.logout();
		new Alarmreceiver().onReceive(app, push);
		assertEquals(Register_v2.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
