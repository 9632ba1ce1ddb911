/*
 * Lets the user edit either the nickname (type 1) or the account user name (any other type, 0 by
 * default), with the current value filled in from the "name" extra. changeName checks the input
 * and, for user names, applies a format rule. It then sends the value through the Login helper's
 * changeUserInfo. On a 200 status the new value is written to local user info and the screen
 * closes; otherwise the server message is shown.
 */
package login.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrolix.urundc.R;

import core.UrunApp;
import core.Util;

import http.ApiConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import login.Login;
import login.userInfo.UserLocalInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyNickNameOrUserNameAct extends Activity {

	private Login loginHelper;

	private EditText modify_ev_change_nickname;

	private TextView modify_tv_error;

	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_login_modify);
		UrunApp.getInstance().addActivity(this);
		loginHelper = new Login(this);
		// Missing "type" defaults to 0, which opens the user-name mode with its stricter check.
		type = getIntent().getIntExtra("type", 0);
		String name = getIntent().getStringExtra("name");
		modify_ev_change_nickname = (EditText) findViewById(R.id.modify_ev_change_nickname);
		modify_tv_error = (TextView) findViewById(R.id.modify_tv_error);
		if (type == 1) {
			((TextView) findViewById(R.id.header_tv_left_title)).setText("更改昵称");
		} else {
			((TextView) findViewById(R.id.header_tv_left_title)).setText("更改用户名");
			modify_ev_change_nickname.setHint("新账号必须由数字和字母组成");
		}
		modify_ev_change_nickname.setText(name);
		super.onCreate(savedInstanceState);
	}

	public void btnLeft(View view) {
		finish();
	}

	public void changeName(View view) {
		final String str = modify_ev_change_nickname.getText().toString();
		if (str == null || str.equals("")) {
			showError("请输入内容~");
		} else if (type != 1 && (!checkName(str))) {
			modify_ev_change_nickname.setSingleLine(true);
			showError("账户只能由6-15位的字母及数字组成哦～～");
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("Item", str);
			// The server's Type code is "6" for a nickname and "1" for a user name.
			bundle.putString("Type", type == 1 ? "6" : "1");
			loginHelper.changeUserInfo(Util.getServiceIP() + ApiConfig.modifyAccount, bundle,loginHelper.new ModifyUserAfterAction() {
				@Override
				public void onResponse(JSONObject result) throws JSONException {
					super.onResponse(result);
					if (statusCode == 200) {
						saveInfo(type, str);
						finish();
					} else {
						showError(msg);
					}
				}
				public void onFailure() {
					super.onFailure();
				};
			});
		}
	}

	private void saveInfo(int type, String userInfo) throws JSONException{
		if (type == 1) {
			UserLocalInfo.updateUserLocalInfo(getApplicationContext(),
					"NickName", userInfo);
		} else {
			UserLocalInfo.updateUserLocalInfo(getApplicationContext(),
					"UserName", userInfo);
			// A user-name change also records IsModified as true locally; a nickname change
			// doesn't.
			UserLocalInfo.updateUserLocalInfo(getApplicationContext(),
					"IsModified", true);
		}
	}

	private boolean checkName(String name) {
		// Requires 6 to 15 ASCII letters or digits with at least one letter. "abc123" passes;
		// "123456" fails for having no letter, and "ab12" fails as too short.
		String reg = "(?=^[0-9a-zA-Z]{6,15}$)(?=.*[a-zA-Z])(?!.*\n).*$";
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(name);
		return m.matches();
	}

	public void showError(String error) {
		modify_tv_error.setVisibility(View.VISIBLE);
		modify_tv_error.setText(error);
	}

}
