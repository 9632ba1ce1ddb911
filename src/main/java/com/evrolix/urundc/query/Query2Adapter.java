/*
 * Lists order numbers, one row each, with a fixed paid-status label, and opens an order's details
 * when its row is tapped. QueryActivity builds the list of unique order numbers and sets this
 * adapter on its ListView; the adapter also reads that activity's static array and times fields. A
 * tap sends a GET with the row's order number to the orderBy endpoint. A non-empty Results array
 * starts Foot_task with that JSON and the selected date; an empty one shows a failure toast.
 */
package com.evrolix.urundc.query;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import core.AsyncRunner;
import core.RequestError;
import core.BaseRequestListener;
import core.MyToast;
import core.UrunApp;

import http.ApiConfig;
import http.BaseHttp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Query2Adapter extends BaseAdapter {

	/**
	 * The constructor replaces this list with the caller's list, and both row text and the click
	 * request read order numbers from it by position.
	 */
	List<String> list = new ArrayList<String>();
	Context context;
	/**
	 * Copies QueryActivity.da once, at construction, so later date changes in the activity do not
	 * reach this field.
	 */
	String day = QueryActivity.da;

	public Query2Adapter(List<String> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the item id.
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		final View view;
		try {
			QueryActivity.array.getJSONObject(pos);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// A freshly inflated row gets a HolderView stored as its tag; a recycled row reuses the
		// tag, so each row view is looked up at most once.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_item2, null);
			holderView = new HolderView(convertView);
			view = convertView;
			view.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		holderView.getTe_task().setText(list.get(pos));
		holderView.getTask_task().setText("已支付");

		// The listener is set again on every bind, so a recycled row always requests the order now
		// shown at pos.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AsyncRunner.HttpGet(new BaseRequestListener() {
					@Override
					public void onReading() {
						super.onReading();
					}

					@Override
					public void onRequesting() throws RequestError, JSONException {
						super.onRequesting();
						Bundle params = new Bundle();
						params.putString("orderNum", list.get(pos));
						// The URL is the "ip" preference joined with ApiConfig.orderBy, plus the
						// order number as the "orderNum" query parameter.
						JSONObject jstr = BaseHttp.httpGet(BaseHttp.build_api( ( UrunApp.ipandport.getString("ip", "")+ApiConfig.orderBy), params));
						// A response lacking questionResult or Results makes these calls throw
						// JSONException, which leaves onRequesting without opening anything.
						JSONObject js = jstr.getJSONObject("questionResult");
						JSONArray jsarr = js.getJSONArray("Results");
						if (jsarr.length() > 0 && jsarr != null && !jsarr.equals("")) {
							// Foot_task receives the Results array as a JSON string under "json",
							// a fixed "activit" marker and the currently selected date under
							// "time".
							Intent intent = new Intent(context, Foot_task.class);
							intent.putExtra("activit", "I'm Query");
							intent.putExtra("json", jsarr.toString());
							intent.putExtra("time", QueryActivity.times);
							context.startActivity(intent);
						} else {
							MyToast.showToast(context, "获取数据失败！", Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onRequestError(RequestError e) {
						super.onRequestError(e);
					}
				});

			}
		});
		return convertView;
	}

	// viewholder 用来复用listiview中的view
	class HolderView {
		/**
		 * Each getter finds its TextView in the row on first use and caches it; the setters
		 * replace the cached view.
		 */
		private TextView te_task, task_task, te_caiping, te_shuliang, te_jiake;
		private View view;

		public TextView getTask_task() {
			if (task_task == null) {
				task_task = (TextView) view.findViewById(R.id.task_task);
			}
			return task_task;
		}

		public void setTask_task(TextView task_task) {
			this.task_task = task_task;
		}

		public TextView getTe_task() {
			if (te_task == null) {
				te_task = (TextView) view.findViewById(R.id.te_task);
			}
			return te_task;
		}

		public void setTe_task(TextView te_task) {
			this.te_task = te_task;
		}

		public HolderView(View view) {
			this.view = view;
		}

		public TextView getTe_caiping() {
			if (te_caiping == null) {
				te_caiping = (TextView) view.findViewById(R.id.te_caiping);
			}
			return te_caiping;
		}

		public void setTe_caiping(TextView te_caiping) {
			this.te_caiping = te_caiping;
		}

		public TextView getTe_shuliang() {
			if (te_shuliang == null) {
				te_shuliang = (TextView) view.findViewById(R.id.te_shuliang);
			}
			return te_shuliang;
		}

		public void setTe_shuliang(TextView te_shuliang) {
			this.te_shuliang = te_shuliang;
		}

		public TextView getTe_jiake() {
			if (te_jiake == null) {
				te_jiake = (TextView) view.findViewById(R.id.te_jiake);
			}
			return te_jiake;
		}

		public void setTe_jiake(TextView te_jiake) {
			this.te_jiake = te_jiake;
		}
	}

}
