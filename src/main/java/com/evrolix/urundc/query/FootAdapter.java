/*
 * Binds a JSONArray of dish objects to rows of R.layout.item_listview, each showing the dish name,
 * an xN quantity and a ￥ amount. getView reuses recycled rows through HolderView, which finds each
 * TextView on first request and caches it on the row's tag. Each row reads dish_name, dish_num and
 * dish_price, and a JSONException is only printed, which can leave a row partly filled.
 */
package com.evrolix.urundc.query;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrolix.urundc.R;

import core.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FootAdapter extends BaseAdapter {
	/**
	 * Backing data: its length is the row count, and each index must hold a JSONObject.
	 */
	JSONArray jsonObject;
	String d=QueryActivity.da;
	Context context;
	public FootAdapter(JSONArray jsonObject,Context context) {
		this.jsonObject=jsonObject;
		this.context=context;
	}
	@Override
	public int getCount() {
		return jsonObject.length();
	}
	@Override
	public Object getItem(int position) {
		// Returns null when the index is out of range, because the JSONException is only printed.
		JSONObject jso=null;
		try {
			jso=(JSONObject) jsonObject.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jso;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View contextview, ViewGroup parent) {
		HolderView holderView=null;
		View view= contextview;
		JSONObject json;
		try {
			json = jsonObject.getJSONObject(pos);
			if (view==null) {
				view =LayoutInflater.from(context).inflate(R.layout.item_listview, null);
				holderView= new HolderView(view);
				view.setTag(holderView);
			}else {
				holderView= (HolderView) view.getTag();
			}
			holderView.getTe_caiping().setText(json.getString("dish_name"));
			holderView.getTe_shuliang().setText("x"+json.getString("dish_num"));
			// Quantities above 1 show the line total: the unit price goes through Util.dealFloat,
			// is multiplied by the count and goes through it again, so price 2.5 with count 3
			// gives 7.5 before dealFloat. dish_num must parse as an integer, or Integer.valueOf
			// throws NumberFormatException, which this method does not catch.
			if (Integer.valueOf(json.getString("dish_num")) >1) {
				Float Pirce=Float.parseFloat(json.getString("dish_price"));
				 Pirce= Util.dealFloat(Pirce);
				String count=json.getString("dish_num");
				Float d= Float.valueOf(count) * Pirce;
				d=Util.dealFloat(d);
				String fm= Float.toString(d);
				holderView.getTe_jiake().setText("￥"+fm);
			}else {
				// A quantity of 1 or less shows the unit price alone.
				Float f= Util.dealFloat(Float.valueOf(json.getString("dish_price")));
				holderView.getTe_jiake().setText("￥"+f);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return view;
	}
	class HolderView{
		private TextView	te_caiping;
		private	TextView		te_shuliang;
		private	TextView    te_jiake;
		private View view;
		public HolderView(View view) {
			this.view=view;
		}
		public TextView getTe_caiping() {
			// findViewById runs once per row view; later calls return the cached TextView.
			if (te_caiping==null) {
				te_caiping= (TextView) view.findViewById(R.id.te_caiping);
			}
			return te_caiping;
		}
		public void setTe_caiping(TextView te_caiping) {
			this.te_caiping = te_caiping;
		}
		public TextView getTe_shuliang() {
			if (te_shuliang == null) {
				te_shuliang= (TextView) view.findViewById(R.id.te_shuliang);
			}
			return te_shuliang;
		}
		public void setTe_shuliang(TextView te_shuliang) {
			this.te_shuliang = te_shuliang;
		}
		public TextView getTe_jiake() {
			if (te_jiake == null) {
				te_jiake= (TextView) view.findViewById(R.id.te_jiake);
			}
			return te_jiake;
		}
		public void setTe_jiake(TextView te_jiake) {
			this.te_jiake = te_jiake;
		}
	}
}
