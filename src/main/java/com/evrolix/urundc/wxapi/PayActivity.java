/*
 * Order confirmation screen. It builds the dish list from one of three sources, makes sure a
 * server order exists in temp, and then has PiceAsyncTask price it with the current address, room
 * and coupon ids. The address and coupon pickers return through onActivityResult, which updates
 * those ids and prices the order again. The handler's reply updates the total and keeps
 * AvailableTickets for the coupon picker. Submit sends params plus OrderNum and Type to
 * confirmSubmit and passes the number, sum and timestamp to SelectPayActivity; the submit button
 * stays disabled until temp holds an order.
 */
package com.evrolix.urundc.wxapi;

import activity.BenefitAct;
import activity.DataOrigin;
import activity.MainActivity;
import activity.ManagerAddrAct;
import activity.PiceAsyncTask;
import activity.UsableBenefitAct;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;
import com.zxing.activity.SelectPayActivity;

import core.DesEcbUtil;
import core.MyToast;
import core.ParseNetData;
import core.UrunApp;
import core.Util;

import http.ApiConfig;
import http.GeneralNet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import login.userInfo.UserLocalInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shoppingcart.ShoppingCart;

/**
 * 确认订单：选地址、优惠券，计算价格，提交后去支付。
 * 从首页(MainActivity_v2)带 returnData(已创建的订单)；从团队购物车(AllMenuActivity)带 JSONArray；
 * 从企业菜单(MainActivity)不带参数，用 UrunApp 里的购物车。后两种在这里创建订单。
 */
public class PayActivity extends Activity implements View.OnClickListener {
	private TextView c_person, pay_ev_benefit, pay_tv_total_cost;
	private Button pay_btn_submit;
	/** CreateOrder 的返回，带 Type */
	private JSONObject temp;
	private JSONObject user;
	private int type;
	/**
	 * The ids start at "0", meaning nothing chosen yet; params sends them as they are, and submit
	 * refuses while addressId is still "0".
	 */
	private String addressId = "0", roomId = "0", couponId = "0", cusCompanyId, tickets;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 7：计算价格返回
			if (msg.what != 7)
				return;
			try {
				JSONObject result = new JSONObject(msg.getData().getString("result"));
				// A non-200 status shows the server message and leaves the previous total and
				// tickets in place.
				if ((Integer) ParseNetData.getFromObject(result, "StatusCode") != 200) {
					MyToast.showToast(PayActivity.this, (String) ParseNetData.getFromObject(result, "Message"), Toast.LENGTH_LONG);
					return;
				}
				pay_tv_total_cost.setText("￥" + ParseNetData.getFromObject(result, "Sum"));
				Object arr = ParseNetData.getFromObject(result, "AvailableTickets");
				// tickets stays null unless the reply carried an array, and that choice later
				// decides which coupon screen opens.
				tickets = arr instanceof JSONArray ? arr.toString() : null;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_act);
		((TextView) findViewById(R.id.tv_title)).setText("确认订单");
		findViewById(R.id.ll_return_img).setOnClickListener(this);
		View header = getLayoutInflater().inflate(R.layout.pay_act_header, null);
		c_person = (TextView) header.findViewById(R.id.c_person);
		pay_ev_benefit = (TextView) header.findViewById(R.id.pay_ev_benefit);
		header.findViewById(R.id.pay_user_addr_layout).setOnClickListener(this);
		header.findViewById(R.id.pay_benefit_layout).setOnClickListener(this);
		pay_tv_total_cost = (TextView) findViewById(R.id.pay_tv_total_cost);
		pay_btn_submit = (Button) findViewById(R.id.pay_btn_submit);
		pay_btn_submit.setOnClickListener(this);

