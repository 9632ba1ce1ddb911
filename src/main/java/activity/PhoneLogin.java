/*
 * Shows a phone-and-password login screen, checks that both fields are non-blank, then sends a
 * DES-encrypted credential string to BaseHttp.login on AsyncRunner's worker thread. The worker
 * stores the reply in jologin and posts arg1 1 to handler. On the main thread, handler saves the
 * CustomerId and the entered credentials through UrunApp, records login type 2 and opens
 * FirstActivity_v2. When Register returns result code 1, handler fills in the new account's
 * credentials with an arg1 2 message and repeats the login.
 */
package activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import core.AsyncRunner;
import core.RequestError;
import core.BaseRequestListener;
import core.DesEcbUtil;
import core.LoadDataDialog;
import core.MyToast;
import core.UrunApp;

import http.BaseHttp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机端登陆页面
 */
public class PhoneLogin extends Activity implements View.OnClickListener {

	private EditText etLoginName, etLoginPwd;

	private TextView tvLogin, tvRegister;

	private LoadDataDialog loadDataDialog;

	/**
	 * Reply to the last login request; the worker thread writes it before posting arg1 1, and
	 * handler reads it afterwards.
	 */
	private JSONObject jologin;

	/**
	 * Credentials handed back by Register in onActivityResult, read by handler when it replays the
	 * login for arg1 2.
	 */
	String username, userpwd;

	String customerId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_login);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		UrunApp.getInstance().addActivity(this);

		TextView tv_title = (TextView) this.findViewById(cn.smssdk.R.id.tv_title);
		tv_title.setText("登录");

		LinearLayout returnImg = (LinearLayout) this
				.findViewById(R.id.ll_return_img);
		returnImg.setOnClickListener(this);

		loadDataDialog = new LoadDataDialog(PhoneLogin.this);

		etLoginName = (EditText) this.findViewById(R.id.et_login_name);
		etLoginPwd = (EditText) this.findViewById(R.id.et_login_pwd);
		etLoginPwd.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		tvLogin = (TextView) findViewById(R.id.tv_login);
		tvLogin.setOnClickListener(this);

		tvRegister = (TextView) this.findViewById(R.id.tv_register);
		tvRegister.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		tvRegister.setOnClickListener(this);

		// Pre-fills the phone field from the stored "username" preference when the login
		// preferences exist; otherwise the field stays empty.
		if (UrunApp.loginUser != null) {
			etLoginName.setText(UrunApp.loginUser.getString("username", ""));
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_return_img:
			this.finish();
			break;
		case R.id.tv_login:
			//手机号或密码为空判断
			if (etLoginName.getText().toString().trim().length() < 1) {
				Toast.makeText(PhoneLogin.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (etLoginPwd.getText().toString().trim().length() < 1) {
				Toast.makeText(PhoneLogin.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}

			login(etLoginName.getText().toString(), etLoginPwd.getText()
					.toString());
			break;
		case R.id.tv_register:
			Intent register = new Intent(PhoneLogin.this, Register.class);
			// The request code is not checked later; onActivityResult reacts only to result code
			// 1.
			startActivityForResult(register, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * 登陆操作
	 * 
	 * @param username
	 * @param userpwd
	 */
	private void login(String username, String userpwd) {

		// Backslashes are escaped before quotes so the quote escapes added next are not doubled,
		// e.g. a'b becomes a\'b and a\b becomes a\\b.
		String s = "{'name':'" + username.replace("\\", "\\\\").replace("'", "\\'")
				+ "','password':'" + userpwd.replace("\\", "\\\\").replace("'", "\\'")
				+ "','openid'=''}";

		String key = DesEcbUtil.KEY;
		String data = null;
		try {
			// On an exception the trace is printed and data stays null, and that value still goes
			// into the bundle.
			data = DesEcbUtil.encryptDES(s, key);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		final Bundle bundle = new Bundle();
		bundle.putString("json", data);

		// The progress dialog stays open until handler or onRequestError closes it.
		loadDataDialog.open2();

		AsyncRunner.HttpGet(new BaseRequestListener() {
			@Override
			public void onReading() {
				super.onReading();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				// Runs on the worker thread, so it only stores the reply and posts a message;
				// handler was created on the main thread and does the UI work there.
				jologin = BaseHttp.login(bundle);
				Message msg = handler.obtainMessage();
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestError(RequestError requestError) {
				super.onRequestError(requestError);
				// The error path closes the dialog and shows the request error's message instead
				// of continuing to the main screen.
				loadDataDialog.close();
				MyToast.showToast(PhoneLogin.this, requestError.getMessage(), Toast.LENGTH_SHORT);
			}

		});
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.arg1 == 1) {
				loadDataDialog.close();
				Toast.makeText(PhoneLogin.this, "登录成功！", Toast.LENGTH_SHORT)
						.show();

				try {
					customerId = jologin.getString("CustomerId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Hands customerId and the trimmed field texts to UrunApp.writeData, so it saves
				// what is on screen rather than the method arguments.
				UrunApp.writeData(customerId, etLoginName.getText().toString()
						.trim(), "", etLoginPwd.getText().toString().trim(), "",
						"register", "", true);

				// Records login type 2 in the same preferences before the main screen opens.
				UrunApp.loginUser.edit().putInt("currenlogtype", 2).commit();
				Intent intent = new Intent(PhoneLogin.this,
						FirstActivity_v2.class);
				startActivity(intent);
				PhoneLogin.this.finish();
			} else if (msg.arg1 == 2) {
				// The fields are filled first because the success branch reads the fields, not
				// username and userpwd, when it saves the login.
				etLoginName.setText(username);
				etLoginPwd.setText(userpwd);
				login(username, userpwd);
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 starts auto-login; for that code, data must carry both the "username"
		// and "userpwd" extras.
		switch (resultCode) {
		case 1:
			username = data.getExtras().getString("username");
			userpwd = data.getExtras().getString("userpwd");
			// Posting instead of calling login directly runs the login after onActivityResult has
			// returned.
			Message msg = handler.obtainMessage();
			msg.arg1 = 2;
			handler.sendMessage(msg);
			break;

		default:
			break;
		}
	}
}
