/*
 * A short-lived share screen that posts a fixed download message to QQ or Weibo, picked by the
 * shareType extra (3 for QQ, 4 for Weibo). onCreate registers the WeChat API and creates the
 * Tencent instance, then calls sendQQ or shareWeiBo; any other shareType sends nothing and leaves
 * the activity open. Weibo results come back through onNewIntent into onResponse, which shows a
 * toast and finishes. Any activity result finishes the screen directly.
 */
package com.evrolix.urundc.query;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.evrolix.urundc.R;
import com.evrolix.urundc.wxapi.QQShareUtil;

import java.io.ByteArrayOutputStream;

public class NewShareActivity extends Activity implements IWeiboHandler.Response {
	private IWXAPI api;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 api=WXAPIFactory.createWXAPI(this,
		 "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");

		super.onCreate(savedInstanceState);
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		try {
			int shareType = getIntent().getIntExtra("shareType", 0);
			if (shareType == 3) { // 分享到QQ
				sendQQ();
			} else if (shareType == 4) {
				shareWeiBo(); // 分享到微博
			}
		} catch (Exception e) {
			// An exception during dispatch closes the screen without any message.
			finish();
		}
	}
	 
	private void shareWeiBo() { // 微博分享
		regToWB();
		try {
			// If checkEnvironment returns false, nothing is sent and the activity stays open; a
			// WeiboShareException is shown as a toast.
			if (mWeiboShareAPI.checkEnvironment(true)) {
				sendMultiMessage(true, true);
			}
		} catch (WeiboShareException e) {
			e.printStackTrace();
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private Tencent mTencent;

	// 设置分享内容的网站URL，必填
	private String URUN_SHARE_URL  = "http://a.app.qq.com/o/simple.jsp?pkgname=com.evrolix.urundc";

	private void sendQQ() {
		final Bundle bundle = new Bundle();
	     bundle.putString("title", "广州O2O最劲品牌");
	     bundle.putString("summary", getShareContent());
	     bundle.putString("targetUrl", URUN_SHARE_URL);
	     bundle.putString("appName", "想点就点");
	     bundle.putInt("req_type", 1);
		// QQShareUtil receives the callbacks for this share.
		mTencent.shareToQQ(NewShareActivity.this, bundle, new QQShareUtil(NewShareActivity.this));
	}

	public String getShareContent() {
		StringBuffer sb = new StringBuffer();
		sb.append("下载想点就点，动动手指美食无忧。");
		return sb.toString();
	}
	
	private String weiBoGetShareContent() {
		StringBuffer sb = new StringBuffer();
		// The Weibo message carries only a text object, so the link is added to the text itself.
		sb.append("下载想点就点，动动手指美食无忧。"+ URUN_SHARE_URL);
		return sb.toString();
	}
	
	
	
	
	/**
	 * Encodes the bitmap as PNG, for which the quality argument has no effect, and recycles it
	 * afterwards when needRecycle is true; in that case the caller must not use the bitmap again.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {  
        ByteArrayOutputStream output = new ByteArrayOutputStream();  
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output); 
              
        if (needRecycle) {    
            bmp.recycle();  
        }  
         
        byte[] result = output.toByteArray();  
        try {  
            output.close();  
        } catch (Exception e) {  
            e.printStackTrace(); 
        }  
        return result;  
    }  

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the Weibo callback intent; the null check skips
		// handling when shareWeiBo never ran in this instance.
		setIntent(intent);
		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
		// 来接收微博客户端返回的数据；执行成功，返回 true，并调用
		// {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
		if (mWeiboShareAPI != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
	}

	private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	private IWeiboShareAPI mWeiboShareAPI = null;

	private void regToWB() {
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, APP_KEY);
		// 将该app注册到微博客户端
		mWeiboShareAPI.registerApp();
	}

	private void sendMultiMessage(boolean hasText, boolean hasImage) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		if (hasText) {
			weiboMessage.textObject = getTextObj();
		}
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds serves as the request's transaction id.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		mWeiboShareAPI.sendRequest(request);
	}

	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		textObject.text = weiBoGetShareContent();
		return textObject;
	}

	/**  
	 * 负责响应新浪微博操作返回
	 * @see {@link IWeiboHandler.Response#onResponse}
	 */

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Codes other than OK, cancel and fail show nothing and keep the activity open.
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK: // 成功
			Toast.makeText(this, R.string.weibosdk_demo_toast_share_success,
					Toast.LENGTH_LONG).show();
			finish();
			break;
		case WBConstants.ErrorCode.ERR_CANCEL: // 取消
			Toast.makeText(this, R.string.weibosdk_demo_toast_share_canceled,
					Toast.LENGTH_LONG).show();
			finish();
			break;
		case WBConstants.ErrorCode.ERR_FAIL: // 失败
			Toast.makeText(
					this,
					getString(R.string.weibosdk_demo_toast_share_failed)
							+ "Error Message: " + baseResp.reqPackageName + ","
							+ baseResp.errMsg, Toast.LENGTH_LONG).show();
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result closes this screen, whatever the requestCode or resultCode.
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}
	public static int START_ACTIVITY_BREAK = 1;
}
