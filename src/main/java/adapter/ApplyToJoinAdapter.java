/*
 * Lists pending requests to join a company group and lets the user approve or ignore each one. For
 * a row with no recorded outcome in selectedList, each of its two buttons starts an
 * AsyncRunner.HttpGet call to ApiConfig.agree_apply. The call sends state "1" or "2", the row's
 * CustomerId and the company id saved in the "companyidsave" preferences. A Handler made at click
 * time receives the JSON reply; on a "true" status it records the outcome for that position and
 * calls notifyDataSetChanged, so the row is rebuilt in its finished state. Both requests share the
 * progressDialog field: dialogShow creates it in onReading and the request callbacks dismiss it.
 */
package adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import core.AsyncRunner;
import core.RequestError;
import core.BaseRequestListener;

import http.ApiConfig;
import http.BaseHttp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tools.JSONResolve;

public class ApplyToJoinAdapter extends BaseAdapter {

	/**
	 * Rows are expected to hold "TrueName" and "CustomerId"; a null list is treated as zero rows.
	 */
	private List<Map<String, Object>> listItems;
	private Context context;
	/**
	 * Maps a row position to its outcome: 1 for approved, 2 for ignored, no entry for pending. It
	 * is keyed by position, so it only matches the right person while the list order stays the
	 * same.
	 */
	private Map<Integer, Integer> selectedList;
	/**
	 * Set by dialogShow each time a request starts reading; the callbacks dismiss whichever dialog
	 * this field refers to at that moment.
	 */
	private ProgressDialog progressDialog;

