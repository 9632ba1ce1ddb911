/*
 * The common entry point for payment methods: each takes the order, a handler that some methods
 * report to, and the activity to start from.
 */
package pay.util;

import android.app.Activity;
import android.os.Handler;

import pay.entry.Order;

/**
 * 支付方式
 */
public interface PayInterface {
	void pay(Order order, Handler handler, Activity activity);
}
