/*
 * Shows one order's details from a JSON array passed in the json intent extra, where element 0
 * supplies the sum, contact, address, receive type and dish list. onCreate loads the layout and
 * reads the extra before initview, which wires the back and share buttons, fills the summary views
 * and hands the Details array to FootAdapter. The time shown is the earliest GiveTime across all
 * elements, found by minGiveTime, and the item count is the dish_num total from getTotalNum. A
 * JSON error is printed and stops the remaining views from being filled.
 */
package com.evrolix.urundc.query;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.evrolix.urundc.R;

import core.SaveImg;
import core.Util;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class Foot_task extends Activity {
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String APP_SECRET = "YOUR_APP_SECRET";
	private TextView showDate = null;

	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;
	private static final int NEARBY_ID = 2;
	private static final int HTTP_GET = 3;
	private int mYear;
	private int mMonth;
	private int mDay;
	private LinearLayout ll_return_img;
	Button btn;
	String json;
	TextView te_pirce;
	TextView te_count;
	TextView showtime;
	TextView man, phone, what, shne;
	ListView liview;
	FootAdapter adapter;
	RelativeLayout heng2;
	RelativeLayout re_fenxiang;
	ImageView retn;
	Intent intent;
	String name;
	Bitmap b1;

	private Bitmap bitmap;
	private Bitmap thumbBmp;
	JSONObject orderList;
	String d;
	TextView peisong_dizhi;
	TextView peisong_phone;
	TextView shouhuo_dizi;
	// ----------分享 需要的部分------------//
	SaveImg si;
	private IWXAPI api;
	private IWeiboShareAPI mWeiboShareAPI = null;
	private JSONObject userData;
	private JSONObject accessToken;
	String uri = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foot_taask);
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);

		mMonth = c.get(Calendar.MONTH);

		mDay = c.get(Calendar.DAY_OF_MONTH);
		json = getIntent().getStringExtra("json");
		findViewById(R.id.foot_task_aler)
				.setVisibility(View.GONE);
		// Anything initview throws without catching it itself is only printed here, which leaves
		// the screen partly filled.
		try {
			initview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initview() throws Exception {
		ll_return_img = (LinearLayout) findViewById(R.id.ll_return_img);
		ll_return_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_title)).setText("订单详情");
		btn = (Button) findViewById(R.id.btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The share button parses the extra again on each click and uses the first
					// dish of the first order; a missing dish_name, foodId, dish_id or pictureUrl
					// throws JSONException, and no Share screen opens.
					JSONArray jsarr = new JSONArray(json);

					JSONObject jso = jsarr.getJSONObject(0)
							.getJSONArray("Details").getJSONObject(0);
					String name = jso.getString("dish_name");
					// The pattern ends with a space, so the time extra also ends with one.
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy年MM月dd日 ");
					Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
					String fdata = formatter.format(curDate);
					Intent shareIntent = new Intent(Foot_task.this,
							Share.class);
					Util.showSystemLog("jsarr:"+jso.toString());
					shareIntent.putExtra("time", fdata);
					shareIntent.putExtra("footName", name);
					shareIntent.putExtra("foodId", jso.getString("foodId"));
					shareIntent.putExtra("dish_id", jso.getString("dish_id"));
					shareIntent.putExtra("pictureUrl",
							jso.getString("pictureUrl"));
					startActivity(shareIntent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		te_pirce = (TextView) findViewById(R.id.te_pirce);
		te_count = (TextView) findViewById(R.id.te_count);
		showtime = (TextView) findViewById(R.id.showtime);
		showDate = (TextView) findViewById(R.id.showdate);

		man = (TextView) findViewById(R.id.man);
		phone = (TextView) findViewById(R.id.phone);
		what = (TextView) findViewById(R.id.what);
		shne = (TextView) findViewById(R.id.shne);
		liview = (ListView) findViewById(R.id.liview);
		liview.setDivider(null);
		try {
			JSONArray JSArr = new JSONArray(json);
			JSONObject jsonObject = JSArr.getJSONObject(0);
			// For example, a Sum of 12.5 is shown as ￥12.50.
			DecimalFormat decimalFormat = new DecimalFormat("0.00");// 构造方法的字符格式这里如果
			// 小数不足2位,会以0补足
			te_pirce.setText("￥"+decimalFormat.format(jsonObject.getDouble("Sum")));
			JSONArray jsobj = jsonObject.getJSONArray("Details");
			try {
				// A GiveTime not matching yyyy/MM/dd HH:mm:ss is only logged; the lines below still
				// fill.
				showtime.setText(minGiveTime(JSArr));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			te_count.setText("共" + getTotalNum(jsobj) + "份");
			String me = jsonObject.getString("Contacter");
			String mber = jsonObject.optString("Mobile");
			String wht = jsonObject.getString("Address");

			// If any of the three is empty or the literal text "null", the whole delivery block is
			// hidden. Mobile is read with optString, so a missing key counts as empty, while a
			// missing Contacter or Address throws.
			if (me.equals("") || me.equals("null") || mber.equals("")
					|| mber.equals("null") || wht.equals("") || wht.equals("null")) {
				peisong_dizhi = (TextView) findViewById(R.id.peisong_dizhi);
				peisong_phone = (TextView) findViewById(R.id.peisong_phone);
				heng2 = (RelativeLayout) findViewById(R.id.heng2);
				shouhuo_dizi = (TextView) findViewById(R.id.shouhuo_dizi);
				peisong_dizhi.setVisibility(View.GONE);
				man.setVisibility(View.GONE);
				peisong_phone.setVisibility(View.GONE);
				phone.setVisibility(View.GONE);
				heng2.setVisibility(View.GONE);
				shouhuo_dizi.setVisibility(View.GONE);
				what.setVisibility(View.GONE);

			} else {
				man.setText(me);
				phone.setText(mber);
				what.setText(wht);
			}
			// ReceiveType 1 is labelled home delivery; every other value, including 0, is labelled
			// self-pickup.
			int i = jsonObject.getInt("ReceiveType");
			String dm = "";
			if (i == 1) {
				dm = "送货上门";
			} else {
				dm = "自取";
			}
			shne.setText(dm);
			adapter = new FootAdapter(jsobj, Foot_task.this);

			liview.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sums dish_num over every element: an empty array gives 0, and an element without an integer
	 * dish_num throws JSONException.
	 */
	public int getTotalNum(JSONArray jsonArray) throws JSONException {
		int len = jsonArray.length();
		int num = 0;
		for (int i = 0; i < len; i++) {
			num += jsonArray.getJSONObject(i).getInt("dish_num");
		}
		return num;
	}

	/**
	 * Parses each element's GiveTime as yyyy/MM/dd HH:mm:ss and returns the earliest string
	 * unchanged. Element 0 is the starting candidate, so an empty array throws JSONException, and
	 * the strict comparison keeps the first of equal times. For two orders at 12:30:00 and
	 * 11:45:00 on the same day, the 11:45:00 string is returned.
	 */
	public String minGiveTime(JSONArray jsonArray) throws JSONException,
			ParseException, Exception {
		String minTime = jsonArray.getJSONObject(0).getString("GiveTime");
		SimpleDateFormat datemat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		long time = datemat.parse(minTime).getTime();
		int len = jsonArray.length();
		for (int i = 1; i < len; i++) {
			String temp = jsonArray.getJSONObject(i).getString("GiveTime");
			long tempTime = datemat.parse(temp).getTime();
			if (datemat.parse(temp).getTime() < time) {
				time = tempTime;
				minTime = temp;
			}
		}
		return minTime;
	}

}
