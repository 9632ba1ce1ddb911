/*
 * Shows a company's dish menu, either a normal menu or a Monday-to-Friday week menu, beside a
 * shopping-cart bar. A menu cached in UrunApp.menuBuffer is drawn first, then selectMenuType
 * fetches a fresh copy. The handler redraws only when that copy differs from the cache and has
 * been saved. parseData groups the dishes into named sections for MenuListFragment. The cart lives
 * in UrunApp's menuMap, weekMenuMap and totalPriceMap, and the static views show it. pay() sends
 * the order to PayActivity, or for a company group (order_type 1) posts an encrypted cart to the
 * team-cart service.
 */
package activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;
import com.evrolix.urundc.wxapi.PayActivity;

import core.AsyncRunner;
import core.RequestError;
import core.BaseRequestListener;
import core.DesEcbUtil;
import core.MyToast;
import core.UrunApp;
import core.Util;

import http.ApiConfig;
import http.BaseHttp;
import http.GeneralNet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.UserSev;

import ui.BadgeView;

@SuppressLint("NewApi")
public class MainActivity extends FragmentActivity implements
		View.OnClickListener {
	public static ShoppingCarListAdapter adapter;
	public static BadgeView badge;
	public static Button btnShoppingPay;
	public static ImageView ivShopping;
	public static LinearLayout llShoppingD;
	public static LinearLayout llShoppingDetails;
	public static RelativeLayout rlBtmShoppingCart;
	public static TextView tvShoppingPrice;
	/**
	 * Default company sent with every menu request in selectMenuType.
	 */
	public static String companyId = "4f5815ff02b8752db500000b";
	/**
	 * True while the week menu is shown; parseData sets it and refresh, pay and the normal/week
	 * toggle read it.
	 */
	public static boolean isWeek = false;
	/** The dishes' price field: CompanyPrice when ordering for a company (type 3, order_type 1) */
	public static String priceKey = "Price";
	/**
	 * Keeps a second pull-to-refresh from scheduling another delayed reload while one is pending.
	 */
	private boolean isRefresh = false;
	private Options options = new Options();
	/** order_type 1: a company group's order, collected in its team cart */
	private int orderType;
	private boolean isAdmin;

	private JSONObject menuObj;
	static SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Only messages with arg1 1 come from selectMenuType; arg2 says which menu was fetched (1
	 * normal, 2 week) and obj is TRUE only when new data was stored.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 1) {
				swipeRefreshLayout.setRefreshing(false);
				// 显示出新的数据
				if (Boolean.TRUE.equals(msg.obj)) {
					// A null obj, left when the server returned no results, fails the TRUE check,
					// so the screen keeps the cached menu.
					parseData(msg.arg2, menuObj);
				}
				
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_act);
		Intent in = getIntent();
		options.Type = in.getIntExtra("type", 0);
		options.subType = in.getIntExtra("subType", 1);
		orderType = in.getIntExtra("order_type", 0);
		// For example, type 3 or order_type 1 makes every price read use CompanyPrice; otherwise
		// Price is used.
		priceKey = options.Type == 3 || orderType == 1 ? "CompanyPrice" : "Price";
		// Admin needs order_type 1 and the string "1", taken from the isAdmin extra when present
		// and from the saved yesNoAdmin preference when it is not.
		isAdmin = orderType == 1 && "1".equals(in.hasExtra("isAdmin") ? in.getStringExtra("isAdmin")
				: getSharedPreferences("companyidsave", Context.MODE_PRIVATE).getString("yesNoAdmin", ""));
		init();
		UrunApp.getInstance().addActivity(this);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_details);
        swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	if (!isRefresh) {
            		isRefresh = true;
					// The reload starts 5000 ms after the pull, for whichever menu is currently
					// shown.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							// 更新数据
							// 更新完后调用该方法结束刷新
							if (isWeek) {
								selectMenuType("week");
							} else {
								selectMenuType("normal");
							}
							
							swipeRefreshLayout.setRefreshing(false);
							isRefresh = false;
						}
					}, 5000);
				}
                
            }
        });
		// Draws any cached normal menu immediately, then requests a fresh one.
		getLocalMenu("normal");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Builds the section names and their dish arrays. For type 1, dishes are grouped by TypeName
	 * in first-seen order, so results of TypeNames A, B, A give sections [A, B] with A holding two
	 * dishes. For type 2, each of the five weekdays gets a copy of every result. A JSON error
	 * leaves the sections built so far.
	 */
	public void parseData(int type,JSONObject menuObj) {
		JSONArray ja = new JSONArray();
		ArrayList<String> menutypelist = new ArrayList<String>();
		Map<String, JSONArray> map = new HashMap<String, JSONArray>();
		String [] week = new String[]{"星期一","星期二","星期三","星期四","星期五"};
		try {
			ja = menuObj.getJSONObject("questionResult").getJSONArray("Results");
			if (type == 1) {
				isWeek = false;
				for (int i = 0; i < ja.length(); i++) {
					JSONObject obj = ja.getJSONObject(i);
					if (!map.containsKey(obj.getString("TypeName"))) {
						map.put(obj.getString("TypeName"), new JSONArray());
						menutypelist.add(obj.getString("TypeName"));
					}
					map.get(obj.getString("TypeName")).put(obj);
				}
			} else if (type == 2) {
				isWeek = true;
				for (int i = 0; i < week.length; i++) {
					map.put(week[i], new JSONArray());
					menutypelist.add(week[i]);
					for (int j = 0; j < ja.length(); j++) {
						JSONObject obj = ja.getJSONObject(j);
						map.get(week[i]).put(obj);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The fragment is swapped only when UrunApp.getActivity reports true for this class name;
		// commitAllowingStateLoss lets the swap run even after state has been saved.
		if (UrunApp.getInstance().getActivity("activity.MainActivity")) {
			FragmentManager fm = getSupportFragmentManager();
			fm.beginTransaction()
					.replace(R.id.left, new MenuListFragment(menutypelist,map,options),
							"list").commitAllowingStateLoss();
		}
	}

	private void init() {
		ActionBar actionBar = getActionBar();
		actionBar.show();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		rlBtmShoppingCart = (RelativeLayout) findViewById(R.id.rl_btm_shopping_cart);

		ivShopping = (ImageView) findViewById(R.id.iv_shopping);
		tvShoppingPrice = (TextView) findViewById(R.id.tv_shopping_price);
		btnShoppingPay = (Button) findViewById(R.id.btn_shopping_pay);
		btnShoppingPay.setBackgroundColor(Color.rgb(221, 221, 221));
		btnShoppingPay.setOnClickListener(this);

		ivShopping.setOnClickListener(this);

		// The badge starts at the cart count UrunApp already holds, so a cart kept from before
		// shows at once.
		badge = new BadgeView(this, ivShopping);
		int num = UrunApp.queryMenuNum();
		badge.setText(num + "");
		badge.setTextSize(12);

		llShoppingD = (LinearLayout) findViewById(R.id.ll_shopping_d);
		llShoppingD.setVisibility(View.GONE);
		llShoppingDetails = (LinearLayout) findViewById(R.id.ll_shopping_details);
		llShoppingDetails.getBackground().setAlpha(120);
		llShoppingDetails.setOnClickListener(this);
		findViewById(R.id.ll_return_img).setOnClickListener(this);
		findViewById(R.id.ll_normal_week).setOnClickListener(this);
		
	}

	/**
	 * Uses the cache for the given type ("normal" or "week") when one exists and always requests a
	 * fresh copy as well. It always returns null.
	 */
	public String getLocalMenu(String type) {
		String menuStr = UrunApp.menuBuffer.getString(type, null);
		if (menuStr != null) {
			try {
				parseData(type.equals("normal")?1:2, new JSONObject(menuStr));
				selectMenuType(type);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			selectMenuType(type);
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_shopping_pay:
			// A missing total or a login type of 0 counts as not logged in: the user is sent to
			// Register_v2 and the cart is emptied.
			if (UrunApp.totalPriceMap.get("totalprice") == null||UrunApp.loginUser.getInt("currenlogtype", 0) == 0) {
				Toast.makeText(getApplication(), "亲,你还没有登录", Toast.LENGTH_SHORT).show();
				Intent fastLogin = new Intent(this, Register_v2.class);
				startActivity(fastLogin);
				clearShoppingCar();
			}else{
				//验证登录是否成功
				if(UrunApp.loginUser!=null){
					// UserSev.type 2 means syncing and 3 means the sync failed; any other value
					// lets the order go ahead.
					if(UserSev.type==2){
						Toast.makeText(getApplication(), "数据同步中，请稍候...", Toast.LENGTH_SHORT).show();
					}else if(UserSev.type==3){
						Toast.makeText(getApplication(), "同步失败...", Toast.LENGTH_SHORT).show();
					}else{
						if(isWeek){
							//判断周一至周五是否缺少
							boolean check=UrunApp.queryWeekMenuNum();
							if(check){
								pay();
							}else{
								MyToast.showToast(getApplication(), "周一至周五都需预订才能下单", Toast.LENGTH_SHORT);
							}
							
						}else{
							if(!UrunApp.menuMap.isEmpty()){
							   pay();
							}else{
								MyToast.showToast(this.getApplicationContext(), "购物车是空的", Toast.LENGTH_SHORT);
							}
							
						}
					}
					
				}
			   
			}
			break;
		case R.id.iv_shopping:
			// The cart icon toggles the panel: a second tap hides it without rebuilding the rows.
			if (llShoppingD.getVisibility() == View.VISIBLE) {
				llShoppingD.setVisibility(View.GONE);
				break;
			}
			JSONArray rows = new JSONArray();
			try {
				for (Entry<String, HashMap<String, Integer>> day : UrunApp.weekMenuMap.entrySet()) {
					cartRows(rows, day.getKey(), day.getValue());
				}
				// Week-day entries come first, then plain cart dishes with a null type, so the day
				// prefix is left off those rows.
				cartRows(rows, null, UrunApp.menuMap);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			adapter = new ShoppingCarListAdapter(rows, this);
			((ListView) findViewById(R.id.lv_shopping_details)).setAdapter(adapter);
			llShoppingD.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_return_img:
			clearShoppingCar();
			finish();
			break;
		case R.id.ll_shopping_details:
			llShoppingD.setVisibility(View.GONE);
			break;
		case R.id.ll_normal_week:
			// Switching menu kinds empties the cart first, so normal and week dishes never mix in
			// one order.
			clearShoppingCar();
			if (isWeek) {
				getLocalMenu("normal");
			} else {
				getLocalMenu("week");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Every way of leaving the screen through finish, including the home button, empties the
		// shared cart.
		clearShoppingCar();
	}

	/**
	 * Static so other classes can reset the cart. It relies on the static views that init sets,
	 * and resets the stored total to 0 rather than removing it.
	 */
	public static void clearShoppingCar() {
		UrunApp.weekMenuMap.clear();
		UrunApp.menuMap.clear();
		btnShoppingPay.setBackgroundColor(Color.rgb(221, 221, 221));
		llShoppingD.setVisibility(View.GONE);
		badge.setText("0");
		badge.setVisibility(View.INVISIBLE);
		tvShoppingPrice.setText("0.0");
		UrunApp.totalPriceMap.put("totalprice", 0f);
	}
	private void selectMenuType(final String isNormal) {
		final Bundle bundle = new Bundle();
		bundle.putString("companyId", companyId);
		bundle.putInt("customerType", 1);
		AsyncRunner.HttpGet(new BaseRequestListener() {
			@Override
			public void onReading() {
				MainActivity.swipeRefreshLayout.setRefreshing(true);
				super.onReading();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				
				// The timestamp is removed before comparing, so a reply that differs only in its
				// timestamp counts as unchanged.
				menuObj = BaseHttp.queryMenuDetails(bundle);
				menuObj.remove("timestamp");
				JSONArray results = menuObj.getJSONObject("questionResult").getJSONArray("Results");
				Message msg = handler.obtainMessage();
				msg.arg1 = 1;
				if (isNormal.equals("normal")) {
					msg.arg2 = 1;
					if (results.length() > 0) {
						// Freshness is judged by comparing the hash codes of the cached and
						// fetched JSON strings; equal hashes mean no redraw and no save.
						if (UrunApp.menuBuffer.getString("normal", "").toString().hashCode() == menuObj
								.toString().hashCode()) {
							Toast.makeText(MainActivity.this,
									"列表已是最新", Toast.LENGTH_SHORT).show();
							msg.obj = false;
						}else {
							Toast.makeText(MainActivity.this,
									"列表已更新至最新", Toast.LENGTH_SHORT).show();
							UrunApp.menuBuffer.edit()
							.putString("normal", menuObj.toString()).commit();
							msg.obj = true;
						}
						
						
					}
				} else {
					msg.arg2 = 2;
					if (results.length() > 0) {
						if (UrunApp.menuBuffer.getString("week", "").toString().hashCode() == menuObj
								.toString().hashCode()) {
							msg.obj = false;
							Toast.makeText(MainActivity.this,
									"列表已是最新", Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(MainActivity.this,
									"列表已更新至最新", Toast.LENGTH_SHORT).show();
							UrunApp.menuBuffer.edit()
							.putString("week", menuObj.toString()).commit();
							msg.obj = true;
						}
						
					}
				}
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestError(RequestError e) {
				super.onRequestError(e);
			}

			@Override
			public void onFailure() {
				// A failed request stops the refresh spinner; the menu on screen stays as it was.
				swipeRefreshLayout.setRefreshing(false);
				 super.onFailure();
			}
		});
		
	}
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		getMenuInflater().inflate(isAdmin ? R.menu.main : R.menu.isadmin, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Class<?> screen;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.menu_setting:
		case R.id.admin_menu_setting:
			// The settings item opens GroupDataActivity for a group order (order_type 1) and
			// CompanyGroupBuyActivity otherwise.
			screen = orderType == 1 ? GroupDataActivity.class : CompanyGroupBuyActivity.class;
			break;
		case R.id.menu_applies:
			screen = ApplyToJoinActivity.class;
			break;
		case R.id.group_member:
		case R.id.admin_group_member:
			screen = GroupMemberActivity.class;
			break;
		case R.id.set_group_admin:
			screen = AdministratorActivity.class;
			break;
		case R.id.dish_rule:
		case R.id.admin_dish_rule:
			screen = AllMenuActivity.class;
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		startActivity(new Intent(this, screen));
		return true;
	}

	/** One cart row a dish: name is its key in the cart, type the week day's key it is under. */
	private static void cartRows(JSONArray rows, String type, Map<String, Integer> dishes) throws JSONException {
		// Each cart key is itself a dish's JSON text, parsed to read FoodName, the price under
		// priceKey and the limit counts; missing counts become 0.
		for (Entry<String, Integer> e : dishes.entrySet()) {
			JSONObject dish = new JSONObject(e.getKey());
			// Trailing digits of the day key become a space before the food name, so a day key
			// "Mon12" with a dish "Rice" shows as "Mon Rice".
			rows.put(new JSONObject().put("type", type).put("name", e.getKey()).put("num", e.getValue())
					.put("foodname", (type == null ? "" : type.replaceAll("\\d+$", " ")) + dish.getString("FoodName"))
					.put("price", dish.getString(priceKey)).put("limitCount", dish.optInt("LimitCount"))
					.put("redundanceCount", dish.optInt("redundanceCount")));
		}
	}

	/** A group's order goes to its team cart (shoppingSubmits), any other to PayActivity (type 1 for the company). */
	private void pay() {
		if (orderType != 1) {
			// PayActivity gets type 1 for a company menu (options type 3) and 0 otherwise.
			startActivity(new Intent(this, PayActivity.class).putExtra("type", options.Type == 3 ? 1 : 0));
			return;
		}
		Bundle b = new Bundle();
		try {
			// The cart holds the customer id, the company id saved in companyidsave, and the dish
			// list from DataOrigin.parseShoppingCar.
			JSONObject cart = new JSONObject().put("CustomerId", UrunApp.loginUser.getString("customerId", ""))
					.put("CusCompanyId", getSharedPreferences("companyidsave", Context.MODE_PRIVATE).getString("companyId", ""))
					.put("FoodName", new DataOrigin().parseShoppingCar());
			// The whole cart JSON is DES-encrypted with DesEcbUtil.KEY and sent as the single json
			// parameter.
			b.putString("json", DesEcbUtil.encryptDES(cart.toString(), DesEcbUtil.KEY));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		GeneralNet.generalNetProcess(this, Util.getServiceIP() + ApiConfig.shoppingSubmits, b, new GeneralNet.AfterAction() {
			@Override
			public void onResponse(JSONObject result) throws JSONException {
				super.onResponse(result);
				// msg and statusCode are read from the AfterAction base after
				// super.onResponse(result) runs; the server message is always shown.
				MyToast.showToast(getApplicationContext(), msg, Toast.LENGTH_SHORT);
				// Only status 200 empties the cart and opens AllMenuActivity; any other status
				// keeps the cart for another try.
				if (statusCode == 200) {
					clearShoppingCar();
					startActivity(new Intent(MainActivity.this, AllMenuActivity.class));
				}
			}
		});
	}
}
