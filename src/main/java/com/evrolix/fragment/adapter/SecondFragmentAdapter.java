/*
 * Adapts a JSONArray of order objects for a list. Each row shows the first "Details" entry's dish
 * picture and name, the date part of CreateTime, a status text from State, and an evaluation
 * button. That button is active only for completed orders with CommentState 0, and it requests the
 * order details. Parse failures print a trace, and any other exception in binding shows its text
 * in a Toast, leaving the row partly filled. setData replaces the array and refreshes the list.
 * addData appends without refreshing, so the caller must call notifyDataSetChanged.
 */
package com.evrolix.fragment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import tallaVel.cache.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.HttpGetMessage;

public class SecondFragmentAdapter extends BaseAdapter {
	/** 上下文 */
	private Context mContext;
	/** 数据 */
	private JSONArray array;
	/***图片加载器*/
	private ImageLoader mImageLoader;

	public SecondFragmentAdapter(Context context, JSONArray array) {
		this.mContext = context;
		this.array = array;
		mImageLoader = new ImageLoader(mContext, 1);
	}

	@Override
	public int getCount() {

		return array == null ? 0 : array.length();
	}

	@Override
	public JSONObject getItem(int position) {

		try {
			return (JSONObject) (array == null ? null : array.get(position));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is ignored, so no visibility,
		// listener or background set for an earlier row carries over.
		convertView = View.inflate(mContext, R.layout.second_fragment_adp_xml,
				null);
		ImageView second_fragment_adp_picture = (ImageView) convertView
				.findViewById(R.id.second_fragment_adp_picture);
		TextView second_fragment_adp_name = (TextView) convertView
				.findViewById(R.id.second_fragment_adp_name);
		TextView second_fragment_adp_time = (TextView) convertView
				.findViewById(R.id.second_fragment_adp_time);
		TextView second_fragment_adp_pay = (TextView) convertView
				.findViewById(R.id.second_fragment_adp_pay);
		Button second_fragment_adp_appraise = (Button) convertView
				.findViewById(R.id.second_fragment_adp_appraise);
		final JSONObject objItem = getItem(position);
		JSONArray arr = null;
		try {
			// If "Details" is missing, arr stays null and the next getJSONObject throws a
			// NullPointerException, which the generic catch reports as a Toast.
			arr = objItem.getJSONArray("Details");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			JSONObject obj = arr.getJSONObject(0);
			// 菜品图片

			String pictureUrl = obj.getString("PictureUrl");

			if (pictureUrl != null && !"".equals(pictureUrl)&& pictureUrl.length() > 0) {

				// The cache key is the file name without its extension, for example
				// "a/b/dish12.png" gives "dish12". A URL with no "." after its last "/" makes
				// substring throw, and that surfaces as a Toast.
				String id = pictureUrl.substring(pictureUrl.lastIndexOf("/") + 1, pictureUrl.lastIndexOf("."));

				mImageLoader.DisplayImage(pictureUrl, id, second_fragment_adp_picture, false);
			}
			second_fragment_adp_name.setText(obj.getString("FoodName"));
			// 时间
			String createTime = objItem.get("CreateTime").toString();
			// Keeps everything before the last space, for example "D T" gives "D". A value with no
			// space makes lastIndexOf return -1, and substring then throws.
			String time = createTime.substring(0, createTime.lastIndexOf(" "));
			second_fragment_adp_time.setText(time);
			// 判断支付状态
			int state = objItem.getInt("State");
			// State 4 shows completed, 3 shows in delivery, and any other value shows unfinished.
			if (4==state) {
				second_fragment_adp_pay.setText("已完成");
			}else if(3==state){
				second_fragment_adp_pay.setText("配送中");
			} else {
				second_fragment_adp_pay.setText("未完成");
			}
			if (4 == state) {

				// Any CommentState but 0 hides the button. Otherwise tapping it fetches the order
				// details with mode 2.
				if (0 != objItem.getInt("CommentState")) {
					second_fragment_adp_appraise.setVisibility(View.INVISIBLE);
				} else {
					second_fragment_adp_appraise.setText("未评价");
					second_fragment_adp_appraise
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {

										HttpGetMessage.getOrderDetails(
												mContext,
												objItem.getString("OrderNum"),
												2,
												objItem.getString("OrderId"));

									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
				}
			} else {
				// For orders that are not completed, the button stays visible with its layout text
				// but gets a transparent background and no click listener.
				second_fragment_adp_appraise.setBackgroundColor(Color
						.parseColor("#00000000"));// 透明
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show();
		}

		return convertView;
	}

	public void setData(JSONArray array) {
		this.array = array;
		this.notifyDataSetChanged();
	}

	/**
	 * Appends without calling notifyDataSetChanged, unlike setData.
	 */
	public void addData(JSONObject obj) {
		if (array == null) {
			array = new JSONArray();
		}
		array.put(obj);
	}
}
