/*
 * Runs one phone-number flow whose job is picked by the integer extra "type": 0 registers a new
 * account, 1 sets a new password, and 2 and 3 bind a phone number to the logged-in customer.
 * SMSSDK sends and checks the SMS code. Its callbacks and the results of the background HTTP
 * requests all go to one Handler as Messages, sorted by arg1. The Handler then changes which
 * layout sections are visible and starts the next request. State shared between steps lives in
 * fields: phString, userPhone, isRelative, imei and imsi.
 */
package activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.evrolix.urundc.R;

import core.AsyncRunner;
import core.RequestError;
import core.BaseRequestListener;
import core.CheckingPhone;
import core.DesEcbUtil;
import core.LoadDataDialog;
import core.MyToast;
import core.UrunApp;
import core.Util;

import http.BaseHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends Activity implements View.OnClickListener {
	private LoadDataDialog loadDataDialog;
	private EditText etRegisterName, etRegisterPwd, verEditText;
	private TextView btnCheck, btnRegister, sensmsButton;
	private LinearLayout lletCheck, llpwd, llButton1, llCheck, llBtnRegister,
			llRegister;
	/**
	 * Set once in onCreate from the "type" extra, defaulting to 0; the Handler, onClick,
	 * checkLoingId and doWork all branch on it.
	 */
	private int type;
	private JSONObject joregister;
	private String title;
	private Bundle bundle;
	/**
	 * Set to true when the account check returns 302 and to false when it returns 200 for a new
	 * registration; register then picks the relative endpoint and leaves out the "mac" field.
	 */
	boolean isRelative = false;

	/**
	 * The number an SMS code was requested for; the check button submits the code against this
	 * value, not the current text of the phone field.
	 */
	public String phString;

	/* ShareSDK : 提交获取的验证码信息 */
	Handler handler = new Handler() {
		// Gets both SMSSDK events, forwarded from afterEvent with the event in arg1 and the result
		// in arg2, and this class's own codes 11, 12 and 13 in arg1. The Handler is created while
		// the activity is being built, so this method runs on that thread and can update views.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			if (result == SMSSDK.RESULT_COMPLETE) {
				// 验证码验证成功
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					// Types 2 and 3 have no password step, so a verified code goes straight to the
					// binding request.
					if (type == 2) { // 此时直接修改手机号
						addOrUpdatePhone();
						return;
					} else if (type == 3) {
						addOrUpdatePhone();
						return;
					}
					Toast.makeText(Register.this, "提交验证码成功",
							Toast.LENGTH_SHORT).show();
					// userPhone is captured at the moment the code is verified; the later register
					// or password request uses this value even if the phone field is edited
					// afterwards.
					userPhone = etRegisterName.getText().toString();
					llCheck.setVisibility(View.GONE);
					lletCheck.setVisibility(View.GONE);
					llBtnRegister.setVisibility(View.VISIBLE);
					llpwd.setVisibility(View.VISIBLE);
					etRegisterPwd.setFocusable(true);
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					Toast.makeText(Register.this, "验证码已经发送",
							Toast.LENGTH_SHORT).show();
				}
			} else if (msg.obj instanceof Throwable) {
				Toast.makeText(Register.this,
						"操作失败：" + ((Throwable) msg.obj).getMessage(),
						Toast.LENGTH_SHORT).show();
			}
			// Code 11 means the number may proceed: the send-code section is hidden, the code
			// entry and check button are shown, and an SMS code is requested.
			if (msg.arg1 == 11) { // 手机号可用，点击获取验证码
				loadDataDialog.close();
				llButton1.setVisibility(View.GONE);
				lletCheck.setVisibility(View.VISIBLE);
				llCheck.setVisibility(View.VISIBLE);
				if (!TextUtils
						.isEmpty(etRegisterName.getText().toString())) {
					SMSSDK.getVerificationCode("86", etRegisterName.getText()
							.toString());
					
					phString = etRegisterName.getText().toString();
				} else {
					Toast.makeText(Register.this, "手机号不能为空",
							Toast.LENGTH_SHORT).show();
				}
			} else if (msg.arg1 == 12) {

				// Code 12 is sent for account-check status 211 or 303. Registration stops here
				// with a message, while password recovery goes on to request a code.
				loadDataDialog.close();
				if (type == 0) { // 手机号已注册，若注册时
					Toast.makeText(Register.this, "该手机号已注册，可直接登录",
							Toast.LENGTH_SHORT).show();
				} else if (type == 1) { // 手机号已注册，若找回密码
					llButton1.setVisibility(View.GONE);
					lletCheck.setVisibility(View.VISIBLE);
					llCheck.setVisibility(View.VISIBLE);

					if (!TextUtils.isEmpty(etRegisterName.getText().toString())) {
						SMSSDK.getVerificationCode("86",
								etRegisterName.getText().toString());
						phString = etRegisterName.getText().toString();
					} else {
						Toast.makeText(Register.this, "手机号不能为空",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else if (msg.arg1 == 13) {
				// Code 13 means the final request succeeded. For types 2 and 3 the new number is
				// stored in the loginUser preferences; type 2 then opens FirstActivity_v2 and type
				// 3 just closes.
				loadDataDialog.close();
				if (type == 2) {
					MyToast.showToast(Register.this, "绑定成功", Toast.LENGTH_SHORT);
					UrunApp.loginUser.edit()
							.putString("MobilePhone", etRegisterName.getText().toString())
							   .commit();
					startActivity(new Intent(Register.this,
							FirstActivity_v2.class));
				} else if (type == 3) {
					UrunApp.loginUser.edit()
					.putString("MobilePhone", etRegisterName.getText().toString())
					   .commit();
					finish();
				} else {
					MyToast.showToast(Register.this, type == 0 ? "注册成功！"
							: "密码更改成功！", Toast.LENGTH_SHORT);
					// 把sp的用户名密码更改为最新注册的，Logininfo存手机注册信息
					UrunApp.writeData("", userPhone, "", etRegisterPwd
							.getText().toString().trim(), "", "register", "",
							false); // 手机号注册
					// A currenlogtype of 2 is stored together with the credentials written just
					// above.
					UrunApp.loginUser.edit()
							.putInt("currenlogtype", 2).commit();
					Intent intent = new Intent(Register.this, PhoneLogin.class);
					intent.putExtra("username", userPhone);
					intent.putExtra("userpwd", etRegisterPwd.getText()
							.toString());
					// Result code 1 returns the phone and password to the calling activity, so it
					// can fill in its login fields.
					setResult(1, intent); // 用来把手机注册用户名和密码赋值
					finish();
				}
			}
		}
	};

	/**
	 * Stays null until an SMS code is verified for type 0 or 1.
	 */
	String userPhone; // 注册后的用户名

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.register_act);
		// Must be read before init, because init calls doWork(type) to set the title.
		type = this.getIntent().getIntExtra("type", 0);
		init();
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");

		/* ShareSDK API */
		EventHandler eh = new EventHandler() {

			@Override
			public void afterEvent(int event, int result, Object data) {
				// SMSSDK may call afterEvent off the main thread, so the values are wrapped in a
				// Message and handled by the Handler instead of touching views here.
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}

		};
		SMSSDK.registerEventHandler(eh);
	}

	/**
	 * @Description: 绑定手机号码
	 */
	private void addOrUpdatePhone() {
		// Builds the binding payload from the stored CustomerId, or "" when none is stored, and
		// the typed number, then sends it through updateUserInfo.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("CustomerId",
					UrunApp.loginUser.getString("CustomerId", ""));
			jsonObject.put("MobilePhone", etRegisterName.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Util.showSystemLog("============" + jsonObject.toString());
		updateUserInfo(jsonObject);
	}

	/**
	 * Sets the header text for the given type. Type 1 also renames the register button, and type 3
	 * takes its title from the "title" intent extra; any other value leaves the header unchanged.
	 */
	private void doWork(int type) {
		TextView title = (TextView) findViewById(cn.smssdk.R.id.tv_title);
		switch (type) {
		case 0:
			title.setText("手机注册");
			break;

		case 1:
			title.setText("密码找回");
			btnRegister.setText("确认更改");
			break;

		case 2:
			title.setText("手机号码验证");
			break;

		case 3:
			title.setText(this.getIntent().getStringExtra("title"));
			break;
		}

	}

	/**
	 * Sends the binding JSON and reports success to the Handler as code 13. Unlike the other
	 * requests, it opens the dialog and encrypts inside onReading instead of before the request
	 * starts.
	 */
	private void updateUserInfo(final JSONObject jsonObject) {
		final Bundle bundle = new Bundle();
		AsyncRunner.HttpGet(new BaseRequestListener() {
			@Override
			public void onReading() {
				loadDataDialog.open();
				String data = null;
				try {
					// If encryption throws, data stays null and a null "json" value is sent.
					data = DesEcbUtil.encryptDES(jsonObject.toString(), DesEcbUtil.KEY);
				} catch (Exception e) {
					e.printStackTrace();
				}
				bundle.putString("json", data);
				super.onReading();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				/* 与后台交互区 。获取json对象 */
				joregister = BaseHttp.updatePWD(bundle);
				JSONObject ob = joregister.getJSONObject("questionResult");
				Message msg = handler.obtainMessage();
				// Any StatusCode other than 200 shows the server's Message and runs onFailure,
				// which closes the loading dialog if it is showing.
				if (ob.getInt("StatusCode") == 200) {
					msg.arg1 = 13;
					handler.sendMessage(msg);
				} else if (ob.getString("Message") != null) {
					MyToast.showToast(getApplicationContext(),
							ob.getString("Message"), Toast.LENGTH_LONG);
					onFailure();
				}
			}

			@Override
			public void onRequestError(RequestError e) {
				super.onRequestError(e);
			}

			@Override
			public void onFailure() {
				if (LoadDataDialog.isDialogShow)
					loadDataDialog.close();
				super.onFailure();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 销毁事件处理器
		SMSSDK.unregisterAllEventHandler();
	}

	/**
	 * Finds the views and shows only the send-code section at first; the code, password and
	 * register sections appear later as Handler messages arrive. It also reads the device and
	 * subscriber IDs that checkLoingId needs.
	 */
	private void init() {
		UrunApp.getInstance().addActivity(this);
		LinearLayout returnImg = (LinearLayout) findViewById(R.id.ll_return_img);
		returnImg.setOnClickListener(this);
		loadDataDialog = new LoadDataDialog(this);
		lletCheck = (LinearLayout) findViewById(R.id.ll_et_check);
		llpwd = (LinearLayout) findViewById(R.id.ll_pwd);
		llButton1 = (LinearLayout) findViewById(R.id.ll_button1);
		llCheck = (LinearLayout) findViewById(R.id.ll_check);
		llBtnRegister = (LinearLayout) findViewById(R.id.ll_btn_register);
		lletCheck.setVisibility(View.GONE);
		llpwd.setVisibility(View.GONE);
		llButton1.setVisibility(View.VISIBLE);
		llCheck.setVisibility(View.GONE);
		llBtnRegister.setVisibility(View.GONE);

		/** ShareSDK **/
		sensmsButton = (TextView) findViewById(R.id.button1);// 发送验证码按钮
		sensmsButton.setOnClickListener(this);
		verEditText = (EditText) findViewById(R.id.editText2);// 验证码文本框

		llRegister = (LinearLayout) findViewById(R.id.ll_register);
		etRegisterName = (EditText) findViewById(R.id.et_register_name);
		etRegisterPwd = (EditText) findViewById(R.id.et_register_pwd);
		etRegisterPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		btnCheck = (TextView) findViewById(R.id.btn_check);
		btnCheck.setOnClickListener(this);

		btnRegister = (TextView) findViewById(R.id.btn_register);
		btnRegister.setOnClickListener(this);

		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Either value can be null, for example with no SIM; checkLoingId then refuses to send a
		// request.
		imei = tm.getDeviceId();
		imsi = tm.getSubscriberId();
		doWork(type);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_return_img:
			finish();
			break;
		// The number must pass CheckingPhone first. Types 2 and 3 skip the server account check
		// and post code 11 directly, while types 0 and 1 ask the server first.
		case R.id.button1: // 获取验证码按钮
			if (CheckingPhone
					.isPhoneNumberValid(etRegisterName.getText().toString())) {

				if (type == 2) {
					Message msg = handler.obtainMessage();
					msg.arg1 = 11;
					handler.sendMessage(msg);

				} else if (type == 3) {
					Message msg = handler.obtainMessage();
					msg.arg1 = 11;
					handler.sendMessage(msg);
				} else {
					checkLoingId(etRegisterName.getText().toString());
				}
			} else {
				Toast.makeText(Register.this, "请输入正确手机号", Toast.LENGTH_SHORT)
						.show();

			}
			break;
		case R.id.btn_check:// 检查验证码按钮
			if (!TextUtils.isEmpty(verEditText.getText().toString())) {
				// Submits the typed code against phString. The result comes back through
				// afterEvent as a submit-verification-code event.
				SMSSDK.submitVerificationCode("86", phString, verEditText
						.getText().toString());
			} else {
				MyToast.showToast(this, "验证码不能为空", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.btn_register:// 注册按钮
			if (CheckingPhone
					.isPhoneNumberValid(etRegisterName.getText().toString())) {
				// Only whitespace counts as empty here, but the untrimmed password is the one
				// sent.
				if (etRegisterPwd.getText().toString().trim().length() < 1) {
					Toast.makeText(Register.this, "密码不能为空",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Only types 0 and 1 have an action; for types 2 and 3 the password step is never
				// shown, because their verification goes straight to binding.
				switch (type) {
				case 0:
					register(userPhone, etRegisterPwd.getText().toString());
					break;
				case 1:
					updatePWD(userPhone, etRegisterPwd.getText().toString());
					break;
				}
			} else {
				Toast.makeText(Register.this, "请输入正确手机号", Toast.LENGTH_SHORT)
						.show();
			}
			break;

		}

	}

	/**
	 * Sends the new password for the given name and reports success as Handler code 13. Any other
	 * StatusCode shows the server's message and closes the dialog.
	 */
	public void updatePWD(String name, String pwd) {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("name", name);
			jsonObject.put("password", pwd);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String data = null;
		try {
			data = DesEcbUtil.encryptDES(jsonObject.toString(), DesEcbUtil.KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final Bundle bundle = new Bundle();
		bundle.putString("json", data);
		loadDataDialog.open();
		AsyncRunner.HttpGet(new BaseRequestListener() {
			@Override
			public void onReading() {
				super.onReading();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				/* 与后台交互区 。获取json对象 */
				joregister = BaseHttp.updatePWD(bundle);
				JSONObject ob = joregister.getJSONObject("questionResult");
				Message msg = handler.obtainMessage();
				if (ob.getInt("StatusCode") == 200) {
					msg.arg1 = 13;
					handler.sendMessage(msg);
				} else if (ob.getString("Message") != null) {
					MyToast.showToast(getApplicationContext(),
							ob.getString("Message"), Toast.LENGTH_LONG);
					onFailure();
				}
			}

			@Override
			public void onRequestError(RequestError e) {
				super.onRequestError(e);
			}

			@Override
			public void onFailure() {
				if (LoadDataDialog.isDialogShow)
					loadDataDialog.close();
				super.onFailure();
			}
		});
	}

	private String imei, imsi;

	/** 手机注册/修改密码判断账号是否已经存在 */
	private void checkLoingId(String username) {
		// Both IDs must be present, even for password recovery, before any check request is built.
		if ((imei == null || imei.isEmpty())
				|| (imsi == null || imsi.isEmpty())) {
			Toast.makeText(this, "无法注册,请检查您的SIM卡是否正常", Toast.LENGTH_SHORT)
					.show();
		} else {

			String src = null, data = null, key = DesEcbUtil.KEY;
			// Registration sends imei and imsi (in the "mac" field); types 1 and 2 send them
			// empty.
			if (type == 0) { // 注册
				src = "{'name':'" + username + "','openid':'','imei':'" + imei
						+ "','mac':'" + imsi + "'}";
			} else if (type == 1 || type == 2) { // 修改密码或绑定手机
				src = "{'name':'" + username + "','openid':'','imei':'','mac':''}";
			}
			try {
				data = DesEcbUtil.encryptDES(src, key);
			} catch (Exception e) {
				e.printStackTrace();
			}
			final Bundle bundle = new Bundle();
			bundle.putString("json", data);
			loadDataDialog.open();
			AsyncRunner.HttpGet(new BaseRequestListener() {
				@Override
				public void onReading() {
					super.onReading();
				}

				@Override
				public void onRequesting() throws RequestError, JSONException {
					super.onRequesting();
					/* 与后台交互区 。获取json对象 */
					JSONObject json = BaseHttp.checkLoingId(bundle);
					int code = json.getInt("StatusCode");
					Message msg = handler.obtainMessage();
					// For registration, 200 goes on to the SMS step. For other types it shows that
					// the number is not registered and closes the dialog, but a message with arg1
					// 0 is still sent, which none of the Handler's code branches match.
					if (code == 200) {
						if (type == 0) {
							isRelative = false;
							msg.arg1 = 11;
						} else {
							MyToast.showToast(getApplicationContext(),
									"此号码未注册！！", Toast.LENGTH_SHORT);
							onFailure();
						}
					} else if (code == 211) {
						msg.arg1 = 12;
					} else if (code == 302) {
						// 302 also goes on to the SMS step but marks the account as relative,
						// which changes how register builds and sends its request.
						isRelative = true;
						msg.arg1 = 11;
					} else if (code == 303) {
						msg.arg1 = 12;
					}
					// Sent for every status. A status other than 200, 211, 302 or 303 leaves arg1
					// at 0, so the loading dialog stays open.
					handler.sendMessage(msg);
				}

				@Override
				public void onRequestError(RequestError e) {
					super.onRequestError(e);
				}

				@Override
				public void onFailure() {
					if (LoadDataDialog.isDialogShow)
						loadDataDialog.close();
					super.onFailure();
				}
			});
		}
	}

	/**
	 * Reads the Wi-Fi MAC address from WifiManager's current connection info.
	 */
	public String getLocalMacAddress() {
		WifiManager wifimager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifimager.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * Builds the request with JSONObject so that quotes in the password cannot break the payload.
	 * String.valueOf turns a null username or imei into the text "null".
	 */
	private void register(String username, String userpwd) {

		// 用JSONObject拼装，避免密码中的引号破坏请求内容
		JSONObject srcJson = new JSONObject();
		try {
			srcJson.put("name", String.valueOf(username));
			srcJson.put("password", String.valueOf(userpwd));
			srcJson.put("openid", "");
			srcJson.put("imei", String.valueOf(imei));
			if (!isRelative) {
				srcJson.put("mac", String.valueOf(imsi));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String src = srcJson.toString();

		String data = null, key = DesEcbUtil.KEY;
		try {
			data = DesEcbUtil.encryptDES(src, key);
		} catch (Exception e) {
			e.printStackTrace();
		}

		final Bundle bundle = new Bundle();
		bundle.putString("json", data);
		loadDataDialog.open();
		AsyncRunner.HttpGet(new BaseRequestListener() {
			@Override
			public void onReading() {
				super.onReading();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				/* 与后台交互区 。获取json对象 */
				if (isRelative) {
					joregister = BaseHttp.relative(bundle);
				} else {
					joregister = BaseHttp.register(bundle);
				}
				// Code 13 is posted as soon as the call returns; the response in joregister is not
				// checked first.
				Message msg = handler.obtainMessage();
				msg.arg1 = 13;
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestError(RequestError e) {
				super.onRequestError(e);
			}
		});
	}
}
