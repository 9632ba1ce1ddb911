/*
 * Checks a phone number with the server and routes the user by the type extra: 0 to reset a
 * password, 1 to register, 2 to bind the phone. The typed number is checked locally, then sent
 * DES-encrypted as {Item, Type:2} to the checkName endpoint. The handling below treats status 200
 * as "not registered" and 211 as "already registered". Depending on the type, the user goes on to
 * SettingPwdAct or BindingPhoneAct, sees an error, or gets a two-button dialog offering recovery
 * or unbinding, or login.
 */
package login.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import core.CheckingPhone;
import core.DesEcbUtil;
import core.MyDialog;
import core.MyToast;
import core.UrunApp;
import core.Util;

import http.ApiConfig;
import http.GeneralNet;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneVerificationAct extends Activity {

	private EditText phone_register_verification_ev_num;

	private TextView login_tv_error;

	private int type;

	private ImageView clearContentImg;

	private String mLeftBtnText;

	private String mRightBtnText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.phone_register_verification_act);
		UrunApp.getInstance().addActivity(this);
		login_tv_error = (TextView) findViewById(R.id.login_tv_error);
		((TextView) findViewById(R.id.header_tv_left_title)).setText("验证手机号");
		type = getIntent().getIntExtra("type", 0);
		// An optional "phone" extra pre-fills the number field.
		String phone = getIntent().getStringExtra("phone");
		phone_register_verification_ev_num = (EditText) findViewById(R.id.phone_register_verification_ev_num);
		clearContentImg = (ImageView) findViewById(R.id.phone_register_verification_img_clear);
		if (phone != null) {
			phone_register_verification_ev_num.setText(phone);
		}
		setWatchDog(phone_register_verification_ev_num, clearContentImg);
		super.onCreate(savedInstanceState);
	}

	/*
	 * 注册按钮
	 */
	public void verificationPhone(View view) {
		login_tv_error.setVisibility(View.GONE);
		final String phoneNum = phone_register_verification_ev_num.getText().toString();
		if (!CheckingPhone.isPhoneNumberValid(phoneNum)) {
			MyToast.showToast(this, "号码格式不对！", Toast.LENGTH_SHORT);
		} else {
			String url =Util.getServiceIP() + ApiConfig.checkName;
			JSONObject json = new JSONObject();
			try {
				json.put("Item", phoneNum);
				json.put("Type",2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Bundle bundle = new Bundle();
			// The whole JSON is DES-encrypted with DesEcbUtil.KEY and sent as the single "json"
			// parameter.
			bundle.putString("json", DesEcbUtil.encryptDES(json.toString(),DesEcbUtil.KEY));		
			GeneralNet.generalNetProcess(this, url, bundle, new GeneralNet.AfterAction(){
				@Override
				public void onResponse(JSONObject result) throws JSONException {
					super.onResponse(result);
					switch (statusCode) {
					case 200:
						// A 200 means the number is free: recovery (type 0) can't go on,
						// registration (type 1) moves to setting a password, and binding (type 2)
						// opens BindingPhoneAct.
						if (type == 0){
							showError("此号码未注册～");					
						}else if (type == 1){
							toSettingAct(phoneNum ,type);	
						}else if (type == 2){
							Intent intent = new Intent(getApplicationContext(),BindingPhoneAct.class);
							intent.putExtra("phone",phoneNum);
							startActivity(intent);							
						}
						break;
					case 211:						
						// A 211 means the number is taken: recovery goes on to reset the password,
						// while registration and binding show the choice dialog.
						if (type == 0){
							toSettingAct(phoneNum ,type);	
						}else if(type == 1){
							showAler(phoneNum,phoneNum+"\n该手机已经注册过");
						}else if(type == 2){
							String str = "该手机已被绑定或注册，您可以:\n 1.直接用此号码登录～  \n 2.强制解绑，你的号码将只能用于登录你将绑定的账号";
							showAler(phoneNum,str);
						}						
						break;
					default:
						showError(msg);
						break;
					}		
				}
				public void onFailure() {
					MyToast.showToast(getApplicationContext(), "", Toast.LENGTH_SHORT);
				}
			});
		}
	}

	private void setWatchDog(EditText editText, final ImageView imageView) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// count is the number of characters inserted by this edit, not the total length.
				// Typing shows the clear icon, and any deletion hides it even if text remains.
				if (count > 0) {
					imageView.setVisibility(View.VISIBLE);
				} else {
					imageView.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	public void contentClear(View view) {
		phone_register_verification_ev_num.setText("");
	}

	/**
	 * Closes this screen after starting the next, so going back doesn't return to the number
	 * check.
	 */
	public void toSettingAct(String phone,int type) {
		Intent intent = new Intent(this, SettingPwdAct.class);
		intent.putExtra("phone", phone);
		intent.putExtra("type", type);//为了区分是注册转跳还是找回密码
		startActivity(intent);
		finish();
	}

	public void showError(String error) {
		login_tv_error.setVisibility(View.VISIBLE);
		login_tv_error.setText(error);
	}
	
	public void showAler(final String phoneNum,String content) {
		// Binding offers unbind or login; every other type offers password recovery or login.
		if (type == 2){
			mLeftBtnText = "解绑";
			mRightBtnText = "登录";		
		}else{
			mLeftBtnText = "找回密码";
			mRightBtnText = "登录";				
		}
		MyDialog myDialog = new MyDialog(this);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.reg_or_login_view, null);
		// An empty content string leaves the layout's own text in place.
		if (!content.equals("")) {
			TextView textView = (TextView) view
					.findViewById(R.id.rl_tv_content);
			textView.setText(content);
		}
		myDialog.setBtnLeftOnClickListen(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type != 2){
					// Type 0 is passed explicitly, so from the registration flow the left button
					// switches to password recovery.
					toSettingAct(phoneNum, 0);
				}else{
					Intent intent = new Intent(getApplicationContext(),BindingPhoneAct.class);
					intent.putExtra("phone",phoneNum);
					startActivity(intent);
				}
				finish();
			}
		});
		myDialog.setBtnRightClickListen(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(PhoneVerificationAct.this, LoginAct.class);
				in.putExtra("phone", phoneNum);
				// The right button opens LoginAct with the phone extra as a new task and closes
				// this screen.
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(in);
				finish();
			}
		});	
		// The dialog is shown only while the activity isn't finishing, so no window is attached to
		// a screen that is closing.
		if (!isFinishing()) {myDialog.show(null, mLeftBtnText, mRightBtnText, view);}
	}

	public void btnLeft(View view) {
		finish();
	}
}
