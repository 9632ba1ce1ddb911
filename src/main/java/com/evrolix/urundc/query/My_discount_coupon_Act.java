/*
 * Shows the user's share progress and free-coupon count from a JSON object passed in the json
 * intent extra. initview reads ShareCount and CouponSum, turns the share count into progress
 * within rounds of five, and registers this activity as the click listener for the back row and
 * the coupon image. onClick finishes on back and opens BenefitAct from the coupon image.
 */
package com.evrolix.urundc.query;

import activity.BenefitAct;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrolix.urundc.R;

import org.json.JSONException;
import org.json.JSONObject;

public class My_discount_coupon_Act extends Activity implements View.OnClickListener {


	TextView te_discount_check;
	TextView discount_te_one, discount_te_count, discount_te_ticket_count;	
	ImageView discount_img_ticket;
	RelativeLayout discoupon_layout_Copies;
	private TextView tv_title;
	private String jsonresult;
	private LinearLayout ll_return_img;
	String json ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_discount_coupon_);
		json = getIntent().getStringExtra("json");
		initview();

	}

	private void initview() {
		te_discount_check = (TextView) findViewById(R.id.te_discount_check);// 查看优惠

		discount_img_ticket = (ImageView) findViewById(R.id.discount_img_ticket);// 免单券
		discount_img_ticket.setOnClickListener(this);

		ll_return_img = (LinearLayout) findViewById(R.id.ll_return_img);
		ll_return_img.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的成就");
		discount_te_one = (TextView) findViewById(R.id.discount_te_one);//折扣
		discount_te_count = (TextView) findViewById(R.id.discount_te_detasck_count);
		discount_te_ticket_count = (TextView) findViewById(R.id.discount_te_ticket_count);//免单券
		discoupon_layout_Copies = (RelativeLayout) findViewById(R.id.discoupon_layout_Copies);//满增优惠
		JSONObject jobj;
		try {
			jobj = new JSONObject(json);
			
			String count = jobj.getString("ShareCount");
			// Every full round (5, 10, ...) shows 5; the formula below would turn it into 0.
			if (Integer.valueOf(count) > 0 && Integer.valueOf(count) % 5 == 0) {
				discount_te_one.setText("5");
				discount_te_count.setText("再邀0位");
			}else{
				// 取分享次数除以5后的小数部分，换算成当前一轮已分享的人数
				double com1=Integer.valueOf(count)/5.0;
				// The fractional digit of count/5.0 is always 0, 2, 4, 6 or 8, so dividing by 10
				// and multiplying by 5 recovers count mod 5. For example, 7 gives 1.4, digit 4,
				// 0.4, j = 2 and 再邀3位, while 0 gives 0.0, j = 0 and 再邀5位.
				double c = Double.valueOf(String.valueOf(com1).split("\\.")[1])/10;
				int j=(int) (c*5);
				 	
				discount_te_one.setText(j+"");
				discount_te_count.setText("再邀"+(5-j)+"位");
			}
			discount_te_ticket_count.setText("获得"+jobj.getString("CouponSum")+"张免单券");

		} catch (JSONException e) {
			e.printStackTrace();
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_return_img:
			finish();
			break;
		case R.id.discount_img_ticket:
			startActivity(new Intent(this, BenefitAct.class));
			break;
		default:
			break;
		}

	}
}
