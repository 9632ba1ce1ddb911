/*
 * Runs the login screen, offering account-and-password login plus WeChat and QQ entry points and
 * links to password recovery and registration. The account field is pre-filled from the locally
 * stored user. Focusing either field swaps the highlight borders. A password login posts a Bundle
 * through the Login helper; on a 200 status the screen closes and the DES-encrypted password is
 * saved locally. The QQ binding screen and the recovery flow send results back through
 * onActivityResult, which either logs in with the returned QQ bundle or fills in the recovered
 * phone number.
 */
package login.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.evrolix.urundc.R;
import com.evrolix.urundc.wxapi.WXUtil;

import core.DesEcbUtil;
import core.MyToast;
import core.UrunApp;
import core.Util;

import http.ApiConfig;

import java.util.ArrayList;
import java.util.List;

import login.Login;
import login.userInfo.UserLocalInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAct extends Activity {

	private RelativeLayout login_rl_content;

	private EditText login_user_num;
	private EditText login_user_password;
	private Login loginHelper;

	private TextView login_tv_error;

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.login_act_v3);	
		UrunApp.getInstance().addActivity(this);
		login_tv_error = (TextView) findViewById(R.id.login_tv_error);
		loginHelper = new Login(this);
		((TextView) findViewById(R.id.header_tv_left_title)).setText("登录");
		login_user_num = (EditText) findViewById(R.id.login_user_num);
		login_user_password = (EditText) findViewById(R.id.login_user_password);

		login_user_num.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					PandaOpne();
				}
			}
		});

		login_user_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					PandaClose();
				}
			}
		});
		super.onCreate(savedInstanceState);
	}
	
	protected void onStart() {
		try {
			initUserInfo();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.onStart();
	}
	
	private void initUserInfo() throws JSONException{
		// "currenid" names the last logged-in customer; an empty value means there is none, and
		// nothing is pre-filled.
		String customerId = UserLocalInfo.getLoginState(this).getString("currenid", "");
		if (!customerId.equals("")){
			JSONObject userInfo = new JSONObject(UserLocalInfo.getUserLocalInfo(getApplicationContext(),customerId));
			// getString throws JSONException when a key is missing; onStart catches it and only
			// prints it, so the field then stays empty.
			String mobile = userInfo.getString("MobilePhone");
			String userNmae = userInfo.getString("UserName");
			// The mobile number wins; the user name is used only when the stored mobile is empty.
			if (mobile != null && mobile.length()>0){
				login_user_num.setText(mobile);
			}else if(userNmae != null &&userNmae.length()>0){
				login_user_num.setText(userNmae);
			}
		}
	}

	public void PandaClose() {
		login_rl_content = (RelativeLayout) findViewById(R.id.login_rl_content);
		login_rl_content.setBackgroundResource(R.drawable.login_rl_border_close);
		setEvBackground(login_user_password, 1);
		setEvBackground(login_user_num, 0);
	}

	public void PandaOpne() {
		login_rl_content = (RelativeLayout) findViewById(R.id.login_rl_content);
		login_rl_content.setBackgroundResource(R.drawable.login_rl_border_open);
		setEvBackground(login_user_num, 1);
		setEvBackground(login_user_password, 0);
	}
	
	/**
	 * Type 0 is grey (inactive), 1 is green (focused) and 2 is red (error); any other value keeps
	 * the current background but still resets padding.
	 */
	public void setEvBackground(EditText editText,int type){
		switch (type) {
		case 0:
			editText.setBackgroundResource(R.drawable.login_ev_grey_border);
			break;
		case 1:
			editText.setBackgroundResource(R.drawable.login_ev_green_border);
			break;
		case 2:
			editText.setBackgroundResource(R.drawable.login_ev_red_border);
			break;
		default:
			break;
		}
		// Padding is set again after the background changes, since a new background drawable can
		// replace the view's padding.
		editText.setPadding(20, 20, 20, 20);
	}

	public void findPassword(View view) {
		Intent intent = new Intent(this, PhoneVerificationAct.class);
		intent.putExtra("type", 0);
		// Request code 203 matches the branch in onActivityResult that fills in the phone number
		// returned by the recovery flow.
		startActivityForResult(intent, 203);
	}

	public void register(View view) {
		Intent intent = new Intent(this, PhoneVerificationAct.class);
		intent.putExtra("type", 1);
		startActivity(intent);
	}
	
	/**
	 * The way value tells the callback how the user logged in: 0 for account and password, 3 for
	 * QQ. Only way 0 stores a password afterwards.
	 */
	public void login(final Bundle bundle,final int way) throws JSONException{
		login_tv_error.setVisibility(View.GONE);
		loginHelper.login(Util.getServiceIP()+ApiConfig.login, bundle,loginHelper.new LoginAfterAction(way){
			@Override
			public void onResponse(JSONObject result) throws JSONException {
				super.onResponse(result);
				if (stateCode != 200) {
					showError(msg);
				} else {
					finish();
					if(way == 0){
						// The password kept in the Bundle is stored DES-encrypted with
						// DesEcbUtil.KEY under "Password" in the local user record.
						UserLocalInfo.updateUserLocalInfo(getApplicationContext(),"Password",DesEcbUtil.encryptDES(bundle.getString("Password"), DesEcbUtil.KEY));
					}
				}
			}
			public void onFailure() {
				MyToast.showToast(getApplicationContext(), getResources().getString(R.string.net_error), Toast.LENGTH_LONG);
				super.onFailure();
			};
		});
	}

	/*
	 * 显示错误信息
	 */
	public void showError(String error) {
		login_tv_error.setVisibility(View.VISIBLE);
		login_tv_error.setText(error);
	}

	
	public String checkAndResult(EditText view){
		String result = "";
		// A null view gives an empty string, because the exception is caught straight away; empty
		// text also gives "".
		if (view == null){
			try {
				throw new NullPointerException();
			} catch (NullPointerException e) {
			}
		}else{
			result = view.getText().toString();
			if (result == null || result.length() <= 0){
				result = "";
			}
		}
		return result;
	}
	/**
	 * 正常登录
	 */
	public void loginBy(View view) {
		String user =  checkAndResult(login_user_num);
		String pwd =  checkAndResult(login_user_password);
		// Only the first empty field is reported and marked red; the password is checked only when
		// the account is filled in.
		if (user.equals("")){
			showError("请输入账号");
			setEvBackground(login_user_num, 2);
		}else if(pwd.equals("")){
			showError("请输入密码");
			setEvBackground(login_user_password, 2);
		}else{
			Bundle bundle = new Bundle();
			// The same input goes out as both MobilePhone and UserName, so the user can type
			// either one in a single field.
			bundle.putString("MobilePhone", user);
			bundle.putString("UserName", user);								
			bundle.putString("Password", pwd);
			try {
				login(bundle,0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 微博登陆
	 */
	public void loginByWB(View view) {
	
	}

	/**
	 * 微信登录
	 */
	public void loginByWx(View view) {
		final IWXAPI WXapi = WXUtil.regWX(this);
		if (!WXapi.isWXAppInstalled()) {
			MyToast.showToast(getApplicationContext(), "没有安装微信～", Toast.LENGTH_LONG);
		}else{
			MyToast.showToast(getApplicationContext(), "微信启动中",Toast.LENGTH_LONG);
		    SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			// The state and transaction values are sent as fixed strings. The activity finishes
			// right after sending, so no WeChat result is handled here.
			req.state = "wechat_sdk_demo_test";
			req.transaction = "0";
			WXapi.sendReq(req);
			finish();
		}
	}
		
	
	/**
	 * QQ登录
	 */
	public void loginByQQ(View view) {
		if(!isAppInstalled(LoginAct.this, "com.tencent.mobileqq")){
			MyToast.showToast(getApplicationContext(), "未安装QQ~", Toast.LENGTH_LONG);
		}else{
			Intent bindIntent = new Intent(LoginAct.this, BindingQQAct.class);
			// Request code 202 is also the result code that onActivityResult expects back from the
			// QQ binding screen.
			this.startActivityForResult(bindIntent, 202);
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This branches on resultCode, not requestCode, so each screen it starts must set 202 or
		// 203 as its result code.
		switch (resultCode) {
		case 202:
			int q =data.getIntExtra("errCode",0);
			// An errCode of 0, which is also the default when the extra is missing, is treated as
			// failure and shows errMsg; any other value logs in with the "qq" bundle.
			if(q == 0){
				showError(data.getStringExtra("errMsg"));
			}else{
				Bundle bundle = data.getBundleExtra("qq");
				try {
					login(bundle,3);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
			
			break;
		case 203:
				// data can be null here, for example when recovery is left without a result, and
				// then the field is left as it is.
				if (data != null){
					login_user_num.setText(data.getStringExtra("phone"));
				}
			break;
		}
	}

	public void btnLeft(View view) {
		finish();
	}
	
	public boolean isAppInstalled(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		// Collects every installed package name, then checks for an exact match; if the package
		// list is null, the app counts as not installed.
		return pName.contains(packageName);
	}

}
