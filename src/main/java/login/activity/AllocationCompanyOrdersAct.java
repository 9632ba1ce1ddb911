/*
 * Shows one company's orders, passed as a JSON array string in the "orders" extra. The user can
 * filter them by contact or address, tick orders, and send the ticked order numbers to the
 * order-state endpoint with state 4 or 5. The ticked set lives in companySelectedOrders, a map
 * keyed by OrderNum that the activity and its adapter share by reference, so row taps, image taps
 * and select-all all change the same set. After a successful update the list is rebuilt from the
 * response, and the selection and search box are cleared. The back button then returns result code
 * 1.
 */
package login.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import core.MyToast;
import core.ParseNetData;
import core.UrunApp;
import core.Util;

import http.ApiConfig;
import http.GeneralNet;

import java.util.HashMap;
import java.util.Iterator;

import login.userInfo.UserLocalInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:派单管理——选中公司，供接单的订单
 */

public class AllocationCompanyOrdersAct extends Activity {
    private ListView company_orders_lv_orders;
    private EditText search_ev_content;
    /**
     * Full, unfiltered order list. Searches always filter this array while the adapter holds the
     * filtered result, and a successful state change replaces it.
     */
    private JSONArray companyOrders;
    /**
     * Selected orders keyed by OrderNum. Only the keys are ever read, so the value may be either
     * the order's JSON text (single taps) or the key itself (select-all).
     */
    private HashMap<String, String> companySelectedOrders;
    private OrdersAdapter ordersAdapter;
    /**
     * Set once a state update succeeds, so btnLeft can report the change to the caller with result
     * code 1.
     */
    private boolean isChanged = false;
    private String companyId;
    private String companyName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_allocation_company_orders);
        UrunApp.getInstance().addActivity(this);

        company_orders_lv_orders = findViewById(R.id.company_orders_lv_orders);
        search_ev_content = findViewById(R.id.search_ev_content);
        this.companySelectedOrders = new HashMap<>();
        super.onCreate(savedInstanceState);
        String orders = getIntent().getStringExtra("orders");
        companyName = getIntent().getStringExtra("companyName");
        companyId = getIntent().getStringExtra("companyId");
        TextView textView = findViewById(R.id.allocation_tv_left_title);
        textView.setText(companyName);
        textView.setSelected(true);
        try {
            companyOrders = new JSONArray(orders);
            setListViewAdapeter(companyOrders);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Attached after the adapter because each text change casts the list's current adapter and
        // rewrites its array.
        setTextWatch(search_ev_content);
    }

    private void setTextWatch(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // 开始搜索
                String keyword = editText.getText().toString();
                // Runs on every edit, including the programmatic clears in searchCancel and after
                // a successful update. It swaps only the adapter's array, so companyOrders keeps
                // every order.
                OrdersAdapter orders = (OrdersAdapter) (company_orders_lv_orders
                        .getAdapter());
                orders.jsonArray = findItemsByKey(keyword, companyOrders);
                orders.notifyDataSetChanged();
            }
        });
    }

    /**
     * 根据关键字查找对应包含关键字的项目集合
     */
    public JSONArray findItemsByKey(String key, JSONArray jsonArray) {
        // A blank or whitespace-only key returns a copy of the whole array, made by reparsing its
        // JSON text. Otherwise an order is kept when its Contact or CusAddress contains the
        // untrimmed key as a case-sensitive substring. For example, key "Oak" keeps an order with
        // CusAddress "5 Oak Rd" and drops one with Contact "Lee" and CusAddress "2 Elm St".
        JSONArray results;
        JSONObject order;
        if (key.trim().equals("")) {
            try {
                results = new JSONArray(jsonArray.toString());
                return results;
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
        results = new JSONArray();
        int len = jsonArray.length();
        for (int i = 0; i < len; i++) {
            order = jsonArray.optJSONObject(i);
            if ((order.has("Contact") && order.optString("Contact").contains(
                    key))
                    || (order.has("CusAddress") && order.optString("CusAddress")
                    .contains(key))) {
                results.put(order);
            }
        }
        Util.showSystemLog("selected:" + results);
        return results;
    }

    public void setListViewAdapeter(JSONArray jsonArray) throws JSONException {
        if (jsonArray == null) {
            jsonArray = new JSONArray();
        }
        ordersAdapter = new OrdersAdapter(this, jsonArray);
        // Hands the shared map to the adapter so getView can draw each row's ticked state from it.
        ordersAdapter.setSelectedOrders(companySelectedOrders);
        company_orders_lv_orders.setAdapter(ordersAdapter);

        company_orders_lv_orders.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Row taps toggle the same image flag and map entry as tapping the image inside
                // getView. The image's current selected flag decides which way to toggle, and the
                // redraw then makes every visible row match the map.
                ImageView selectView = (ImageView) view.findViewById(R.id.allocation_img_selected);
                // getItemAtPosition reads from the adapter's current, possibly filtered, array, so
                // the position maps to the order actually shown.
                JSONObject jsonObject = (JSONObject) parent.getItemAtPosition(position);
                String key = jsonObject.optString("OrderNum");
                if (selectView.isSelected()) {
                    selectView.setSelected(false);
                    companySelectedOrders.remove(key);
                } else {
                    selectView.setSelected(true);
                    companySelectedOrders.put(key, jsonObject.toString());
                }
                ordersAdapter.notifyDataSetChanged();
            }

        });

    }

    /**
     * 返回按钮事件
     */
    public void btnLeft(View view) {
        // Without a successful update the activity finishes with the default result.
        if (isChanged) {
            setResult(1);
        }
        finish();
    }

    /**
     * 搜索框，搜索事件
     */
    public void btnSearch(View view) {

    }

    /**
     * 全选按钮，全选厂区所有订单
     */
    public void btnSelectAll(View view) {
        TextView textView = (TextView) view;
        // The button's label doubles as its state: "全选" means the next tap selects and "取消" means
        // it clears. Select-all covers every order in companyOrders, including ones hidden by the
        // current search.
        if (textView.getText().toString().equals("全选")) {
            textView.setText("取消");
            setSelectedOrders(companyOrders, companySelectedOrders);
        } else {//点击取消
            textView.setText("全选");
            companySelectedOrders.clear();
        }
        ((OrdersAdapter) company_orders_lv_orders.getAdapter()).notifyDataSetChanged();
    }

    /**
     * 取消按钮：清空搜索栏
     */
    public void searchCancel(View view) {
        search_ev_content.setText("");
    }

    /**
     * Puts each non-empty OrderNum into the map with itself as value. Orders without OrderNum are
     * skipped, and existing keys are overwritten, so repeated calls leave the same set.
     */
    public void setSelectedOrders(JSONArray jsonArray, HashMap<String, String> hashMap) {
        JSONObject jsonObject;
        int len = jsonArray.length();
        for (int i = 0; i < len; i++) {
            jsonObject = jsonArray.optJSONObject(i);
            String key = "";
            if (jsonObject.has("OrderNum")) {
                key = jsonObject.optString("OrderNum");
            }
            if (!key.equals("")) {
                hashMap.put(key, key);
            }
        }

    }

    /**
     * 确认并通知，状态为4
     */
    public void btnConfirmation(View view) {
        completeOrders(4);
    }

    /**
     * 异常：直接状态发生一个异常,之状态为5
     */
    public void btnException(View view) {
        completeOrders(5);
    }

    /**
     * 完成订单：改变订单状态
     */
    private void completeOrders(int state) {
        // The joined string is empty only when nothing is selected; that case shows a toast and
        // sends nothing.
        String orderNums = getSlectedOrders(companySelectedOrders);
        if (orderNums.equals("")) {
            MyToast.showToast(getApplicationContext(), "请至少选择一项～", Toast.LENGTH_LONG);
        } else {
            Bundle bundle = new Bundle();
            // CusCompanyIds is always sent empty. The request is driven by OrderNums, for example
            // "A1,B2," for two selected orders, plus the current user's CustomerId as SenderId and
            // the state as text.
            bundle.putString("CusCompanyIds", "");
            bundle.putString("OrderNums", orderNums);
            bundle.putString("SenderId", UserLocalInfo.getJsonUserLocalInfo(getApplicationContext()).optString("CustomerId"));
            bundle.putString("State", "" + state);
            GeneralNet.generalNetProcess(AllocationCompanyOrdersAct.this,
                    Util.getServiceIP() + ApiConfig.updateOrdersState, bundle,
                    new GeneralNet.AfterAction() {
                        @Override
                        public void onResponse(JSONObject jsonObject)
                                throws JSONException {
                            // statusCode and msg are inherited from AfterAction and are read only
                            // after super.onResponse has handled the reply.
                            super.onResponse(jsonObject);
                            if (statusCode == 200) {
                                // The list is rebuilt before the selection is cleared. Clearing
                                // the search text then fires afterTextChanged, which re-filters
                                // the new companyOrders with a blank key and redraws. Resetting
                                // the label keeps btnSelectAll's text-based toggle in step with
                                // the now empty selection.
                                updateOrders(jsonObject);
                                //	清空companySelectedOrders的信息
                                companySelectedOrders.clear();
                                //去除搜索框的内容
                                search_ev_content.setText("");
                                //取消全选
                                ((TextView) findViewById(R.id.allocation_tv_select_all)).setText("全选");
                            } else {
                                // A non-200 reply leaves the selection and search text in place so
                                // the user can retry.
                                MyToast.showToast(getApplicationContext(), msg,
                                        Toast.LENGTH_LONG);
                            }
                        }

                        @Override
                        public void onFailure() {
                            MyToast.showToast(getApplicationContext(),
                                    getApplicationContext().getResources()
                                            .getString(R.string.net_error), Toast.LENGTH_LONG);
                            super.onFailure();
                        }

                    });
        }
    }

    /**
     * @Description 更新订单状态
     */
    private void updateOrders(JSONObject jsonObject) throws JSONException {
        // Marked changed as soon as a successful reply arrives, even when this company is absent
        // from CompanyList.
        isChanged = true;
        // The CompanyList entry whose CusCompanyId equals companyId replaces the rows; none left
        // empties them (the caller's search reset redraws).
        JSONArray jsonArray = (JSONArray) ParseNetData.getFromObject(jsonObject, "CompanyList");
        companyOrders = new JSONArray();
        int len = jsonArray.length();
        for (int i = 0; i < len; i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            // Matching is by exact string equality of CusCompanyId with the companyId extra, and
            // the break means only the first match is used.
            if (object.optString("CusCompanyId").equals(companyId)) {
                companyOrders = object.optJSONArray("Customers");
                OrdersAdapter orders = (OrdersAdapter) company_orders_lv_orders
                        .getAdapter();
                orders.jsonArray = companyOrders;
                orders.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * @Description 根据hashMap获取选中的元素
     */
    private String getSlectedOrders(HashMap<String, String> hashMap) {
        // Appends a comma after every key, so keys A1 and B2 give "A1,B2," or "B2,A1,". Order
        // follows the HashMap, not the list. An empty map gives "".
        Iterator<String> iterator = hashMap.keySet().iterator();
        StringBuffer buffer = new StringBuffer();
        while (iterator.hasNext()) {
            buffer.append(iterator.next() + ",");
        }
        return buffer.toString();
    }

    /**
     * List adapter over the current, possibly filtered, order array. The activity swaps its
     * jsonArray field directly and then calls notifyDataSetChanged.
     */
    class OrdersAdapter extends BaseJSONArrayAdapter {

        /**
         * The activity's companySelectedOrders, set through setSelectedOrders. While it is null,
         * every row shows unticked.
         */
        private HashMap<String, String> hashMap;

        public OrdersAdapter(Context context, JSONArray jsonArray) {
            super(context, jsonArray);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrdersHolder holder;
            // Recycles row views: the holder caches the three child views on first inflation and
            // is read back from the tag afterwards.
            if (convertView == null) {
                holder = new OrdersHolder();
                convertView = mInflater.inflate(R.layout.item_lv_allocation_orders, null);
                holder.name = (TextView) convertView
                        .findViewById(R.id.allocation_name);
                holder.addr = (TextView) convertView
                        .findViewById(R.id.allocation_address);
                holder.selected = (ImageView) convertView
                        .findViewById(R.id.allocation_img_selected);
                convertView.setTag(holder);
            } else {
                holder = (OrdersHolder) convertView.getTag();
            }
            final JSONObject jsonObject = (JSONObject) getItem(position);
            final String name = jsonObject.optString("Contact");
            final String address = jsonObject.optString("CusAddress");
            final String key = jsonObject.optString("OrderNum");
            holder.name.setText(name);
            holder.addr.setText(address);
            // Rebound on every call because a recycled image would otherwise keep the key and JSON
            // of the order it showed before.
            holder.selected.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.isSelected()) {
                        v.setSelected(false);
                        hashMap.remove(key);
                    } else {
                        v.setSelected(true);
                        hashMap.put(key, jsonObject.toString());
                    }
                    notifyDataSetChanged();
                }
            });
            // Recycled rows carry the previous row's selected flag, so the flag is reset from the
            // map on every bind.
            if (hashMap == null || !hashMap.containsKey(key)) {
                holder.selected.setSelected(false);
            } else {
                holder.selected.setSelected(true);
            }
            return convertView;
        }

        public void setSelectedOrders(HashMap<String, String> hashMap) {
            this.hashMap = hashMap;
            notifyDataSetChanged();
        }

        /**
         * Click listener that copies the clicked view's new selected state onto the row view it
         * was built with.
         */
        class SelectedState implements View.OnClickListener {

            private View convertView;

            public SelectedState(View convertView) {
                this.convertView = convertView;
            }

            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    v.setSelected(false);
                    convertView.setSelected(false);
                } else {
                    v.setSelected(true);
                    convertView.setSelected(true);
                }
            }

        }

        class OrdersHolder {
            public TextView name;
            public TextView addr;
            public ImageView selected;
        }
    }

}
