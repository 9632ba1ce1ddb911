/*
 * Lists one row per key of a map from names to JSON arrays. Each row holds a nested ChildListView
 * bound to a new AllMenuChildAdapter over that key's array. The key list is copied once in the
 * constructor, so row order follows the map's key iteration and keys added later are not shown.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrolix.urundc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import widget.ChildListView;

/** One row per customer name, with that customer's dishes listed through AllMenuChildAdapter. */
public class AllMenuFatherAdapter extends BaseAdapter {

	private Context context;
	private Map<String, JSONArray> map;
	private List<String> names;

	public AllMenuFatherAdapter(Context con, Map<String, JSONArray> map) {
		this.context = con;
		this.map = map;
		// getItem looks values up through this snapshot, so a key removed from the map afterwards
		// yields null for its row.
		this.names = new ArrayList<String>(map.keySet());
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public JSONArray getItem(int position) {
		return map.get(names.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.all_menu_father_adp_xml, null);
		}
		((TextView) convertView.findViewById(R.id.all_menu_father_adp_father_text)).setText(names.get(position));
		((ChildListView) convertView.findViewById(R.id.all_menu_father_adp_child_listview)).setAdapter(new AllMenuChildAdapter(context, getItem(position)));
		return convertView;
	}
}
