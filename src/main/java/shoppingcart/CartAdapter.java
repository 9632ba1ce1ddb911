/*
 * Exposes the cart's goods map to a list view as an array copied once in the constructor, so count
 * and item lookups see the map only as it was then; item ids are plain positions.
 */
package shoppingcart;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import core.Util;

import java.util.HashMap;

public class CartAdapter extends BaseAdapter{

	public Context context;
	public HashMap<Integer, Goods> goods;
	public Object [] collection;
	public CartAdapter(Context context,HashMap<Integer, Goods> goods) {	
		this.context=context;
		this.goods=goods;
		// The map must not be empty: this log line reads element 0 and otherwise throws
		// ArrayIndexOutOfBoundsException.
		Util.showSystemLog("================"+goods.values().toArray()[0].getClass()+"");
		collection=goods.values().toArray();
	}
	
	@Override
	public int getCount() {
		return collection.length;
	}

	@Override
	public Object getItem(int position) {
		return collection[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
	
}
