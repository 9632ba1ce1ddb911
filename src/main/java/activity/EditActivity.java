/*
 * Lets the user edit a text and saves it under the "EditActEdit" preferences key when they leave
 * through its buttons or a key. It can also fetch the user's order history and pass both the
 * orders and the current text to UpToDateOrderActivity. Text can arrive in the "selectData" extra,
 * which onResume copies into the field. The history request runs through AsyncRunner: onReading
 * shows a progress dialog, onRequesting calls the server and routes the reply, and onRequesting or
 * onFailure dismisses the dialog.
 */
package activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import core.AsyncRunner;
import core.RequestError;
import core.BaseRequestListener;

import http.ApiConfig;
import http.BaseHttp;

import login.userInfo.UserLocalInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditActivity  extends Activity implements View.OnClickListener{
	
	private  TextView edit_act_back;
    private  TextView edit_act_finish;
    private  TextView edit_act_message;
    private  EditText edit_act_content;
    
    private ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.edit_act_xml);
		init();
	}
	
	/**
	 * 初始化view
	 */
	private  void init(){
		edit_act_back = (TextView) findViewById(R.id.edit_act_back);
		edit_act_finish = (TextView) findViewById(R.id.edit_act_finish);
		edit_act_message = (TextView) findViewById(R.id.edit_act_message);
		edit_act_content = (EditText) findViewById(R.id.edit_act_content);
		
		edit_act_back.setOnClickListener(this);
		edit_act_finish.setOnClickListener(this);
		edit_act_message.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Back and finish both save the text and close the screen; only the message view starts a
		// server request.
		switch (v.getId()) {
		case R.id.edit_act_back:
			saveMesage();
			break;
		case R.id.edit_act_finish:
			saveMesage();
			break;
		case R.id.edit_act_message:
			getUpToDateOrder();
			break;
		}
	}
	
	/**
	 * Opens the order screen only when the reply's "Data" is a non-empty array. The whole reply
	 * travels as a string extra, and because this activity finishes without calling saveMesage,
	 * the text goes along only in the "editContent" extra.
	 */
	private void intentAct(JSONObject obj){
		JSONArray array = null;
		try {
			array = obj.getJSONArray("Data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The array stays null when "Data" is missing or is not an array, and that case shows the
		// same toast as an empty list.
		if(array!=null&&array.length()>0){
			Intent intent = new Intent(this,UpToDateOrderActivity.class);
			intent.putExtra("objOrder", obj.toString());
			intent.putExtra("editContent", edit_act_content.getText().toString());
			startActivity(intent);
			finish();
		}else{
			Toast.makeText(this, "客官~当前没有订单信息哟", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try{
			String selectData = getIntent().getStringExtra("selectData");
			// Taken on the first resume only, so a later resume keeps the text typed since.
			getIntent().removeExtra("selectData");
			if(selectData!=null){
				edit_act_content.setText(selectData);
			}
		}catch(Exception e){
			
		}
		
		// Moves the cursor to the end of the shown text, so typing continues after it.
		CharSequence text = edit_act_content.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}
	
	
	private void saveMesage(){
		// The private preferences file and its key share one name. commit writes synchronously
		// before finish closes the screen.
		SharedPreferences ferences = getSharedPreferences("EditActEdit", MODE_PRIVATE);
		SharedPreferences.Editor editor = ferences.edit();
		editor.putString("EditActEdit", edit_act_content.getText().toString());
		editor.commit();
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		saveMesage();
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 得到最新的订单的箱态料理
	 */
	private void getUpToDateOrder(){
		AsyncRunner.HttpGet(new BaseRequestListener(){
			@Override
			public void onReading() {
				super.onReading();
				// The dismiss calls in onRequesting and onFailure use the dialog created here.
				dialog = new ProgressDialog(EditActivity.this);
				dialog.setMessage("努力加载中...");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
			
			@Override
			public void onRequesting() throws RequestError, JSONException{
				super.onRequesting();
				
				// optString gives an empty string when the stored info has no CustomerId, and the
				// literal "null" is rejected as well, so either case is treated as not logged in.
				String customerId = UserLocalInfo.getJsonUserLocalInfo(EditActivity.this).optString("CustomerId");
				if((customerId!=null&&!customerId.equals("null")&&customerId.length()>0)){
					Bundle bundle = new Bundle();
					bundle.putString("CustomerId",customerId );
					bundle.putInt("PageIndex", 1);  //返回第几页数据
					// Only the first page is requested, so at most 30 history entries come back.
					bundle.putInt("PageSize", 30);  //单页设置多少条数据
					
					JSONObject obj = BaseHttp.companyGroupHttp(ApiConfig.get_menu_history, bundle);
					// A StatusCode other than 200 shows the server's Message. A reply with no
					// StatusCode throws JSONException out of this method before the dismiss below.
					if(obj.getInt("StatusCode")==200){
						intentAct(obj);
					}else{
						Toast.makeText(EditActivity.this, obj.getString("Message"), Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(EditActivity.this,"客官~您当前没有登录,无法查看订单信息哟", Toast.LENGTH_LONG).show();
				}
				// Reached on every path that returns normally, whether or not a request was sent.
				dialog.dismiss();
			};
			
			@Override
			public void onRequestError(RequestError e) {
				super.onRequestError(e);
			}
			
			@Override
			public void onFailure() {
				super.onFailure();
				// On failure the dialog from onReading is closed before the network toast appears.
				dialog.dismiss();
				Toast.makeText(EditActivity.this,"获取服务器数据失败,请检查网络!", Toast.LENGTH_SHORT).show();
			}
			
		});

	}
}
