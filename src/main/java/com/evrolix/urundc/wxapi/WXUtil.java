/*
 * Drives WeChat OAuth sign-in and account binding: it calls the public api.weixin.qq.com
 * endpoints, then the app's own login and account services. The main path is init, which runs on a
 * background request. It exchanges an authorization code for a token, refreshes it, fetches the
 * profile and stores it locally, then either logs in or checks and binds the WeChat union id to
 * the current customer. The Handler-based methods post each raw JSON reply to the caller's
 * Handler, with the caller's arg in arg1. The static fields fromHandler, fromArg and login_2 carry
 * state between calls, and login_2 is set only by init, so init must run before checkWx or
 * bindingWX.
 */
package com.evrolix.urundc.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import core.AsyncRunner;
import core.RequestError;
import core.BaseRequestListener;
import core.DesEcbUtil;
import core.MyDialog;
import core.MyToast;
import core.SaveImg;
import core.UrunApp;
import core.Util;

import http.ApiConfig;
import http.BaseHttp;
import http.GeneralNet;

import login.Login;
import login.activity.LoginAct;
import login.userInfo.UserLocalInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class WXUtil {

	// 微信appid
	public static final String WEIXINAPP_ID = "YOUR_WX_APP_ID";
	// 微信secret
	public static final String APP_SECRET = "YOUR_WX_APP_SECRET";

	/**
	 * Holds the instance from the most recent regWX call; each call replaces it.
	 */
	public static IWXAPI api;

	/**
	 * Shared reply target: wxFastLog and checkWX overwrite it, and checkWX's response and the
	 * instance handler read it when a reply arrives, so a later call redirects an earlier pending
	 * reply.
	 */
	public static Handler fromHandler;
	/**
	 * Set only by wxFastLog and passed on as arg1 by the instance handler.
	 */
	public static int fromArg;
	/**
	 * Created by init and used by checkWx and bindingWX.
	 */
	public static Login login_2;

	// 收到凭证后继续获取用户信息
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Only arg1 10001 is acted on; the message obj is then expected to be the token JSON
			// posted by one of the request methods.
			switch (msg.arg1) {
			case 10001:
				JSONObject token = (JSONObject) msg.obj;
				try {
					// A missing key yields an empty string instead of a JSONException, so
					// getUserData is still called and the service's error reply reaches
					// fromHandler.
					String access_token = token.has("access_token") ? token.getString("access_token") : "";
					String openid = token.has("openid") ? token.getString("openid") : "";
					getUserData(access_token, openid, fromHandler, fromArg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/*
	 * 注册微信
	 */
	public static IWXAPI regWX(Context context) {
		// 注册到微信
		api = WXAPIFactory.createWXAPI(context, WEIXINAPP_ID, true);
		// Registering uses the same app id that the token requests send.
		api.registerApp(WEIXINAPP_ID);
		return api;
	}



	/**
	 * Starts a fast login from the token JSON that refreshToken stored under wxinfo. The refreshed
	 * reply is delivered to handler with arg1 set to arg.
	 */
	public static void wxFastLog(Handler handler, int arg){
		String refresh_token = null;
		try {
			JSONObject wxJb = new JSONObject(UrunApp.loginUser.getString("wxinfo", "").toString());
			// If refresh_token is missing, getString throws before the assignment and
			// refresh_token stays null, which is then sent as the request parameter.
			refresh_token = wxJb.getString("refresh_token");
			// The results are discarded; these calls only raise a JSONException when openid or
			// access_token is absent, after refresh_token has already been read.
			wxJb.getString("openid");
			wxJb.getString("access_token");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		fromHandler=handler;
		fromArg=arg;
		refreshToken(refresh_token, WEIXINAPP_ID, fromHandler, fromArg);
	}
	
	/**
	 * 刷新访问凭证
	 */
	@Deprecated
	public static void refreshToken(String refresh_token,final String appid,final Handler handler,final int arg) {
		// The refresh grant needs only appid and refresh_token, not the app secret.
		final Bundle bundle = new Bundle();
		bundle.putString("grant_type", "refresh_token");
		bundle.putString("refresh_token", refresh_token);
		bundle.putString("appid", appid);
		AsyncRunner.HttpGet(new BaseRequestListener() {
			@Override
			public void onReading() {
				super.onReading();
			}

			@Override
			@SuppressLint("CommitPrefEdits")
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				JSONObject js = BaseHttp.httpGet(BaseHttp.build_api(
						"https://api.weixin.qq.com/sns/oauth2/refresh_token",
						bundle));
				// Only a successful reply overwrites wxinfo with its openid, refresh_token and
				// access_token; on an errcode reply the stored tokens are kept, but the error JSON
				// is still posted below.
				if (!js.has("errcode")) {
					SharedPreferences.Editor edit = UrunApp.loginUser.edit();
					JSONObject wxJb = new JSONObject();
					wxJb.put("openid", (js.has("openid") ? js.getString("openid") : ""));
					wxJb.put("refresh_token", (js.has("refresh_token") ? js.getString("refresh_token") : ""));
					wxJb.put("access_token", (js.has("access_token") ? js.getString("access_token") : ""));
					edit.putString("wxinfo",wxJb.toString());
					edit.commit();
				}
				// This is the only request method here that accepts a null handler; in that case
				// the tokens are stored with no notification.
				if (handler!=null) {
					Message msg=handler.obtainMessage();
					msg.arg1=arg;
					msg.obj=js;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onRequestError(RequestError error) {
				super.onRequestError(error);
			}
		});

	}

	/**
	 * 获取微信的凭证
	 */
	@Deprecated
	public static void getToken(String code,final Handler handler,final int arg) {
		final Bundle bundle = new Bundle();
		bundle.putString("appid", WEIXINAPP_ID);
		// The code exchange is the one step that sends the app secret.
		bundle.putString("secret", APP_SECRET);
		bundle.putString("code", code);
		bundle.putString("grant_type", "authorization_code");
		AsyncRunner.HttpGet(new BaseRequestListener() {
			@Override
			public void onReading() {
				super.onReading();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				JSONObject js = BaseHttp.httpGet(BaseHttp.build_api(
						"https://api.weixin.qq.com/sns/oauth2/access_token",
						bundle));
				// Unlike refreshToken, a null handler here throws inside the worker callback.
				Message msg=handler.obtainMessage();
				msg.arg1=arg;
				msg.obj=js;
				handler.sendMessage(msg);
				
			}

			@Override
			public void onRequestError(RequestError error) {
				super.onRequestError(error);
			}
		});

	}

	/**
	 * 检查凭证是否有效
	 */
	@Deprecated
	public void checkToken(String accToken,String openid,final Handler handler,final int arg) {
		// Instance method, unlike its static siblings; the sns/auth reply is posted unchanged.
		final Bundle bundle = new Bundle();
		bundle.putString("access_token", accToken);
		bundle.putString("openid", openid);
		AsyncRunner.HttpGet(new BaseRequestListener() {
			@Override
			public void onReading() {
				super.onReading();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				JSONObject js = BaseHttp.httpGet(BaseHttp.build_api(
						"https://api.weixin.qq.com/sns/auth", bundle));
				Message msg=handler.obtainMessage();
				msg.arg1=arg;
				msg.obj=js;
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestError(RequestError error) {
				super.onRequestError(error);
			}
		});

	}

	/**
	 * 获取用户信息
	 */
	@Deprecated
	public static void getUserData(String access_token, String openid,final Handler handler,final int arg) {
		final Bundle bundle = new Bundle();
		bundle.putString("access_token", access_token);
		bundle.putString("openid", openid);
		AsyncRunner.HttpGet(new BaseRequestListener() {

			@Override
			public void onReading() {
				super.onReading();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				JSONObject js = BaseHttp.httpGet(BaseHttp.build_api(
						"https://api.weixin.qq.com/sns/userinfo", bundle));
				Message msg=handler.obtainMessage();
				msg.arg1=arg;
				msg.obj=js;
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestError(RequestError error) {
				super.onRequestError(error);
			}
		});

	}

	/**
	 * 存储用户信息
	 */
	@Deprecated
	public static void saveUserData(final JSONObject js,final Handler handler,final int arg) {
		// On a valid profile it downloads the head image, records the user through
		// UrunApp.writeData with login type "weixin", and sets currenlogtype to 1.
		final SaveImg si = new SaveImg();
		AsyncRunner.HttpGet(new BaseRequestListener() {
			@Override
			public void onReading() {
				super.onReading();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				try {
					Message msg=handler.obtainMessage();
					// An errcode reply still sends a message with arg1 set but obj null, so a null
					// obj tells the caller that nothing was saved.
					if(!js.has("errcode")){
						String uri=si.downImg(js.getString("headimgurl"));
						UrunApp.writeData("", "", js.getString("nickname"), "", js.getString("unionid"), "weixin", uri,true);
						UrunApp.loginUser.edit().putInt("currenlogtype",1).commit();
						msg.obj=uri;
					}
					msg.arg1=arg;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestError(RequestError error) {
				super.onRequestError(error);
			}
		});
	}

	/**
	 * 检查此微信的使用状态
	 */
	public static void checkWX(Context context,final Handler handler,final int arg) {
		// Builds a single-quoted JSON-like string from the stored openid, the device id and the
		// subscriber id, DES-encrypts it with DesEcbUtil.KEY, and sends it as the json parameter.
		fromHandler=handler;
		TelephonyManager tm=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei=tm.getDeviceId();
		String mac=tm.getSubscriberId();
		String srcData="{'name':'','openid':'"+UrunApp.loginUser.getString("openid", "")+"','imei':'"+imei+"','mac':'"+mac+"'}";
		String key=DesEcbUtil.KEY;
		String returndata=null;
		try {
			// If encryption throws, returndata stays null and the request goes out with a null
			// json value.
			returndata=DesEcbUtil.encryptDES(srcData, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final Bundle bundle = new Bundle();
		bundle.putString("json",returndata);
		AsyncRunner.HttpGet(new BaseRequestListener() {

			@Override
			public void onReading() {
				super.onReading();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				JSONObject js = BaseHttp.checkLoingId(bundle);
				// Maps server codes to arg1: 201 and 301 give 4, 302 and 303 give 5, and any other
				// code leaves arg1 at the obtained message's cleared value of 0.
				int statusCode=js.getInt("StatusCode");
				Message msg=fromHandler.obtainMessage();
				if(statusCode==201){
					msg.arg1=4;
				}
				else if(statusCode==301){
					msg.arg1=4;
				}
				else if(statusCode==302){
					msg.arg1=5;
				}
				else if(statusCode==303){
					msg.arg1=5;
				}
				fromHandler.sendMessage(msg);
			}

			@Override
			public void onRequestError(RequestError error) {
				super.onRequestError(error);
			}
		});
	}

	
	/**
	 * Both callbacks are empty, so the reply of this code exchange is discarded.
	 */
	public static void getToken(String code, final Context context) {
		final Bundle bundle = new Bundle();
		bundle.putString("appid", WEIXINAPP_ID);
		bundle.putString("secret", APP_SECRET);
		bundle.putString("code", code);
		bundle.putString("grant_type", "authorization_code");
		GeneralNet.generalNetProcess(context, "https://api.weixin.qq.com/sns/oauth2/access_token", bundle, new GeneralNet.BaseAfterAction() {
			@Override
			public void onPrepare() {
			}

			@Override
			public void onResponse(JSONObject jb) throws JSONException{
			}

			@Override
			public void onFailure() {

			}
		});
	}

	/**
	 * 刷新访问凭证
	 */
	public static void refreshToken(String refresh_token, final String appid,final Context context) {
		final Bundle bundle = new Bundle();
		bundle.putString("grant_type", "refresh_token");
		bundle.putString("refresh_token", refresh_token);
		bundle.putString("appid", appid);
		GeneralNet.generalNetProcess(context, "https://api.weixin.qq.com/sns/oauth2/refresh_token", bundle, new GeneralNet.BaseAfterAction() {

			@Override
			public void onPrepare() {

			}

			@Override
			public void onResponse(JSONObject js) throws JSONException{
				if (!js.has("errcode")) {
					SharedPreferences.Editor edit = UrunApp.loginUser.edit();
					JSONObject wxJb = new JSONObject();
					wxJb.put("openid", (js.has("openid") ? js.getString("openid") : ""));
					wxJb.put("refresh_token", (js.has("refresh_token") ? js.getString("refresh_token") : ""));
					wxJb.put("access_token", (js.has("access_token") ? js.getString("access_token") : ""));
					edit.putString("wxinfo",wxJb.toString());
					edit.commit();
				}
			}

			@Override
			public void onFailure() {

			}
		});
	}

	/**
	 * Each step blocks inside onRequesting and feeds the next. A JSONException or RequestError
	 * from any step ends the chain at that point and propagates out of onRequesting.
	 */
	public static void init(final String code, final Context context,final int type){
		login_2=new Login(context);
		AsyncRunner.HttpGet(new BaseRequestListener() {
			@Override
			public void onReading() {
				super.onReading();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				//获取微信的访问token
				JSONObject access=accessToken(code);
				//获取访问的refreshToken
				JSONObject refreshToken=getRefreshToken(access);
				//保存refreshToken到本地
				UserLocalInfo.saveWXToLocal(context,"refreshToken",refreshToken.toString());
				//获取用户信息
				JSONObject useData=getUserData(access);
				//保存到userLocalInfo
				saveUserData(context,useData);
				// Any type other than 0 takes the check-and-bind path.
				if (type==0){//登录操作
					login(useData,context);
				}else{//检测操作
					checkWx(context,useData);
				}

			}

			@Override
			public void onRequestError(RequestError error) {
				super.onRequestError(error);
			}
		});
	}

	/**
	 * 微信用户检测
	 */
	public static void checkWx(final Context context, final JSONObject access) throws JSONException {
		// Throws JSONException when the profile has no unionid, before any request is made.
		Bundle bundle=new Bundle();
		final String openId=access.getString("unionid");
		// optString gives an empty CustomerId when no local user info holds one.
		bundle.putString("CustomerId",UserLocalInfo.getJsonUserLocalInfo(context).optString("CustomerId"));
		bundle.putString("Item", openId);
		bundle.putString("Type", "3");
		// Sends Type "3" with the union id as Item, the same parameters that bindingWX sends.
		login_2.check(Util.getServiceIP()+ApiConfig.checkName,bundle,new GeneralNet.AfterAction(){
			@Override
			public void onResponse(JSONObject result) throws JSONException {
				super.onResponse(result);
				// statusCode is the inherited field, read after super.onResponse has handled the
				// result; 200 leads to binding, and anything else shows a dialog.
				if (statusCode==200){
					bindingWX(context,access);
				}else{
					MyDialog dialog=new MyDialog(context);
					//设置弹出框的显示内容
					TextView textView=new TextView(context);
					textView.setText("\u6b64\u5fae\u4fe1\u5df2\u7ecf\u88ab\u5176\u4ed6\u8d26\u6237\u7ed1\u5b9a\uff0c\u5982\u6709\u9700\u8981\u8bf7\u5148\u767b\u5f55\u7ed1\u5b9a\u8d26\u6237\u89e3\u9664\u7ed1\u5b9a\uff5e");
					textView.setGravity(Gravity.CENTER);
					//设置关闭按钮点击事件
					dialog.setBtnMissingClickListen(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((Activity)context).finish();
							MyDialog.close();
						}
					});
					//设置右侧按钮事件
					dialog.setBtnRightClickListen(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((Activity)context).finish();
							MyDialog.close();
						}
					});
					//显示弹窗
					dialog.show(null, "","\u4e86\u89e3",textView);
				}
			}
		});
	}


	/**
	 * 绑定微信到个人中心
	 */
	public static void bindingWX(final Context context,final JSONObject access) throws JSONException {
		// Tries to attach the union id to the current customer. Success stores it locally under
		// Wechat, failure shows the server message, and the activity is finished in every outcome,
		// including onFailure.
		Bundle bundle=new Bundle();
		bundle.putString("CustomerId",UserLocalInfo.getJsonUserLocalInfo(context).optString("CustomerId"));
		final String openId=access.getString("unionid");
		bundle.putString("Item", openId);
		bundle.putString("Type", "3");
		login_2.changeUserInfo(Util.getServiceIP()+ ApiConfig.modifyAccount,bundle,login_2.new ModifyUserAfterAction(){
			@Override
			public void onResponse(JSONObject result) throws JSONException {
				super.onResponse(result);
				if (statusCode==200){
					UserLocalInfo.updateUserLocalInfo(context,"Wechat",openId);
				}else{
					MyToast.showToast(context,msg,Toast.LENGTH_LONG);
				}
				((Activity)context).finish();
			}

			@Override
			public void onFailure() {
				((Activity)context).finish();
				super.onFailure();
			}
		});
	}


	/**
	 * 获取accessToken
	 */
	public static JSONObject accessToken(String code) throws JSONException, RequestError {
		// Blocks until the code-exchange reply arrives, which is why init calls it from
		// onRequesting and not on the caller's thread.
		final Bundle Token = new Bundle();
		Token.putString("appid", WEIXINAPP_ID);
		Token.putString("secret", APP_SECRET);
		Token.putString("code", code);
		Token.putString("grant_type", "authorization_code");
		JSONObject access = BaseHttp.httpGet(BaseHttp.build_api("https://api.weixin.qq.com/sns/oauth2/access_token", Token));
		return access;
	}


	/**
	 * 获取RefreshToken
	 */
	public static JSONObject getRefreshToken(JSONObject access) throws JSONException, RequestError {
		// Returns null when access is an error reply; otherwise it returns the raw reply of the
		// refresh endpoint, which may itself carry an errcode.
		JSONObject accessToken = null;
		if (!access.has("errcode")) {
			final Bundle refresh = new Bundle();
			refresh.putString("grant_type", "refresh_token");
			refresh.putString("refresh_token", access.getString("refresh_token"));
			refresh.putString("appid", WEIXINAPP_ID);
			accessToken = BaseHttp.httpGet(BaseHttp.build_api("https://api.weixin.qq.com/sns/oauth2/refresh_token", refresh));
		}
		return accessToken;
	}


	/**
	 * 获取用户信息
	 */
	public static JSONObject getUserData(JSONObject access) throws JSONException, RequestError {
		// getString throws if access lacks the access_token or openid key.
		final String access_token = access.getString("access_token");
		final String openid = access.getString("openid");
		final Bundle user = new Bundle();
		user.putString("access_token", access_token);
		user.putString("openid", openid);
		JSONObject userData = BaseHttp.httpGet(BaseHttp.build_api("https://api.weixin.qq.com/sns/userinfo", user));
		return userData;
	}

	/**
	 * 保存用户信息到本地
	 */
	public static boolean saveUserData(Context context, JSONObject userData) throws JSONException {
		new SaveImg();
		// An errcode reply skips every write. Otherwise the fields are written in order until one
		// is missing; for example, a profile without unionid leaves uri, nickname, sex and openid
		// saved. The return value is true in all cases.
		if (!userData.has("errcode")) {
			try {
				String uri="";
				UserLocalInfo.saveWXToLocal(context, "uri", uri);
				UserLocalInfo.saveWXToLocal(context, "nickname", userData.getString("nickname"));
				UserLocalInfo.saveWXToLocal(context, "sex", userData.getString("sex"));
				UserLocalInfo.saveWXToLocal(context, "openid", userData.getString("openid"));
				UserLocalInfo.saveWXToLocal(context, "unionid", userData.getString("unionid"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}


	/**
	 * Logs in with the profile nickname as NickName and the union id as Openid, using
	 * LoginAfterAction(1).
	 */
	public static void login(JSONObject userData,final Context context) throws JSONException {
		//初始化登录

		String NickName=userData.getString("nickname");
		String OpenId=userData.getString("unionid");
		Bundle info=new Bundle();
		info.putString("NickName",NickName);
		info.putString("Openid",OpenId);
		Login login=new Login(context);
		login.login(Util.getServiceIP()+ApiConfig.login,info,login.new LoginAfterAction(1){
			@Override
			public void onResponse(JSONObject result) throws JSONException {
				super.onResponse(result);
				// 200 closes the calling activity. Any other code shows the server message and
				// opens LoginAct, and FLAG_ACTIVITY_NEW_TASK lets that start from the given
				// Context.
				if (stateCode==200){
					((Activity)context).finish();
				}else{
					MyToast.showToast(context,msg,Toast.LENGTH_LONG);
					Intent intent=new Intent(context,LoginAct.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
	}


}
