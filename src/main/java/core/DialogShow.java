/*
 * Builds the app's pop-up dialogs. show asks the user to log in and opens the Register_v2 screen
 * on confirm. companyNameDialog collects a verification code and the user's name, checks the code
 * locally against the expected value, then sends a join request through AsyncRunner. During that
 * request it shows and dismisses a progress dialog from dialogShow. The entered name passes from
 * the click handler to the request callback through the static myname_data.
 */
package core;

import activity.Register_v2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import http.ApiConfig;
import http.BaseHttp;

import org.json.JSONException;
import org.json.JSONObject;

import tools.JSONResolve;

/**
 * 弹窗
 *
 */
public class DialogShow {
	/**
	 * Shared by every companyNameDialog; the latest confirm click overwrites it before the request
	 * reads it.
	 */
	static String myname_data;
	/**
	 * 需要登录后才能操作时显示
	 * 
	 * @param context
	 *            上下文
	 * @param sign
	 *            true：该功能登录后才能使用  false:登录后才能反馈意见
	 */
	public static void show(final Context context, Boolean sign) {
		final AlertDialog myDialog = new AlertDialog.Builder(context).create();
        myDialog.show();
        // The custom layout is put on the window after show(), replacing the dialog's default
        // content.
        myDialog.getWindow().setContentView(R.layout.dialog_show_xml);
        TextView dialog_body=(TextView)myDialog.getWindow().findViewById(R.id.dialog_body);
        // sign only chooses the prompt text; both buttons behave the same either way.
        if (!sign) {
        	dialog_body.setText("需要登录才能进行意见反馈，是否现在去登录？");
		}else {
			dialog_body.setText("亲，需要登录以后，才能使用该功能哟！是否现在去登录？");
		}
        
        myDialog.getWindow().findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login goes through Register_v2; the dialog is dismissed after the activity is
				// started.
				context.startActivity(new Intent(context, Register_v2.class));
				myDialog.dismiss();
			}
		});
        
        myDialog.getWindow().findViewById(R.id.button2_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
	}
	
	/**
     * 公司群申请加群提示框
     */
    public static void companyNameDialog(final Context context, String companyname, final String customerId, final String companyId, final String code){
    	// The dialog stays open until confirm succeeds or cancel is pressed, so failed checks let
    	// the user edit and retry.
    	final AlertDialog builder = new AlertDialog.Builder(context).create();
		View view = LayoutInflater.from(context).inflate(R.layout.company_name_dialog_xml, null);
		builder.setView(view);
		final TextView tname = (TextView) view.findViewById(R.id.company_name_dialog_name);
		final EditText ecode = (EditText)view.findViewById(R.id.company_name_dialog_code);
		final EditText myname = (EditText)view.findViewById(R.id.company_name_dialog_myname);
		tname.setText("申请加入:  "+companyname+"  公司群");
		view.findViewById(R.id.company_name_dialog_sure).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String code_data = ecode.getText().toString();
				myname_data = myname.getText().toString();
				// The checks run in order, so one toast appears per click: empty code first, then
				// empty name, then a mismatch with code.
				if (code_data.equals("")) {
					Toast.makeText(context, "验证码不能为空", Toast.LENGTH_SHORT).show();
				}else if (myname_data.equals("")) {
					Toast.makeText(context, "我的姓名不能为空", Toast.LENGTH_SHORT).show();
				}else if (!code_data.equals(code)) {
					Toast.makeText(context, "验证码错误,请重新填写", Toast.LENGTH_SHORT).show();
				}else {
					AsyncRunner.HttpGet(new BaseRequestListener() {
	        				ProgressDialog progressDialog = null;
	        				
	        				@Override
	        				public void onReading() {
	        					super.onReading();
	        					String prompt = "正在申请加入公司群中...";
	        					// progressDialog is set only here, so onRequesting and onFailure,
	        					// which dismiss it, depend on this callback having run first.
	        					progressDialog = dialogShow(context, prompt);
	        				}
	        				
	        				@Override
	        				public void onRequesting() throws RequestError, JSONException {
	        					super.onRequesting();
	        					Bundle bundle6=new Bundle();
	        					// The name is read from the static field rather than the local
	        					// input, so it holds whatever the last confirm click stored.
	        					bundle6.putString("trueName", DialogShow.myname_data);
	        					bundle6.putString("companyId", companyId);
	        					bundle6.putString("customerId", customerId);
	        					JSONObject obj = BaseHttp.companyGroupHttp(ApiConfig.joinCompany, bundle6);
	        					progressDialog.dismiss();
	        					// Success means resolveStatus returns the string "true"; any other
	        					// status shows the server's message instead.
	        					if ("true".equals(JSONResolve.resolveStatus(obj.toString()))) {
	        						Toast.makeText(context, "申请加入该群成功,等待审核中...", Toast.LENGTH_LONG).show();
								}else {
									Toast.makeText(context, JSONResolve.resolvemessage(obj.toString()), Toast.LENGTH_SHORT).show();
								}
	        				};
	        				
	        				@Override
	        				public void onRequestError(RequestError e) {
	        					super.onRequestError(e);
	        				}
	        				
	        				@Override
	        				public void onFailure() {
	        					super.onFailure();
	        					// The progress dialog is dismissed before the network-failure
	        					// toast so the screen is not left blocked.
	        					progressDialog.dismiss();
	        					Toast.makeText(context, "获取服务器数据失败,请检查网络!", Toast.LENGTH_SHORT).show();
	        				}
	        				
	        			});
					// The input dialog closes as soon as the request is handed off, without
					// waiting for its outcome.
					builder.dismiss();
				}
			}
		});
		view.findViewById(R.id.company_name_dialog_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		builder.show();
    }
    /**
     * 加载框
     */
    static ProgressDialog dialogShow(Context context, String messagePrompt){
		// The dialog is shown before it is returned; the caller owns it and must dismiss it.
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(messagePrompt);
		progressDialog.show();
		return progressDialog;
	}

}
