/*
 * Phone login screen that hands the request to UserSev.manualLogin and waits for its reply on
 * handler with what 1. If the reply's Status reads as "true", the trimmed phone and the
 * DES-encrypted password are written to the login preferences, login type 2 is recorded and
 * FirstActivity_v2 opens. The soft keyboard is hidden on each login tap. Register opens for
 * registration (type 0) or account recovery (type 1), and result code 1 brings back credentials
 * that are filled in and logged in through an arg1 2 message.
 */
package activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import core.CheckingPhone;
import core.DesEcbUtil;
import core.LoadDataDialog;
import core.ParseNetData;
import core.UrunApp;

import org.json.JSONException;
import org.json.JSONObject;

import service.UserSev;

public class PhoneLogin_v3 extends Activity implements View.OnClickListener {

	private EditText etLoginName, etLoginPwd;

	private TextView tvLogin, tvRegister,reg_find_user;

	private LoadDataDialog loadDataDialog;


	private JSONObject jologin;

	String username, userpwd;

	String customerId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login_act_v2);
		init();
	}

	private void init() {
		UrunApp.getInstance().addActivity(this);
		TextView tv_title = (TextView) this.findViewById(cn.smssdk.R.id.tv_title);
		tv_title.setText("登录");
		LinearLayout returnImg = (LinearLayout) this.findViewById(R.id.ll_return_img);
		returnImg.setOnClickListener(this);
		loadDataDialog = new LoadDataDialog(PhoneLogin_v3.this);
		etLoginName = (EditText) this.findViewById(R.id.et_login_name);
		etLoginPwd = (EditText) this.findViewById(R.id.et_login_pwd);
		etLoginPwd.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		tvLogin = (TextView) findViewById(R.id.tv_login);
		tvLogin.setOnClickListener(this);

		tvRegister = (TextView) this.findViewById(R.id.reg_tv_register);
		tvRegister.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		tvRegister.setOnClickListener(this);
		
		reg_find_user=(TextView) this.findViewById(R.id.reg_find_user);
		reg_find_user.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		reg_find_user.setOnClickListener(this);
		
		
		if (UrunApp.loginUser != null) {
			etLoginName.setText(UrunApp.loginUser.getString("username", ""));
		}	
	}
	
	/**
	 * peekDecorView returns null until the window's decor view exists; in that case there is no
	 * keyboard window token to hide.
	 */
	private void closeInput() {
		View view = PhoneLogin_v3.this.getWindow().peekDecorView();
        if (view != null) {
             InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
             inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login:
			// Hidden before validation, so the keyboard closes even when the input is rejected.
			closeInput();
			//手机号或密码为空判断
			if (!CheckingPhone.isPhoneNumberValid(etLoginName.getText().toString())) {
				Toast.makeText(PhoneLogin_v3.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			if (etLoginPwd.getText().toString().trim().length() < 1) {
				Toast.makeText(PhoneLogin_v3.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}

			login(etLoginName.getText().toString(), etLoginPwd.getText().toString());
			break;
		case R.id.ll_return_img:
			this.finish();
			break;
		case R.id.reg_tv_register:
			Intent register = new Intent(PhoneLogin_v3.this, Register.class);
			register.putExtra("type", 0);
			startActivityForResult(register, 0);
			break;
			
		case R.id.reg_find_user:
			Intent findAct = new Intent(PhoneLogin_v3.this, Register.class);
			findAct.putExtra("type", 1);
			startActivityForResult(findAct, 0);
			break;
			
		default:
			break;
		}
	}
	
	private void login(String name, String pwd){
		Bundle userBundle = new Bundle();
		userBundle.putString("username", name);
		userBundle.putString("userpwd", pwd);
		userBundle.putString("openid", "");
		// handler treats what 1 as the login reply, so the 1 passed here pairs with that branch.
		new UserSev(this).manualLogin(userBundle, handler, 1);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages posted from onActivityResult leave what at 0 and set arg1 2, so they reach
			// the second branch instead.
			if(msg.what == 1){
				JSONObject obj = (JSONObject) msg.obj;
				try {
					Object status = ParseNetData.getFromObject(obj, "Status");
					// String.valueOf turns both a Boolean true and the string "true" into "true";
					// any other status, including null, returns silently and keeps the user here.
					Boolean logOk = "true".equals(String.valueOf(status));
					if(!logOk) return;
					
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
			
				SharedPreferences.Editor edit = UrunApp.loginUser.edit();
				edit.putString("username", etLoginName.getText().toString()
						.trim());
				// The username is stored trimmed in plain form and the password trimmed and
				// DES-encrypted with the shared key.
				edit.putString("password", DesEcbUtil.encryptDES(etLoginPwd.getText().toString()
						.trim(), DesEcbUtil.KEY));
				edit.commit();
				
				// The login type goes through a separate edit and commit after the credentials are
				// saved.
				UrunApp.loginUser.edit().putInt("currenlogtype", 2).commit();
				Intent intent = new Intent(PhoneLogin_v3.this,
						FirstActivity_v2.class);
				startActivity(intent);
				PhoneLogin_v3.this.finish();
				
				
			}else if (msg.arg1 == 2) {
				// The fields are filled first so the success branch, which reads the fields, saves
				// the credentials Register returned.
				etLoginName.setText(username);
				etLoginPwd.setText(userpwd);
				login(username, userpwd);
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 1:
			username = data.getExtras().getString("username");
			userpwd = data.getExtras().getString("userpwd");
			Message msg = handler.obtainMessage();
			msg.arg1 = 2;
			handler.sendMessage(msg);
			break;

		default:
			break;
		}
	}


}
