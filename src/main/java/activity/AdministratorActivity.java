/*
 * Lists a company's administrators in a grid and lets the user add or remove them.
 * handlerAsyncTast fetches the list through AsyncRunner with type "1", and the handler parses the
 * reply, appends a placeholder "添  加" entry and builds the adapter, so the last cell is always the
 * add tile. The edit button turns on the deletion mode kept in status; in that mode, tapping a
 * member asks for confirmation and sends a type "3" request. On success the entry is dropped from
 * arraylist, and message 3 rebuilds the grid and leaves edit mode. Tapping the add tile hands the
 * list to GroupMemberActivity and closes this screen.
 */
package activity;

import adapter.AdministratorAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import core.AsyncRunner;
import core.RequestError;
import core.BaseRequestListener;
import core.UrunApp;

import http.ApiConfig;
import http.BaseHttp;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tools.JSONResolve;

/**
 * 设置管理员Activity
 * 
 * 
 */
public class AdministratorActivity extends Activity implements View.OnClickListener
{
	private ProgressDialog progressDialog;
	private GridView administrator_activity_gridview;
	private TextView title_bar_text;
	private Button title_bar_remove, title_bar_cancle;
	private AdministratorAdapter adapter;
	/**
	 * Server rows followed by the add placeholder, so its size is one more than the number of
	 * administrators.
	 */
	private List<Map<String, Object>> arraylist;
	/**
	 * Set during the list fetch from the "companyidsave" preferences and reused by the delete
	 * request.
	 */
	private String companyId;
	/**
	 * True while edit mode is on; taps on members delete only in this mode.
	 */
	private boolean status = false;
	
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				// A null or empty result leaves adapter null, which makes the edit button do
				// nothing.
				arraylist = JSONResolve.resolveResults(msg.obj.toString());
				if (arraylist != null && arraylist.size() > 0)
				{
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("TrueName", "添  加");
					arraylist.add(map);
					// data 设置适配器
					adapter = new AdministratorAdapter(AdministratorActivity.this, arraylist);
					administrator_activity_gridview.setAdapter(adapter);
				}
				else
				{
					Toast.makeText(AdministratorActivity.this, "获取服务器数据异常", Toast.LENGTH_SHORT).show();
				}
				break;
			
