/*
 * Shows each element of a JSONArray as a row with a food name and a count written as "x N份",
 * reusing rows through ViewHolder. getCount treats a null array as empty.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrolix.urundc.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllMenuChildAdapter extends BaseAdapter {

	private Context context;
	private JSONArray listItem;
	

	public AllMenuChildAdapter(Context con, JSONArray JA) {
		this.context = con;
		this.listItem = JA;	
	}
	
	@Override
	public int getCount() {
		return listItem == null ? 0 : listItem.length();
	}

	@Override
	public Object getItem(int position) {
		JSONObject JB = null;
		try {
			JB = (JSONObject) listItem.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return listItem == null ? null : JB;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			// A new row is inflated only here; later calls reuse the holder stored in the view's
			// tag.
			convertView = View.inflate(context, R.layout.all_menu_child_adp_xml, null);
			viewHolder = new ViewHolder();
			viewHolder.all_menu_child_adp_text = (TextView) convertView.findViewById(R.id.all_menu_child_adp_text);
			viewHolder.all_menu_child_adp_count = (TextView) convertView.findViewById(R.id.all_menu_child_adp_count);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			// A missing FoodName or Count key ends this block early, so a recycled row can keep
			// text from its previous position.
			JSONObject JA = (JSONObject) listItem.get(position);
			viewHolder.all_menu_child_adp_text.setText(JA.getString("FoodName").toString());
			// Example: Count 2 gives the text "x 2份".
			viewHolder.all_menu_child_adp_count.setText("x " + JA.getString("Count").toString() + "份");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	private class ViewHolder{
		TextView all_menu_child_adp_text, all_menu_child_adp_count;
	}

}
