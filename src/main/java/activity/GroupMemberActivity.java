/*
 * Lists the company's group members and, when the screen is opened with the
 * "AdministratorActivity" marker, lets a tap promote a member to administrator. onCreate reads the
 * company id and admin flag from "companyidsave" and hides the edit button when needed.
 * handlerAsyncTast then fetches the members and posts them as message 3, and handler builds a
 * GroupMemberAdapter from them. onItemClick checks the tapped member against the intent's
 * "arraylist" of current admins before addAdmin sends the request, whose reply returns as message
 * 2. The edit button switches the adapter between two states, and the second tap submits through
 * the adapter.
 */
package activity;

import adapter.GroupMemberAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

/**
 * app/组成员管理
 */
public class GroupMemberActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener{

	private ListView listView;
	private TextView title_bar_text;		//标题栏
	/**
	 * Stays null until the first non-empty member reply arrives; onClick ignores the edit button
	 * until then.
	 */
	private GroupMemberAdapter mAdapter;
	private String companyId;				//公司ID
	/**
	 * Replaced only by the member list reply, so positions in onItemClick index the
	 * displayed members.
	 */
	private List<Map<String, Object>> listItem;
	private Button group_member_act_edit;
	/**
	 * true means the next edit tap starts editing; false means the next tap ends editing and
	 * submits.
	 */
	private boolean change=true;
	private ProgressDialog progressDialog;
	/**
	 * Set by onItemClick just before addAdmin runs, and read inside addAdmin's request.
	 */
	private String customerId;
	/**
	 * When this equals "AdministratorActivity", row taps select promotion targets and the edit
	 * button is hidden.
	 */
	private String myapp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.group_member_activity_xml);
		title_bar_text = (TextView) findViewById(R.id.title_bar_text);
		group_member_act_edit = (Button)findViewById(R.id.group_member_act_edit);
		listView = (ListView) findViewById(R.id.group_member_act_listview);
		listView.setOnItemClickListener(this);
		title_bar_text.setOnClickListener(this);
		group_member_act_edit.setOnClickListener(this);

		
		SharedPreferences sharedPreferences = getSharedPreferences("companyidsave", Context.MODE_PRIVATE);
		// Only "0" hides the edit button; any other value, including the empty default, leaves it
		// shown.
		String yesNoAdmin = sharedPreferences.getString("yesNoAdmin", "");

		companyId = sharedPreferences.getString("companyId", "");
		//获取AdministratorActivity传来的识别符
		 myapp = getIntent().getStringExtra("AdministratorActivity");
		 	// Either this marker or a "0" admin flag is enough to hide the edit button.
		 	if("AdministratorActivity".equals(myapp)){
		 		group_member_act_edit.setVisibility(View.GONE);
		 	}
		if("0".equals(yesNoAdmin)){
			group_member_act_edit.setVisibility(View.GONE);
		}
		handlerAsyncTast();
	}
	
	/**
	 * The results are parsed from every message before the switch runs. Message 2 is addAdmin's
	 * reply and message 3 is the member list.
	 */
	@SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String msgobj = msg.obj.toString();
			List<Map<String, Object>> results = JSONResolve.resolveResults(msgobj);  //获取所有资料
			switch (msg.what) {
			case 2:
				// Success needs both a non-empty results list and status "true". With results but
				// status "false", the server's message is shown; with empty results, the network
				// toast appears whatever the status.
				if(results != null && results.size() > 0) {
                    boolean status = "true".equals(JSONResolve.resolveStatus(msgobj));
                    if(status)  {
                        Toast.makeText(GroupMemberActivity.this, "设置管理员成功^_^", Toast.LENGTH_SHORT).show();
						// On success this screen opens AdministratorActivity without extras and
						// closes itself.
						startActivity(new Intent(GroupMemberActivity.this, AdministratorActivity.class));
						finish();
                    } else {
                        Toast.makeText(GroupMemberActivity.this, JSONResolve.resolvemessage(msgobj) , Toast.LENGTH_SHORT).show();
                    }
		        } else {
		        	Toast.makeText(GroupMemberActivity.this, "获取服务器数据失败,请检查网络", Toast.LENGTH_SHORT).show();
			    }
				break;
			case 3:
				if(results != null && results.size() > 0) {
                    // This is the only place listItem is replaced, so row positions always match
                    // the adapter built from it.
                    listItem = results;
                    mAdapter = new GroupMemberAdapter(GroupMemberActivity.this, listItem);
                    listView.setAdapter(mAdapter);
                } else {
                	Toast.makeText(GroupMemberActivity.this, "获取服务器数据失败,请检查网络", Toast.LENGTH_SHORT).show();
                }
				break;
			}
		}
	};
	
	/**
	 * 异步加载
	 */
	public void handlerAsyncTast(){
		AsyncRunner.HttpGet(new BaseRequestListener() {
			@Override
			public void onReading() {
				super.onReading();
				String prompt = "正在获取群成员列表中...";
				dialogShow(prompt);
			}
			@Override
			public void onRequesting()throws RequestError, JSONException {
				super.onRequesting();
				Bundle bundle3 = new Bundle();
				// The parameter key here is lower-case companyId.
				bundle3.putString("companyId", companyId);
				JSONObject obj = BaseHttp.companyGroupHttp(ApiConfig.search_member, bundle3);
				// Posted as message 3 so that handler builds the list.
				handler.sendMessage(handler.obtainMessage(3, obj));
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
				Toast.makeText(GroupMemberActivity.this, "获取服务器数据失败,请检查网络!", Toast.LENGTH_SHORT).show();
			}

		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {

		if("AdministratorActivity".equals(myapp)){
			customerId = (String) listItem.get(position).get("CustomerId");
			boolean execute=false;
			// The existing admins come from the launching intent on each tap. A match on TrueName
			// alone blocks the request; for example, a tapped "Li" matching any admin entry named
			// "Li" shows the toast and sends nothing.
			List<Map<String, Object>> list = (List<Map<String, Object>>) this.getIntent().getSerializableExtra("arraylist");
			for(Map map : list){
				if(listItem.get(position).get("TrueName").equals(map.get("TrueName"))){
					Toast.makeText(GroupMemberActivity.this, "亲~该员工已经是管理员,不能成为添加的对象哟~",
							Toast.LENGTH_LONG).show();
					execute=true;
					break;
				}
			}
			// execute stays false only when no admin entry shares the tapped member's name.
			if(!execute){
				addAdmin();
			}
		}
	}

private void addAdmin(){
	AsyncRunner.HttpGet(new BaseRequestListener() {
		@Override
		public void onReading() {
			super.onReading();
			String prompt = "正在添加管理员...";
			dialogShow(prompt);
		}
		@Override
		public void onRequesting()throws RequestError, JSONException {
			super.onRequesting();
			Bundle bundle_add = new Bundle();
			bundle_add.putString("customerId",customerId);
			bundle_add.putString("companyId", companyId);
			bundle_add.putString("type", "2");
			JSONObject obj = BaseHttp.companyGroupHttp(ApiConfig.admins, bundle_add);
			// The reply is posted as message 2, which handler treats as the promotion result.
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
			Toast.makeText(GroupMemberActivity.this, "获取服务器数据失败,请检查网络!", Toast.LENGTH_SHORT).show();
		}

	});
}
	
	private void dialogShow(String messagePrompt) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(messagePrompt);
		progressDialog.show();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_text:
			finish();
			break;
		case R.id.group_member_act_edit:
			// Before the member list loads there is no adapter, so the tap does nothing.
			if(mAdapter == null){
				break;
			}
			// First tap: setStatus(true), the label becomes 删除 and change becomes false. Second
			// tap: setStatus(false), the label returns to 编辑, the adapter's request runs and
			// change becomes true again.
			if(change){
				mAdapter.setStatus(true);
				group_member_act_edit.setText("删除");
				change=false;
			}else{
				mAdapter.setStatus(false);
				group_member_act_edit.setText("编辑");
				// Submitting the selection is left to the adapter; this activity only triggers it
				// when editing ends.
				mAdapter.MyAsyncTastHttp();
				change=true;
			}
			break;
		}
	}
}
