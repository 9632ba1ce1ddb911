/*
 * Shows stored messages in a list dialog and routes a tapped message to a screen.
 * inforMessagDialog queries DBTools with the timestamp saved under MylastTime and passes any rows
 * to messagDialog. On a tap, messagDialog marks the message read in the database and then opens
 * either the message screen or, through skipActivity, a module screen chosen by ModuleType. Every
 * activity is started with FLAG_ACTIVITY_NEW_TASK, so a non-activity context can be passed in.
 */
package tools;

import activity.BenefitAct;
import activity.HelpCenterActivity;
import activity.MainActivity;
import activity.MessageCenterAdapterShowActivity;
import activity.Register_v2;
import activity.SpecialOffersActivity;
import activity.StudentOrderingActivity;

import adapter.MessageDialogAdapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.evrolix.urundc.R;
import com.evrolix.urundc.query.QueryActivity;

import core.MyToast;
import core.UrunApp;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class MessageDialog {
	/**
	 * 对话框
	 */
	public static void messagDialog(final Context context,final List<Map<String, Object>> lists) {
		final AlertDialog builder = new AlertDialog.Builder(context).create();
		View view = LayoutInflater.from(context).inflate(R.layout.message_dialog_xml, null);
		builder.setView(view);
		ImageView message_dialog_close = (ImageView)view.findViewById(R.id.message_dialog_close);
		ListView message_dialog_simple_listview = (ListView)view.findViewById(R.id.message_dialog_simple_listview);
		
		message_dialog_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		// With five or more messages the list height is fixed at 220 pixels so the dialog stops
		// growing; shorter lists keep the layout's height.
		if(5 <= lists.size() ){
			message_dialog_simple_listview.getLayoutParams().height=220;
		}
		message_dialog_simple_listview.setAdapter(new MessageDialogAdapter(context,lists));
		message_dialog_simple_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, Object> map = lists.get(position);
				// Id, Url, ContentType and ModuleType are cast to String, so the maps must hold
				// String values or the cast throws.
				String messageId = (String)map.get("Id");

				DBTools db = new DBTools(context);
				// Errors while marking the message read are swallowed so navigation still happens.
				try {
					db.open();
					db.saveMessageReaded(messageId);
				} catch (Exception e) {
				} finally {
					db.close();
				}

				String url = (String)map.get("Url");
				String contentType = (String)map.get("ContentType");
				// ContentType "3" with a Url passes the url and type; "1" with a Url passes the
				// whole map, which must then be Serializable; everything else falls back to
				// ModuleType.
				if (url != null && url.length() > 0 && "3".equals(contentType)) {
					Intent intent = new Intent(context, MessageCenterAdapterShowActivity.class);
					intent.putExtra("notifiUrl", url);
					intent.putExtra("notifiContentType", contentType);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else if (url != null && url.length() > 0 && "1".equals(contentType)) {
					Intent intent = new Intent(context, MessageCenterAdapterShowActivity.class);
					intent.putExtra("map", (Serializable)map);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else {
					String moduleType = (String)map.get("ModuleType");
					if(moduleType != null && !"".equals(moduleType) && !"null".equals(moduleType)) {
						skipActivity(context, moduleType);
					}
				}
				// The dialog closes after every tap, including when no screen matched.
				builder.dismiss();
			}
		});
		
		
		builder.show();
	}
	
	/**
	 * moduleType 为 21 时按时间查询消息，否则按模块查询消息
	 * @param context
	 * @param moduleType
	 */
	public static void inforMessagDialog(Context context, String moduleType) {
		// MODE_MULTI_PROCESS lets this read a timestamp written by another process; a missing
		// timestamp counts as 0.
		SharedPreferences preferences = context.getSharedPreferences("MylastTime", Context.MODE_MULTI_PROCESS);
		String lastTime1 = preferences.getString("timestamp", "");
		if("".equals(lastTime1) || lastTime1.length() <= 0){
			lastTime1="0";
		}
		
		List<Map<String, Object>> list2 = null;
		DBTools db = new DBTools(context);
		// The DBTools class lock is held while the database is open, keeping out any other code
		// that locks on the same class.
		synchronized (DBTools.class) {
			try {
				db.open();
				long logLastTime = Long.parseLong(lastTime1);
				if("21".equals(moduleType)){
					list2 = db.accordingToTheTime(logLastTime);
				}else{
					list2 = db.queryModulesData(logLastTime,moduleType);
				}
			} catch (Exception e) {
			} finally {
				db.close();
			}
		}
		if(list2 != null && list2.size() >0){
			MessageDialog.messagDialog(context,list2);
		}
	}
	
	/**
	 * 用户点击消息后需要跳转的页面
	 * @param context
	 * @param moduleType
	 */
		private static void skipActivity(Context context, String moduleType) {
			// moduleType must be numeric text or parseInt throws NumberFormatException. Type 2
			// opens the query screen only for a logged-in user with a non-zero currenlogtype,
			// otherwise registration; 4 to 7 share the main screen; numbers outside 1 to 9 do
			// nothing.
			if (moduleType != null && !"".equals(moduleType) && !"null".equals(moduleType)) {
				int type = Integer.parseInt(moduleType);
				Class cls = null;
				switch (type) {
					case 1: cls = SpecialOffersActivity.class; break;
					case 2:
						if (UrunApp.loginUser != null && UrunApp.loginUser.getInt("currenlogtype", 0) != 0) {
							cls = QueryActivity.class;
						} else {
							cls = Register_v2.class;
						}
						break;
					case 3: cls = StudentOrderingActivity.class; break;
					case 4:
					case 5:
					case 6:
					case 7: cls = MainActivity.class; break;
					case 8: cls = BenefitAct.class; break;
					case 9: cls = HelpCenterActivity.class; break;
					default: ;
				}
				if (cls == null) return;
				Intent startAct = new Intent(context, cls);
				// Types 4 and 6 also need a non-empty CusCompanyId; without one a toast is shown
				// and nothing starts.
				if(type == 4){
					if(UrunApp.loginUser.getString("CusCompanyId", "").equals("")){
						MyToast.showToast(context, "亲，你尚未开通公司订餐～", Toast.LENGTH_LONG);
						return;
					}
				}else if(type == 6){
					if(UrunApp.loginUser.getString("CusCompanyId", "").equals("")){
						MyToast.showToast(context, "亲，你尚未开通公司订餐～", Toast.LENGTH_LONG);
						return;
					}
				}
				startAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(startAct);
			}
		}
	
}
