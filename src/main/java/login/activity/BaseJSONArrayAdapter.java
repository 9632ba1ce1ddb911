/*
 * Counts rows from the array's current length and returns the raw element at a position, or null
 * when the position is out of range. The field is public, so a caller can replace the array.
 */
package login.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import org.json.JSONArray;

/** A list adapter over the objects of a JSONArray; subclasses make the rows. */
public abstract class BaseJSONArrayAdapter extends BaseAdapter {
	public JSONArray jsonArray;
	protected LayoutInflater mInflater;

	public BaseJSONArrayAdapter(Context context, JSONArray jsonArray) {
		this.jsonArray = jsonArray;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		return jsonArray.opt(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they are not stable if the array changes.
		return position;
	}
}
