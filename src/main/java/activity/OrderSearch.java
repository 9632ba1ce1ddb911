/*
 * Lists a customer's orders in two lists, uncompleted and completed, and lets the user search by
 * mobile number, open an order's details or go to an appraisal screen. Every request goes through
 * getOrder, which runs an HTTP GET on AsyncRunner, stores the reply in the orderList field and
 * posts a message to the handler. The message's arg1 tells the handler how to treat the reply: 1
 * for an order list, 2 for one order's details. The handler fills the adapters through parseOrder
 * or starts OrderDetailAct. Both kinds of reply are written to the same orderList field that the
 * handler reads.
 */
package activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import core.AsyncRunner;
import core.RequestError;
import core.BaseRequestListener;
import core.LoadDataDialog;
import core.UrunApp;

import http.ApiConfig;
import http.BaseHttp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderSearch extends Activity implements View.OnClickListener {

	private EditText editPhone;
	private Button searchBtn;
	private JSONObject orderList;
	private JSONArray uncomplete;
	private JSONArray complete;
	private LinearLayout order_in_completed_layout;

	private LinearLayout order_completed_layout;
	LoadDataDialog load_data;
	private ListView orderNoCompletedList;
	private ListView orderCompletedList;
	private OrderAdapter oa;
	private OrderAdapter unoa;
	/**
	 * Screen size in pixels, read once in onCreate to size the two list containers.
	 */
	private int screenWidth;
	private int screeHeiht;
	private JSONObject order_detail;

	/** 初始化 界面 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.order_search);
		load_data = new LoadDataDialog(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screeHeiht = dm.heightPixels;

		TextView title = (TextView) findViewById(cn.smssdk.R.id.tv_title);
		title.setText("订单查询");
		LinearLayout ll_return_img = (LinearLayout) findViewById(R.id.ll_return_img);
		ll_return_img.setOnClickListener(this);

		editPhone = (EditText) findViewById(R.id.order_ev_phone);
		// setEms sets the field's width to 11 ems; it does not limit how many characters can be
		// typed.
		editPhone.setEms(11);
		searchBtn = (Button) findViewById(R.id.order_btn_search);
		searchBtn.setOnClickListener(this);

		order_in_completed_layout = (LinearLayout) findViewById(R.id.order_in_completed_layout);
		order_completed_layout = (LinearLayout) findViewById(R.id.order_completed_layout);

		// Each container gets 10 px left, top and right margins, a 20 px bottom margin and 30% of
		// the screen height. On a 1920 px tall screen that is 576 px.
		LinearLayout.LayoutParams lp_uncompleted = (LinearLayout.LayoutParams) order_in_completed_layout.getLayoutParams();
		lp_uncompleted.setMargins(10, 10, 10, 20);
		lp_uncompleted.height = (int) (screeHeiht * 0.3);
		lp_uncompleted.width = LinearLayout.LayoutParams.MATCH_PARENT;
		order_in_completed_layout.setLayoutParams(lp_uncompleted);

		LinearLayout.LayoutParams lp_completed = (LinearLayout.LayoutParams) order_completed_layout.getLayoutParams();
		lp_completed.setMargins(10, 10, 10, 20);
		lp_completed.height = (int) (screeHeiht * 0.3);
		lp_completed.width = LinearLayout.LayoutParams.MATCH_PARENT;
		order_completed_layout.setLayoutParams(lp_completed);

		orderNoCompletedList = (ListView) findViewById(R.id.order_in_completed_list);
		orderCompletedList = (ListView) findViewById(R.id.order_completed_list);
		Bundle bundle = new Bundle();
		// The first load sends the logged-in customerId with an empty mobile and is handled as an
		// order list (arg1 1).
		bundle.putString("customerId", UrunApp.loginUser.getString("customerId", ""));
		bundle.putString("mobile", "");
		getOrder(ApiConfig.allOrder, bundle, 1);
		super.onCreate(savedInstanceState);
	}

	/** 开启AsyncRunner 获取JSONObject */
	public void getOrder(final String action, final Bundle bundle, final int arg1) {

		// arg1 is carried from the caller through to the handler, so one request path serves both
		// list and detail queries. onReading opens the loading dialog, and the handler closes it.
		AsyncRunner.HttpGet(new BaseRequestListener() {

			@Override
			public void onReading() {
				load_data.open();
				super.onReading();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				// The URL is the stored ip prefix followed by the action path, with the bundle
				// entries added by build_api. This runs off the main thread, so it touches no
				// views; only the handler updates them.
				orderList = BaseHttp.httpGet(BaseHttp.build_api(UrunApp.ipandport.getString("ip", "") + action, bundle));
				System.out.println(orderList.toString());
				// obtainMessage ties the message to this handler, which runs it on the looper of
				// the thread that created it, here the activity's main thread.
				Message msg = handler.obtainMessage();
				msg.arg1 = arg1;
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestError(RequestError e) {
				super.onRequestError(e);
			}
		});

	}

	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Every message first closes the loading dialog if the static flag says it is showing.
			if (LoadDataDialog.isDialogShow) {
				load_data.close();
			}
			if (msg.arg1 == 1) {
				try {
					// A reply counts as a success only when questionResult.statusCode is the
					// string "200"; its results array is then split by parseOrder.
					if (orderList.getJSONObject("questionResult").getString("statusCode").equals("200")) {
						JSONArray ja = ((JSONObject) orderList.get("questionResult")).getJSONArray("results");
						if (ja != null) {
							parseOrder(ja);
						}
					} else {
						// On any other status the server's message is shown and both lists are
						// reset to empty adapters, which clears earlier results.
						Toast.makeText(OrderSearch.this, orderList.getJSONObject("questionResult").getString("message"), Toast.LENGTH_SHORT).show();
						uncomplete = new JSONArray();
						complete = new JSONArray();
						unoa = new OrderAdapter(OrderSearch.this, uncomplete);

						orderNoCompletedList.setAdapter(unoa);
						oa = new OrderAdapter(OrderSearch.this, complete);
						orderCompletedList.setAdapter(oa);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (msg.arg1 == 2) {
				Intent in = new Intent(OrderSearch.this, OrderDetailAct.class);
				System.out.println(orderList.toString() + "------");
				try {
					// In a detail reply the order is a JSON string under the json key. It is
					// parsed and passed on as text in the order_detail extra. If parsing fails,
					// the activity is still started, but without that extra.
					order_detail = new JSONObject(orderList.getString("json"));
					in.putExtra("order_detail", order_detail.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(in);
			}
			if (msg.arg1 == 1001) {
				if (LoadDataDialog.isDialogShow) {
					load_data.close();
				}
			}

		};
	};

	/**
	 * An order is kept only if its number was not kept before, so the first row for each number
	 * wins. A state below 4 goes to the uncompleted list,
	 * and 4 or above goes to the completed one.
	 */
	public void parseOrder(JSONArray orderList) {
		// Fresh arrays are made on each call, so a new search replaces the earlier rows rather
		// than adding to them.
		uncomplete = new JSONArray();
		complete = new JSONArray();
		int len = orderList.length();
		// Seen order numbers are kept in one string of ",num," markers. Wrapping each number in
		// commas stops ",1," from matching inside ",12,". For rows 5, 12, 5 the string grows to
		// ",5,,12," and the second 5 is skipped.
		StringBuffer orderNums = new StringBuffer();
		try {
			for (int i = 0; i < len; i++) {
				JSONObject jb = (JSONObject) orderList.get(i);
				if (!orderNums.toString().contains("," + jb.getString("orderNum") + ",")) {
					System.out.println(orderNums.toString());
					orderNums.append("," + jb.getString("orderNum") + ",");
					if (jb.getInt("state") < 4) {
						uncomplete.put(jb);
					} else {
						complete.put(jb);
					}
				}
			}
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// Both list heights are set again to 30% of the screen on every parse, the same size
			// onCreate gives their containers.
			orderNoCompletedList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (dm.heightPixels * 0.3)));
			unoa = new OrderAdapter(OrderSearch.this, uncomplete);
			orderNoCompletedList.setAdapter(unoa);

			orderCompletedList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (dm.heightPixels * 0.3)));

			oa = new OrderAdapter(OrderSearch.this, complete);
			orderCompletedList.setAdapter(oa);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds one JSON array of orders to order_list_item rows, and the same class serves both
	 * lists. The view fields hold the views of the row bound most recently and are set again on
	 * every getView call.
	 */
	public class OrderAdapter extends BaseAdapter {
		TextView order_tv_name_num;
		TextView order_img_state;
		TextView order_btn_state;
		TextView order_tv_id;
		TextView order_tv_food_id;
		JSONArray dishList;
		public LayoutInflater mLayoutinfla;
		Context context;

		/**
		 * 
		 * @param context
		 * @param dishList
		 *            数据集
		 */
		public OrderAdapter(Context context, JSONArray dishList) {
			this.context = context;
			this.dishList = dishList;
			String inflate = Context.LAYOUT_INFLATER_SERVICE;
			mLayoutinfla = (LayoutInflater) context.getSystemService(inflate);
		}

		@Override
		public int getCount() {
			return dishList.length();
		}

		@Override
		public Object getItem(int arg0) {
			JSONObject jo = null;
			try {
				jo = (JSONObject) dishList.get(arg0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jo;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int pos, View view, ViewGroup arg2) {
			// Recycled rows are reused, and every text, tag and the click listener below are set
			// again, so a reused row shows only the current order.
			if (view == null) {
				view = mLayoutinfla.inflate(R.layout.order_list_item, null);
			}
			JSONObject js;
			try {
				js = (JSONObject) getItem(pos);
				System.out.println(js.toString());
				order_tv_name_num = (TextView) view.findViewById(R.id.order_tv_name_num);
				order_img_state = (TextView) view.findViewById(R.id.order_state1);

				order_btn_state = (TextView) view.findViewById(R.id.order_btn_state);

				// The tag carries orderNum to the details query in the click handler.
				order_btn_state.setTag(js.getString("orderNum"));

				order_tv_id = (TextView) view.findViewById(R.id.order_tv_id);
				order_tv_id.setText(js.getString("orderNum") + "");

				order_tv_food_id = (TextView) view.findViewById(R.id.order_tv_food_id);
				order_tv_food_id.setText(js.getInt("foodextId") + "");
				order_img_state.setText(js.getInt("state") + "");

				order_tv_name_num.setText(js.getString("orderNum"));
				// Uses the same threshold as parseOrder: a state below 4 gets a details button,
				// and 4 or more gets a comment button with a different colour and border.
				if (js.getInt("state") < 4) {
					order_btn_state.setText("详情");
					order_img_state.setTextColor(Color.parseColor("#dc652a"));
					order_img_state.setBackgroundResource(R.drawable.order_tv_uncomplete_border);
				} else {
					order_btn_state.setText("评论");
					order_img_state.setTextColor(Color.parseColor("#2aacdc"));
					order_img_state.setBackgroundResource(R.drawable.order_tv_complete_border);
				}

				// 本行的菜品id和订单id，点击评论时使用
				final String rowFoodId = js.getInt("foodextId") + "";
				// Both ids are captured at binding time, so the listener uses this row's values
				// even after the view is reused.
				final String rowOrderId = js.getString("orderId") + "";
				order_btn_state.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The action depends on the button's current text, not on state. Text
						// containing the comment label opens AppraisalAct with this row's food and
						// order ids. Any other text requests the order by number with arg1 2.
						String str = ((TextView) view.findViewById(R.id.order_btn_state)).getText().toString();
						if (str.trim().contains("评论")) {
							String foodId = rowFoodId;// 获取foodId
							String OrderId = rowOrderId;// 获取订单号
							Intent in = new Intent(OrderSearch.this, AppraisalAct.class);
							in.putExtra("foodId", foodId);
							in.putExtra("orderId", OrderId);
							startActivity(in);
						} else {

							Bundle bundle = new Bundle();
							bundle.putString("orderNum", view.getTag().toString());
							System.out.println(((TextView) view.getRootView().findViewById(R.id.order_tv_id)).getText().toString() + "," + view.getTag().toString());
							getOrder(ApiConfig.orderBy, bundle, 2);
						}
					}

				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_return_img:
			finish();
			break;
		case R.id.order_btn_search:
			Bundle bundle = new Bundle();
			bundle.putString("customerId", UrunApp.loginUser.getString("customerId", ""));
			// A search sends the typed mobile together with the customerId. An empty field sends
			// an empty mobile, the same as the first load.
			bundle.putString("mobile", editPhone.getText().toString());
			getOrder(ApiConfig.allOrder, bundle, 1);
			break;
		default:
			break;

		}
	}

}
