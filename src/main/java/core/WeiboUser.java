/*
 * Reads only avatar_large from a Weibo user JSON, empty when the key is absent; text that is not a
 * JSON object returns null instead of a user.
 */
package core;

import org.json.JSONException;
import org.json.JSONObject;

/** 微博用户信息 */
public class WeiboUser {
	public String avatar_large;

	public static WeiboUser parse(String json) {
		try {
			WeiboUser user = new WeiboUser();
			user.avatar_large = new JSONObject(json).optString("avatar_large");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
