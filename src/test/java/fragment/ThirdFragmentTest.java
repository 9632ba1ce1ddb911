/*
 * Tests the feedback tab and the opinion screen. Signed out, the topic list is hidden and the
 * sign-in row opens LoginAct. Signed in, six topics are listed, and picking one saves its position
 * in the ThirdFragmentPosition preferences before SubmitFeedbackActivity starts. signIn goes
 * through login.Login against the test server.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.OpinionActicity;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.evrolix.appraise.SubmitFeedbackActivity;
import com.evrolix.urundc.R;

import core.Util;

import http.ApiConfig;

import login.Login;
import login.activity.LoginAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import support.ServerTest;

public class ThirdFragmentTest extends ServerTest {

	/** Signs 张三 in through login.Login, as the sign-in screen does. */
	public static void signIn() throws Exception {
		Login login = new Login(RuntimeEnvironment.getApplication());
		// LoginAfterAction is an inner class, so it is created on this Login instance. Its
		// stateCode reaches 200 once the server accepts the sign-in.
		Login.LoginAfterAction done = login.new LoginAfterAction(0);
		android.os.Bundle b = new android.os.Bundle();
		b.putString("MobilePhone", "13800138000");
		b.putString("UserName", "13800138000");
		b.putString("Password", "123456");
		login.login(Util.getServiceIP() + ApiConfig.login, b, done);
		waitFor(() -> done.stateCode == 200);
	}

	static int topic(Activity a) {
		// -1 means no topic has been picked yet.
		return a.getSharedPreferences("ThirdFragmentPosition", 0).getInt("ThirdFragmentPosition", -1);
	}

	@Test
	public void tabAsksSignedOutCustomersToSignInAndOpensATopicForSignedIn() throws Exception {
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentActivity host = c.get();
		ThirdFragment tab = new ThirdFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		View root = tab.getView();
		ListView topics = (ListView) root.findViewById(R.id.third_fragment_listview);
		assertEquals(View.GONE, topics.getVisibility());
		root.findViewById(R.id.third_fragment_login).performClick();
		assertEquals(LoginAct.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

		signIn();
		// Pausing and resuming the host is what makes the tab show the topics after signing in,
		// without rebuilding the fragment.
		c.pause().resume();
		assertEquals(View.GONE, root.findViewById(R.id.third_fragment_gone2).getVisibility());
		assertEquals(6, topics.getAdapter().getCount());
		// The last of the six topics, at position 5, is the one tapped below.
		assertEquals("心愿菜单", topics.getAdapter().getItem(5));
		shadowOf(topics).performItemClick(5);
		assertEquals(5, topic(host));
		assertEquals(SubmitFeedbackActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void opinionScreenListsTheSameTopics() {
		OpinionActicity a = Robolectric.buildActivity(OpinionActicity.class).setup().get();
		ListView topics = (ListView) a.findViewById(R.id.third_fragment_listview);
		assertEquals(6, topics.getAdapter().getCount());
		shadowOf(topics).performItemClick(2);
		assertEquals(2, topic(a));
		assertEquals(SubmitFeedbackActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The title view acts as back and must finish the screen.
		a.findViewById(R.id.third_fragment__title).performClick();
		assertTrue(a.isFinishing());
	}
}
