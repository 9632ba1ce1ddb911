/*
 * Lists, adds, edits, deletes and sets the default of a customer's delivery addresses, and in
 * choose mode returns the tapped address to the caller. Every request goes through addrAction,
 * which encrypts a JSON body and posts it to one address endpoint, with ExcuteType picking the
 * operation. Network callbacks store the reply in jsonData and post an arg1 code to handler, which
 * rebuilds the list from the Data array or reacts to the error. The add/edit dialog builds
 * cascading province, city and district spinners from the parallel city and county arrays, which
 * the edit path reorders so the edited place is shown first.
 */
package activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import core.CheckingPhone;
import core.DesEcbUtil;
import core.MyToast;
import core.UrunApp;
import core.Util;

import http.ApiConfig;
import http.GeneralNet;

import login.userInfo.UserLocalInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址管理
 * choiceAddr 是否是选择地址
 */
public class ManagerAddrAct extends Activity implements View.OnClickListener {
    private ListView addrList;
    ArrayAdapter<String> provinceAdapter = null;
    ArrayAdapter<String> cityAdapter = null;
    ArrayAdapter<String> countyAdapter = null;
    private AddrAdapter adapter;
    /**
     * Last address array taken from a successful reply; showAddrList rebuilds the adapter from it,
     * so on a network or server failure the previous rows are shown again.
     */
    private JSONArray js;
    /**
     * jsonData is written by each network callback and read afterwards by handler; jsonAddress
     * keeps the last body submitted from the dialog so HttpSubmit can reuse its Address text.
     */
    private JSONObject jsonData, jsonAddress = new JSONObject();
    private TextView manager_tv_add;
    private LinearLayout ll_return_img;
    private Spinner spin_province;
    private Spinner spin_city;
    private Spinner spin_county;
    private EditText manager_addr_add_name;
    private EditText manager_addr_add_phone;
    private EditText tv_detailed_address;
    private TextView manager_addr_btn_add;
    /**
     * Id of the row whose edit link was tapped; sent as AddressId when the edit dialog is
     * confirmed.
     */
    private int addressId;
    /**
     * Name, phone and detail text taken from a row by its edit link and used to prefill the dialog
     * in edit mode.
     */
    String item_name;
    String item_phone;
    String item_addr;
    private String[] province = {"广东省"};
    /**
     * Row i holds the cities of province i, and county[i][j] holds the districts of city[i][j];
     * citySort swaps entries in both arrays together to keep this pairing.
     */
    private String[][] city = new String[][]{
            {"广州市", "深圳市", "韶关市", "珠海市"},
            {"长宁区", "静安区", "普陀区", "闸北区", "虹口区",},
            {"和平区", "河东区", "河西区", "南开区", "河北区", "红桥区", "塘沽区", "汉沽区", "大港区", "东丽区",},
            {"东城区", "西城区", "崇文区", "宣武区", "朝阳区", "海淀区", "丰台区", "石景山区", "门头沟区", "房山区", "通州区", "顺义区", "大兴区", "昌平区", "平谷区", "怀柔区", "密云县", "延庆县"}};
    private String[][][] county = new String[][][]{
            {{"天河区", "荔湾区", "越秀区", "白云区", "萝岗区", "海珠区", "黄埔区", "花都区", "从化市", "增城市", "番禺区", "南沙区"},
                    {"宝安区", "福田区", "龙岗区", "罗湖区", "南山区", "盐田区"},
                    {"武江区", "浈江区", "曲江区", "乐昌市", "南雄市", "始兴县", "仁化县", "翁源县", "新丰县", "乳源县"},
                    {"香洲区", "斗门区", "金湾区",}},
            {{"无"}, {"无"}, {"无"}, {"无"}, {"无"},},
            {{"无"}, {"无"}, {"无"}, {"无"}, {"无"}, {"无"}, {"无"}, {"无"}, {"无"}, {"无"},},
            {{"无"}, {"无"}, {"无"}, {"无"}, {"无"}, {"无"}, {"无"}, {"无"}, {"无"}, {"无"}, {"无"}, {"无"}, {"无"}, {"无"}, {"无"}, {"无"}, {"无"}, {"无"},}
    };

