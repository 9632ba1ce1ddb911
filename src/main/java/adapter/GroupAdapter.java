/*
 * Shows company names in the popup's row layout, colouring the name equal to the one given to
 * setSelectedName green and all others dark grey.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrolix.urundc.R;

import java.util.ArrayList;

/** The company popup's rows; the row named by setSelectedName is highlighted. */
public class GroupAdapter extends ArrayAdapter<String> {
	private String selectedName;

	public GroupAdapter(Context context, ArrayList<String> list) {
		super(context, R.layout.pop_item_view, R.id.groupItem, list);
	}

	/**
	 * Rows already drawn keep their colour until the adapter binds them again.
	 */
	public void setSelectedName(String name) {
		selectedName = name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setTextColor(getItem(position).equals(selectedName) ? Color.parseColor("#3CB371") : Color.DKGRAY);
		return view;
	}
}
