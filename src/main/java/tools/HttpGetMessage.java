/*
 * Fetches one order's details from the server by order number, stores the JSON reply in shared
 * preferences and opens a screen that reads it. getOrderDetails hands AsyncRunner a listener:
 * onReading shows a progress dialog kept in a static field, and onRequesting and onFailure dismiss
 * it. Those two callbacks therefore need onReading to have run first for the same request.
 * saveOrderDetails writes the "OrderDetails" preferences file.
 */
package tools;

import activity.OrderDetailsActivity;
import activity.VegetableAppriseActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import core.AsyncRunner;
import core.RequestError;
import core.BaseRequestListener;

import http.ApiConfig;
import http.BaseHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetMessage {
	private static ProgressDialog dialog;

	/**
	 * intentState 1 opens the order details screen and any other value opens the apprise screen;
	 * an empty OrderId leaves the previously stored OrderId as it was.
	 */
	public static void getOrderDetails(final Context context,
			final String OrderNum, final int intentState, final String OrderId) {
		AsyncRunner.HttpGet(new BaseRequestListener() {
			public void onReading() {
				super.onReading();
				dialog = new ProgressDialog(context);
				dialog.setMessage("努力加载中...");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			};

			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				Bundle bundle = new Bundle();
				bundle.putString("OrderNum", OrderNum);
				JSONObject obj = BaseHttp.companyGroupHttp(
						ApiConfig.get_order_details, bundle);
				// The dialog is dismissed before the status is checked, so it closes both on
				// success and on a non-200 reply.
				dialog.dismiss();
				int StatusCode = obj.getInt("StatusCode");
				if (StatusCode == 200) {
					if (intentState == 1) {
						saveOrderDetails(context, obj, OrderId);
						context.startActivity(new Intent(context,
								OrderDetailsActivity.class));
					} else {
						saveOrderDetails(context, obj, OrderId);
						context.startActivity(new Intent(context,
								VegetableAppriseActivity.class));
					}
				} else {
					Toast.makeText(context, obj.getString("Message"),
							Toast.LENGTH_LONG).show();
				}
			}

			public void onRequestError(RequestError e) {
				super.onRequestError(e);
			}

			public void onFailure() {
				super.onFailure();
				dialog.dismiss();
				Toast.makeText(context, "获取服务器数据失败,请检查网络!",Toast.LENGTH_SHORT).show();
			}

		});
	}

	private static void saveOrderDetails(Context context, JSONObject obj,
			String OrderId) {
		SharedPreferences preferences = context.getSharedPreferences(
				"OrderDetails", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("OrderDetails", obj.toString());
		if (!"".equals(OrderId)) {
			editor.putString("OrderId", OrderId);
		}
		// commit writes synchronously, so the details are stored before startActivity launches the
		// screen that reads them.
		editor.commit();
	}

}
