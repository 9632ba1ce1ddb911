// Stand-in for the WeChat SDK: WeChat answers by starting the app's wxapi activity with the answer in the extras.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

public class WXAPIFactory {
	private static volatile boolean paid;

	/** Only for a test's own call: payments answer paid (ERR_OK) instead of ERR_USER_CANCEL. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/**
	 * checkSignature is ignored, so no app signature is checked.
	 */
	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			// True even with no WeChat installed, unlike the WeChat SDK, which checks the device.
			public boolean isWXAppInstalled() {
				return true;
			}

			public boolean isWXAppSupportAPI() {
				return true;
			}

			// WeChat is never opened: the answer is made here, so a share or sign-in always
			// answers ERR_OK.
			public boolean sendReq(BaseReq req) {
				int type = req instanceof SendAuth.Req ? 1 : req instanceof PayReq ? 5 : 2;
				Intent answer = new Intent().setClassName(context, context.getPackageName()
						+ (type == 5 ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity"))
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
						.putExtra("wx_type", type).putExtra("wx_transaction", req.transaction)
						.putExtra("wx_errCode", type == 5 && !paid ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK);
				if (type == 1) {
					SendAuth.Req auth = (SendAuth.Req) req;
					String seed = appId + auth.scope + auth.state + req.transaction + System.nanoTime();
					String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
					// the device's WeChat user, then a part fresh for each sign-in
					answer.putExtra("wx_code", UUID.nameUUIDFromBytes((appId + device).getBytes()).toString().replace("-", "") + "_"
							+ UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", ""));
				}
				context.startActivity(answer);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra("wx_type"))
					return false;
				int type = intent.getIntExtra("wx_type", 0);
				BaseResp resp = type == 5 ? new PayResp() : new SendMessageToWX.Resp();
				if (type == 1) {
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.code = intent.getStringExtra("wx_code");
					resp = auth;
				}
				resp.errCode = intent.getIntExtra("wx_errCode", BaseResp.ErrCode.ERR_COMM);
				resp.transaction = intent.getStringExtra("wx_transaction");
				handler.onResp(resp);
				return true;
			}
		};
	}
}
