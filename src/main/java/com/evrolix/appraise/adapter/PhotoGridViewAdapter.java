/*
 * Grid adapter over CompressionBimp.localUrl with one extra trailing cell. Positions below the
 * list size show a decoded thumbnail and a remove mark, and the position equal to the size shows
 * the add icon. With three photos, getCount is 4, position 3 is the add tile, and getItem returns
 * null there.
 */
package com.evrolix.appraise.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evrolix.appraise.CompressionBimp;
import com.evrolix.urundc.R;

import picupload.tools.Bimp;

/** Thumbnails of the chosen photos (CompressionBimp.localUrl), each with a remove mark, then an add tile. */
public class PhotoGridViewAdapter extends BaseAdapter {

	private Context context;

	public PhotoGridViewAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return CompressionBimp.localUrl.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < CompressionBimp.localUrl.size() ? CompressionBimp.localUrl.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.photo_gridview_adp_xml, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
		View remove = convertView.findViewById(R.id.item_grid_adp_remove);
		boolean add = position == CompressionBimp.localUrl.size();
		if (add) {
			image.setImageResource(R.drawable.icon_addpic_unfocused);
		} else {
			image.setImageBitmap(Bimp.revitionImageSize(CompressionBimp.localUrl.get(position)));
		}
		remove.setVisibility(add ? View.GONE : View.VISIBLE);
		// The listener is set again on every call because a recycled view still holds its old one;
		// removing an entry and notifying redraws the grid with later photos shifted down one
		// place.
		remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CompressionBimp.localUrl.remove(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
