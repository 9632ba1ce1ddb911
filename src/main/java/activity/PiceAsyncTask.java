/*
 * Requests an order price in the background. The constructor opens a loading dialog.
 * doInBackground builds a JSON request from the order in temp and the selections in js,
 * DES-encrypts it and calls BaseHttp.countPric. onPostExecute gives the reply to the caller's
 * handler as message what 7, with the JSON text under "result".
 */
package activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import core.RequestError;
import core.DesEcbUtil;
import core.LoadDataDialog;
import core.Util;

import http.BaseHttp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计算价格的线程
 */
public class PiceAsyncTask extends AsyncTask<String, Void, JSONObject> {

	private JSONObject temp, js;
	private Handler handler;
	LoadDataDialog dialog;
	
	/**
	 * The dialog opens as soon as the task is built, so construction belongs on the UI thread;
	 * onPostExecute closes it in both outcomes.
	 */
	public PiceAsyncTask(Context context,JSONObject temp, JSONObject js, Handler handler) {
		this.temp = temp;
		this.js=js;
		this.handler = handler;
		dialog=new LoadDataDialog(context);
		dialog.open2();
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		Bundle bundle = new Bundle();

		JSONObject jsonObject = new JSONObject();
		JSONObject jPric = null;

		try {
			jsonObject.put("OrderNum",
					temp.getJSONObject("Data").getString("OrderNum"));
			jsonObject.put("CustomerId", js.getString("CustomerId"));
			jsonObject.put("RoomId", js.getString("RoomId"));
			jsonObject.put("AddressId", js.getString("AddressId"));
			jsonObject.put("PaymentType", js.getString("PaymentType"));
			
			// A CousponIds value of "0" means no coupon, so the key is left out of the request
			// entirely.
			if(!js.getString("CousponIds").equals("0")){
				jsonObject.put("CousponIds", js.getString("CousponIds"));
			}
			
			jsonObject.put("Type", temp.getString("Type"));
			//商家的ID如果存在，传输去
			if(js.getString("CusCompanyId")!=null && !js.getString("CusCompanyId").equals(""))
				jsonObject.put("CusCompanyId", js.getString("CusCompanyId"));
			String str = DesEcbUtil.encryptDES(jsonObject.toString(),
					DesEcbUtil.KEY);
			bundle.putString("json", str);
			Util.showSystemLog("计算价格请求参数:" + jsonObject.toString());
			jPric = BaseHttp.countPric(bundle);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (RequestError e) {
			e.printStackTrace();
		}
		return jPric;
	}

	@Override
	protected void onPostExecute(final JSONObject result) {
		super.onPostExecute(result);

		// On failure only the dialog closes; no message is sent, so the handler is never told that
		// the price request failed.
		if (result == null) {
			dialog.close();
		} else {
			Bundle bundle = new Bundle();
			Util.showSystemLog("计算价格返回参数:" + result.toString());
			bundle.putString("result", result.toString());
			Message msg = handler.obtainMessage();
			msg.what = 7;
			msg.setData(bundle);
			handler.sendMessage(msg);
			dialog.close();
		}

	}

}
