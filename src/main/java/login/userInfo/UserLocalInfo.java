package login.userInfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import core.DesEcbUtil;
import core.LocalXml;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLocalInfo {

	/**
	 * 存储qq信息
	 * 
	 * @param context 上下文对象
	 * @param key 本地存储的key
	 * @param value 本地存储的value
	 */
	public static void saveQQToLocal(Context context, String key, String value) {
		LocalXml.saveData(context, "qqinfo", key, value);
	}

	/**
	 * 获取qq信息
	 * 
	 * @param context 上下文对象
	 * @param key 本地存储的key
	 * @return 本地存储的value
	 */
	public static String getQQInfoFromLocal(Context context, String key) {
		return LocalXml.getStringBy(context, "qqinfo", key);
	}

	/**
	 * 存储微信信息
	 * 
	 * @param context 上下文对象
	 * @param key 本地存储的key
	 * @param value 本地存储的value
	 */
	public static void saveWXToLocal(Context context, String key, String value) {
		LocalXml.saveData(context, "wxinfo", key, value);
	}

	/**
	 * 获取微信信息
	 * 
	 * @param context 上下文对象
	 * @param key 本地存储的key
	 * @return 本地存储的value
	 */
	public static String getWXInfoFromLocal(Context context, String key) {
		return LocalXml.getStringBy(context, "wxinfo", key);
	}

	/**
	 * 存储微博信息
	 * 
	 * @param context 上下文对象
	 * @param key 本地存储的key
	 * @param value 本地存储的value
	 */
	public static void saveWBToLocal(Context context, String key, String value) {
		LocalXml.saveData(context, "wbinfo", key, value);
	}

	/**
	 * 获取微博信息
	 * 
	 * @param context 上下文对象
	 * @param key 本地存储的key
	 * @return 本地存储的value
	 */
	public static String getWBInfoFromLocal(Context context, String key) {
		return LocalXml.getStringBy(context, "wbinfo", key);
	}
	
	/**
	 * 存储用户登陆的信息
	 * 
	 * @param context 上下文对象
	 * @param key 本地存储的key
	 * @param value 本地存储的value
	 */
	public static void saveUserLocalInfo(Context context, String key, String value) {
		LocalXml.saveData(context, "info", key, value);
	}
	
	/**
	 * 更新用户登陆的本地信息
	 * 
	 * @param context 上下文对象
	 * @param key 本地存储的key
	 * @param value 本地存储的value
	 */
	public static void updateUserLocalInfo(Context context, String key, Object value) throws JSONException {
		String currenId = getLoginState(context).getString("currenid", "");
		JSONObject json = new JSONObject(getUserLocalInfo(context, currenId));
		json.put(key, value);
		saveUserLocalInfo(context, currenId, json.toString());
	}

	/**
	 * 获取用户登陆的信息
	 * 
	 * @param context 上下文对象
	 * @param key 本地存储的key
	 * @return 本地存储的value
	 */
	public static String getUserLocalInfo(Context context, String key) {
		return LocalXml.getStringBy(context, "info", key);
	}

	/**
	 * 保存登陆状态
	 * 
	 * @param context 上下文对象
	 * @param key 本地存储的key
	 * @param value 本地存储的value
	 */
	public static void saveLoginState(Context context, String key, String value) {
		LocalXml.saveData(context, "loginstate", key, value);
	}

	/**
	 * 获取登陆状态
	 * 
	 * @param context 上下文对象
	 * @return 本地存储的登陆状态
	 */
	public static SharedPreferences getLoginState(Context context) {
		return LocalXml.getSharedPreferencesByName(context, "loginstate");
	}

	/**
	 * 获取登陆信息
	 * 
	 * @param context 上下文对象
	 * @return 登陆信息的对象
	 */
	public static Bundle getLoginInfo(Context context) {
		Bundle bundle = new Bundle();
		int way = -1;
		try {
			JSONObject json = getJsonUserLocalInfo(context);
			if (json.length() <= 0) {
				return bundle;
			}
			way = json.getInt("way");
			switch (way) {
			case 0:
				bundle.putString("UserName", json.optString("UserName"));
				bundle.putString("MobilePhone", json.optString("MobilePhone"));
				String str = json.optString("Password");
				str=str.equals("")?"":DesEcbUtil.decryptDES(str,DesEcbUtil.KEY);
				bundle.putString("Password", str);
				break;
			case 1:
				bundle.putString("Openid", json.optString("Wechat"));
				bundle.putString("NickName", json.optString("NickName"));
				break;
			case 2:
				bundle.putString("Weibo", json.optString("Weibo"));
				bundle.putString("NickName", json.optString("NickName"));
				break;
			case 3:
				bundle.putString("QQ", json.optString("QQ"));
				bundle.putString("NickName", json.optString("NickName"));
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		bundle.putInt("way", way);
		return bundle;
	}

	/**
	 * 获取用户的登陆信息
	 * 
	 * @param context 上下文对象
	 * @return 本地存储的用户信息
	 */
	public static JSONObject getJsonUserLocalInfo(Context context) {
		boolean isLogin = true;
		SharedPreferences sp = getLoginState(context);
		isLogin = (Integer.valueOf(sp.getString("isLoginSuccess", "1")) == 1) ? false : true;
		JSONObject json;
		if (!isLogin) {
			json = new JSONObject();
		} else {
			String currenid = sp.getString("currenid", "");
			json = new JSONObject();
			try {
				String result = UserLocalInfo.getUserLocalInfo(context, currenid);
				json = (result.length() > 0) ? new JSONObject(result) : new JSONObject();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}
}
