/*
 * Pays through WeChat: fills a PayReq, using the order number as the prepay id and a fresh nonce
 * and timestamp, and sends it through the registered API. The handler is not used; the result
 * arrives elsewhere.
 */
package pay.payway;

import android.app.Activity;
import android.os.Handler;

import com.evrolix.urundc.wxapi.WXUtil;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.UUID;

import pay.entry.Order;
import pay.util.PayInterface;

/**
 * 微信支付：结果由 WXPayEntryActivity.onResp 返回
 */
public class WeixinPay implements PayInterface {
	@Override
	public void pay(Order order, Handler handler, Activity activity) {
		PayReq req = new PayReq();
		req.appId = WXUtil.WEIXINAPP_ID;
		// The order number field must already hold the prepay id issued for this payment.
		req.prepayId = order.getOrderNum();
		// A random UUID without dashes gives a 32-character hex nonce.
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		// The timestamp is in whole seconds, not milliseconds.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.packageValue = "Sign=WXPay";
		req.extData = order.getBody();
		WXUtil.regWX(activity).sendReq(req);
	}
}
