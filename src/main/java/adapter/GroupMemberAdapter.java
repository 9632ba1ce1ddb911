/*
 * Lists company group members, with an optional check box per row for batch removal. setStatus
 * shows or hides the check boxes. Checking a row adds its map to selectedlist, unless that row is
 * the logged-in user. MyAsyncTastHttp builds a JSON body from selectedlist with httpJSON,
 * DES-encrypts it with DesEcbUtil and sends it to ApiConfig.batch_remove. On a "true" reply
 * status, deleteSelectedItem removes the selected maps from listItems, clears the selection and
 * refreshes the list. During the request, the progressDialog field is created by dialogShow and
 * dismissed by the callbacks.
 */
package adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import core.AsyncRunner;
import core.RequestError;
import core.BaseRequestListener;
import core.DesEcbUtil;
import core.UrunApp;

import http.ApiConfig;
import http.BaseHttp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.JSONResolve;

public class GroupMemberAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> listItems;
	private boolean isDelete;
	/**
	 * Holds the selected row maps themselves; contains and remove compare them with Map equality,
	 * so two rows with identical contents count as the same selection.
	 */
	private List<Map<String, Object>> selectedlist = new ArrayList<Map<String, Object>>();
	private ProgressDialog progressDialog;

	public GroupMemberAdapter(Context context, List<Map<String, Object>> listItems) {
		this.mContext = context;
		this.listItems = listItems;

	}
	
	/**
	 * Leaves listItems null, so the list shows no rows (getCount returns 0).
	 */
	public GroupMemberAdapter(Context context){
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return listItems == null ? 0 : listItems.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return listItems == null ? null : listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.group_member_adapter_xml, null);
			viewHolder = new ViewHolder();
			viewHolder.text_title = (TextView) convertView
					.findViewById(R.id.text_title);
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkbox);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Map<String, Object> map = getItem(position);
		viewHolder.text_title.setText(map.get("TrueName").toString());
		// The check box shows only in delete mode; its checked state is restored from selectedlist
		// on every bind because views are recycled.
		viewHolder.checkBox.setVisibility(isDelete ? View.VISIBLE : View.GONE);
		viewHolder.checkBox.setChecked(selectedlist.contains(map));

		final String data_customerId = UrunApp.loginUser.getString(
				"customerId", "").toString();
		// Holds the row's "CustomerId" value; the cast throws ClassCastException if that value is
		// not a String.
		final String list_companyId = (String) listItems.get(position).get(
				"CustomerId");

		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean check = ((CheckBox) v).isChecked();
				if (check) {
					// Checking one's own row is undone at once, so the logged-in user never enters
					// the selection.
					if (data_customerId.equals(list_companyId)) {
						((CheckBox) v).setChecked(false);
						Toast.makeText(mContext, "自己不能删除自己", Toast.LENGTH_SHORT)
								.show();

						return;
					}
					selectedlist.add(map);

				} else {
					selectedlist.remove(map);
				}

			}
		});
		return convertView;
	}

	public void deleteSelectedItem() {
		// Each remove drops the first map in listItems equal to the selected one.
		for (Map<String, Object> title : selectedlist) {
			listItems.remove(title);

		}
		// Clearing afterwards keeps rebuilt rows from showing stale checks.
		selectedlist.clear();
		notifyDataSetChanged();
	}

	private class ViewHolder {

		CheckBox checkBox;
		TextView text_title;

	}

	public void MyAsyncTastHttp() {
		// httpJSON returns null when nothing is selected, in which case no request is sent.
		if (httpJSON() != null) {
			// Built on the calling thread, so replies posted from onRequesting are handled there.
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 10:
						String msgObj = msg.obj.toString();
						String status = JSONResolve.resolveStatus(msgObj);
						if ("true".equals(status)) {
		
							deleteSelectedItem();
							Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(mContext, JSONResolve.resolvemessage(msgObj),
									Toast.LENGTH_SHORT).show();
						}
						break;

					default:
						break;
					}
				};
			};
			AsyncRunner.HttpGet(new BaseRequestListener() {
				@Override
				public void onReading() {
					super.onReading();
					String prompt = "正在删除你选中的公司群成员中...";
					dialogShow(prompt);

				}

				@Override
				public void onRequesting() throws RequestError, JSONException {
					super.onRequesting();
					Bundle bundle = new Bundle();
					// httpJSON is called again here, so the body reflects the selection at send
					// time; it is encrypted with DesEcbUtil.KEY and sent as the "json" parameter.
					String data = DesEcbUtil.encryptDES(httpJSON()
							.toString(), DesEcbUtil.KEY);
					bundle.putString("json", data);
					JSONObject obj = BaseHttp.companyGroupHttp(
							ApiConfig.batch_remove, bundle);
					// The what value 10 matches case 10 in the handler.
					handler.sendMessage(handler.obtainMessage(10, obj));
					progressDialog.dismiss();
				}

				@Override
				public void onRequestError(RequestError e) {
					super.onRequestError(e);
				}

				@Override
				public void onFailure() {
					super.onFailure();
					progressDialog.dismiss();
					Toast.makeText(mContext, "获取服务器数据失败,请检查网络!", Toast.LENGTH_SHORT)
							.show();
				}
			});
		}
	}

	/**
	 * Switching mode triggers a refresh so every visible row shows or hides its check box.
	 */
	public void setStatus(boolean isDelete) {
		this.isDelete = isDelete;
		notifyDataSetChanged();
	}

	public JSONObject httpJSON() {
		// Returns null for an empty selection.
		if (selectedlist.size() > 0 && selectedlist != null) {
			List<Object> mylist = new ArrayList<Object>();
			for (int i = 0; i < selectedlist.size(); i++) {
				// Gathers each selected row's CustomerId in selection order.
				mylist.add(selectedlist.get(i).get("CustomerId"));
			}
			JSONObject json1 = new JSONObject();
			JSONArray array2 = new JSONArray();
			JSONObject json2 = null;

			try {
				for (int i = 0; i < selectedlist.size(); i++) {
					json2 = new JSONObject();
					json2.put("customerId", mylist.get(i));
					array2.put(json2);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				json1.put("customer", array2);
				// The company id is taken from the first row of listItems. For example, two
				// selected members a and b give
				// {"customer":[{"customerId":a},{"customerId":b}],"companyId":c}. A JSONException
				// is only printed, so a partly filled object can still be returned.
				json1.put("companyId", listItems.get(0).get("CompanyId"));
			} catch (JSONException e) {

				e.printStackTrace();
			}
			return json1;
		} else {
			return null;
		}

	}
	/**
	 * Creates and shows a new dialog on each call; the request callbacks dismiss it through the
	 * field.
	 */
	private void dialogShow(String messagePrompt){
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage(messagePrompt);
		progressDialog.show();
		
	}

}
