// Stand-in for the Weibo SDK: Weibo's answer codes.
package com.sina.weibo.sdk.constant;

public class WBConstants {
	public interface ErrorCode {
		int ERR_OK = 0, ERR_CANCEL = 1, ERR_FAIL = 2;
	}
}
