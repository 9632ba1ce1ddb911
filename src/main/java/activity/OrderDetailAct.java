/*
 * Shows one order's details from the JSON string in the "order_detail" extra: address, extra cost,
 * total, delivery mode, and the dishes through the inner DishList adapter. A JSONException during
 * parsing shows a toast, leaving the rest of the views unfilled. Without the extra, only the title
 * and return button are set up. motifyState highlights a chosen number of progress steps in two
 * state layouts.
 */
package activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailAct extends Activity implements View.OnClickListener{
	LinearLayout order_state_img_layout;
	LinearLayout order_state_text_layout;
	LinearLayout order_pay_tv_total_cost_layout;
	LinearLayout order_dish_layout;

	private TextView pay_tv_total_cost;
	private TextView pay_tv_meals_cost;
	private TextView dish_quantity;
	private Button pay_btn;
	private ListView dish_list;
	private TextView pay_tv_addr;
	private TextView pay_tv_meals_type;
	/**
	 * Parsed order; it needs the keys address, othercost, sum, receiveType and foodName.
	 */
	public JSONObject order_detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.pay_detail_act);
		TextView title_name = (TextView)findViewById(cn.smssdk.R.id.tv_title);
		title_name.setText("订单详情");
		LinearLayout return_img =(LinearLayout) findViewById(R.id.ll_return_img);
		return_img.setOnClickListener(this);
		pay_tv_total_cost = (TextView) findViewById(R.id.order_pay_tv_total_cost);
		pay_tv_meals_cost = (TextView) findViewById(R.id.pay_tv_meals_cost);
		pay_tv_addr = (TextView) findViewById(R.id.order_addr);
		pay_tv_meals_type = (TextView) findViewById(R.id.pay_tv_meals_type);
		try {
			String order = getIntent().getStringExtra("order_detail");
			if(order != null) {
				order_detail = new JSONObject(order);
				DisplayMetrics dm = getResources().getDisplayMetrics();
				dish_list = (ListView) findViewById(R.id.order_dish_list);
				// The dish list is fixed at 20% of the screen height; for example, a 1920 px tall
				// screen gives 384 px.
				dish_list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				 (int)((float)dm.heightPixels * 0.2)
				));
				pay_tv_addr.setText(order_detail.getString("address"));
				pay_tv_meals_cost.setText(order_detail.getString("othercost"));
				order_pay_tv_total_cost_layout = (LinearLayout)findViewById(R.id.order_pay_tv_total_cost_layout);
				order_pay_tv_total_cost_layout.setVisibility(View.VISIBLE);
				pay_tv_total_cost.setText(order_detail.getString("sum"));
				// receiveType 1 shows home delivery ("送货上门"); any other value shows self-pickup
				// ("自取").
				pay_tv_meals_type.setText(order_detail.getInt("receiveType")==1? "送货上门" : "自取");
				DishList dl = new DishList(this, order_detail.getJSONArray("foodName"));
				dish_list.setAdapter(dl);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, "订单数据有误", Toast.LENGTH_SHORT).show();
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * 标记前 state 个订单状态为已完成
	 * @param state
	 */
	public void motifyState(int state) {
		// State values of zero or less are raised to 1, so at least the first step is marked. Both
		// state layouts must be assigned before calling.
		if (state <= 0) { state = 1;}
		// Text steps are every other child of the text layout, while image steps are consecutive.
		// For state 3, text children 0, 2 and 4 and image children 0, 1 and 2 are marked.
		for(int i=0;i<state;i++) {
			((LinearLayout)order_state_text_layout.getChildAt(i * 2)).getChildAt(0).setBackgroundResource(R.drawable.zf_btn_border_ok);
			((LinearLayout)order_state_img_layout.getChildAt(i)).getChildAt(0).setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_return_img: this.finish(); break;
		}
	}
	
	/**
	 * Adapter over the order's foodName array; each element is a JSON object holding dish_name and
	 * dish_num.
	 */
	public class DishList extends BaseAdapter{
	  JSONArray dishList;
	  public LayoutInflater mLayoutinfla;
	  TextView order_dish_name;
	  TextView order_dish_num;
	  Context context;
	  public DishList(Context context, JSONArray dishList) {
	  	this.context = context;
		  this.dishList = dishList;
		  String inflate = "layout_inflater";
		  // "layout_inflater" is the system service name for LayoutInflater.
		  mLayoutinfla = (LayoutInflater)context.getSystemService(inflate);
	  }
	  
	  @Override
		public int getCount() {
			return dishList.length();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns null when dishList.get throws JSONException, for example when the index is
			// outside the array.
			JSONObject jo = null;
			try {
				jo = (JSONObject)dishList.get(arg0);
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
			// Recycled rows are reused and only inflated when none is given.
			if (view == null)
				view = mLayoutinfla.inflate(R.layout.order_dish_list_item, null);
			try {
				JSONObject js = (JSONObject)dishList.get(pos);
				order_dish_name = (TextView) view.findViewById(R.id.order_dish_name);
    		order_dish_num = (TextView) view.findViewById(R.id.order_dish_num);
    		order_dish_name.setText(js.getString("dish_name"));
    		// The count gets an "x" prefix, so dish_num "2" shows as "x2". If either key is
    		// missing, the row keeps whatever text it already had.
    		order_dish_num.setText("x"+js.getString("dish_num"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	return view;
		}
	}
}
