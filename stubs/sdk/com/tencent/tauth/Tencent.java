// Stand-in for the QQ SDK: sign-in completes with an openid stable per app and device; shares complete.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.connect.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
	private final QQToken token;
	private final Context context;

	private Tencent(String appId, Context context) {
		token = new QQToken(appId);
		this.context = context.getApplicationContext();
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	public boolean isSessionValid() {
		return token.getOpenId() != null;
	}

	public QQToken getQQToken() {
		return token;
	}

	/**
	 * Opens no QQ client or page and ignores scope; the session is set before the listener hears,
	 * not after a user approves.
	 */
	public void login(Activity activity, String scope, final IUiListener listener) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		token.setOpenId(UUID.nameUUIDFromBytes((token.appId + device).getBytes()).toString().replace("-", "").toUpperCase());
		final String openId = token.getOpenId();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					listener.onComplete(new JSONObject().put("openid", openId));
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	public void logout(Context context) {
		token.setOpenId(null);
	}

	/**
	 * params are ignored and nothing is sent.
	 */
	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(new JSONObject());
			}
		});
	}

	/** Answers here never go through an activity result. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
