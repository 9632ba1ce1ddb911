/*
 * Shows a list of companies and acts on a tap on a company name according to the mySign mode given
 * to the constructor. With mode 2 the tap opens DialogShow.companyNameDialog with the company's
 * name, id and code and the logged-in customer id. With mode 4 it saves the company id and admin
 * flag to the "companyidsave" preferences, then starts MainActivity with order_type 1. Any other
 * mode makes the tap do nothing. Rows reuse recycled views through a ViewHolder kept in the view's
 * tag.
 */
package adapter;

import activity.MainActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolix.urundc.R;

import core.DialogShow;
import core.UrunApp;

import java.util.List;
import java.util.Map;

public class CompanyGroupBuyAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> listItems;
	/**
	 * Only the values 2 and 4 are handled by the click listener.
	 */
	private int mySign;

	public CompanyGroupBuyAdapter(Context context,
			List<Map<String, Object>> listItems, int mySign) {
		this.context = context;
		this.listItems = listItems;
		this.mySign = mySign;
	}

	@Override
	public int getCount() {
		return listItems == null ? 0 : listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems == null ? null : listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.company_group_buy_adapter_xml, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.company_group_buy_adapter_imageview);
			viewHolder.company_name = (TextView) convertView
					.findViewById(R.id.company_group_buy_adapter_name);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Each row map must hold "Name", "CompanyId", "Code" and "IsAdmin"; a missing key makes
		// toString throw.
		Map<String, Object> map = listItems.get(position);

		viewHolder.company_name.setText(map.get("Name").toString());
		final String com_name = viewHolder.company_name.getText().toString();// 公司名
		// Comes from UrunApp.loginUser, falling back to "" when no customer id is stored.
		final String customerId = UrunApp.loginUser
				.getString("customerId", "").toString();// 用户id

		final String companyId = map.get("CompanyId").toString();// 公司id
		final String code = map.get("Code").toString();
		final String isAdmin = map.get("IsAdmin").toString();
		// A new listener is set on every bind, so a recycled view always acts on the values of its
		// current row.
		viewHolder.company_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mySign == 2) {
					
					DialogShow.companyNameDialog(context,com_name,customerId,companyId,code);
				} else if (mySign == 4) {
					// The preferences are saved before the activity starts; commit writes them
					// synchronously, so readers of "companyidsave" such as ApplyToJoinAdapter see
					// this company.
					save();
					Intent intent = new Intent(context, MainActivity.class);
					intent.putExtra("order_type", 1);
					context.startActivity(intent);

				}
			}

			private void save() {
				SharedPreferences mySharedPreferences = context
						.getSharedPreferences("companyidsave",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = mySharedPreferences.edit();
				edit.putString("companyId", companyId);
				edit.putString("yesNoAdmin",isAdmin);
				edit.commit();
			}
		});
			
		return convertView;
	}

	public class ViewHolder {
		public ImageView image;
		public TextView company_name;

	}

}
