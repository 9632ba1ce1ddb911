/*
 * Pays through Alipay: builds a quoted key=value order string, runs the blocking SDK call on a new
 * thread, and sends the result string to the handler as the message object with what 1.
 */
package pay.payway;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import pay.entry.Order;
import pay.util.PayInterface;

/**
 * 支付宝支付：结果字符串以 what 1 发给 handler
 */
public class AliPay implements PayInterface {
	private static final int SDK_PAY_FLAG = 1;

	@Override
	public void pay(Order order, final Handler handler, final Activity activity) {
		// Each value is quoted and joined with &, for example
		// out_trade_no="A1"&subject="x"&body="y"&total_fee="9.9".
		final String orderInfo = "out_trade_no=\"" + order.getOrderNum() + "\"&subject=\""
				+ order.getSubject() + "\"&body=\"" + order.getBody() + "\"&total_fee=\""
				+ order.getPrice() + "\"";
		new Thread() {
			public void run() {
				// 调用支付接口，获取支付结果（阻塞，不能在主线程）
				String result = new PayTask(activity).pay(orderInfo, true);
				// The message has what 1 and the SDK result string as obj, so the handler can tell
				// it apart from its other messages.
				Message msg = handler.obtainMessage(SDK_PAY_FLAG, result);
				handler.sendMessage(msg);
			}
		}.start();
	}
}
