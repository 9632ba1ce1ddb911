/*
 * Backs a grid of administrator tiles from maps keyed by TrueName, with the last list entry drawn
 * as the add tile. setStatus flips a delete mode and redraws, so the remove mark shows on every
 * tile except the add tile.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolix.urundc.R;

import java.util.List;
import java.util.Map;

/** The administrators' grid: one tile per TrueName, the last tile adds; setStatus toggles the delete marks. */
public class AdministratorAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> listItems;
	private boolean isDelete;

	public AdministratorAdapter(Context context, List<Map<String, Object>> listItems) {
		this.mContext = context;
		this.listItems = listItems;
	}

	public void setStatus() {
		isDelete = !isDelete;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.view_grid, null);
		}
		// The add tile is whatever entry is last, so the list must end with it; its TrueName is
		// still shown as text.
		boolean add = position == listItems.size() - 1;
		Map<String, Object> map = getItem(position);
		((TextView) convertView.findViewById(R.id.text_title)).setText(String.valueOf(map.get("TrueName")));
		((ImageView) convertView.findViewById(R.id.icon)).setImageResource(add ? R.drawable.icon_addpic_unfocused : R.drawable.icon_head);
		// With delete mode off, or on the add tile, the mark is GONE; both branches are set on
		// every bind because convertView is reused.
		convertView.findViewById(R.id.remove).setVisibility(isDelete && !add ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
