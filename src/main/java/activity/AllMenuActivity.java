/*
 * Shows the company's cart of orders and lets an admin send them to payment. On create it binds
 * the views, then fetches every order for the company id saved in the "companyidsave" preferences
 * through AsyncRunner. The request callback posts the JSON response to the handler as message 1.
 * The handler keeps questionResult.Results in arr, groups the response into map for the list
 * adapter, and totals the price and portion count. The order button reads arr, so it has data only
 * after a successful response has been handled.
 */
package activity;

import adapter.AllMenuFatherAdapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;
import com.evrolix.urundc.wxapi.PayActivity;

import core.AsyncRunner;
import core.RequestError;
import core.BaseRequestListener;

import http.ApiConfig;
import http.BaseHttp;

import java.text.DecimalFormat;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.JSONResolve;

@SuppressWarnings("unused")
public class AllMenuActivity extends Activity {
	private TextView title_bar_text, all_menu_act_price,
			all_menu_act_fraction;
	private Button all_menu_act_place_an_order;
	private ListView all_menu_act_father_listview;
	/**存放所有结果集*/
	private JSONArray arr;
	/**
	 * Built by JSONResolve.myResults with the key "CustomerName"; each value is an array of
	 * entries whose Sum and Count fields are totalled below.
	 */
	private Map<String, JSONArray> map;
	private ProgressDialog progressDialog;
	/**
	 * Created with the no-argument constructor during activity construction, so it is bound to the
	 * main thread and handleMessage may update the views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// msg.obj is the JSONObject returned by companyGroupHttp; it is turned back into
				// text because the JSONResolve helpers parse strings.
				String response = msg.obj.toString();
				try {
					JSONObject root = new JSONObject(response);
					JSONObject questionResult = root.getJSONObject("questionResult");
					// This is assigned before the status check and cleared again when the status
					// is not 200, so the order button only sees a successful response's Results.
					arr = questionResult.getJSONArray("Results");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// On any status other than "200", the server's message is shown and the list and
				// totals keep their previous state.
				if (!"200".equals(JSONResolve.resolveStatusCode(response))) {
					Toast.makeText(AllMenuActivity.this, JSONResolve.resolvemessage(response), Toast.LENGTH_SHORT).show();
					arr = null;
					break;
				}
				map = JSONResolve.myResults(response, "CustomerName");
				AllMenuFatherAdapter adapter = new AllMenuFatherAdapter(AllMenuActivity.this, map);
				all_menu_act_father_listview.setAdapter(adapter);
				/**求所有订单,和总数量的值*/
				String array[] = map.keySet().toArray(new String[0]);
				/**所有套餐支付的总金额*/
				double price = 0.0;
				/**所有套餐的总份数*/
				int fraction = 0;
				// The keys were copied into an array so this loop can index them; its length
				// equals map.size().
				for (int x = 0; x < map.size(); x++) {
					JSONArray array_ = map.get(array[x]);
					for (int i = 0; i < array_.length(); i++) {
						JSONObject obj;
						try {
							obj = (JSONObject) array_.get(i);
							// Example: entries with Sum 12.5 and 8 and Count 1 and 2 give price
							// 20.5 and fraction 3.
							price += obj.optDouble("Sum");
							fraction += obj.optInt("Count");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				// Always shows one decimal and at least one integer digit, so 25 shows as "25.0"
				// and 0 shows as "0.0".
				DecimalFormat df = new DecimalFormat("##0.0");
				all_menu_act_price.setText(df.format(price));
				// Shows the count with the "份" suffix, e.g. "3份".
				all_menu_act_fraction.setText(fraction + "份");
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.all_menu_activity_xml);
		init();
		// init must run first so the handler finds its views bound when the response arrives.
		handlerAsyncTast();
	}
	private void init() {
		title_bar_text = (TextView) findViewById(R.id.title_bar_text);
		title_bar_text.setText("购物车");
		title_bar_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		all_menu_act_father_listview = (ListView) findViewById(R.id.all_menu_act_father_listview);
		all_menu_act_price = (TextView) findViewById(R.id.all_menu_act_price);
		all_menu_act_fraction = (TextView) findViewById(R.id.all_menu_act_fraction);
		all_menu_act_place_an_order = (Button) findViewById(R.id.all_menu_act_place_an_order);
		//去结算
		all_menu_act_place_an_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences share = getSharedPreferences("companyidsave", MODE_PRIVATE);
				String yesNoAdmin = share.getString("yesNoAdmin", "");
				// Only the stored value "0" blocks ordering; any other value, including the empty
				// default when nothing is saved, lets the order go through.
				if ("0".equals(yesNoAdmin)) {
					Toast.makeText(AllMenuActivity.this, "客官~只有公司群管理员才能下单哟！快去联系管理员吧~", Toast.LENGTH_LONG).show();
				} else {
					if (null != arr && arr.length() > 0) {
						final Intent intent = new Intent(
								AllMenuActivity.this, PayActivity.class);
						// The results travel as JSON text, and type is always 1 from this screen.
						intent.putExtra("JSONArray", arr.toString());
						intent.putExtra("type", 1);
						startActivity(intent);
					} else {
						Toast.makeText(AllMenuActivity.this, "客官,购物车数据为空,不能提交哟~", Toast.LENGTH_SHORT)
								.show();
					}
				}
				
			}
		});
	}
	private void handlerAsyncTast() {
		AsyncRunner.HttpGet(new BaseRequestListener() {
			@Override
			public void onReading() {
				super.onReading();
				String prompt = "正在获取公司员工订单列表中...";
				// Creates the dialog that onRequesting and onFailure later dismiss, so it must run
				// before either of them.
				dialogShow(prompt);
			}
			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();

				/**得到公司id*/
				SharedPreferences sharedPreferences = getSharedPreferences(
						"companyidsave", MODE_PRIVATE);
				// Falls back to an empty string when no company id is saved, and that value is
				// sent as is.
				String companyId = sharedPreferences.getString(
						"companyId", "");

				Bundle bundle_search = new Bundle();
				bundle_search.putString("CusCompanyId", companyId);
				JSONObject obj = BaseHttp.companyGroupHttp(ApiConfig.allCompanyMenu, bundle_search);
				// The code 1 matches the handler's only case.
				handler.sendMessage(handler.obtainMessage(1, obj));

				progressDialog.dismiss();
			}

			@Override
			public void onRequestError(RequestError e) {
				super.onRequestError(e);
			}

			@Override
			public void onFailure() {
				super.onFailure();
				// Dismisses the dialog from onReading and tells the user the request failed.
				progressDialog.dismiss();
				Toast.makeText(AllMenuActivity.this, "获取服务器数据失败,请检查网络!",
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	private void dialogShow(String showMessage) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(showMessage);
		progressDialog.show();
	}
}
