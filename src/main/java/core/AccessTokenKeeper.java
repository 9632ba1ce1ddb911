/*
 * Saves a Weibo OAuth token in the private "weibo_token" preferences as uid, access_token and
 * expires_time, and writes them at once with commit().
 */
package core;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/** 保存微博授权信息 */
public class AccessTokenKeeper {
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		context.getSharedPreferences("weibo_token", Context.MODE_PRIVATE).edit().putString("uid", token.getUid())
				.putString("access_token", token.getToken()).putLong("expires_time", token.getExpiresTime()).commit();
	}
}