		Intent in = getIntent();
		type = in.getIntExtra("type", 0);
		user = UserLocalInfo.getJsonUserLocalInfo(this);
		if (user.length() == 0) // 旧方式登录的用户保存在 userdata
			user = new JSONObject(UrunApp.loginUser.getAll());
		try {
			JSONArray foods;
			float total;
			String team = in.getStringExtra("JSONArray");
			// Type 0 sends no customer company; a team order uses the id saved in companyidsave;
			// otherwise the first of the user's comma-separated CusCompanyId values is used, so
			// "12,34" gives "12".
			if (type == 0)
				cusCompanyId = "";
			else if (team != null)
				cusCompanyId = getSharedPreferences("companyidsave", MODE_PRIVATE).getString("companyId", "");
			else
				cusCompanyId = user.optString("CusCompanyId").split(",")[0];
			// A returnData extra means the order already exists, so temp is set here and only
			// pricing remains.
			if (in.getStringExtra("returnData") != null) {
				temp = new JSONObject(in.getStringExtra("returnData"));
				foods = ShoppingCart.getInstance().allGoodsToArray();
				total = in.getFloatExtra("totalPrice", 0);
			} else if (team != null) {
				// 团队订单：每人每个菜一条 {FoodId, FoodName, Count, Sum}
				JSONArray arr = new JSONArray(team);
				foods = new JSONArray();
				total = 0;
				for (int i = 0; i < arr.length(); i++) {
					JSONObject o = arr.getJSONObject(i), f = new JSONObject();
					f.put("FoodId", o.opt("FoodId"));
					f.put("dish_name", o.optString("FoodName"));
					f.put("dish_num", o.optInt("Count"));
					// Each team entry carries a line sum, so the unit price is Sum / Count: Sum 30
					// with Count 2 shows 15.0 each, and 30 is added to the total.
					f.put("dish_price", o.optDouble("Sum") / o.optInt("Count"));
					foods.put(f);
					total += o.optDouble("Sum");
				}
			} else {
				foods = new DataOrigin().parseShoppingCar();
				total = UrunApp.totalPriceMap.get("totalprice");
			}
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (int i = 0; i < foods.length(); i++) {
				JSONObject f = foods.getJSONObject(i);
				Map<String, String> row = new HashMap<String, String>();
				row.put("name", f.getString("dish_name"));
				row.put("num", "x " + f.getString("dish_num") + "    ￥" + f.getString("dish_price"));
				rows.add(row);
			}
			ListView list = (ListView) findViewById(R.id.pay_order_dish_list);
			// The header holding the address and coupon rows scrolls together with the dish list.
			list.addHeaderView(header);
			list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
					new String[] { "name", "num" }, new int[] { android.R.id.text1, android.R.id.text2 }));
			pay_tv_total_cost.setText("￥" + total);
			// With an existing order, pricing starts at once; otherwise the order is created first
			// and its callback does the pricing.
			if (temp != null)
				computePrice();
			else
				createOrder(foods, team != null ? user.optString("CompanyId") : MainActivity.companyId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Submit stays disabled until the createOrder callback fills temp, and also stays disabled
		// if parsing threw above.
		pay_btn_submit.setEnabled(temp != null);
	}

	/** 创建订单(与 MainActivity_v2 相同的数据)，成功后计算价格 */
	private void createOrder(JSONArray foods, String companyId) throws JSONException {
		JSONObject order = new JSONObject();
		String[] tel = Util.getTel(getApplicationContext());
		order.put("Imei", tel[0]);
		order.put("Mac", tel[1]);
		order.put("CustomerId", user.optString("CustomerId"));
		order.put("Type", type);
		order.put("OtherCost", 0);
		order.put("DeviceType", 1);
		order.put("RoomId", "0");
		order.put("AddressId", "0");
		// Room and address go out as "0" here; the chosen ones travel in params when pricing and
		// confirming.
		order.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		order.put("FoodName", foods);
		order.put("CompanyId", companyId);
		order.put("CusCompanyId", cusCompanyId);
		Bundle bundle = new Bundle();
		// The order JSON is DES-encrypted with DesEcbUtil.KEY and sent as the "json" field.
		bundle.putString("json", DesEcbUtil.encryptDES(order.toString(), DesEcbUtil.KEY));
		GeneralNet.generalNetProcess(this, Util.getServiceIP() + ApiConfig.createOrder, bundle, new GeneralNet.AfterAction() {
			@Override
			public void onResponse(JSONObject result) throws JSONException {
				super.onResponse(result);
				if (statusCode == 200) {
					// Type is copied into the reply because submit reads it back from temp.
					result.put("Type", type);
					temp = result;
					pay_btn_submit.setEnabled(true);
					computePrice();
				} else {
					MyToast.showToast(PayActivity.this, msg, Toast.LENGTH_LONG);
				}
			}
		});
	}

	/**
	 * Shared body for pricing and confirming, built fresh on each call so that a newly picked
	 * address or coupon is included.
	 */
	private JSONObject params() throws JSONException {
		JSONObject js = new JSONObject();
		js.put("CustomerId", user.optString("CustomerId"));
		js.put("RoomId", roomId);
		js.put("AddressId", addressId);
		js.put("PaymentType", "1");
		js.put("CousponIds", couponId);
		js.put("CusCompanyId", cusCompanyId);
		return js;
	}

	private void computePrice() {
		try {
			new PiceAsyncTask(this, temp, params(), handler).execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 确认订单，成功后去选择支付方式 */
	private void submit() throws JSONException {
		if ("0".equals(addressId)) {
			MyToast.showToast(this, "请选择收货地址", Toast.LENGTH_SHORT);
			return;
		}
		final JSONObject js = params();
		// Confirm leaves out the coupon key when none was picked, while pricing always sends it.
		if ("0".equals(couponId))
			js.remove("CousponIds");
		js.put("OrderNum", temp.getJSONObject("Data").getString("OrderNum"));
		js.put("Type", temp.getString("Type"));
		Bundle bundle = new Bundle();
		bundle.putString("json", DesEcbUtil.encryptDES(js.toString(), DesEcbUtil.KEY));
		GeneralNet.generalNetProcess(this, Util.getServiceIP() + ApiConfig.confirmSubmit, bundle, new GeneralNet.AfterAction() {
			@Override
			public void onResponse(JSONObject result) throws JSONException {
				super.onResponse(result);
				if (statusCode != 200) {
					MyToast.showToast(PayActivity.this, msg, Toast.LENGTH_LONG);
					return;
				}
				JSONObject pay = new JSONObject();
				pay.put("Number", js.getString("OrderNum"));
				// Sum comes from the confirm reply, not from the price shown on screen.
				pay.put("Sum", String.valueOf(ParseNetData.getFromObject(result, "Sum")));
				pay.put("timestamp", result.optLong("timestamp"));
				Intent in = new Intent(PayActivity.this, SelectPayActivity.class);
				in.putExtra("vegtableMessage", pay.toString());
				startActivity(in);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_return_img:
			finish();
			break;
		case R.id.pay_user_addr_layout:
			startActivityForResult(new Intent(this, ManagerAddrAct.class).putExtra("choiceAddr", 1), 1);
			break;
		case R.id.pay_benefit_layout:
			// When pricing returned available tickets, the usable-coupon screen receives them;
			// otherwise the general coupon list opens with a null extra.
			Intent in = new Intent(this, tickets != null ? UsableBenefitAct.class : BenefitAct.class);
			in.putExtra("choiceBenefit", 1);
			in.putExtra("AvailableTickets", tickets);
			startActivityForResult(in, 2);
			break;
		case R.id.pay_btn_submit:
			try {
				submit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Result code 40001 carries the chosen address as JSON in useraddr; a missing RoomId
			// falls back to "0".
			if (resultCode == 40001) {
				JSONObject addr = new JSONObject(data.getStringExtra("useraddr"));
				addressId = addr.getString("AddressId");
				roomId = addr.optString("RoomId", "0");
				c_person.setText(addr.optString("Contact") + "  " + addr.optString("Mobile") + "\n" + addr.optString("Address"));
			} else if (resultCode == 3) {
				JSONObject ticket = new JSONObject(data.getStringExtra("benifitObj"));
				couponId = ticket.getString("Id");
				pay_ev_benefit.setText(ticket.optString("TicketName") + "  ￥" + ticket.optString("FaceValue"));
			} else {
				// Any other result, including a cancelled picker, changes nothing and skips
				// pricing.
				return;
			}
			// Pricing runs again only once an order exists.
			if (temp != null)
				computePrice();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
