/*
 * Lists the requests to join the company. On create it binds the views and starts a request
 * through AsyncRunner to ApiConfig.apply_to_join, sending the company id from the "companyidsave"
 * preferences. The callback posts the response to the handler as message 8. The handler turns
 * Results into a list of maps for ApplyToJoinAdapter, or shows the no-data text in place of the
 * list when there are none. Tapping the title closes the screen.
 */
package activity;

import adapter.ApplyToJoinAdapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import core.AsyncRunner;
import core.RequestError;
import core.BaseRequestListener;

import http.ApiConfig;
import http.BaseHttp;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tools.JSONResolve;

/**申请加入的列表*/
@SuppressWarnings("unused")
public class ApplyToJoinActivity extends Activity {
	private TextView title_bar_text,
			apply_to_join_activity_noData;
	private ProgressDialog progressDialog;
	private ListView apply_to_join_activity_listview;
	/**
	 * Set inside onRequesting from the saved preferences, with an empty default.
	 */
	private String companyId;
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8:
				String response = msg.obj.toString();
				List<Map<String, Object>> list = JSONResolve.resolveResults(response);
				// A null list and an empty list both lead to the no-data branch.
				if (null != list && list.size() > 0) {
					if (list.size() > 0) {
						ApplyToJoinAdapter adapter = new ApplyToJoinAdapter(ApplyToJoinActivity.this, 
								JSONResolve.resolveResults(response));
						apply_to_join_activity_listview.setAdapter(adapter);
					} else {
						Toast.makeText(ApplyToJoinActivity.this, JSONResolve.resolvemessage(response), Toast.LENGTH_SHORT).show();
					}
				} else {
					// Both visibilities change, so the no-data text takes the list's place rather
					// than sitting beside it.
					apply_to_join_activity_noData.setVisibility(View.VISIBLE);
					apply_to_join_activity_listview.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.apply_to_join_actvitiy_xml);

		apply_to_join_activity_listview = (ListView) findViewById(R.id.apply_to_join_activity_listview);
		title_bar_text = (TextView) findViewById(R.id.title_bar_text);
		title_bar_text.setText("申请列表");
		apply_to_join_activity_noData = (TextView) findViewById(R.id.apply_to_join_activity_nodata);
		/**获取申请加入的列表*/
		AsyncRunner.HttpGet(new BaseRequestListener() {
			@Override
			public void onReading() {
				super.onReading();
				String prompt = "正在获取申请列表中...";
				// The dialog is created here and dismissed in onRequesting after the message is
				// posted, or in onFailure.
				dialogShow(prompt);
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				SharedPreferences sharedPreferences = getSharedPreferences(
						"companyidsave", MODE_PRIVATE);
				companyId = sharedPreferences.getString(
						"companyId", "");

				Bundle bundle_search = new Bundle();
				bundle_search.putString("companyId", companyId);
				JSONObject obj = BaseHttp.companyGroupHttp(ApiConfig.apply_to_join, bundle_search);
				// The code 8 matches the handler's case.
				handler.sendMessage(handler.obtainMessage(8, obj));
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
				Toast.makeText(ApplyToJoinActivity.this, "获取服务器数据失败,请检查网络!",
						Toast.LENGTH_SHORT).show();
			}
		});
		// This listener is attached after the request has started, so the title can close the
		// screen while loading.
		title_bar_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	private void dialogShow(String showMessage) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(showMessage);
		progressDialog.show();
	}
}
