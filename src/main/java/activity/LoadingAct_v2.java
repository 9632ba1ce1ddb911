/*
 * Splash screen for the newer login flow. onCreate resets the server-address preferences and
 * starts the push service, and every onStart runs init. init prefers login data saved by
 * UserLocalInfo and falls back to data stored the older way in UrunApp.loginUser. Depending on
 * what it finds, it either opens MainActivity_v2 directly or first tries an automatic login
 * through Login. The login callback opens the main screen whether the login succeeds or fails.
 */
package activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.igexin.sdk.PushService;
import com.evrolix.urundc.R;

import core.CurrentLocation;
import core.DesEcbUtil;
import core.LoadDataDialog;
import core.UrunApp;
import core.Util;

import http.ApiConfig;
import http.BaseHttp;

import java.util.Objects;

import login.Login;
import login.userInfo.UserLocalInfo;

import org.json.JSONException;
import org.json.JSONObject;

import update.UpdateManager;

/**
 * 加载页
 *
 */
public class LoadingAct_v2 extends Activity {

	ImageView logo;
	ImageView ad;
	public static double latitude;
	public static double lontitude;
	LoadDataDialog load_data;
	CurrentLocation cl;
	Context context;
	private JSONObject jsoncompany;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_act);
		new UpdateManager(this);
		UrunApp.getInstance().addActivity(this);
		context=this;
		
		load_data=new LoadDataDialog(this);
		// clear() deletes every key in this preference file, not only "ip", before the first
		// USERURL entry is written.
		UrunApp.ipandport.edit().clear().commit();
		UrunApp.ipandport.edit().putString("ip", BaseHttp.USERURL[0]).commit();

		// 开启个推服务
		this.startService(new Intent(this, PushService.class));

	}

	// 自动登录方法
	private void login(Bundle bundle) {
		Login loginFromLocal = new Login(this);
		// way is 0 for a password login and 1 for a third-party login, matching what
		// getOldUserInfo stores.
		final int way = bundle.getInt("way");
		try {
			loginFromLocal.login(Util.getServiceIP()+ApiConfig.login, bundle,Objects.requireNonNull(loginFromLocal).new LoginAfterAction(way) {

				@Override
				public void onPrepare() {
					super.onPrepare();
					LoadDataDialog dialog = new LoadDataDialog(getApplicationContext());
					dialog.close();
				}

				@Override
				public void onResponse(JSONObject jsonObject) throws JSONException {
					super.onResponse(jsonObject);


					// 普通登录
					if(way == 0 && stateCode == 200) {
						// Only after a successful password login is the plaintext password from
						// the bundle stored again, DES-encrypted.
						UserLocalInfo.updateUserLocalInfo(
								getApplicationContext(),
								"Password",
								DesEcbUtil.encryptDES(bundle.getString("Password"), DesEcbUtil.KEY)
						);
					}

					toMainActivity();
				}

				@Override
				public void onFailure() {
					toMainActivity();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	//获取旧方式保存的用户信息
	private Bundle getOldUserInfo() throws JSONException {

		Bundle loginInfo = new Bundle();
		String nickName ;
		String openId ;
		Util.showSystemLog("userdata:"+UrunApp.loginUser.toString());

		// Type 1 means third-party and 2 means password. Any other value returns an empty bundle,
		// which init treats as never having logged in.
		int loginWay = UrunApp.loginUser.getInt("currenlogtype", 0);
		switch (loginWay){

			case 1:
				//第三方登录获取登录信息
				openId = UrunApp.loginUser.getString(
						"openid", "");
				nickName = UrunApp.loginUser.getString(
						"nickname", "");
				loginInfo.putString(
						"NickName",
						nickName
				);
				loginInfo.putString(
						"Openid",
						openId
				);
				loginInfo.putInt("way",1);
				break;


			case 2:
				//普通登录获取登录信息，密码以DES加密保存
				String password = null;
				// If decryption fails, password stays null and is still put into the bundle.
				try {
					password = DesEcbUtil.decryptDES(
							UrunApp.loginUser.getString("password", ""),
							DesEcbUtil.KEY);
				} catch (Exception e) {
					e.printStackTrace();
				}

				loginInfo.putString(
						"MobilePhone",
						UrunApp.loginUser
								.getString("username", "")
				);
				loginInfo.putString(
						"UserName",
						UrunApp.loginUser
								.getString("username", "")
				);
				loginInfo.putString(
						"Password",
						password
				);
				loginInfo.putInt("way",0);
				// The password is removed from a copy so the logged bundle does not contain it.
				Bundle logInfo = new Bundle(loginInfo);
				logInfo.remove("Password");
				Util.showSystemLog("oldInfo2:"+logInfo.toString());
				break;
			default:break;
		}
		return loginInfo;
	}

	//跳转到主页
	private void toMainActivity(){

		startActivity(new Intent(this, MainActivity_v2.class));
		finish();
	}


	@Override
	protected void onStart() {
		// Because this runs in onStart, the routing decision is made again whenever the activity
		// becomes visible. A JSON error sends the user straight to the main screen.
		try {
			init();
		} catch (JSONException e) {
			toMainActivity();
			e.printStackTrace();
		}
		super.onStart();}

	//初始化
	void init() throws JSONException {
		Bundle userInfo = new Bundle();
		Bundle loginInfo = UserLocalInfo.getLoginInfo(getApplicationContext());
		Bundle oldInfo = getOldUserInfo();

		if (!loginInfo.isEmpty()){
			//已经登录过
			String isLoginState = UserLocalInfo.getLoginState(getApplicationContext())
					.getString("isLoginSuccess","1");
			// A missing isLoginSuccess value defaults to "1", which counts as success. A
			// non-numeric value would make Integer.valueOf throw.
			if (Integer.valueOf(isLoginState) == 1){
				//已经登录成功，直接跳转到首页
				toMainActivity();
			}
			else {
				//登录失败，直接发起登录
				userInfo = loginInfo;
				login(userInfo);
			}
		}
		else if (!oldInfo.isEmpty()){
			//之前登录过，使用旧的登录方式
			userInfo = oldInfo;
			login(userInfo);
		}
		else {
			//未登录过，直接跳转到首页
			toMainActivity();
		}

	}

	@Override
	public void finish() {
		// Closes the dialog created in onCreate, so finish must not be called before onCreate has
		// run.
		load_data.close();
		super.finish();
	}
}
