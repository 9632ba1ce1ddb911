// Stand-in for the QQ SDK: the signed-in user's profile, named after the openid (no picture).
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	/**
	 * Nothing is fetched online, unlike the QQ SDK; the profile is built here.
	 */
	public void getUserInfo(final IUiListener listener) {
		final String openId = token.getOpenId();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (openId == null) {
					listener.onError(new UiError("not signed in"));
					return;
				}
				try {
					listener.onComplete(new JSONObject().put("nickname", "QQ用户" + openId.substring(0, 6)).put("figureurl_qq_2", ""));
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}
