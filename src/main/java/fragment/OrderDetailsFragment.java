/*
 * Displays one order's contact, address, times, discount and line items. The order is read from
 * JSON that was saved under "OrderDetails" in SharedPreferences before this fragment opens.
 * onCreateView parses that JSON and keeps the first element of its "Data" array. Then init binds
 * the views and wires the share button, and setData fills them. The "Details" and "Actives" lists
 * feed two ChildListViews, and the item-count total is summed from the "Details" entries.
 */
package fragment;

import adapter.OrderDetailsFrgAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.JSONResolve;
import tools.ShareDialog;

import widget.ChildListView;

public class OrderDetailsFragment extends Fragment {
	private TextView order_details_frg_people_phone;
	private TextView order_details_frg_address;
	private TextView order_details_frg_number;
	private TextView order_details_frg_createtime;
	private TextView order_details_frg_arrivetime;
	private TextView order_details_frg_listview_name;
	private TextView order_details_frg_listview_all;
	private TextView order_details_frg_listview_price;
	private TextView order_details_frg_listview_allcount;
	private TextView order_details_frg_listview_allprice;
	/**
	 * obj is element 0 of the stored "Data" array and is the single source for setData; it stays
	 * null when parsing fails.
	 */
	private JSONObject obj;
	private JSONArray array;
	private ChildListView order_details_frg_listView;
	private ChildListView order_details_frg_listView2;
	private Button order_details_frg_share;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.order_details_frg_xml, container, false);
		SharedPreferences p = getActivity().getSharedPreferences("OrderDetails", Context.MODE_PRIVATE);
		String objStr = p.getString("OrderDetails", "");
		// An empty or missing stored string makes the JSONObject constructor throw JSONException,
		// which is only printed; any other exception, such as an empty Data array, is shown as a
		// long toast.
		try {
			array = new JSONObject(objStr).getJSONArray("Data");
			obj = (JSONObject) array.get(0);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
		}
		// init must run before setData, which writes into the views that init looks up.
		init(view);
		setData();
		return view;
	}

	/**
	 * Header fields are read with getString, so one missing key aborts the rest of this try block
	 * and leaves the remaining header views unset.
	 */
	private void setData() {
		String Contacter = null;
		try {
			Contacter = obj.getString("Contacter");
			String Mobile = obj.getString("Mobile");
			String Address = obj.getString("Address");
			String OrderNum = obj.getString("OrderNum");
			String CreateTime = obj.getString("CreateTime");
			String GiveTime = obj.getString("GiveTime");
			String DiscountPrice = obj.getString("DiscountPrice");
			order_details_frg_people_phone.setText(Contacter + "        " + Mobile);
			order_details_frg_address.setText("地址:    " + Address);
			order_details_frg_number.setText("订单编号:    " + OrderNum);
			order_details_frg_createtime.setText("下单时间:    " + CreateTime);
			order_details_frg_arrivetime.setText("送达时间:    " + GiveTime);
			order_details_frg_listview_name.setText("优惠券");
			order_details_frg_listview_price.setText(DiscountPrice);
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		// Each list gets its own adapter, built with the same key string that was used to extract
		// its rows.
		List<Map<String, Object>> listDetails = JSONResolve.resolveDetails(obj, "Details");
		OrderDetailsFrgAdapter adapterDetails = new OrderDetailsFrgAdapter(getActivity(), listDetails, "Details");
		order_details_frg_listView.setAdapter(adapterDetails);

		List<Map<String, Object>> listActives = JSONResolve.resolveDetails(obj, "Actives");
		OrderDetailsFrgAdapter adapterActives = new OrderDetailsFrgAdapter(getActivity(), listActives, "Actives");
		order_details_frg_listView2.setAdapter(adapterActives);

		// The totals row is filled only when there is at least one detail entry; e.g. dish_num
		// values 2 and 3 give "5份".
		if (listDetails != null && listDetails.size() > 0) {
			int len = listDetails.size();
			int counts = 0;
			for (int i = 0; i < len; i++) {
				// Each row's dish_num is converted with toString and parseInt, so a non-numeric
				// value throws here.
				int count = Integer.parseInt(listDetails.get(i).get("dish_num").toString());
				counts += count;
			}
			order_details_frg_listview_all.setText("合计");
			order_details_frg_listview_allcount.setText(counts + "份");
			try {
				// The displayed total price comes straight from the order's "Sum" field, not from
				// the per-row values.
				order_details_frg_listview_allprice.setText("￥ " + obj.getString("Sum"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Binds every view field by id and then attaches the share handler, so nothing here may run
	 * before the layout is inflated.
	 */
	private void init(View view) {
		order_details_frg_people_phone = (TextView) view.findViewById(R.id.order_details_frg_people_phone);
		order_details_frg_address = (TextView) view.findViewById(R.id.order_details_frg_address);
		order_details_frg_number = (TextView) view.findViewById(R.id.order_details_frg_number);
		order_details_frg_createtime = (TextView) view.findViewById(R.id.order_details_frg_createtime);
		order_details_frg_arrivetime = (TextView) view.findViewById(R.id.order_details_frg_arrivetime);
		order_details_frg_listview_name = (TextView) view.findViewById(R.id.order_details_frg_listview_name);
		order_details_frg_listview_price = (TextView) view.findViewById(R.id.order_details_frg_listview_price);
		order_details_frg_listView = (ChildListView) view.findViewById(R.id.order_details_frg_listView);
		order_details_frg_listView2 = (ChildListView) view.findViewById(R.id.order_details_frg_listView2);
		order_details_frg_share = (Button) view.findViewById(R.id.order_details_frg_share);
		order_details_frg_listview_all = (TextView) view.findViewById(R.id.order_details_frg_listview_all);
		order_details_frg_listview_allcount = (TextView) view.findViewById(R.id.order_details_frg_listview_allcount);
		order_details_frg_listview_allprice = (TextView) view.findViewById(R.id.order_details_frg_listview_allprice);
		share();
	}

	/**
	 * A tap on the share button opens ShareDialog for the hosting activity.
	 */
	private void share() {
		order_details_frg_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareDialog.shareDialog(getActivity());
			}
		});
	}
}
