/*
 * Runs one POST request through AsyncRunner and relays its stages to a BaseAfterAction on the main
 * thread. onReading opens a loading dialog and calls onPrepare. onRequesting calls
 * BaseHttp.http_Post, then posts the JSON to onResponse and closes the dialog. onFailure closes
 * the dialog and calls onFailure.
 */
package http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import core.AsyncRunner;
import core.RequestError;
import core.BaseRequestListener;
import core.LoadDataDialog;
import core.ParseNetData;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralNet {
	/**
	 * A single static field, so each call's onReading replaces the reference held by earlier
	 * calls.
	 */
	static LoadDataDialog loadDataDialog;
	public static void generalNetProcess(final Context context,final String action, final Bundle bundle, final BaseAfterAction afterAction) {

		AsyncRunner.HttpGet2(context, new BaseRequestListener() {
			@Override
			public void onReading() {
	            // Callbacks are posted through a Handler on the context's main looper, so dialog
	            // and UI work run on the main thread.
	            new Handler(context.getMainLooper()).post(new Runnable(){
	            	public void run(){
	            		loadDataDialog = new LoadDataDialog(context);
	            		loadDataDialog.open();
	            		afterAction.onPrepare();// 请求开始前回调
	    			}
	            });
				super.onReading();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				final JSONObject json = BaseHttp.http_Post(action, bundle);
				new Handler(context.getMainLooper()).post(new Runnable(){
					public void run(){
						try {
							afterAction.onResponse(json);
							loadDataDialog.close();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

				super.onRequesting();
			}

			@Override
			public void onFailure() {
	            new Handler(context.getMainLooper()).post(new Runnable(){
	            	public void run(){
	            		loadDataDialog.close();
	            		afterAction.onFailure();
	    			}
	            });

				super.onFailure();
			}
		});
	}

	/** 网络请求的做成后回调处理 */
	public static interface BaseAfterAction {
		public void onPrepare();

		public void onResponse(JSONObject result) throws JSONException;

		public void onFailure();
	}

	public static class AfterAction implements BaseAfterAction {
		public int statusCode;
		public String msg;

		@Override
		public void onPrepare() {
		}

		@Override
		public void onResponse(JSONObject result) throws JSONException {
			// The casts throw ClassCastException if the values are not an Integer and a String.
			// The locals shadow the fields until they are copied below.
			int statusCode = (Integer) ParseNetData.getFromObject(result, "StatusCode");
			String msg = (String) ParseNetData.getFromObject(result, "Message");
			this.statusCode = statusCode;
			this.msg = msg;
		}

		@Override
		public void onFailure() {
		}
	}
}