	public ApplyToJoinAdapter(Context context, List<Map<String, Object>> listItems) {

		this.context = context;
		this.listItems = listItems;
		this.selectedList = new HashMap<Integer, Integer>();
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		// convertView is not reused; a new row is inflated on every call, so listeners and button
		// state never carry over from another position.
		convertView = View.inflate(context,
				R.layout.apply_to_join_adapter_xml, null);

		TextView  join = (TextView)convertView.findViewById(R.id.apply_to_join_adapter_join);
		final Button agree = (Button) convertView
				.findViewById(R.id.apply_to_join_adapter_agree);
		final Button lose_sight_of = (Button) convertView
				.findViewById(R.id.apply_to_join_adapter_lose_sight_of);
		Map<String, Object> map = getItem(position);
		
		// A missing "TrueName" entry makes toString throw here.
		join.setText(map.get("TrueName").toString() + "要加入本群");
		
		// Pending rows start with both buttons active; the finished branches below disable them.
		lose_sight_of.setEnabled(true);
		agree.setEnabled(true);
		Integer integer = selectedList.get(position);
		if (integer == null) {
			// The company id is read when the row is bound, and is "" if nothing was ever saved
			// under "companyId" (CompanyGroupBuyAdapter's save writes it).
			SharedPreferences sharedPreferences = context
					.getSharedPreferences("companyidsave",
							Context.MODE_PRIVATE);
			final String companyId = sharedPreferences.getString("companyId",
					"");
			final String customerId = map.get("CustomerId").toString();

			agree.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Created on the click, which runs on the UI thread, so handleMessage also
					// runs there and can show Toasts and refresh the list after the background
					// request.
					final Handler handler = new Handler() {

						@Override
						public void handleMessage(Message msg) {
							switch (msg.what) {
							case 1:

								// msg.obj is the JSONObject posted from onRequesting; its text
								// form is what JSONResolve parses.
								String msgobj = msg.obj.toString();
								String status = JSONResolve
										.resolveStatus(msgobj);
								// Only the exact string "true" counts as success; any other status
								// shows the server's message instead.
								if ("true".equals(status)) {
									// The captured position is marked as approved, so the rebuilt
									// row takes the "已同意" branch.
									selectedList.put(position, 1);
									notifyDataSetChanged();
									Toast.makeText(context, "同意该人加入本群成功", Toast.LENGTH_SHORT)
											.show();
								} else {
									Toast.makeText(context,
											JSONResolve.resolvemessage(msgobj),
											Toast.LENGTH_SHORT).show();
								}

							default:
								break;
							}
						}
					};

					// The listener's onReading shows the progress dialog; onRequesting sends the
					// call and posts the reply to handler with what 1.
					AsyncRunner.HttpGet(new BaseRequestListener() {

						@Override
						public void onReading() {
							super.onReading();
							String prompt = "正在处理中...";
							dialogShow(prompt);

						}

						@Override
						public void onRequesting() throws RequestError,
								JSONException {
							super.onRequesting();

							Bundle bundle = new Bundle();
							bundle.putString("customerId", customerId);
							// State "1" means approve; the ignore button sends "2" to the same
							// endpoint.
							bundle.putString("state", "1");
							bundle.putString("companyId", companyId);

							JSONObject obj = BaseHttp.companyGroupHttp(
									ApiConfig.agree_apply, bundle);
							// The what value 1 must match the case in the handler above, or the
							// reply is dropped.
							handler.sendMessage(handler.obtainMessage(1, obj));
							progressDialog.dismiss();
						}

						@Override
						public void onRequestError(RequestError e) {
							super.onRequestError(e);

						}

						@Override
						public void onFailure() {
							super.onFailure();
							// On failure the dialog is closed and a network error Toast is shown;
							// selectedList is untouched, so the row stays pending and can be
							// tapped again.
							progressDialog.dismiss();
							Toast.makeText(context, "获取服务器数据失败,请检查网络!", Toast.LENGTH_SHORT)
									.show();
						}
					});

				}
			});

			lose_sight_of.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Separate handler for the ignore reply, keyed by what 2.
					final Handler hand = new Handler() {

						@Override
						public void handleMessage(Message msg) {
							switch (msg.what) {
							case 2:
								String status = JSONResolve.resolveStatus(msg.obj.toString());
                                 if("true".equals(status)){
                                	 // Marks the position as ignored, so the rebuilt row takes the
                                	 // final else branch and shows "已忽略".
                                	 selectedList.put(position, 2);
                                	 notifyDataSetChanged();
                                	 Toast.makeText(context, "成功拒绝该人的申请", Toast.LENGTH_SHORT).show();
                                 }else{
                                	 Toast.makeText(context,JSONResolve.resolvemessage(msg.obj.toString()), Toast.LENGTH_SHORT).show();
                                 }

								break;

							default:
								break;
							}
						}

					};

					AsyncRunner.HttpGet(new BaseRequestListener() {
						
						@Override
						public void onReading() {
							super.onReading();
							String prompt = "正在处理中...";
							dialogShow(prompt);
							
						}

						@Override
						public void onRequesting() throws RequestError,
								JSONException {
							super.onRequesting();

							Bundle bundle = new Bundle();
							bundle.putString("customerId", customerId);
							// State "2" means ignore.
							bundle.putString("state", "2");
							bundle.putString("companyId", companyId);

							JSONObject obj = BaseHttp.companyGroupHttp(
									ApiConfig.agree_apply, bundle);
							// The what value 2 matches case 2 in hand.
							hand.sendMessage(hand.obtainMessage(2, obj));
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
							Toast.makeText(context, "获取服务器数据失败,请检查网络!", Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			});

		} else if (integer == 1) {
			// Approved: the agree button becomes a disabled status label and the ignore button is
			// removed from the layout.
			agree.setText("已同意");
			lose_sight_of.setEnabled(false);
			agree.setEnabled(false);
			lose_sight_of.setVisibility(View.GONE);
		} else {
			// Any recorded value other than 1 (in practice 2) shows the ignored state with the
			// agree button hidden.
			lose_sight_of.setText("已忽略");
			lose_sight_of.setEnabled(false);
			agree.setEnabled(false);
			agree.setVisibility(View.GONE);
		}
		return convertView;
	}
	/**
	 * Builds a new dialog on each call rather than reusing the old one.
	 */
	private void dialogShow(String messagePrompt) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(messagePrompt);
		progressDialog.show();

	}
}
