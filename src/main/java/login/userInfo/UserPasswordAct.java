/*
 * Sets a first password or changes an existing one, depending on whether the local profile already
 * holds a Password. initType picks the mode once in onCreate: mode 1 asks for the old and the new
 * password, mode 2 asks for a new password twice and needs both entries to match. setPasswrod
 * checks the inputs, fills a Bundle and sends it through Login.changeUserInfo to the account
 * endpoint. On StatusCode 200 the new password is stored DES-encrypted in the local profile and
 * the screen closes; otherwise the server's message is shown through showError.
 */
package login.userInfo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import core.DesEcbUtil;
import core.MyToast;
import core.UrunApp;
import core.Util;

import http.ApiConfig;

import java.util.Objects;

import login.Login;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置用户密码以及修改密码
 * 
 * @info password 用户密码（新，旧），repeatPassword 
 */
public class UserPasswordAct extends Activity {

	private EditText passwordEv, repeatPasswordEv;
	private ImageView passwordImg, repasswordImg;
	private JSONObject mUserInfo;
	
	private TextView errorTv;
	private Login login;
	private String mSuccessAler;
	/**
	 * 1 means change mode and 2 means set mode; the value is chosen only in initType.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_login_setting_user_password);
		UrunApp.getInstance().addActivity(this);
		initViews();
		login = new Login(this);
		initType();
		super.onCreate(savedInstanceState);
	}

	private void initViews() {
		passwordEv = (EditText) findViewById(R.id.password_ev_password);
		repeatPasswordEv = (EditText) findViewById(R.id.password_ev_repeat_password);
		errorTv = (TextView) findViewById(R.id.setting_tv_error);
		passwordImg = (ImageView) findViewById(R.id.password_img_clear);
		repasswordImg = (ImageView) findViewById(R.id.password_img_repeat_clear);
		setWatchDog(passwordEv,passwordImg);
		setWatchDog(repeatPasswordEv,repasswordImg);
	}
	private void setWatchDog(EditText et, final ImageView iv) {
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The count is the number of characters inserted by this edit, so the clear icon
				// follows the latest edit: typing shows it and an edit that only deletes hides it.
				if (count > 0) {
					iv.setVisibility(View.VISIBLE);
				} else {
					iv.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	/**
	 * 设置type
	 * 1修改密码
	 * 2设置密码
	 */
	private void initType(){
		mUserInfo = UserLocalInfo.getJsonUserLocalInfo(UserPasswordAct.this.getApplicationContext());
		// A profile without Password, including the empty object returned when no user profile is
		// loaded, gives set mode.
		String password=mUserInfo.optString("Password");
		if (password!=null && password.length() > 0) {
			TextView tvTitle = (TextView) findViewById(R.id.header_tv_left_title);
			tvTitle.setText("修改密码");		
			passwordEv.setHint("输入旧密码");
			repeatPasswordEv.setHint("输入新密码");
			mSuccessAler="修改成功";
			type=1;		
		} else {
			TextView tvTitle = (TextView) findViewById(R.id.header_tv_left_title);
			tvTitle.setText("设置密码");
			passwordEv.setHint("输入密码");
			repeatPasswordEv.setHint("再次输入密码");
			mSuccessAler="设置成功";
			type=2;		
		}
	
	}

	public void setPasswrod(View view) {
		final String password = passwordEv.getText().toString();
		final String repeatPWD = repeatPasswordEv.getText().toString();		
		Bundle bundle = new Bundle();
		// Item and Password are sent empty unless a mode below fills them; Type is fixed at "8".
		bundle.putString("CustomerId", mUserInfo.optString("CustomerId"));
		bundle.putString("Item", "");
		bundle.putString("Password", "");
		bundle.putString("Type", "8");
		
		//判断type
		if (type==1) {
			if (password.equals("")) {
				showError("请输入旧密码");
				return;
			}
			if (repeatPWD.equals("")) {
				showError("请输入新密码");
				return;
			}
			// In change mode, Item carries the new password and Password carries the old one; the
			// two entries are not compared here.
			bundle.putString("Item", repeatPWD);
			bundle.putString("Password", password);

		} else if (type==2) {
			if (password.equals("")) {
				showError("请输入新密码");
				return;
			}
			if (repeatPWD.equals("")) {
				showError("请再次输入新密码");
				return;
			}
			boolean isEqual = comparePassword(password, repeatPWD);
			if (!isEqual) {
				showError("两次输入密码不一致");
				return;
			}
			// In set mode only Item is filled, with the confirmed new password, and Password stays
			// "".
			bundle.putString("Item", repeatPWD);
		}
	
		login.changeUserInfo(Util.getServiceIP()+ApiConfig.modifyAccount, bundle,
				Objects.requireNonNull(login).new ModifyUserAfterAction() {
					@Override
					public void onResponse(JSONObject result) throws JSONException {
						super.onResponse(result);
						if (statusCode == 200) {
							MyToast.showToast(getApplicationContext(), mSuccessAler, Toast.LENGTH_LONG);							
							// In both modes repeatPWD holds the new password; storing it makes the
							// next initType open in change mode.
							UserLocalInfo.updateUserLocalInfo(getApplicationContext(), "Password", DesEcbUtil.encryptDES(repeatPWD.toString(), DesEcbUtil.KEY));
							finish();
						} else {
							showError(msg);
						}
					}
					
					@Override
					public void onFailure() {
						MyToast.showToast(getApplicationContext(), getResources().getString(R.string.net_error), Toast.LENGTH_LONG);
						super.onFailure();
					}
				});
	}

	private boolean comparePassword(String s, String str) {
		// Plain, case-sensitive string equality.
		return s.equals(str);
	}

	/**
	 * 显示错误信息
	 * 
	 * @param error 错误
	 */
	public void showError(final String error) {
		// Posting to the main looper lets this method be called from the request callbacks as well
		// as from the UI thread.
		Handler handler = new Handler(getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				errorTv.setVisibility(View.VISIBLE);
				errorTv.setText(error);
			}
		});
	}

	/**
	 * 清除再次输入新密码文本框内容
	 * 
	 * @param view 控件
	 */
	public void repasswordClear(View view) {
		repeatPasswordEv.setText("");
	}

	/**
	 * 清除输入新密码文本框内容
	 * 
	 * @param view 控件
	 */
	public void passwordClear(View view) {
		passwordEv.setText("");
	}

	public void btnLeft(View view) {
		this.finish();
	}
}
