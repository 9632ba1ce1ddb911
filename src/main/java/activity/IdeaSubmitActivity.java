/*
 * Lets a user write feedback on the topic chosen in the previous list and send it to the server.
 * onCreate reads the topic index from the intent, titles the screen with it and wires the submit
 * button. The button checks login and non-empty text before HttpSubmit issues the request through
 * AsyncRunner. The JSON reply is passed as message 0 to the handler field, which shows a thank-you
 * toast and closes the screen when status is "true", and otherwise shows the server's message.
 */
package activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import core.AsyncRunner;
import core.RequestError;
import core.BaseRequestListener;
import core.DialogShow;
import core.UrunApp;

import http.ApiConfig;
import http.BaseHttp;

import org.json.JSONException;
import org.json.JSONObject;

import tools.JSONResolve;
import tools.MaxLengthWatcher;

public class IdeaSubmitActivity extends Activity {

	private int     position ;                            //界面的类型
	private TextView  idea_response_submit_text ;         //界面标题，用来设置型号类型
	private EditText  idea_response_submit_editText ;      //界面内容
	private TextView  idea_response_submit ;               //界面提交
	
	private ProgressDialog progressDialog;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.idea_response_submit_xml);
		
		idea_response_submit_text = (TextView) IdeaSubmitActivity.this.findViewById(R.id.idea_response_submit_text) ;
		idea_response_submit = (TextView) IdeaSubmitActivity.this.findViewById(R.id.idea_response_submit) ;
		idea_response_submit.setText("提交") ;
		
		idea_response_submit_editText = (EditText) IdeaSubmitActivity.this.findViewById(R.id.idea_response_submit_editText) ;
		idea_response_submit_editText.addTextChangedListener(new MaxLengthWatcher(this, 200, idea_response_submit_editText));
		
		//获取选择意见反馈的类型
		//0:关于APP 1：关于送餐时间 2：关于菜式 3：关于价格 4：关于活动
		position = getIntent().getExtras().getInt("position") ;
		// A value outside 0 to 4 hits default and leaves the title as set in the layout.
		switch (position)
		{
			case 0:
				idea_response_submit_text.setText("关于APP");
				break;
			case 1:
				idea_response_submit_text.setText("关于送餐时间");
				break;
			case 2:
				idea_response_submit_text.setText("关于菜式");
				break;
			case 3:
				idea_response_submit_text.setText("关于价格");
				break;
			case 4:
				idea_response_submit_text.setText("关于活动");
				break;	
			default:
				break;
		}
		
		//返回
		idea_response_submit_text.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				IdeaSubmitActivity.this.finish();
			}
		});
		
		//提交意见反馈
		idea_response_submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//判断客户ID是否为空
				String customerId = UrunApp.loginUser.getString("customerId", "").toString() ;
				
				// An empty stored customerId means no one is logged in, so DialogShow is called
				// instead of submitting.
				if ("".equals(customerId)) 
				{
					//未登录
		    		DialogShow.show(IdeaSubmitActivity.this,false);
				}
				else 
				{
					//已登录
					String content = idea_response_submit_editText.getText().toString() ;
					if ("".equals(content))
					{
						Toast.makeText(IdeaSubmitActivity.this, "客官~麻烦提出你的宝贵意见^_^",Toast.LENGTH_SHORT).show();
					}
					else
					{
						// Integer addition runs before string concatenation, so position 2 gives
						// "3" rather than "21"; typeId is the list position shifted by one.
						String typeId = position + 1 + "" ;
						//提交意见反馈数据
						HttpSubmit(typeId,content) ;
					}
				}
			}
			
			private void HttpSubmit(final String typeId, final String content) 
			{
				AsyncRunner.HttpGet(new BaseRequestListener() 
				{
					@Override
					public void onReading() 
					{
						// The dialog is kept in a field because onRequesting and onRequestError
						// dismiss it later.
						progressDialog = new ProgressDialog(IdeaSubmitActivity.this);
						progressDialog.setMessage("正在提交...");
						progressDialog.show();
					}

					@Override
					public void onRequesting() throws RequestError,JSONException 
					{
						Bundle param = new Bundle();
						// customerId is read again here rather than passed in; foodId, orderId and
						// score are sent empty.
						param.putString("customerId", UrunApp.loginUser.getString("customerId", ""));
						param.putString("typeId", typeId) ;
						param.putString("companyId", "4f5815ff02b8752db500000b");
						param.putString("foodId", "") ;
						param.putString("orderId", "") ;
						param.putString("score", "") ;
						param.putString("content", content);
						// The URL is the stored ip value followed by the feed_back path, with the
						// bundle's pairs added by build_api.
						JSONObject json_data = BaseHttp.httpGet(BaseHttp.build_api(UrunApp.ipandport.getString("ip", "")+ApiConfig.feed_back, param));
						
						// The result goes to handler with what 0, the only case handleMessage acts
						// on.
						handler.sendMessage(handler.obtainMessage(0, json_data));
						progressDialog.dismiss();
					}

					@Override
					public void onRequestError(RequestError error) 
					{
						progressDialog.dismiss();
						Toast.makeText(IdeaSubmitActivity.this, "提交数据失败,请检查网络!", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		
	}
	
	/**
	 * A Handler made with no Looper argument binds to the thread creating the activity, so
	 * handleMessage runs there and can show toasts and finish the screen.
	 */
	Handler handler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
				case 0:
					// msg.obj is the JSONObject from onRequesting; its text is parsed twice, once
					// for the message and once for the status string, and only the exact string
					// "true" counts as success.
					String message = JSONResolve.resolvemessage(msg.obj.toString());
					String status = JSONResolve.resolveStatus(msg.obj.toString());
					if ("true".equals(status)) 
					{
						Toast.makeText(IdeaSubmitActivity.this, "客服人员已收到，感谢您提出宝贵意见～", Toast.LENGTH_LONG).show();
						IdeaSubmitActivity.this.finish();
					}
					else
					{
						Toast.makeText(IdeaSubmitActivity.this, message, Toast.LENGTH_LONG).show();
					}
					break;
			}
		}
	};
}