			case 3:
				// arraylist has already lost the deleted entry, so a fresh adapter over it redraws
				// the grid, and the buttons and status are reset to leave edit mode.
				adapter = new AdministratorAdapter(AdministratorActivity.this, arraylist);
				administrator_activity_gridview.setAdapter(adapter);
				title_bar_cancle.setVisibility(View.GONE);
				title_bar_remove.setVisibility(View.VISIBLE);
				status = false;
				Toast.makeText(AdministratorActivity.this, "删除管理员成功^_^", Toast.LENGTH_SHORT).show();
				break;
				
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.administrator_activity_xml);
		
		title_bar_text = (TextView) findViewById(R.id.title_bar_text);
		title_bar_text.setText("设置管理员");
		title_bar_remove = (Button) findViewById(R.id.title_bar_remove);
		title_bar_remove.setVisibility(View.VISIBLE);
		title_bar_remove.setText("编  辑");
		title_bar_cancle = (Button) findViewById(R.id.title_bar_cancle);
		title_bar_cancle.setText("删  除");
		administrator_activity_gridview = (GridView) findViewById(R.id.administrator_activity_gridview);
		administrator_activity_gridview.setOnItemClickListener(listener);
		
		title_bar_text.setOnClickListener(this);
		title_bar_remove.setOnClickListener(this);
		title_bar_cancle.setOnClickListener(this);
		// 异步获取数据
		handlerAsyncTast();
	}
	
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(final AdapterView<?> parent, View view, final int position, long id)
		{
			// On a non-empty list, any cell except the last is a real administrator; the last cell
			// is the add tile and falls to the else branch. Outside edit mode, a tap on a member
			// does nothing.
			if ((position + 1) != arraylist.size() && arraylist.size() != 0)
			{
				if (status)
				{
					// The current user is matched by CustomerId so they cannot remove themselves.
					String data_customerId = UrunApp.loginUser.getString("customerId", "").toString();
					String list_companyId = (String) arraylist.get(position).get("CustomerId");
					if (data_customerId.equals(list_companyId))
					{
						Toast.makeText(AdministratorActivity.this, "亲~自己不能删除自己哟~", Toast.LENGTH_SHORT).show();
					}
					else
					{
						// The size counts the placeholder, so 2 means one administrator left, e.g.
						// [admin, 添加], and that one is kept.
						if (arraylist.size() <= 2)
						{
							Toast.makeText(AdministratorActivity.this, "亲~最后一个管理员不能被删除哟", Toast.LENGTH_SHORT).show();
						}
						else
						{
							@SuppressWarnings("unchecked")
							HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
							String title = "确定要删除该管理员吗 : " + map.get("TrueName");
							AlertDialog.Builder builder = new AlertDialog.Builder(AdministratorActivity.this);
							builder.setTitle("温馨提示");
							builder.setMessage(title);
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int whichButton)
								{
									// The id is read from arraylist at confirm time, using the
									// position the dialog was opened for.
									final String customerIds = (String) arraylist.get(position).get("CustomerId");
									// 异步删除数据
									AsyncRunner.HttpGet(new BaseRequestListener()
									{
										@Override
										public void onReading()
										{
											super.onReading();
											String prompt = "正在删除管理员中...";
											dialogShow(prompt);
										}
										
										@Override
										public void onRequesting() throws RequestError, JSONException
										{
											super.onRequesting();
											Bundle bundle_remove = new Bundle();
											bundle_remove.putString("customerId", customerIds);
											bundle_remove.putString("companyId", companyId);
											bundle_remove.putString("type", "3");
											JSONObject obj = BaseHttp.companyGroupHttp(ApiConfig.admins, bundle_remove);
											
											// Success needs both a 200 status code and a status
											// field other than "false"; with a non-200 code
											// nothing is reported and only the dialog closes.
											if ((JSONResolve.resolveStatusCode(obj.toString()).equals("200")))
											{
												// 判断删除管理员是否成功
												if (!"false".equals(JSONResolve.resolveStatus(obj.toString())))
												{
													// Removal compares references with the grid item at
													// the tapped position rather than removing by index.
													for (int i = 0; i < arraylist.size(); i++)
													{
														if (arraylist.get(i) == parent.getItemAtPosition(position))
															arraylist.remove(i);
													}
													// The grid is rebuilt through the handler as message
													// 3, not here.
													handler.sendMessage(handler.obtainMessage(3));
												}
												else
												{
													Toast.makeText(AdministratorActivity.this, JSONResolve.resolvemessage(obj.toString()), Toast.LENGTH_SHORT).show();
												}
											}
											progressDialog.dismiss();
										}
										
										@Override
										public void onRequestError(RequestError e)
										{
											super.onRequestError(e);
										}
										
										@Override
										public void onFailure()
										{
											progressDialog.dismiss();
											Toast.makeText(AdministratorActivity.this, "获取服务器数据失败,请检查网络!", Toast.LENGTH_SHORT).show();
										}
									});
								}
							});
							builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							});
							builder.create().show();
						}
					}
				}
			}
			else
			{
				Adapter adapter = parent.getAdapter();
				int count = adapter.getCount();
				// The count includes the add tile, so 11 cells mean 10 administrators and adding
				// is refused; with 10 cells (9 administrators) the picker still opens.
				if (count > 10)
				{
					Toast.makeText(AdministratorActivity.this, "亲~管理员最多不能超过10个哟", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Intent intent = new Intent(AdministratorActivity.this, GroupMemberActivity.class);
					intent.putExtra("AdministratorActivity", "AdministratorActivity");
					// The list is passed with its placeholder still at the end; finish closes this
					// screen, so the list is fetched again when the screen is reopened.
					intent.putExtra("arraylist", (Serializable) arraylist);
					startActivity(intent);
					finish();
				}
			}
		}
	};
	
	private void handlerAsyncTast()
	{
		AsyncRunner.HttpGet(new BaseRequestListener()
		{
			@Override
			public void onReading()
			{
				super.onReading();
				String prompt1 = "正在获取管理员列表中...";
				dialogShow(prompt1);
			}
			
			@Override
			public void onRequesting() throws RequestError, JSONException
			{
				super.onRequesting();
				// Both ids are read inside the request callback, and companyId is kept in the
				// field for later delete requests.
				String customerId = UrunApp.loginUser.getString("customerId", "").toString();
				SharedPreferences sharedPreferences = getSharedPreferences("companyidsave", Context.MODE_PRIVATE);
				companyId = sharedPreferences.getString("companyId", "");
				
				Bundle bundle_search = new Bundle();
				bundle_search.putString("companyId", companyId);
				bundle_search.putString("customerId", customerId);
				bundle_search.putString("type", "1");
				JSONObject obj = BaseHttp.companyGroupHttp(ApiConfig.admins, bundle_search);
				// The raw JSONObject goes to the handler as message 1 for parsing and display.
				handler.sendMessage(handler.obtainMessage(1, obj));
				progressDialog.dismiss();
			}
			
			@Override
			public void onRequestError(RequestError e)
			{
				super.onRequestError(e);
			}
			
			@Override
			public void onFailure()
			{
				super.onFailure();
				progressDialog.dismiss();
				Toast.makeText(AdministratorActivity.this, "获取服务器数据失败,请检查网络!", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.title_bar_text:
			finish();
			break;
		
		case R.id.title_bar_remove:
			// Before a successful fetch there is no adapter, so edit mode cannot start.
			if (adapter == null)
				break;
			adapter.setStatus();
			status = true;
			title_bar_cancle.setVisibility(View.VISIBLE);
			title_bar_remove.setVisibility(View.GONE);
			break;
		
		case R.id.title_bar_cancle:
			adapter.setStatus();
			status = false;
			title_bar_cancle.setVisibility(View.GONE);
			title_bar_remove.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	private void dialogShow(String messagePrompt)
	{
		// A new dialog is created for each request and kept in the field that the callbacks
		// dismiss.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(messagePrompt);
		progressDialog.show();
	}
}
