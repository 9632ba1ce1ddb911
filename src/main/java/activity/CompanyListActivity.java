/*
 * Shows the companies returned for the stored customer and lets the user switch to one of them.
 * onCreate wires the views, then getCompanyList runs the request through AsyncRunner and posts the
 * reply to handler as a what=1 message. The handler builds CompanyListAdapter over the reply's
 * "Data" array. Tapping a row moves that company to the front of the comma-separated name and id
 * lists kept in UserLocalInfo, then opens MainActivity_v2 and closes this screen.
 */
package activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import core.AsyncRunner;
import core.RequestError;
import core.BaseRequestListener;

import http.ApiConfig;
import http.BaseHttp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import login.userInfo.UserLocalInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公司列表界面
 *
 */
public class CompanyListActivity extends Activity implements AdapterView.OnItemClickListener{
	private TextView company_list_act_back;
	private ListView company_list_act_list;
	/**
	 * Null until the first successful reply arrives; onItemClick reads rows through it, so it is
	 * only usable once the list is shown.
	 */
	private CompanyListAdapter adapter;
	
	/**
	 * Created in onReading and dismissed in onRequesting or onFailure, so those callbacks depend
	 * on onReading having run first.
	 */
	private ProgressDialog progress;
	/**
	 * Built while the activity is constructed, so it is bound to that thread's looper. Results
	 * posted from the request callback are therefore handled where the ListView can be updated and
	 * toasts shown.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			JSONObject jsonObj;
			switch (msg.what) {
			case 1:
				jsonObj = (JSONObject)msg.obj;
				try{
					// A StatusCode of 200 means "Data" holds the company list; any other code
					// shows the server's "Message" and leaves the list unchanged. A reply missing
					// these keys throws JSONException, which is only logged.
					if(jsonObj.getInt("StatusCode") == 200){
						JSONArray array = jsonObj.getJSONArray("Data");
						// A new adapter is made for each reply instead of refreshing the old one.
						adapter = new CompanyListAdapter(CompanyListActivity.this, array);
						company_list_act_list.setAdapter(adapter);
					}else{
						Toast.makeText(CompanyListActivity.this, jsonObj.getString("Message"), Toast.LENGTH_LONG).show();
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.company_list_act_xml);
		init();
		getCompanyList();
	}

	private void init() {
		this.company_list_act_back = (TextView)findViewById(R.id.company_list_act_back);
		this.company_list_act_list = (ListView)findViewById(R.id.company_list_act_list);
		
		this.company_list_act_list.setOnItemClickListener(this);
		this.company_list_act_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		try{
			// Both values are read through getItem; JSON errors here are only logged, and the
			// navigation below still runs.
			String lastCompanyId = adapter.getItem(position).getString("CompanyId");
			modifyLocalCompanys(lastCompanyId, adapter.getItem(position).getString("Name"));
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		Intent mainIntent = new Intent(this, MainActivity_v2.class);
		startActivity(mainIntent);
		finish();
		
	}

	/**
	 * Moves companyId to the front of the two parallel lists CusCompanyName and CusCompanyId,
	 * inserting it first if absent, then writes both back. Example: names "A,B,C", ids "1,2,3",
	 * picking id "3" gives names "C,A,B" and ids "3,1,2". Positions in both lists must line up,
	 * since the name is taken at the index where the id is found.
	 */
	private void modifyLocalCompanys(String companyId, String name) throws JSONException{
		String[] companyName = UserLocalInfo.getJsonUserLocalInfo(this).optString("CusCompanyName").split(",");  //公司名称集合  
		String[] companyID = UserLocalInfo.getJsonUserLocalInfo(this).optString("CusCompanyId").split(",");   //公司ID集合
		String tempName = null,tempId = null;
		List<String> names = new ArrayList<String>(Arrays.asList(companyName));
		List<String> ids = new ArrayList<String>(Arrays.asList(companyID));
		// A company joined or created after login is not stored yet, so it is inserted at the
		// front with the name from the tapped row.
		if(!ids.contains(companyId)){//登录后才加入或创建的公司,本地列表里还没有
			names.add(0,name);
			ids.add(0,companyId);
		}
		
		// len is read after the optional insert, so the rebuild loop covers every entry; removing
		// and re-adding one item keeps the size at len.
		int index = 0,len = ids.size(),i;
		
		// The id is present at this point, either stored or just inserted, so the search always
		// sets index, tempName and tempId.
		for(i=0; i<len; i++){
			if(ids.get(i).equals(companyId)){
				index = i;
				tempName = names.get(i);
				tempId = ids.get(i);
				break;
			}
		}
		
		// Removing and re-inserting at 0 shifts the entries before it down by one; entries after
		// it keep their places.
		names.remove(index);
		ids.remove(index);

		names.add(0,tempName);
		ids.add(0,tempId);
		
		StringBuffer namesBuffer = new StringBuffer();
		StringBuffer idsBuffer = new StringBuffer();
		
		// Joins with commas, adding no separator after the last entry.
		for(i=0; i<len; i++){
			namesBuffer.append(names.get(i));
			idsBuffer.append(ids.get(i));
			if(i != len-1){
				namesBuffer.append(",");
				idsBuffer.append(",");
			}
		}
		
		// Both keys are rewritten together so names and ids stay aligned.
		UserLocalInfo.updateUserLocalInfo(this,"CusCompanyName", namesBuffer.toString());
		UserLocalInfo.updateUserLocalInfo(this,"CusCompanyId", idsBuffer.toString());
	}
	/**
	 * Sends the stored CustomerId to the getCusCompanies endpoint through
	 * BaseHttp.companyGroupHttp.
	 */
	private void getCompanyList(){
		AsyncRunner.HttpGet(new BaseRequestListener() {
			
			@Override
			public void onReading() {
				super.onReading();
				progress = new ProgressDialog(CompanyListActivity.this);
				progress.setMessage("正在获取公司列表...");
				progress.setCanceledOnTouchOutside(false);
				progress.show();
			}
			
			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				
				String customerId = UserLocalInfo.getJsonUserLocalInfo(CompanyListActivity.this).optString("CustomerId");
				Bundle bundle = new Bundle();
				bundle.putString("CustomerId", customerId);
				JSONObject obj = BaseHttp.companyGroupHttp(ApiConfig.getCusCompanies, bundle);
				// The result goes through handler instead of updating views here, and the progress
				// dialog is closed after it is queued.
				handler.sendMessage(handler.obtainMessage(1, obj));
				progress.dismiss();
			}
			
			@Override
			public void onRequestError(RequestError e) {
				super.onRequestError(e);
			}
			
			// Closes the progress dialog and shows a network error toast; onRequestError adds
			// nothing beyond the base behaviour.
			@Override
			public void onFailure() {
				super.onFailure();
				progress.dismiss();
				Toast.makeText(CompanyListActivity.this, "获取服务器数据失败,请检查网络!", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Wraps the JSONArray of company objects; each row shows the object's "Name".
	 */
	private class CompanyListAdapter extends BaseAdapter{
		private Context context;
		private JSONArray array;
		
		public CompanyListAdapter(Context context,JSONArray array){
			this.context = context;
			this.array = array;
		}
		
		@Override
		public int getCount() {
			// A null array shows as an empty list.
			return array==null?0:array.length();
		}

		@Override
		public JSONObject getItem(int position) {
			JSONObject jsonObj = null;
			try{
				jsonObj = (JSONObject) (array==null?null:array.get(position));
			}catch(JSONException e){
				e.printStackTrace();
				return null;
			}
			return jsonObj;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder kept in the tag, so findViewById runs only when a
			// row is first inflated.
			if(convertView == null){
				convertView = View.inflate(context, R.layout.company_list_adp_item_xml, null);
				holder = new ViewHolder();
				holder.company_list_adp_item_name = (TextView)convertView.findViewById(R.id.company_list_adp_item_name);
				holder.company_list_adp_item_select = (ImageView)convertView.findViewById(R.id.company_list_adp_item_select);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			JSONObject item = this.getItem(position);
			try {
				String name = item.getString("Name");

				holder.company_list_adp_item_name.setText(name);
				// Only the first row shows the selection mark; the others use INVISIBLE, so the
				// icon keeps its space.
				if(position == 0){
					holder.company_list_adp_item_select.setVisibility(View.VISIBLE);
				}else{
					holder.company_list_adp_item_select.setVisibility(View.INVISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
	}
	/**
	 * Caches the name text and selection icon of one row.
	 */
	private class ViewHolder{
		TextView company_list_adp_item_name;
		ImageView company_list_adp_item_select;
	}
}
