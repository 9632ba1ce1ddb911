// Stand-in for the Weibo SDK: single sign-on through the Weibo client (the app never starts one).
package com.sina.weibo.sdk.auth.sso;

import android.content.Intent;

public class SsoHandler {
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
