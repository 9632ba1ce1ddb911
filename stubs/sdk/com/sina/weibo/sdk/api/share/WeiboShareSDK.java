// Stand-in for the Weibo SDK: a share succeeds; Weibo answers by starting the sharing activity again (onNewIntent).
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {
	public static IWeiboShareAPI createWeiboAPI(final Context context, String appKey) {
		return new IWeiboShareAPI() {
			public boolean registerApp() {
				return true;
			}

			// True even with no Weibo client installed, while the Weibo SDK checks for one.
			public boolean checkEnvironment(boolean showDownloadDialog) {
				return true;
			}

			public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
				Intent answer = new Intent(context, context.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
						.putExtra("wb_errCode", WBConstants.ErrorCode.ERR_OK);
				context.startActivity(answer);
				return true;
			}

			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra("wb_errCode"))
					return false;
				BaseResponse response = new BaseResponse();
				response.errCode = intent.getIntExtra("wb_errCode", WBConstants.ErrorCode.ERR_FAIL);
				response.reqPackageName = context.getPackageName();
				handler.onResponse(response);
				return true;
			}
		};
	}
}
