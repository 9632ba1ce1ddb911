/*
 * Starts a WeChat Pay payment from the order JSON in the "order" extra and reports the outcome to
 * the caller as result code 20 with errCode and errStr extras. onCreate builds an Order and hands
 * it to WeixinPay. onResp and onNewIntent receive the payment response through IWXAPI, and
 * onRestart treats a return to this activity as a cancel (errCode -2).
 */
package com.evrolix.urundc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import core.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

import pay.entry.Order;
import pay.payway.WeixinPay;
import pay.util.PayInterface;

/**
 * 微信支付页面
 */
public class WXPayEntryActivity extends Activity implements View.OnClickListener,IWXAPIEventHandler{
	private IWXAPI iwxapi;
	
	private Order order;
    private PayInterface pay;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		iwxapi = WXUtil.regWX(this);
		iwxapi.handleIntent(getIntent(), this);
		
		// 获取支付订单详细信息封装到order
        JSONObject jsonObject = null;
        try {
            String orderStr = getIntent().getStringExtra("order");
            // A missing or empty extra reports errCode -1 and finishes; jsonObject stays null, so
            // the check below also returns.
            if (orderStr != null && orderStr.length() > 0)
                jsonObject = new JSONObject(orderStr);
            else {
                MyToast.showToast(getApplicationContext(), "支付遇到异常，重新支付一次呗~谢谢~", Toast.LENGTH_LONG);
                Intent data = new Intent();
                data.putExtra("errCode", -1);
                setResult(20, data);
                finish();
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // super.onCreate is still called before returning because Android requires it on every
        // path through onCreate.
        if (jsonObject == null) {
            // 没有可用的订单信息，不再发起支付
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        String orderNum = jsonObject.optString("Number");
        String subject;
        // An empty subject or body falls back to a fixed default; the amount comes from the Sum
        // field as a string parsed to float.
        if (jsonObject.optString("subject").equals(""))
            subject = "urundc" + " Lunch_subjecct";
        else
            subject = jsonObject.optString("subject");
        String s;
        if (jsonObject.optString("body").equals(""))
            s = "网上订餐";
        else
            s = jsonObject.optString("body");
        float price = Float.valueOf(jsonObject.optString("Sum"));//获取金额
        order = new Order(orderNum, subject, s, price);
		pay = new WeixinPay();
        pay.pay(order, new Handler(), this);
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Intent data = new Intent();
		data.putExtra("errCode", -2);
		data.putExtra("errStr", "取消支付");
		setResult(20, data);
		finish();
	}

	@Override
	public void onReq(BaseReq arg0) {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5：微信支付的回调
		if(resp.getType() == 5) {
			Intent data = new Intent();
			data.putExtra("errCode", resp.errCode);
			data.putExtra("errStr", resp.errStr);
			setResult(20, data);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
	}
	
    /**
     * When an existing instance is brought back with a new intent, that intent replaces getIntent
     * and is dispatched again, so onResp still receives the payment result.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        iwxapi.handleIntent(intent, this);
    }
}
