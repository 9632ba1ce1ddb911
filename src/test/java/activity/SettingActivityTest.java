/*
 * Drives the settings screen for a signed-in user. It checks the shown version, flips the push
 * toggle twice and reads the stored flag after each flip, then taps profile, reminders and update
 * check in turn. The profile row leads to the login screen until signIn runs and to the detail
 * screen only afterwards, so the sign-in call must stay between the two profile taps.
 */
package activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import clock.activity.ClockAct;

import com.evrolix.urundc.R;

import login.activity.LoginAct;
import login.userInfo.UserDetailInfoAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import support.SignedIn;

public class SettingActivityTest extends SignedIn {

	@Test
	public void switchesPushAndOpensProfileRemindersAndUpdateCheck() throws Exception {
		SettingActivity act = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("1.0", text(act, R.id.setting_tv_version));
		act.findViewById(R.id.account_tv_toggle).performClick();
		// The push flag is kept as the string "false" or "true" under closeMessagepush in the
		// "close" preferences, not as a boolean.
		assertEquals("false", app().getSharedPreferences("close", Context.MODE_PRIVATE).getString("closeMessagepush", ""));
		act.findViewById(R.id.account_tv_toggle).performClick();
		assertEquals("true", app().getSharedPreferences("close", Context.MODE_PRIVATE).getString("closeMessagepush", ""));
		act.findViewById(R.id.setting_userinfo).performClick();
		next(LoginAct.class);
		signIn(0, "MobilePhone", "13800138000", "Password", "123456");
		act.findViewById(R.id.setting_userinfo).performClick();
		next(UserDetailInfoAct.class);
		act.findViewById(R.id.setting_warn).performClick();
		next(ClockAct.class);
		act.findViewById(R.id.setting_rl_check_update).performClick();
		// The update check answers asynchronously, so the toast is polled rather than read at
		// once.
		waitFor(() -> ShadowToast.showedToast("已经是最新版本！"));
	}
}
