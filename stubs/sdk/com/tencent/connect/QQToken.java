// Stand-in for the QQ SDK: the signed-in QQ session (app id and openid).
package com.tencent.connect;

public class QQToken {
	public final String appId;
	String openId;

	public QQToken(String appId) {
		this.appId = appId;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}
}
