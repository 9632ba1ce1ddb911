/*
 * Shows the screen where a user types a new password and the verification code for the phone
 * passed in the intent, then resets that account's password or registers a new one. setNewPwd
 * checks the password and code fields and calls the inherited verificationCode. comparedResult
 * takes an outcome code and, on SMSSDK.RESULT_COMPLETE, branches on type to setPassword or regist.
 * Both requests log in with the same phone and password on a 200 status. A successful login stores
 * the password DES-encrypted, opens MainActivity_v2 and closes this screen, with phone, password
 * and type kept in fields that the asynchronous callbacks read.
 */
package login.activity;

import activity.MainActivity_v2;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.SMSSDK;

import com.evrolix.urundc.R;

import core.DesEcbUtil;
import core.MyToast;
import core.UrunApp;
import core.Util;

import http.ApiConfig;

import login.Login;
import login.userInfo.UserLocalInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码、设置密码、注册时设置密码界面定义类<br>
 * 在用户注册时，提供用户设置密码及对应设置密码界面视图呈现；<br>
 * 在用户找回密码时，提供用户根据验证码提示设置新密码界面视图呈现及逻辑操作。
 */

public class SettingPwdAct extends ConfirmationAct {
	private EditText login_user_password;
	private TextView login_tv_error;
	private TextView setting_tv_phone;
	/**
	 * 0, the default when the intent has no "type" extra, resets an existing account's password;
	 * any other value registers a new account.
	 */
	private int type;
	//用户当前设置密码
	private String password;
	//用户填写手机号码
	private String phone;
	private Login loginHelper;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.setting_pwd_act);
        UrunApp.getInstance().addActivity(this);
        // The phone must be read here, before changeColor and the later requests use it.
        phone=this.getIntent().getStringExtra("phone");
        type=this.getIntent().getIntExtra("type", 0);
        login_user_password=(EditText) this.findViewById(R.id.login_user_password);
        login_tv_error=(TextView) this.findViewById(R.id.setting_tv_error);
        ((TextView)this.findViewById(R.id.header_tv_left_title)).setText("设置密码");
        setting_tv_phone=(TextView) this.findViewById(R.id.setting_tv_phone);
        // Runs after setting_tv_phone is looked up, since it writes the colored text into that
        // view.
        changeColor(phone);
        loginHelper=new Login(this);
        // The superclass onCreate runs only after the layout and view lookups above, and getCode
        // follows it.
        super.onCreate(savedInstanceState);
        getCode();
    }

    @Override
    protected void onStart() {
	
        super.onStart();
    }
    /**
	 * 设置新密码方法，当前方法主要功能实现步骤如下：<br>
	 * 一，检查当前用户设置密码合法性；<br>
	 * 二，检查用户输入的验证码合法性。
	 * 
	 * @see ConfirmationAct#verificationCode()
	 * @param v
	 */
    public void setNewPwd(View v){
    	// Hides any earlier error so a new attempt shows only its own message.
    	login_tv_error.setVisibility(View.GONE);
    	password=login_user_password.getText().toString();
    	// Checks run in order: empty password, format, empty code; only when all pass is the
    	// inherited verificationCode called.
    	if(password!=null&&password.length()>0){
    		if(!passWordRule(password)){
    			showError("密码格式不对～");
    		}else if(this.isVerificationCodeNull()){
    			showError("验证码不能为空～");
    		}else{
    			verificationCode();
    			
    		}
    	}else{
    		showError("请输入密码～");
    	}
    }
    /**
	 * 对用户输入验证码进行处理方法。
	 * 
	 * @param code
	 * @see #setPassword()
	 * @see #regist()
	 */
    @Override
	public void comparedResult(int code) {
		// Any code other than SMSSDK.RESULT_COMPLETE is reported as a wrong verification code.
		if(code==SMSSDK.RESULT_COMPLETE){
			try {
				if(type==0){
					setPassword();
				}else {
					regist();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The superclass handler runs only on the success path, after the request for this
			// type has been issued.
			super.comparedResult(code);
		}else{
			showError("验证码错误～");
		}
	}
    
    public boolean passWordRule(String password){
    	return true;
    }

    public void showError(String text){
    	
		// Posting to the main looper lets network callbacks call this from any thread while the
		// error view is still changed on the UI thread.
		new Handler(this.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				login_tv_error.setVisibility(View.VISIBLE);
				login_tv_error.setText(text);
			}
		});
    	
    }

	/**
	 * 标红用户填写的手机号码<br>
	 * 此方法用于给用户填写的手机号码颜色，增强呈现效果。
	 * 
	 * @param strName 当前用户填写手机号码
	 */
    private void changeColor(String strName) {
		String str="已向"+phone+"发送验证码";
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		// With phone "12345678901" the text is "已向12345678901发送验证码", the phone starts at index 2
		// and the red span covers indexes 2 to 13 (2 plus 11 characters); if the phone were not
		// found the start would fall back to 0.
		int pos = str.indexOf(strName);
		pos = pos != -1 ? pos : 0;
		style.setSpan(new ForegroundColorSpan(Color.RED),
				pos, str.indexOf(strName) + strName.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		setting_tv_phone.setText(style);
	}
    
	/**
	 * 更换用户设置新密码<br>
	 * 此方法用于在用户进行密码设置时，将用户信息进行格式拼接，并调用后台接口逻辑，
	 * 后台调用修改用户信息逻辑成功后，调用登录方法进行登录。
	 * 
	 * @see Login#changeUserInfo(String, Bundle, Login.ModifyUserAfterAction)
	 * @see Login#login(String, Bundle, login.Login.LoginAfterAction)
	 * @throws JSONException
	 */
public void setPassword() throws JSONException{
	Bundle params=new Bundle();
	params.putString("Item",phone);
	params.putString("Password", password);
	params.putString("Type","2");
	// On status 200 the same phone and password are used to log in; otherwise the server msg is
	// shown. statusCode and msg are callback fields read after super.onResponse has run.
	loginHelper.changeUserInfo(Util.getServiceIP()+ApiConfig.modifyAccount,params,
			loginHelper.new ModifyUserAfterAction(){
				@Override
				public void onResponse(JSONObject response)
						throws JSONException {
					super.onResponse(response);
					if(statusCode==200){
						login();
					}else{
						showError(msg);
					}
				}
				
				@Override
				public void onFailure() {
					// A network failure shows the net_error string as a long toast before the
					// superclass handler runs.
					MyToast.showToast(getApplicationContext(), getResources().getString(R.string.net_error), Toast.LENGTH_LONG);
					super.onFailure();
				}
			});
	
}
	/**
	 * 注册用户<br>
	 * 此方法用于在用户进行注册时调用后端注册接口，并获取到后台返回信息。
	 * 
	 * @see Login#register(String, Bundle, login.Login.ModifyUserAfterAction)
	 * @throws JSONException
	 */
	private void regist() throws JSONException{
		Bundle params=new Bundle();
		params.putString("MobilePhone", phone);
		params.putString("Password", password);
		
		
		// The returned array supplies device identifiers in a fixed order: index 0 is sent as
		// imei, index 1 as mac.
		String[] str = Util.getTel(getApplicationContext());
		params.putString("imei", str[0]);
		params.putString("mac", str[1]);
		// Unlike setPassword, no onFailure override is given, so this class shows no toast on a
		// network failure here.
		loginHelper.register(Util.getServiceIP()+ApiConfig.register, params,loginHelper.new ModifyUserAfterAction(){
			@Override
			public void onResponse(JSONObject response)
					throws JSONException {
				super.onResponse(response);
				if(statusCode==200){
					login();
				}else{
					showError(msg);
				}
			};
			});	
	}

	/**
	 * 登录逻辑实现<br>
	 * 此方法用于根据当前用户电话号码及用户设置密码进行登录请求处理，且在请求成功后跳转到首页。
	 * 
	 * @see Login#login(String, Bundle, login.Login.LoginAfterAction)
	 * @see Intent
	 * @throws JSONException
	 */
	private void login() throws JSONException{
		Bundle bundle=new Bundle();
		bundle.putString("MobilePhone", phone);
		bundle.putString("Password", password);
		// The login callback reports its result in stateCode, not statusCode as the modify and
		// register callbacks do.
		loginHelper.login(Util.getServiceIP()+ApiConfig.login, bundle, loginHelper.new LoginAfterAction(0){
			@Override
			public void onResponse(JSONObject response)
					throws JSONException {
				super.onResponse(response);
				if(stateCode==200){
					// The password taken from the request bundle is stored DES-encrypted with
					// DesEcbUtil.KEY under the local "Password" key.
					UserLocalInfo.updateUserLocalInfo
					(getApplicationContext(),"Password",DesEcbUtil.encryptDES(bundle.getString("Password"), DesEcbUtil.KEY));
					Intent intent=new Intent(SettingPwdAct.this,MainActivity_v2.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					//完成activity栈中管理的登录界面的关闭
					UrunApp.getInstance().removeActivity("LoginAct");
					SettingPwdAct.this.finish();
				}else{
					showError(msg);
				}
			}
			@Override
			public void onFailure() {
				// A failed login still opens LoginAct and says the password was updated, since
				// login is only reached after the modify or register call returned 200.
				Intent intent=new Intent(SettingPwdAct.this,LoginAct.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				MyToast.showToast(getApplicationContext(), "你的密码已经更新成功，你可以直接去登录界面登录了", Toast.LENGTH_SHORT);
				super.onFailure();
			}
		});
	}
	
	/**
	 * Header back button handler; it closes this screen without sending any request.
	 */
	public void btnLeft(View v){
		this.finish();
	}
}