    /**
     * Finishes without calling setResult, so a caller in choose mode gets RESULT_CANCELED and no
     * address.
     */
    public void btnLeft(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the screen, wires row taps, then asks for the address list with ExcuteType 4; the
        // reply arrives later through handler as code 1.
        setContentView(R.layout.manager_addr_act);
        TextView headerTextview = (TextView) findViewById(R.id.header_tv_left_title);
        headerTextview.setText("地址管理");

        addrList = (ListView) findViewById(R.id.manager_lv_addr);

        //切换地址 添加listview点击事件
        addrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                view.setSelected(true);
                // Tapping a row only returns an address when the caller passed choiceAddr = 1;
                // otherwise the tap just marks the row selected.
                if (getIntent().getIntExtra("choiceAddr", 0) == 1) {
                    Intent intent = new Intent();
                    JSONObject js = (JSONObject) parent.getItemAtPosition(pos);
                    Util.showSystemLog("managerAddr:============" + js.toString());
                    try {
                        // Copies Id into AddressId because the delete handler matches the stored
                        // address by AddressId, and other readers of useraddr may expect that key.
                        js.put("AddressId", js.getInt("Id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Saves the chosen address so it survives after this screen closes; deleting
                    // the same address later clears this store.
                    UrunApp.userAddr.edit().putString("useraddr", js.toString()).commit();
                    intent.putExtra("useraddr", js.toString());
                    // Result code 40001 carries the address JSON under useraddr in the returned
                    // intent.
                    setResult(40001, intent);
                    ManagerAddrAct.this.finish();
                }
            }
        });

        JSONObject jsonObject = new JSONObject();  //请求地址列表参数
        try {
            jsonObject.put("CustomerId", UserLocalInfo.getJsonUserLocalInfo(this).opt("CustomerId"));
            jsonObject.put("ExcuteType", "4");  //4 地址列表的请求
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // All five address operations use this same URL; only ExcuteType in the body differs.
        addrAction(Util.getServiceIP() + ApiConfig.address, jsonObject, 1);
        manager_tv_add = (TextView) findViewById(R.id.manager_tv_add);
        manager_tv_add.setOnClickListener(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * 地址模块接口调用
     */
    public void addrAction(String action, JSONObject jsonObject, int requestType) {
        Bundle bundle = new Bundle();
        // The server receives the JSON DES-encrypted with DesEcbUtil.KEY under the bundle key
        // json.
        bundle.putString("json", DesEcbUtil.encryptDES(jsonObject.toString(), DesEcbUtil.KEY));
        http.GeneralNet.generalNetProcess(this, action, bundle, new GeneralNet.AfterAction() {
            @Override
            public void onResponse(JSONObject result) throws JSONException {
                super.onResponse(result);
                // Stored before the message is sent, so handler reads this reply; a newer reply
                // arriving first would replace it.
                jsonData = result;
                if (this.statusCode == 200) {
                    // Code 1 means the status was 200, code 30001 any other status; handler
                    // decides from these alone.
                    Message msg = handler.obtainMessage();
                    msg.arg1 = 1; // 成功返回标识
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.arg1 = 30001; // 失败返回标识
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure() {
                super.onFailure();
                Message msg = handler.obtainMessage();
                // Code 3 makes handler redraw from the last known js, undoing the blanking done by
                // a delete.
                msg.arg1 = 3; // 网络失败标识
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 显示地址列表
     */
    private void showAddrList() {
        // js stays null until the first successful reply, so before that nothing is bound to the
        // list.
        if (js != null) {
            adapter = new AddrAdapter(js, ManagerAddrAct.this);
            addrList.setAdapter(adapter);
        }
    }

    //事件对象处理
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.manager_tv_add:
                createDialog("0");
                break;
        }
    }

    //处理接口返回结果
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Code 1 is any successful address operation, 2 a successful service-area request, 3 a
            // network failure and 30001 a server error; each success is treated as carrying the
            // full list in Data.
            switch (msg.arg1) {
                case 2:
                    MyToast.showToast(ManagerAddrAct.this, "客服人员已收到,感谢您的申请", Toast.LENGTH_LONG);
                    break;
                case 3:
                    showAddrList();
                    break;
                case 1:
                    try {
                        // A successful reply without a Data array throws here, and the list is
                        // left as it was.
                        js = jsonData.getJSONArray("Data");
                        showAddrList();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 30001:
                    // Restores the last list first, because a delete may have emptied the adapter
                    // before the request.
                    showAddrList();
                    try {
                        //返回错误 如果错误原因是地址不在范围内 可以申请开放
                        if (jsonData.getString("Message") != null && jsonData.getString("Message").equals("该地址不在服务范围之内")) {
                            ApplicationAddress();
                        } else {
                            Toast.makeText(ManagerAddrAct.this, jsonData.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        /**
         * 申请 客服开放
         */
        private void ApplicationAddress() {
            // Non-cancelable, so the user must choose to apply or cancel.
            AlertDialog.Builder ald = new AlertDialog.Builder(ManagerAddrAct.this);
            ald.setMessage("    客官,您输入的地址暂时不在小二服务范围之内~是否需要申请开放呢?");
            ald.setCancelable(false);
            ald.setPositiveButton("申请开放", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    HttpSubmit(); //申请开放
                }
            });
            ald.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog ad = ald.create();
            ad.show();
        }
    };

    private void HttpSubmit() {
        // Sends a service-area request with TypeId 7 to the idea_submit endpoint, using the stored
        // customer fields and the address last typed into the dialog.
        JSONObject jsonInfo = UserLocalInfo.getJsonUserLocalInfo(ManagerAddrAct.this);
        JSONObject object = new JSONObject();
        Bundle bundle = new Bundle();
        try {
            object.put("CustomerId", jsonInfo.optString("CustomerId"));
            object.put("CustomerName", jsonInfo.optString("CustomerName"));
            object.put("TypeId", "7");
            object.put("CompanyId", jsonInfo.optString("CompanyId"));
            // jsonAddress starts as an empty object, so before any dialog submit the content is an
            // empty string.
            object.put("Content", jsonAddress.optString("Address"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bundle.putString("json", DesEcbUtil.encryptDES(object.toString(), DesEcbUtil.KEY));
        GeneralNet.generalNetProcess(ManagerAddrAct.this, Util.getServiceIP() + ApiConfig.idea_submit, bundle, new GeneralNet.AfterAction() {
            @Override
            public void onResponse(JSONObject result) throws JSONException {
                super.onResponse(result);
                // On 200 handler shows the thank-you toast via code 2; otherwise the callback's
                // msg text is shown directly.
                if (this.statusCode == 200) {
                    Message msg = handler.obtainMessage();
                    msg.arg1 = 2; // 成功返回标识
                    handler.sendMessage(msg);
                } else {
                    MyToast.showToast(ManagerAddrAct.this, msg, Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * 会显示列表的Adapter
     */
    public class AddrAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private JSONArray jsonarray;
        public int default_pos;

        /**
         * Keeps the given array itself, so the rows are whatever js held when showAddrList ran.
         */
        public AddrAdapter(JSONArray array, Context context) {
            jsonarray = array;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final AddrHolder holder;
            // Reuses the recycled row and its holder so findViewById runs only when a row view is
            // first inflated.
            if (convertView == null) {
                holder = new AddrHolder();
                convertView = mInflater.inflate(R.layout.manager_list_item, null);
                holder.manager_addr_item_name = (TextView) convertView.findViewById(R.id.manager_addr_item_name);
                holder.manager_addr_item_phone = (TextView) convertView.findViewById(R.id.manager_addr_item_phone);
                holder.manager_addr_item_addr = (TextView) convertView.findViewById(R.id.manager_addr_item_addr);
                holder.manager_img_default = (ImageView) convertView.findViewById(R.id.manager_img_default);
                holder.default_address = (TextView) convertView.findViewById(R.id.default_address);
                holder.delete = (TextView) convertView.findViewById(R.id.delete);
                holder.tv_redact = (TextView) convertView.findViewById(R.id.tv_redact);
                convertView.setTag(holder);
            } else {
                holder = (AddrHolder) convertView.getTag();
            }
            JSONObject jo = new JSONObject();
            try {
                jo = (JSONObject) jsonarray.get(position);
                holder.manager_addr_item_name.setText(jo.getString("Contact"));
                holder.manager_addr_item_phone.setText(jo.getString("Mobile"));
                holder.manager_addr_item_addr.setText(jo.getString("Address"));
 
                // IsDefault 1 draws the checked radio; any other value draws the grey one.
                if (jo.getInt("IsDefault") == 1) {
                    holder.manager_img_default.setImageDrawable(getResources().getDrawable(R.drawable.pay_radio_ok));
                    // Records the last default row drawn; since only rendered rows pass here, its
                    // value depends on which rows have been drawn.
                    default_pos = position;
                } else {
                    holder.manager_img_default.setImageDrawable(getResources().getDrawable(R.drawable.pay_radio_hui));
                }
                //设置默认地址监听器
                holder.manager_img_default.setOnClickListener(new lvButtonListener(position));
                holder.default_address.setOnClickListener(new lvButtonListener(position));
                //编辑地址
                holder.tv_redact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item_name = holder.manager_addr_item_name.getText().toString();
                        item_phone = holder.manager_addr_item_phone.getText().toString();
                        String item_address = holder.manager_addr_item_addr.getText().toString();
                        // Splits the displayed address by fixed character offsets, relying on it
                        // having been built as province, city and district of three characters
                        // each plus detail; e.g. 广东省深圳市南山区科技路1号 gives city 深圳市 (3 to 6), district
                        // 南山区 (6 to 9) and detail 科技路1号. A text shorter than nine characters makes
                        // substring throw.
                        item_addr = holder.manager_addr_item_addr.getText().toString().substring(9);
                        String item_city = item_address.substring(3, 6);
                        String item_district = item_address.substring(6, 9);
                        // Moves this city and district to index 0 so the dialog, which always
                        // selects index 0, opens on them.
                        updateArrayData(item_city, item_district);
                        try {
                            JSONObject jsonObject = (JSONObject) addrList.getItemAtPosition(position);
                            addressId = jsonObject.getInt("Id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Edit mode: the dialog prefills from item_name, item_phone and item_addr
                        // and confirms with ExcuteType 5.
                        createDialog("1");
                    }
                });
                //删除地址
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONObject jsonObject = new JSONObject();  //删除地址参数
                        try {
                            // Row data comes from the list, so the Id is the server's address id
                            // rather than the row position.
                            JSONObject js = (JSONObject) addrList.getItemAtPosition(position);
                            final int addrId = js.getInt("Id");
                            jsonObject.put("AddressId", addrId);
                            jsonObject.put("CustomerId", UserLocalInfo.getJsonUserLocalInfo(ManagerAddrAct.this).opt("CustomerId"));
                            jsonObject.put("ExcuteType", "3");  //3删除地址的请求  默认地址为2
                            AlertDialog.Builder builder = new AlertDialog.Builder(ManagerAddrAct.this);
                            builder.setMessage("确定删除这个地址吗?\n");
                            builder.setCancelable(false);
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Empties the list at once; the reply to the delete request
                                    // refills it, or a failure restores the old js.
                                    adapter.removeAllItem();
                                    try {
                                        // If the chosen address stored by the item tap is the one
                                        // being deleted, the store is cleared.
                                        final String ua = UrunApp.userAddr.getString("useraddr", "");
                                        if (!ua.equals("")) {
                                            JSONObject jsonObject = new JSONObject(ua);
                                            int adressid = jsonObject.optInt("AddressId");
                                            if (addrId == adressid) {
                                                // clear removes every key in userAddr, not just
                                                // useraddr.
                                                UrunApp.userAddr.edit().clear().commit();
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Sends ExcuteType 3 with the deleted AddressId and the
                                    // customer id.
                                    addrAction(Util.getServiceIP() + ApiConfig.address, jsonObject, 1);
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        //把所编辑地址的城市和区县交换到数组首位

        public void updateArrayData(String item_city, String item_district) {
            // Must run before createDialog("1"), which reads city[0] and county[0][0].
            citySort(item_city);
            districtSort(item_district);
        }

        /* 交换 city 数据 */
        public void citySort(String ci) {
            // For each province row, a city equal to ci is swapped into slot 0, and its district
            // list is swapped with county[i][0] so the pairing holds; e.g. 深圳市 at [0][1] becomes
            // city[0][0] and county[0][0] becomes Shenzhen's districts. The swaps persist across
            // later dialogs.
            for (int i = 0; i < city.length; i++) {
                for (int j = i + 1; j < city[i].length; j++) {
                    if (city[i][j].equals(ci)) {
                        String ss = city[i][j];
                        city[i][j] = city[i][0];
                        city[i][0] = ss;
                        String[] row = county[i][j]; county[i][j] = county[i][0]; county[i][0] = row;
                    }
                }
            }
        }

        public void districtSort(String district) {
            // Scans every district list and swaps each match into slot 0 of its list; after
            // citySort this puts the edited district first in county[0][0], e.g. 南山区 moves ahead
            // of 宝安区.
            for (int i = 0; i < county.length; i++) {
                for (int j = i; j < county[i].length; j++) {
                    for (int k = 0; k < county[i][j].length; k++) {
                        if (county[i][j][k].equals(district)) {
                            String ss = county[i][j][k];
                            county[i][j][k] = county[i][j][0];
                            county[i][j][0] = ss;
                        }
                    }
                }
            }
        }

        /**
         * 通过position取得列表中对应成员的View
         */
        public View getViewByPosition(int pos, ListView listView) {
            // A visible position returns the live child; e.g. first visible 5 with 3 children
            // covers 5 to 7, so 6 maps to child 1. Other positions get a freshly built view that
            // is not on screen.
            final int firstListItemPosition = listView.getFirstVisiblePosition();
            final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
            if (pos < firstListItemPosition || pos > lastListItemPosition) {
                return listView.getAdapter().getView(pos, null, listView);
            } else {
                final int childIndex = pos - firstListItemPosition;
                return listView.getChildAt(childIndex);
            }
        }

        @Override
        public int getCount() {
            // Count follows the current array, so after removeAllItem the list shows no rows.
            return jsonarray.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the entry is missing or not readable as a JSON object.
            JSONObject jo = null;
            try {
                jo = (JSONObject) jsonarray.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jo;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Swaps in a new empty array rather than changing js, so showAddrList can still restore
         * the old rows.
         */
        public void removeAllItem() {
            jsonarray = new JSONArray();
            notifyDataSetChanged();
        }

        //代表item属性
        public class AddrHolder {
            public TextView manager_addr_item_name;
            public TextView manager_addr_item_phone;
            public TextView manager_addr_item_addr;
            public ImageView manager_img_default;
            public TextView delete, default_address, tv_redact;
        }

        /**
         * Captures the row position at bind time and sends the set-default request for that row
         * when clicked.
         */
        class lvButtonListener implements View.OnClickListener {
            private int position;

            lvButtonListener(int pos) {
                position = pos;
            }

            @Override
            public void onClick(View v) {
                try {
                    JSONObject jsonObject = new JSONObject();  //设置默认地址参数
                    // AddressId is sent as a string here, while delete and edit send it as a
                    // number.
                    jsonObject.put("AddressId", ((JSONObject) getItem(position)).getInt("Id") + "");
                    // A successful reply comes back as code 1 and the list is rebuilt from it.
                    jsonObject.put("ExcuteType", "2");  //2默认地址请求  删除为3
                    jsonObject.put("CustomerId", UserLocalInfo.getJsonUserLocalInfo(ManagerAddrAct.this).opt("CustomerId"));

                    addrAction(Util.getServiceIP() + ApiConfig.address, jsonObject, 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //添加地址弹窗
    static int provincePosition = 0;

    /**
     * "0" opens an empty add dialog; any other value opens edit mode with the item_ fields. Each
     * call rebinds the spinner and input fields to the new dialog views, and provincePosition
     * (static) links the province and city spinners.
     */
    private void createDialog(final String parameter) {
        final AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(true).create();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View inflate = layoutInflater.inflate(R.layout.manager_addr_add_act, null);
        spin_province = (Spinner) inflate.findViewById(R.id.spin_province);
        spin_city = (Spinner) inflate.findViewById(R.id.spin_city);
        spin_county = (Spinner) inflate.findViewById(R.id.spin_county);
        manager_addr_add_name = (EditText) inflate.findViewById(R.id.manager_addr_add_name);
        manager_addr_add_phone = (EditText) inflate.findViewById(R.id.manager_addr_add_phone);
        tv_detailed_address = (EditText) inflate.findViewById(R.id.tv_detailed_address);
        manager_addr_btn_add = (TextView) inflate.findViewById(R.id.manager_addr_btn_add);
        LinearLayout ll_return_img = (LinearLayout) inflate.findViewById(R.id.ll_return_img);


        if (parameter.equals("0")) {
            // The title view id comes from the cn.smssdk R class, which must match an id in the
            // manager_addr_add_act layout.
            TextView tv_title = (TextView) inflate.findViewById(cn.smssdk.R.id.tv_title);
            tv_title.setText("添加信息");
        } else {
            TextView tv_title = (TextView) inflate.findViewById(cn.smssdk.R.id.tv_title);
            tv_title.setText("编辑信息");
            //更新数据
            manager_addr_btn_add.setText("确定");
            manager_addr_add_name.setText(item_name);
            manager_addr_add_phone.setText(item_phone);
            tv_detailed_address.setText(item_addr);
        }
        // Spinners start from province 0, city[0] and county[0][0], all set to index 0, so the
        // first city and district of the current array order are preselected.
        provinceAdapter = new ArrayAdapter<String>(ManagerAddrAct.this, R.layout.spinner_item3, province);
        provinceAdapter.setDropDownViewResource(R.layout.spinner_item2);
        spin_province.setAdapter(provinceAdapter);
        spin_province.setSelection(0, true);
        cityAdapter = new ArrayAdapter<String>(ManagerAddrAct.this, R.layout.spinner_item3, city[0]);
        cityAdapter.setDropDownViewResource(R.layout.spinner_item2);
        spin_city.setAdapter(cityAdapter);
        spin_city.setSelection(0, true);
        countyAdapter = new ArrayAdapter<String>(ManagerAddrAct.this, R.layout.spinner_item3, county[0][0]);
        countyAdapter.setDropDownViewResource(R.layout.spinner_item2);
        spin_county.setAdapter(countyAdapter);
        spin_county.setSelection(0, true);

        dialog.setView(inflate);
        dialog.setCancelable(true);
        dialog.show();

        // Listeners are attached after the initial selections are set, so each province change
        // swaps the city list and records provincePosition for the city spinner.
        spin_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {//选择事件的监听；
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                cityAdapter = new ArrayAdapter<String>(ManagerAddrAct.this, R.layout.spinner_item3, city[position]);
                cityAdapter.setDropDownViewResource(R.layout.spinner_item2);
                spin_city.setAdapter(cityAdapter);
                provincePosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spin_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The district list is picked by the stored province position and the chosen city,
                // matching the parallel layout of city and county.
                countyAdapter = new ArrayAdapter<String>(ManagerAddrAct.this, R.layout.spinner_item3, county[provincePosition][position]);
                countyAdapter.setDropDownViewResource(R.layout.spinner_item2);
                spin_county.setAdapter(countyAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //取消弹窗
        ll_return_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //添加确定按钮
        manager_addr_btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = manager_addr_add_name.getText().toString();
                String phone = manager_addr_add_phone.getText().toString();
                String addr = tv_detailed_address.getText().toString();
                String p = spin_province.getSelectedItem().toString();
                String c = spin_city.getSelectedItem().toString();
                String d = spin_county.getSelectedItem().toString();
                // Any empty name, phone, detail, province, city or district stops the submit with
                // a toast.
                if (name == null || name.equals("") || phone == null || phone.equals("") || addr == null || addr.equals("") || p == null || p.equals("") || d == null || c.equals("") || d == null || d.equals("")) {
                    Toast.makeText(ManagerAddrAct.this, "信息没有填写完整！", Toast.LENGTH_LONG).show();
                } else {
                    // Phone format is checked only after the empty checks pass.
                    if (!CheckingPhone.isPhoneNumberValid(phone)) {
                        Toast.makeText(ManagerAddrAct.this, "号码格式有误！", Toast.LENGTH_LONG).show();
                    } else {
                        jsonAddress = new JSONObject();
                        try {
                            jsonAddress.put("CustomerId", UserLocalInfo.getJsonUserLocalInfo(ManagerAddrAct.this).opt("CustomerId"));
                            jsonAddress.put("contact", manager_addr_add_name.getText().toString());
                            jsonAddress.put("mobile", manager_addr_add_phone.getText().toString());
                            // Province, city, district and detail are joined with no separator;
                            // the edit path later splits this text back apart by offset.
                            jsonAddress.put("Address", spin_province.getSelectedItem().toString() + spin_city.getSelectedItem().toString() + spin_county.getSelectedItem().toString() + tv_detailed_address.getText().toString());
                            // ExcuteType 1 adds a new address; 5 updates the one whose id is in
                            // addressId.
                            if (parameter.equals("0")) {
                                jsonAddress.put("ExcuteType", "1");  //1 添加地址
                            } else {
                                jsonAddress.put("ExcuteType", "5");  //5 修改地址
                                jsonAddress.put("AddressId", addressId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        //先关闭弹窗再请求
                        dialog.dismiss();
                        // The reply is handled like any other address operation: code 1 rebuilds
                        // the list, code 30001 may offer the area request using this jsonAddress.
                        addrAction(Util.getServiceIP() + ApiConfig.address, jsonAddress, 1);
                    }
                }
            }
        });
    }
}
