/*
 * Builds login-related requests by copying a Bundle into a JSONObject, DES-encrypting its text
 * with DesEcbUtil.KEY and sending it as one "json" parameter through GeneralNet. LoginAfterAction
 * handles a login reply: on status 200 it clears the shopping cart and stores the customer id and
 * profile fields in UserLocalInfo and UrunApp.loginUser; otherwise it calls logout and shows the
 * server message. logout removes the same preference keys that a successful login writes, so the
 * two lists must be kept in step. changeUserInfo reads the login state saved on success to decide
 * whether to add the stored customer id.
 */
package login;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.evrolix.urundc.R;

import core.DesEcbUtil;
import core.MyToast;
import core.ParseNetData;
import core.UrunApp;
import core.Util;

import http.GeneralNet;

import java.util.Iterator;
import java.util.Set;

import login.userInfo.UserLocalInfo;

import org.json.JSONException;
import org.json.JSONObject;

import shoppingcart.ShoppingCart;

public class Login {
	public Context context;

	public Login(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 绑定
	 */
	@Deprecated
	public void bind(){

	}
	/**
	 * 解绑
	 */
	@Deprecated
	public void unbind(){

	}
	/**
	 * Every Bundle value becomes a string inside one JSON object, which is encrypted as a whole
	 * and sent as the single "json" field; the reply goes to the caller's afterAction.
	 */
	public void check(String url, Bundle requestParams, GeneralNet.BaseAfterAction afterAction) throws JSONException{

		JSONObject json = new JSONObject();
		json = bundleToJson(requestParams, json);
		Bundle bundle = new Bundle();
		bundle.putString("json",
				DesEcbUtil.encryptDES(json.toString(), DesEcbUtil.KEY));
		GeneralNet.generalNetProcess(context, url, bundle, afterAction);

	}
	/**
	 * Uses the same encrypt-and-send path as check; only the url differs.
	 */
	public void register(String url, Bundle requestParams, GeneralNet.BaseAfterAction afterAction) throws JSONException{
		JSONObject json = new JSONObject();
		json = bundleToJson(requestParams, json);

		Bundle bundle = new Bundle();
		bundle.putString("json",
				DesEcbUtil.encryptDES(json.toString(), DesEcbUtil.KEY));
		GeneralNet.generalNetProcess(context, url, bundle, afterAction);
	}



	/**
	 * The fixed keys are written first so the server always receives every credential field, even
	 * when empty; bundleToJson runs afterwards, so a same-named Bundle entry replaces the default,
	 * e.g. UserName "bob" in the Bundle is sent as "bob" while QQ stays "".
	 */
	public void login(String url, Bundle requestParams, GeneralNet.BaseAfterAction afterAction) throws JSONException {

		JSONObject json = new JSONObject();
		String[] telPhone = Util.getTel(context.getApplicationContext());
		json.put("imei", telPhone[0]);
		json.put("mac", telPhone[1]);
		json.put("UserName", "");
		json.put("Password", "");
		json.put("MobilePhone", "");
		json.put("Openid", "");
		json.put("Weibo", "");
		json.put("QQ", "");
		json.put("NickName", "");
		json = bundleToJson(requestParams, json);

		Bundle bundle = new Bundle();
		bundle.putString("json",
				DesEcbUtil.encryptDES(json.toString(), DesEcbUtil.KEY));
		GeneralNet.generalNetProcess(context, url, bundle,afterAction);
	}
	/**
	 * Writes "1" (logged out; a successful login writes "0"), resets the login type and flag, and
	 * drops every profile key that LoginAfterAction stores.
	 */
	public void logout()  {
		UserLocalInfo.getLoginState(context).edit().putString("isLoginSuccess", "1").commit();
		UrunApp.loginUser.edit().putInt("currenlogtype", 0).putBoolean("isLogin", false).remove("customerId").remove("CustomerId")
				.remove("CusCompanyId").remove("InvitationCode").remove("InputCode").remove("nickname").remove("uri").remove("openid").commit();
	}

	/**
	 * Unlike the other requests, the Bundle is passed through as-is, without JSON wrapping or
	 * encryption.
	 */
	public void findPwddByPhone(String url, Bundle requestParams,
			GeneralNet.BaseAfterAction afterAction) {
		GeneralNet.generalNetProcess(context, url, requestParams, afterAction);
	}
	public void changeUserInfo(String url, Bundle requestParams,
			GeneralNet.BaseAfterAction afterAction) {
		// The default "1" makes a device that never logged in count as logged out; Integer.valueOf
		// throws if the stored text is not a number.
		int loginState  = Integer.valueOf(UserLocalInfo.getLoginState(context).getString("isLoginSuccess", "1"));
		// Only when logged in is the stored CustomerId added, replacing any CustomerId the caller
		// already put in requestParams.
		if(loginState == 0){
			requestParams.putString("CustomerId", UserLocalInfo.getJsonUserLocalInfo(context).optString("CustomerId"));
		}
		JSONObject json = new JSONObject();
		// A JSON error is only printed; the object built so far is still encrypted and sent.
		try {
			json = bundleToJson(requestParams, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Bundle bundle = new Bundle();
		bundle.putString("json",
				DesEcbUtil.encryptDES(json.toString(), DesEcbUtil.KEY));
		GeneralNet.generalNetProcess(context, url, bundle, afterAction);
	}

	/**
	 * Each value is stored as its toString text, so an int 3 is sent as "3"; a null value is put
	 * as null, which org.json treats as removing that key. Same-named keys already in json are
	 * replaced, and the passed object itself is returned.
	 */
	public JSONObject bundleToJson(Bundle bundle, JSONObject json)
			throws JSONException {
		Set<String> keys = bundle.keySet();
		Iterator<String> it = keys.iterator();

		String nameString; 
		String contentString ;
		Object temp ;
		while (it.hasNext()) {
			nameString = it.next();
			temp = bundle.get(nameString);
			if(temp != null ){
				contentString = temp.toString();
			}else{
				contentString = null;
			}
			json.put(nameString, contentString);
		}
		return json;
	}
	/**
	 * way is saved into the stored profile and mapped to currenlogtype: 1 stays 1, any other value
	 * becomes 2. stateCode and msg stay readable after onResponse.
	 */
	public class LoginAfterAction implements GeneralNet.BaseAfterAction {
		private int way;
		public int stateCode;
		public String msg;
		public LoginAfterAction(int way) {
			this.way = way;
		}

		@Override
		public void onResponse(JSONObject result) throws JSONException {

			int stateCode  = (Integer) ParseNetData.getFromObject(result, "StatusCode");
			String msg = (String) ParseNetData.getFromObject(result, "Message");
			this.stateCode = stateCode;
			this.msg = msg;
			// Data is only used in the 200 branch below.
			JSONObject data = (JSONObject) ParseNetData.getFromObject(result, "Data");
			if(stateCode == 200){
				ShoppingCart.getInstance().clearCart();
				// The customer id is read from the top level of the reply, not from Data.
				String cursumerId = (String) ParseNetData.getFromObject(result, "CustomerId");
				data.put("way", way);
				UserLocalInfo.saveUserLocalInfo(context, cursumerId, data.toString());
				UserLocalInfo.saveLoginState(context,"currenid",cursumerId);
				// "0" marks a logged-in state; changeUserInfo checks for this value.
				UserLocalInfo.saveLoginState(context,"isLoginSuccess", "0");
				UrunApp.loginUser.edit().putInt("currenlogtype", way == 1 ? 1 : 2).putBoolean("isLogin", true).putString("customerId", cursumerId)
						.putString("CustomerId", cursumerId).putString("CusCompanyId", data.optString("CusCompanyId"))
						.putString("InvitationCode", data.optString("InvitationCode")).putString("InputCode", data.optString("InputCode"))
						.putString("nickname", data.optString("NickName")).putString("uri", data.optString("HeadUrl")).putString("openid", data.optString("Wechat")).commit();
			}else{
				// A rejected login also wipes any earlier stored session before the message is
				// shown.
				logout();
				MyToast.showToast(context, msg, Toast.LENGTH_LONG);
			}
		}
		@Override
		public void onFailure() {
		}
		@Override
		public void onPrepare() {
		}
	}

	/**
	 * Keeps the base reply handling and adds a short network-error toast on failure.
	 */
	public class ModifyUserAfterAction extends GeneralNet.AfterAction {
		@Override
		public void onResponse(JSONObject result) throws JSONException {
			super.onResponse(result);
		}
		@Override
		public void onFailure() {
			MyToast.showToast(context, context.getResources().getString(R.string.net_error), Toast.LENGTH_SHORT);
		}
	}

}
