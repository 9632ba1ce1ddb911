/*
 * Delivery screen listing a sender's pending orders in two lists: company entries (carrying
 * CusCompanyId and nested Customers) and individual customer orders, loaded from
 * ApiConfig.getOrders for the stored "currenid". Selections live in two HashMaps keyed by
 * CusCompanyId or OrderNum; the adapters read them to draw check marks, and select-all,
 * completeOrders and netWork fill, read or clear them. Start sends State 3 and starts
 * BaseAmapLocationService; confirm and exception send the selected keys as comma-joined strings
 * with State 4 or 5, and that reply rebuilds both lists. A search box filters both adapters
 * against the full arrays kept in companyOrders and customerOrders.
 */
package login.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import core.BaseAmapLocationService;
import core.MyToast;
import core.ParseNetData;
import core.UrunApp;
import core.Util;

import http.ApiConfig;
import http.GeneralNet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import login.userInfo.UserLocalInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllocationAct extends Activity{
	private ListView allocation_lv_company;
	private ListView allocation_lv_customer;
	private EditText search_ev_content;
	private TextView allocation_tv_meals_state;
	/**
	 * Full unfiltered lists from the last server reply; searching only replaces the adapters'
	 * arrays, so clearing the search restores everything.
	 */
	private JSONArray companyOrders;
	private JSONArray customerOrders;
	/**
	 * Set from the server's HasBegin or by pressing start; company rows only open once it is true.
	 */
	private boolean hasBegin = false;
	/**
	 * Only the keys are sent to the server; the values differ by path (order JSON on row taps, the
	 * key itself on select-all).
	 */
	private HashMap<String, String> companySelectedOrders;
	private HashMap<String, String> customersSelectedOrders;
	/**
	 * Holds the most recently built adapter, which after setListViewAdapeter is the customer
	 * list's adapter.
	 */
	private OrdersAdapter ordersAdapter;
	private TextView confirmationTv;
	private TextView exceptionTv;
	private TextView selecteAllTv;
	/**
	 * Buttons start disabled and both maps exist before getOrders, because its reply hands these
	 * maps to the new adapters.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_allocation);
		UrunApp.getInstance().addActivity(this);
		allocation_lv_company = (ListView) findViewById(R.id.allocation_lv_company);
		allocation_lv_customer = (ListView) findViewById(R.id.allocation_lv_customer);
		search_ev_content = (EditText) findViewById(R.id.search_ev_content);
		allocation_tv_meals_state = (TextView) findViewById(R.id.allocation_tv_meals_state);
		allocation_tv_meals_state.setVisibility(View.VISIBLE);
		confirmationTv = (TextView) findViewById(R.id.allocation_tv_confirmation);
		exceptionTv = (TextView) findViewById(R.id.allocation_tv_exception);
		selecteAllTv = (TextView) findViewById(R.id.allocation_tv_select_all);
		modifyTVState(2);
		companySelectedOrders = new HashMap<String, String>();
		customersSelectedOrders = new HashMap<String, String>();
		super.onCreate(savedInstanceState);
		getOrders();

		setTextWatch(search_ev_content);

	}
	private void setTextWatch(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String keyword = editText.getText().toString();
				// Before the first server reply no adapters are set, so typing does nothing.
				if (allocation_lv_company.getAdapter() == null || allocation_lv_customer.getAdapter() == null) {
					return;
				}
				//查找符合条件的条目
				OrdersAdapter companys = (OrdersAdapter) allocation_lv_company.getAdapter();
				// Each adapter gets a new filtered array built from the full list, never from the
				// previous filter result.
				companys.jsonArray = findItemsByKey(keyword, companyOrders);
				companys.notifyDataSetChanged();
				OrdersAdapter customers = (OrdersAdapter) allocation_lv_customer.getAdapter();
				customers.jsonArray = findItemsByKey(keyword, customerOrders);
				customers.notifyDataSetChanged();
			}
		});
	}
	/**
	 * 通过关键搜索相关item
	 * @param jsonArray 
	 */

	public JSONArray findItemsByKey(String key, JSONArray jsonArray) {
		// A blank or whitespace-only key returns a copy parsed from the whole array's text;
		// otherwise an item is kept when any of Contact, Name, CusAddress or Address contains the
		// key as a case-sensitive substring, e.g. "Rd" keeps an item whose Address is "5 Oak Rd".
		JSONArray temp = null;
		if(key.trim().equals("")){
			try {
				temp = new JSONArray(jsonArray.toString());
				return temp;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		temp = new JSONArray();
		int len = jsonArray.length();
		JSONObject jsonObject;
		for (int i = 0; i < len; i++) {
			jsonObject = jsonArray.optJSONObject(i);
			if(jsonObject.has("Contact") && jsonObject.optString("Contact").contains(key) ||
					jsonObject.has("Name") && jsonObject.optString("Name").contains(key)||
					jsonObject.has("CusAddress") && jsonObject.optString("CusAddress").contains(key)||
					jsonObject.has("Address") && jsonObject.optString("Address").contains(key)){
				temp.put(jsonObject);
			}

		}
		return temp;

	}
	/**
	 * Called with each getOrders reply and with completion replies; reads CompanyList,
	 * CustomerList and HasBegin, treats a missing list as empty, then rebuilds both adapters
	 * around the existing selection maps.
	 */
	public void setListViewAdapeter(JSONObject jsonObject) throws JSONException{
		companyOrders = (JSONArray) ParseNetData.getFromObject(jsonObject, "CompanyList");
		customerOrders = (JSONArray) ParseNetData.getFromObject(jsonObject, "CustomerList");
		hasBegin= (Boolean) ParseNetData.getFromObject(jsonObject, "HasBegin");
		companyOrders = companyOrders == null? new JSONArray() : companyOrders;
		customerOrders = customerOrders == null? new JSONArray() : customerOrders;
		// With both lists empty, location upload stops and the buttons are disabled; with items
		// and HasBegin true, the buttons are enabled.
		if(companyOrders.length() <= 0 && customerOrders.length() <= 0){
			stopLocation();
		}else if(hasBegin){
			modifyTVState(1);
		}
		// The divider is shown only when both lists have rows.
		if(companyOrders.length() > 0 && customerOrders.length() > 0){
			findViewById(R.id.allocation_v_dividing_line).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.allocation_v_dividing_line).setVisibility(View.GONE);
		}
		if(companyOrders.length() > 0){
			allocation_lv_company.setVisibility(View.VISIBLE);
		}else{
			allocation_lv_company.setVisibility(View.GONE);
		}
		if(customerOrders.length() > 0){
			allocation_lv_customer.setVisibility(View.VISIBLE);
		}else{
			allocation_lv_customer.setVisibility(View.GONE);
		}
		ordersAdapter = new OrdersAdapter(this, companyOrders);
		// Sharing companySelectedOrders lets selections survive a rebuild when the same keys come
		// back.
		ordersAdapter.setSelectedOrders(companySelectedOrders);
		allocation_lv_company.setAdapter(ordersAdapter);
		allocation_lv_company.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(!hasBegin){
					MyToast.showToast(getApplicationContext(), "请点击“开始”按钮开始配送~", Toast.LENGTH_LONG);
				}else{
					JSONObject jsonObject = (JSONObject) parent.getItemAtPosition(position);
					Intent intent = new Intent(AllocationAct.this, AllocationCompanyOrdersAct.class);
					// Passes the company's nested Customers array as text; request code 1, and a
					// result code of 1 makes onActivityResult reload the orders.
					intent.putExtra("orders", jsonObject.optJSONArray("Customers").toString());
					intent.putExtra("companyName", jsonObject.optString("Name"));
					intent.putExtra("companyId", jsonObject.optString("CusCompanyId"));
					startActivityForResult(intent, 1);
				}
			}
		});

		if(customerOrders.length() > 0){
			allocation_lv_customer.setVisibility(View.VISIBLE);
		}else{
			allocation_lv_customer.setVisibility(View.GONE);
		}
		ordersAdapter = new OrdersAdapter(this, customerOrders);
		ordersAdapter.setSelectedOrders(customersSelectedOrders);
		// A tap toggles the row's OrderNum in customersSelectedOrders with the order JSON as
		// value, then redraws so the check mark follows the map.
		allocation_lv_customer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageView selectView = (ImageView)view.findViewById(R.id.allocation_img_selected);
				JSONObject jsonObject = (JSONObject) parent.getItemAtPosition(position);
				String key = jsonObject.optString("OrderNum");
				if (selectView.isSelected()) {
					selectView.setSelected(false);
					customersSelectedOrders.remove(key);
				} else {
					selectView.setSelected(true);
					customersSelectedOrders.put(key, jsonObject.toString());
				}
				ordersAdapter.notifyDataSetChanged();
			}
		});
		allocation_lv_customer.setAdapter(ordersAdapter);
	}


	public void btnLeft(View view){
		finish();
	}
	public void btnMotifyMealsState(View view){

		// Start proceeds only when not started and at least one list has rows; hasBegin is set
		// before the request returns.
		if(hasBegin){
			MyToast.showToast(getApplicationContext(), "已经在配送中～", Toast.LENGTH_LONG);
		}else{
			if(companyOrders == null || customerOrders == null || companyOrders.length() <= 0 && customerOrders.length() <= 0){
				MyToast.showToast(getApplicationContext(), "你没有要送的餐", Toast.LENGTH_LONG);
			}else{
				startLocation();
				hasBegin = true;
				MyToast.showToast(getApplicationContext(), "开始配送~", Toast.LENGTH_LONG);
				Bundle params = new Bundle();
				params.putString("SenderId", UserLocalInfo.getJsonUserLocalInfo(this).optString("CustomerId"));
				// State "3" means started; netWork does not rebuild the lists for this state.
				params.putString("State", "3");
				netWork(params);
			}
		}

	}
	/**
	 * The label switches between the two texts; select-all adds every row currently shown by each
	 * adapter, so only rows matching the search are selected, while cancel empties both maps.
	 */
	public void btnSelectAll(View view){
		TextView textView = (TextView) view;
		if (textView.getText().toString().equals("全选")) {
			textView.setText("取消");
			setSelectedOrders(getSelectedOrders(allocation_lv_company),companySelectedOrders);
			setSelectedOrders(getSelectedOrders(allocation_lv_customer),customersSelectedOrders);
		} else {
			textView.setText("全选");
			companySelectedOrders.clear();
			customersSelectedOrders.clear();
		}
		((OrdersAdapter)allocation_lv_company.getAdapter()).notifyDataSetChanged();
		((OrdersAdapter)allocation_lv_customer.getAdapter()).notifyDataSetChanged();
	}
	/**
	 * 获取ListView的item
	 * @param listView
	 * @return JSONArray
	 */
	private JSONArray getSelectedOrders(ListView listView){
		// Reads the adapter's current, possibly filtered, items rather than the full lists.
		JSONArray orders = new JSONArray();
		OrdersAdapter adapter =  (OrdersAdapter) listView.getAdapter();
		int len = adapter.getCount();
		JSONObject order;
		for (int i = 0;i < len;i++) {
			order = (JSONObject) adapter.getItem(i);
			orders.put(order);
		}
		return orders;
	}

	/**
	 * Setting empty text fires afterTextChanged, which puts the full lists back.
	 */
	public void searchCancel(View view){
		search_ev_content.setText("");
	}

	/**
	 * Key choice matches the adapter's: CusCompanyId when present, else OrderNum; the key is also
	 * stored as the value, and entries are only added.
	 */
	public void setSelectedOrders(JSONArray jsonArray,HashMap<String, String> hashMap){
		String key;
		int len = jsonArray.length();
		JSONObject jsonObject;
		for (int i = 0; i < len; i++) {
			jsonObject = jsonArray.optJSONObject(i);	
			if(jsonObject.has("CusCompanyId")){
				key = jsonObject.optString("CusCompanyId");
			}else{
				key = jsonObject.optString("OrderNum");
			}
			hashMap.put(key, key);
		}
	}
	/**
	 * 送达
	 * @param view
	 */
	public void btnConfirmation(View view){
		// State 4 marks the selected orders as delivered.
		completeOrders(4);
	}
	/**
	 * 异常
	 * @param view
	 */
	public void btnException(View view){
		// State 5 marks the selected orders as exceptions.
		completeOrders(5);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 reloads; the request code is not checked.
		if(resultCode == 1){
			getOrders();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 获取配送员的等待配送的单子
	 */
	private void getOrders(){
		Bundle bundle = new Bundle();
		// The sender is the "currenid" saved at login, or "" if none is stored.
		bundle.putString("CustomerId", UserLocalInfo.getLoginState(getApplicationContext()).getString("currenid", ""));
		GeneralNet.generalNetProcess(AllocationAct.this, Util.getServiceIP()+ApiConfig.getOrders, bundle, new GeneralNet.AfterAction(){
			@Override
			public void onResponse(JSONObject result) throws JSONException {
				super.onResponse(result);
				// statusCode and msg are filled in by super.onResponse.
				if(statusCode == 200){
					setListViewAdapeter(result);
				}else{
					MyToast.showToast(getApplicationContext(), msg, Toast.LENGTH_LONG);
				}
			}
			@Override
			public void onFailure() {
				MyToast.showToast(getApplicationContext(), getApplicationContext().getResources().getString(R.string.net_error), Toast.LENGTH_LONG);
			}
		});
	}
	/**
	 * 状态码 4,5(失败)
	 * @param state
	 */
	private void completeOrders(final int state) {
		// Each string ends with a trailing comma, e.g. keys A1 and B2 give "A1,B2," in HashMap
		// order; nothing is sent when both maps are empty.
		String cusCompanyIds = getSlectedOrdersString(companySelectedOrders);
		String orderNums = getSlectedOrdersString(customersSelectedOrders);
		Util.showSystemLog(companySelectedOrders + "," + customersSelectedOrders);
		if (cusCompanyIds.equals("") && orderNums.equals("")) {
			MyToast.showToast(getApplicationContext(), "请至少选择一项～", Toast.LENGTH_LONG);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("CusCompanyIds", cusCompanyIds);
			bundle.putString("OrderNums", orderNums);
			bundle.putString("SenderId", UserLocalInfo.getJsonUserLocalInfo(getApplicationContext())
					.optString("CustomerId"));
			bundle.putString("State", state + "");
			netWork(bundle);
		}

	}
	/**
	 * 开始位置上传
	 * 
	 */
	private void startLocation() {
		// Enables the buttons, then starts the location service.
		modifyTVState(1);
		startService(new Intent(this, BaseAmapLocationService.class));
	}
	/**
	 * 关闭位置上传
	 */
	private void stopLocation() {
		// Stops uploading by sending the service an intent with isCompleted true rather than
		// calling stopService.
		modifyTVState(2);
		Intent intent = new Intent(this, BaseAmapLocationService.class);
		intent.putExtra("isCompleted", true);
		startService(intent);
	}
	/**modify NaviTextView state
	 * @param i (1:可以点击  2：不可以点击)
	 */
	private void modifyTVState(int i){
		// 1 enables the three buttons in white; any other value disables them in grey.
		if(i == 1){
			confirmationTv.setEnabled(true);
			exceptionTv.setEnabled(true);
			selecteAllTv.setEnabled(true);
			confirmationTv.setTextColor(Color.WHITE);
			exceptionTv.setTextColor(Color.WHITE);
			selecteAllTv.setTextColor(Color.WHITE);
		}else{
			confirmationTv.setEnabled(false);
			exceptionTv.setEnabled(false);
			selecteAllTv.setEnabled(false);
			confirmationTv.setTextColor(getResources().getColor(R.color.greywhite));
			exceptionTv.setTextColor(getResources().getColor(R.color.greywhite));
			selecteAllTv.setTextColor(getResources().getColor(R.color.greywhite));
		}
	}
	/**
	 *  上传该配送员已经完成了的订单只是状态改变
	 * @param bundle
	 */
	private void netWork(final Bundle bundle) {
		// Shared by start (State 3) and completion (4 or 5); for completion the reply is expected
		// to carry refreshed lists, so the lists are rebuilt, the search is cleared and both
		// selections are emptied.
		GeneralNet.generalNetProcess(AllocationAct.this,
				Util.getServiceIP() + ApiConfig.updateOrdersState, bundle,
				new GeneralNet.AfterAction() {
					@Override
					public void onResponse(JSONObject result)
							throws JSONException {
						super.onResponse(result);
						if (statusCode == 200) {
							// The captured request bundle tells start apart from completion.
							if(!bundle.getString("State").equals("3")){
								setListViewAdapeter(result);
								search_ev_content.setText("");
								companySelectedOrders.clear();
								customersSelectedOrders.clear();
							}
						}else{
							MyToast.showToast(getApplicationContext(), msg, Toast.LENGTH_LONG);
						}
					}
					@Override
					public void onFailure() {
						MyToast.showToast(getApplicationContext(), getApplicationContext().getResources().getString(R.string.net_error), Toast.LENGTH_LONG);
						super.onFailure();
					}
				});
	}
	/**
	 * 
	 * @param hashMap
	 * @return 用逗号分隔开的字符串
	 */
	private String getSlectedOrdersString(HashMap<String, String> hashMap) {
		// Appends each map key followed by a comma; an empty map gives "".
		Set<String> keys = hashMap.keySet();
		Iterator<String> it = keys.iterator();
		StringBuffer sbCusCompanyIds = new StringBuffer();
		while (it.hasNext()) {
			sbCusCompanyIds.append((it.next()+"")+",");
		}
		return sbCusCompanyIds.toString();
	}
	/**
	 * Renders both entry kinds: customer rows use Contact and CusAddress, company rows Name and
	 * Address; the check mark always comes from the shared map, so recycled views show the current
	 * selection.
	 */
	class OrdersAdapter extends BaseJSONArrayAdapter{
		private HashMap<String, String> hashMap;

		public OrdersAdapter(Context context, JSONArray jsonArray) {
			super(context, jsonArray);
		}

		/**
		 * Toggles the selected state of the clicked view and of the row view it was built with
		 * together.
		 */
		class SelectedState implements View.OnClickListener{
			private View convertView;

			public SelectedState(View convertView) {
				super();
				this.convertView = convertView;
			}

			@Override
			public void onClick(View v) {

				if(v.isSelected()){
					v.setSelected(false);
					convertView.setSelected(false);
				}else{
					v.setSelected(true);
					convertView.setSelected(true);
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OrdersHolder holder;
			// Views are looked up once per inflated row and kept in the tag for reuse.
			if(convertView == null){
				holder = new OrdersHolder();
				convertView  = mInflater.inflate(R.layout.item_lv_allocation_orders, null);
				holder.name = (TextView) convertView.findViewById(R.id.allocation_name);
				holder.addr = (TextView) convertView.findViewById(R.id.allocation_address);
				holder.selected = (ImageView) convertView.findViewById(R.id.allocation_img_selected);
				holder.allocation_ll_selected = (LinearLayout) convertView.findViewById(R.id.allocation_ll_selected);
				convertView.setTag(holder);
			}else{
				holder = (OrdersHolder) convertView.getTag();
			}
			final JSONObject jsonObject = (JSONObject) getItem(position);
			String name;
			String addr;
			final String key;
			if(jsonObject.has("Contact")){
				name = jsonObject.optString("Contact");
			}else{
				name = jsonObject.optString("Name");
			}
			if(jsonObject.has("CusAddress")){
				addr = jsonObject.optString("CusAddress");
			}else{
				addr = jsonObject.optString("Address");
			}
			if(jsonObject.has("CusCompanyId")){
				key = jsonObject.optString("CusCompanyId");
			}else{
				key = jsonObject.optString("OrderNum");
			}
			holder.name.setText(name);
			holder.addr.setText(addr);
			// The listener is set again on every bind so key and jsonObject match the current
			// position of a recycled row.
			holder.allocation_ll_selected.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// v is the row's selection area; the check image is found inside it.
					ImageView imageView = (ImageView)v.findViewById(R.id.allocation_img_selected);
					if (imageView.isSelected()) {
						imageView.setSelected(false);
						hashMap.remove(key);
					} else {
						imageView.setSelected(true);
						hashMap.put(key, jsonObject.toString());
					}
					notifyDataSetChanged();
				}
			});
			// hashMap stays null until setSelectedOrders is called, and then no row is marked.
			if(hashMap != null && hashMap.containsKey(key)){
				holder.selected.setSelected(true);
			}else{
				holder.selected.setSelected(false);
			}
			return convertView;
		}
		/**
		 * Keeps the caller's map itself, so later changes on either side are shared, then redraws.
		 */
		public void setSelectedOrders(HashMap<String, String> hashMap){
			this.hashMap = hashMap;
			notifyDataSetChanged();
		}
		class OrdersHolder{
			public TextView name;
			public TextView addr;
			public ImageView selected;
			public LinearLayout allocation_ll_selected;
		}
	}
}
