/*
 * Lets the user pay for an order that arrives as a JSON string in the "vegtableMessage" intent
 * extra, choosing between the AliPay and WXPayEntryActivity routes. The radio group sets
 * paymentType, and payfee calls payInfo, which parses the extra and starts the chosen route.
 * AliPay results come back as handler messages and reach alipayResult. WXPayEntryActivity results
 * come back through onActivityResult and reach wxPayResult. The pay button is disabled once a
 * payment starts and enabled again only on failure or cancel codes, while success finishes the
 * activity.
 */
package com.zxing.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;
import com.evrolix.urundc.wxapi.Result;
import com.evrolix.urundc.wxapi.WXPayEntryActivity;

import core.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

import pay.entry.Order;
import pay.payway.AliPay;
import pay.util.PayInterface;

@SuppressLint("NewApi") public class SelectPayActivity extends Activity {

	/**
	 * Starts at 1, so payInfo takes the AliPay branch unless the WeChat radio button is checked,
	 * which sets 3.
	 */
	private int paymentType = 1;

	/**
	 * Both fields are assigned only in the AliPay branch of payInfo.
	 */
	private Order order;
	private PayInterface pay;

	private TextView pay_act_back;
	private RadioGroup  pay_act_radioGroup;
	private RadioButton pay_act_alipay;
	private RadioButton pay_act_wxpay;
	private TextView pay_act_btn_pay;


	/**
	 * The value handleMessage expects in msg.what for a raw pay result String in msg.obj.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	private AlertDialog.Builder dialog;

	/**
	 * This no-argument Handler is built during field initialisation, so it binds to the looper of
	 * the creating thread and result handling can touch views.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				alipayResult(new Result((String) msg.obj));
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(SelectPayActivity.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.pay_act_xml);
		pay_act_back = (TextView) findViewById(R.id.pay_act_back);
		pay_act_radioGroup = (RadioGroup) findViewById(R.id.pay_act_radioGroup);
		pay_act_alipay = (RadioButton) findViewById(R.id.pay_act_alipay);
		pay_act_wxpay = (RadioButton) findViewById(R.id.pay_act_wxpay);
		pay_act_btn_pay  = (TextView) findViewById(R.id.pay_act_btn_pay);

		// Maps the checked button id to the codes that payInfo compares against.
		pay_act_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(pay_act_alipay.getId()==checkedId){
					paymentType = 1;
				}
				if(pay_act_wxpay.getId()==checkedId){
					paymentType = 3;
				}
			}
		});

		// Back goes through a confirmation dialog, and the activity finishes only when the
		// positive button is pressed.
		pay_act_back.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				dialogShow();
			}
		});
	}

	@Override protected void onDestroy() {
		super.onDestroy();
	}

	private void dialogShow(){
		dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setMessage("你确定要放弃支付吗？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				SelectPayActivity.this.finish();
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.create().show();
	}

	/**
	 * A JSONException from parsing the extra reaches payfee. Sum is read as text and parsed, so
	 * "12.50" gives 12.5f for the Order.
	 */
	public void payInfo(int paymentType) throws JSONException {
		JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("vegtableMessage"));
		if(paymentType == 1){
			pay = new AliPay();
			String orderNum = jsonObject.optString("Number");
			String subject = "想点就点";
			String body = "想点午餐";
			float price = Float.valueOf(jsonObject.optString("Sum"));
			order = new Order(orderNum, subject, body, price);
			pay.pay(order,handler,SelectPayActivity.this);
		}else if(paymentType == 3){

			// The whole JSON order is forwarded under "order", and the request uses code 20.
			Intent in = new Intent(SelectPayActivity.this,WXPayEntryActivity.class);
			in.putExtra("order",jsonObject.toString());
			startActivityForResult(in,20);
		}
	}
	/**
	 * The button is disabled only after payInfo returns normally, so a JSON parse failure leaves
	 * it clickable.
	 */
	public void payfee(View view){
		try {
			payInfo(paymentType);
			pay_act_btn_pay.setEnabled(false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is acted on only when the result code is 20 and data is present. A missing
		// errCode becomes -3, which wxPayResult ignores, so the button stays disabled.
		if(resultCode == 20 && data!=null){
			int errCode = data.getIntExtra("errCode",-3);
			wxPayResult(errCode);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 0 finishes the activity, -1 and -2 re-enable the button, and any other value changes
	 * nothing.
	 */
	public void wxPayResult(int errCode) {
		if(errCode == 0){
			Toast.makeText(SelectPayActivity.this,"支付成功",Toast.LENGTH_SHORT).show();
			finish();
		}else if(errCode == -1){
			Toast.makeText(SelectPayActivity.this,"出错了",Toast.LENGTH_SHORT).show();
			pay_act_btn_pay.setEnabled(true);
		}else if(errCode == -2){
			Toast.makeText(SelectPayActivity.this,"取消支付",Toast.LENGTH_SHORT).show();
			pay_act_btn_pay.setEnabled(true);
		}
	}
	/**
	 * Runs the string check first and then the numeric switch. For example, "6001" shows memo as a
	 * long toast, then "用户取消", and re-enables the button.
	 */
	public void alipayResult(Result resultObj) {
		/** 
		 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。 
		 */
		String resultStatus = resultObj.resultStatus;
		// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
		if (TextUtils.equals(resultStatus, "9000")) {
			MyToast.showToast(this, "支付成功", Toast.LENGTH_SHORT);
			finish();
		} else {
			// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
			MyToast.showToast(getApplicationContext(), resultObj.memo, Toast.LENGTH_LONG);
		}
		// A missing resultStatus counts as 0. 8000 finishes the activity like success, and codes
		// not listed leave the button disabled.
		int result_status = resultStatus == null ? 0 : Integer.valueOf(resultStatus);
		switch (result_status) {
		case 8000:
			MyToast.showToast(this, "正在处理中", Toast.LENGTH_SHORT);
			finish();
			break;
		case 6002:
			MyToast.showToast(this, "网络出错", Toast.LENGTH_SHORT);
			pay_act_btn_pay.setEnabled(true);
			break;
		case 4000:
			MyToast.showToast(this, "支付失败", Toast.LENGTH_SHORT);
			pay_act_btn_pay.setEnabled(true);
			break;
		case 6001:
			MyToast.showToast(this, "用户取消", Toast.LENGTH_SHORT);
			pay_act_btn_pay.setEnabled(true);
			break;
		case 9000:
			MyToast.showToast(this, "支付成功", Toast.LENGTH_SHORT);
			finish();
			break;
		default:
			break;
		}
	}

	
}
