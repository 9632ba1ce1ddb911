/*
 * Handles the WeChat callback for login authorization and sharing. onCreate hands the launching
 * intent to the registered IWXAPI, which then calls onResp. A successful auth response passes its
 * code to WXUtil.init with mode 1 or 0, chosen from the transaction. A successful share shows a
 * toast and finishes, and every other code shows a toast and goes through exceptionAction.
 */
package com.evrolix.urundc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.evrolix.urundc.R;

import login.activity.LoginAct;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	IWXAPI WXapi = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		WXapi = WXUtil.regWX(this);
		// handleIntent is what calls onResp for this activity; without it no auth or share result
		// would be handled.
		WXapi.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		System.out.println("res_login:"+resp.errStr+","+resp.transaction+","+resp.errCode);
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Toast.makeText(this, R.string.errcode_deny, Toast.LENGTH_LONG).show();
			exceptionAction(resp);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Toast.makeText(this, R.string.errcode_cancel, Toast.LENGTH_LONG).show();
			exceptionAction(resp);
			break;
		case BaseResp.ErrCode.ERR_OK:
			// Auth and share responses both report ERR_OK, so the response's class name tells them
			// apart.
			if(resp.getClass().getName().contains("SendAuth")){
				//授权成功
				String code = ((SendAuth.Resp) resp).code;
				String transaction = resp.transaction;
				// Only a transaction of "1" selects mode 1; a null transaction or any other number
				// gives mode 0.
				if(transaction != null && Integer.valueOf(transaction) == 1)
					WXUtil.init(code, this, 1);
				else 
					WXUtil.init(code, this, 0);
					
			}else{
				String ser = "分享成功";
				Toast.makeText(this, ser, Toast.LENGTH_LONG).show();
				finish();
			}
			break;
		default:
			Toast.makeText(this, R.string.errcode_unknown, Toast.LENGTH_LONG).show();
			exceptionAction(resp);
			break;
		}
	}
	
	/**
	 * A failed auth response whose transaction is not 1 opens LoginAct before finishing; share
	 * failures and mode-1 auth failures just finish.
	 */
	private void exceptionAction(BaseResp resp) {
		if(resp.getClass().getName().contains("SendAuth")){
			String transaction = resp.transaction;
			if(transaction == null || Integer.valueOf(transaction) != 1)
				startActivity(new Intent(this,LoginAct.class));
		}
		finish();
	}
}
