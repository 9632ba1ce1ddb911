// Stand-in for the Alipay payment SDK: answers unpaid (6001, user cancelled) unless a test has called setPaid(true).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile boolean paid;

	public PayTask(Activity activity) {
	}

	/** For tests only: whether the next payments succeed. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** Blocking; call off the UI thread. */
	public String pay(String orderInfo, boolean showLoading) {
		if (paid)
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
