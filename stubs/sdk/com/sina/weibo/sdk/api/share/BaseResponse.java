// Stand-in for the Weibo SDK: Weibo's answer to a share.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String errMsg;
	public String reqPackageName;
}
