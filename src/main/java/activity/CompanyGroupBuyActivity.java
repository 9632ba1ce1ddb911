/*
 * Lets the user look up companies for group buying and see the groups they already belong to.
 * onCreate asks the server for the logged-in customer's own groups; the search icon asks for
 * companies matching the typed name. Each request shows a progress dialog from onReading and posts
 * the JSON reply to the handler. The handler uses what 4 for the own-group list and what 2 for
 * search results, and fills the matching ListView through CompanyGroupBuyAdapter.
 */
package activity;

import adapter.CompanyGroupBuyAdapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import core.AsyncRunner;
import core.RequestError;
import core.BaseRequestListener;
import core.UrunApp;

import http.ApiConfig;
import http.BaseHttp;

import org.json.JSONException;
import org.json.JSONObject;

import tools.JSONResolve;

public class CompanyGroupBuyActivity extends Activity implements
		View.OnClickListener {
	private Button compangGroupBuy_create_group;
	private EditText groupbuy_company_name;
	private ImageView groupbuy_search;
	private ListView groupbuy_show_data_listview;
	private ListView already_apploy_listview;
	private String companyName;
	private ProgressDialog progressDialog;
	private LinearLayout groupbuy_show_linear;
	private TextView compangGroupBuy_back;
	/**
	 * Receives server replies on the main thread, where the ListViews may be touched; msg.what
	 * names which list to fill.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String msgobj = msg.obj.toString();
			switch (msg.what) {
			// 申请
			case 2:
				// A search result clears whatever the linear area holds and shows the search list
				// in place of the own-group list.
				groupbuy_show_linear.removeAllViews();
				groupbuy_show_data_listview.setVisibility(View.VISIBLE);
				already_apploy_listview.setVisibility(View.GONE);
				String command = null;
				command = JSONResolve.resolvemessage(msgobj);
				// When the reply's message equals the server's no-data text, only a toast appears
				// and the list keeps its previous adapter.
				if ("没有相关数据".equals(command)) {
					Toast.makeText(CompanyGroupBuyActivity.this, "没有相关数据哟", Toast.LENGTH_SHORT)
							.show();
				} else {
					CompanyGroupBuyAdapter adapter = null;
					// Mode 2 passed to the adapter marks rows as search results, while case 4
					// passes 4 for the user's own groups.
					adapter = new CompanyGroupBuyAdapter(
							CompanyGroupBuyActivity.this,
							JSONResolve.resolveResults(msgobj), 2);
					groupbuy_show_data_listview.setAdapter(adapter);
				}
				break;
			// 查询自己的团
			case 4:
				// The reverse of case 2: the own-group list is shown, the search list hidden, and
				// the linear area is left as it is.
				already_apploy_listview.setVisibility(View.VISIBLE);
				groupbuy_show_data_listview.setVisibility(View.GONE);
				
				command = JSONResolve.resolvemessage(msgobj);
				if ("没有相关数据".equals(command)) {
					Toast.makeText(CompanyGroupBuyActivity.this, "没有相关数据哟", Toast.LENGTH_SHORT)
							.show();
				} else {
					CompanyGroupBuyAdapter adapter = null;
					adapter = new CompanyGroupBuyAdapter(
							CompanyGroupBuyActivity.this,
							JSONResolve.resolveResults(msgobj), 4);
					already_apploy_listview.setAdapter(adapter);
				}

				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.groupbuy_xml);
		init();

		// Starts loading the user's own groups as soon as the screen opens; the reply arrives as
		// what 4.
		AsyncRunner.HttpGet(new BaseRequestListener() {
			@Override
			public void onReading() {
				super.onReading();
				String prompt4 = "正在获取公司列表...";
				dialogShow(prompt4);
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				// The stored customerId is the only parameter; without a login it falls back to an
				// empty string.
				String data_customerId = UrunApp.loginUser.getString("customerId", "").toString();
				Bundle bundle4 = new Bundle();
				bundle4.putString("customerId", data_customerId);
				JSONObject obj = BaseHttp.companyGroupHttp(
						ApiConfig.search_my_self, bundle4);
				// The dialog is dismissed only after the message is queued, so the user waits for
				// the full reply.
				handler.sendMessage(handler.obtainMessage(4, obj));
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
				Toast.makeText(CompanyGroupBuyActivity.this, "获取服务器数据失败,请检查网络!",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 初始化控件
	private void init() {
		compangGroupBuy_back = (TextView) findViewById(R.id.compangGroupBuy_back);
		compangGroupBuy_create_group = (Button) findViewById(R.id.compangGroupBuy_create_group);
		groupbuy_search = (ImageView) findViewById(R.id.groupbuy_search);
		groupbuy_company_name = (EditText) findViewById(R.id.groupbuy_company_name);
		groupbuy_show_data_listview = (ListView) findViewById(R.id.groupbuy_show_data);
		already_apploy_listview = (ListView) findViewById(R.id.already_apploy_listview);
		groupbuy_show_linear = (LinearLayout) findViewById(R.id.groupbuy_show_linear);
		compangGroupBuy_back.setOnClickListener(this);
		compangGroupBuy_create_group.setOnClickListener(this);
		groupbuy_search.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.compangGroupBuy_back:
			finish();
			break;
		case R.id.groupbuy_search:
			companyName = groupbuy_company_name.getText().toString();
			// An empty field shows a toast and sends no request; text with only spaces is not
			// trimmed and is still sent.
			if (companyName.equals("")) {
				Toast.makeText(this, "请输入公司名字", Toast.LENGTH_SHORT).show();
			} else {
				AsyncRunner.HttpGet(new BaseRequestListener() {
					@Override
					public void onReading() {
						super.onReading();
						String prompt2 = "正在搜索公司信息...";
						dialogShow(prompt2);
					}

					@Override
					public void onRequesting() throws RequestError,
							JSONException {
						super.onRequesting();
						Bundle bundle2 = new Bundle();
						bundle2.putString("companyName", companyName);
						JSONObject obj = BaseHttp.companyGroupHttp(
								ApiConfig.company_search, bundle2);
						// Results arrive as what 2, so the handler fills the search list rather
						// than the own-group list.
						handler.sendMessage(handler.obtainMessage(2, obj));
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
						Toast.makeText(CompanyGroupBuyActivity.this,
								"获取服务器数据失败,请检查网络!", Toast.LENGTH_SHORT).show();
					}
				});
			}
			break;
		case R.id.compangGroupBuy_create_group:
			startActivity(new Intent(CompanyGroupBuyActivity.this,
					CreateGroupActivity.class));
			break;

		default:
			break;
		}

	}

	// 弹出进度框
	private void dialogShow(String messagePrompt) {
		// A new dialog replaces the field on every request, so each dismiss call closes the most
		// recently shown one.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(messagePrompt);
		progressDialog.show();
	}
}
