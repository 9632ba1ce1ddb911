/*
 * Lists entries from a JSONArray, picking the row layout and image key by pos. pos 0 uses
 * benefit_list_item with ValidImgUrl; any other value uses overdue_benefit_list_item with
 * InvalidImgUrl. Rows are recycled through AddrHolder. getView fills in the name, face value and
 * description, plus a date line whose wording depends on dateCompare between now and BeginTime.
 * getCount and getItem read straight from the array, and getViewByPosition returns the on-screen
 * row or builds a new one.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolix.urundc.R;

import tallaVel.cache.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddrAdapter extends BaseAdapter {

	private ImageLoader mImageLoader;
	private JSONArray jsonarray;
	private LayoutInflater mInflater;
	/**
	 * Fixed at construction, so one adapter always inflates a single layout and recycled rows
	 * never mix the two.
	 */
	private int pos;

	public AddrAdapter(JSONArray cursor, Context context, int pos) {
		jsonarray = cursor;
		mImageLoader = new ImageLoader(context, 0);
		mInflater = LayoutInflater.from(context);
		this.pos = pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AddrHolder Holder;

		// A row is inflated only when none is being recycled; the holder keeps the findViewById
		// results for reuse.
		if (convertView == null) {

			Holder = new AddrHolder();
			if (pos == 0) {
				convertView = mInflater.inflate(R.layout.benefit_list_item, null);

			} else {

				convertView = mInflater.inflate(R.layout.overdue_benefit_list_item, null);
			}

			Holder.iv_coupon = (ImageView) convertView.findViewById(R.id.iv_coupon);
			Holder.benefit_name = (TextView) convertView.findViewById(R.id.benefit_name);
			Holder.benefit_price = (TextView) convertView.findViewById(R.id.benefit_price);
			Holder.benefit_condition = (TextView) convertView.findViewById(R.id.benefit_condition);
			Holder.benefit_start_end_time = (TextView) convertView.findViewById(R.id.benefit_start_end_time);
			convertView.setTag(Holder);

		} else {
			Holder = (AddrHolder) convertView.getTag();
		}

		JSONObject jo = new JSONObject();
		try {
			// A non-object element makes this cast throw ClassCastException, which the catch
			// blocks below do not cover.
			jo = (JSONObject) (jsonarray.get(position));

			if (pos == 0) {

				// A JSON null arrives as the text "null" and is treated as no image. In that case
				// the image view is cleared.
				if (jo.getString("ValidImgUrl") != null && !jo.getString("ValidImgUrl").equals("null")) {
					mImageLoader.DisplayImage(jo.getString("ValidImgUrl"), "100", Holder.iv_coupon, false);
				} else {
					Holder.iv_coupon.setImageDrawable(null);
				}
			} else {

				if (jo.getString("InvalidImgUrl") != null && !jo.getString("InvalidImgUrl").equals("null")) {
					mImageLoader.DisplayImage(jo.getString("InvalidImgUrl"), "200", Holder.iv_coupon, false);
				} else {
					Holder.iv_coupon.setImageDrawable(null);
				}
			}

			// If a key is missing, the JSONException stops filling the row here, and a recycled
			// view keeps the texts from its earlier position.
			Holder.benefit_name.setText(jo.getString("TicketName"));
			Holder.benefit_price.setText(jo.getString("FaceValue"));
			if (jo.getString("Description") != null && !jo.getString("Description").equals("null")) {
				Holder.benefit_condition.setText(jo.getString("Description"));
			} else {
				Holder.benefit_condition.setText("");
			}

			// Selection is what a TextView needs before a marquee ellipsize can scroll, if the
			// layout enables one.
			Holder.benefit_condition.setSelected(true);

			// Only the yyyy-MM-dd prefix is parsed, so any time of day is ignored and the Date
			// falls at local midnight; text that does not start that way throws ParseException.
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date(System.currentTimeMillis());
			Date dsx = sf.parse((jo.getString("BeginTime")));
			Date enddata = sf.parse((jo.getString("EndTime")));
			// Once now is at or after BeginTime's midnight, the row shows the end date; before
			// that, it shows when use begins. Example: a start date later than today gives false,
			// and the text 可用时间 followed by that start date.
			if (dateCompare(date, dsx)) {

				Holder.benefit_start_end_time.setText("有效期至  " + f.format(enddata));
			} else {
				Holder.benefit_start_end_time.setText("可用时间  " + f.format(dsx));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Returns false only when date is strictly earlier than otherDate; equal or later gives true.
	 * The printouts only log which case held.
	 */
	public boolean dateCompare(Date date, Date otherDate) {
		boolean b = true;

		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		c1.setTime(date);
		c2.setTime(otherDate);
		int result = c1.compareTo(c2);
		if (result == 0)
			System.out.println("c1相等c2");
		else if (result < 0) {
			b = false;
			System.out.println("c1小于c2");
		} else
			System.out.println("c1大于c2");
		return b;
	}

	public class AddrHolder {
		public ImageView iv_coupon;
		public TextView benefit_name;
		public TextView benefit_price;
		public TextView benefit_condition;
		public TextView benefit_start_end_time;
	}

	/**
	 * Example: first visible position 5 with 4 children covers 5 to 8. pos 6 returns child 1,
	 * while pos 10 asks the list's adapter for a new, unattached view with no recycled view.
	 */
	public View getViewByPosition(int pos, ListView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			return listView.getAdapter().getView(pos, null, listView);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}

	@Override
	public int getCount() {
		// Needs a non-null array, since the constructor stores whatever it is passed.
		return jsonarray.length();
	}

	@Override
	public Object getItem(int position) {
		JSONObject jo = null;
		try {
			// An out-of-range position makes get throw JSONException, which is printed, so null is
			// returned.
			jo = (JSONObject) jsonarray.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
