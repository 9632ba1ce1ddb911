/*
 * Shows the signed-in customer's coupons, split into still-valid and expired ones. onCreate sets
 * up the list, its footer link and the back button, then getTicket sends the customer id to the
 * ticket endpoint. The response callback stores the JSON in json and signals handler. On the main
 * thread, handler compares each coupon's EndTime with the current time through dateCompare, shows
 * the valid ones through AddrAdapter and collects the rest in overdue. When the screen is opened
 * with choiceBenefit set to 1, tapping a coupon returns it to the caller.
 */
package activity;

import adapter.AddrAdapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolix.urundc.R;

import core.LoadDataDialog;
import core.Util;

import http.ApiConfig;
import http.GeneralNet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import login.userInfo.UserLocalInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.MessageDialog;

/**
 * 描述：我的优惠券
 */
@SuppressLint("HandlerLeak") public class BenefitAct extends BaseActivity implements View.OnClickListener {

	private ListView addrList;
	private LoadDataDialog load_data;
	private JSONArray js;// 所有优惠券的Data数组
	private JSONObject json;//响应结果
	private LinearLayout ll_return_img;//返回图标的控件
	/**
	 * Expired coupons gathered by handler. It is only ever appended to, so each success response
	 * adds to what earlier ones left. The footer link and the tv_send case read it as it stands at
	 * click time.
	 */
	JSONArray overdue=new JSONArray();
	private ImageView benfit_act_imageview,iv_coupon;
	private TextView check;

	@SuppressLint("InlinedApi")
	@Override protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.benefit_act);
		benfit_act_imageview = (ImageView) findViewById(R.id.benfit_act_imageview);
		((TextView) findViewById(cn.smssdk.R.id.tv_title)).setText("优惠券");
		ll_return_img = (LinearLayout) findViewById(R.id.ll_return_img);
		ll_return_img.setOnClickListener(this);
		 
		load_data = new LoadDataDialog(this);
		addrList = (ListView) findViewById(R.id.benefit_lv);
		/**
		 * 设置listView的尾部
		 */
		LinearLayout footViewLayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.text_check, null);
		// 给过期访问设置下划线
		TextView tvTest = (TextView) footViewLayout.findViewById(R.id.check);
		tvTest.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		tvTest.getPaint().setAntiAlias(true);// 抗锯齿
		addrList.addFooterView(footViewLayout);
		try {
			if(getIntent().getStringExtra("AvailableTickets")!=null)
			
			      new JSONArray(getIntent().getStringExtra("AvailableTickets"));
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		addrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> p, View v, int pos, long arg3) {
				// A tap returns something only in selection mode, when the choiceBenefit extra
				// equals 1. A footer added with addFooterView(View) carries null data, so the null
				// check stops a footer tap from being sent back. The coupon goes back as a JSON
				// string under benifitObj with result code 3, and the activity closes.
				if (getIntent().getIntExtra("choiceBenefit", 0) == 1 && p.getItemAtPosition(pos) != null) {
					Intent intent = new Intent();
					intent.putExtra("benifitObj",((JSONObject)p.getItemAtPosition(pos)).toString());
					setResult(3, intent);
					finish();
				}
			}
		});
		check=(TextView)findViewById(R.id.check);
		check.setOnClickListener(new View.OnClickListener() {
			
			@Override public void onClick(View v) {
				// overdue is serialized when the link is tapped, so OverdueBenefit gets only the
				// coupons sorted out by then. Before the response arrives the array is empty.
				Intent intent = new Intent(BenefitAct.this, OverdueBenefit.class);
				intent.putExtra("jsArr", overdue.toString()); 
				startActivity(intent);
			}
		});

		/**
		 * 请求优惠券
		 */
		JSONObject jo=new JSONObject();
		try {
			jo.put("CustomerId",UserLocalInfo.getJsonUserLocalInfo(this).opt("CustomerId"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Starts the coupon request. The result comes back asynchronously through handler, not as
		// a return value.
		getTicket(ApiConfig.ticket,jo,1);
		super.onCreate(savedInstanceState);
		settingMaDeng(8);
		MessageDialog.inforMessagDialog(BenefitAct.this,"8");
	}

	
	/**
	 * Returns true only when date is strictly earlier than str2, which is read as yyyy-MM-dd
	 * HH:mm:ss. Equal or later instants give false. handler passes the current time and a coupon's
	 * EndTime, so true means the coupon is still valid. For example, an EndTime one second ahead
	 * keeps the coupon, and one equal to now moves it to the expired list.
	 */
	public boolean dateCompare(Date date,String str2) {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		try {
			
			c1.setTime(date);
			c2.setTime(sf.parse(str2));
			
		} catch (ParseException e) {
		
			e.printStackTrace();
			
		}
		final int result= c1.compareTo(c2);
		if(result==0){
			return false;
		}else if(result<0){
			return true;
		}else{
			return false;
		}
		
	}
	
	/**
	 * 如果是第一次启动则展示优惠券说明
	 */
	private void init() {
		SharedPreferences sp1 = getSharedPreferences("Benefit", Context.MODE_PRIVATE);
		// The flag defaults to true, so the hint keeps appearing until the dialog's button stores
		// false under firstBenefit.
		if (sp1.getBoolean("firstBenefit", true)) {
			firstbenefit();
		}
	}

	/**
	 * 第一次使用优惠券的提示信息
	 */
	private void firstbenefit() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("优惠券使用说明");
			// The dialog text is the first coupon's Description. If js is empty, getJSONObject(0)
			// throws JSONException, which is caught below, so no dialog appears.
			builder.setMessage(js.getJSONObject(0).getString("Description"));
			builder.setCancelable(false);
			builder.setNegativeButton("了解", new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					// commit writes the flag synchronously before the dialog closes, so the next
					// check sees false.
					getSharedPreferences("Benefit", Context.MODE_PRIVATE).edit().putBoolean("firstBenefit", false).commit();
					dialog.dismiss();
				}
			});
			builder.create().show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getTicket(String str, JSONObject jr, int i) {
		Bundle bundle = new Bundle();
		// The request carries the stored CustomerId and IsCount set to false.
		bundle.putString("CustomerId", UserLocalInfo.getJsonUserLocalInfo(BenefitAct.this).optString("CustomerId"));
		
		bundle.putBoolean("IsCount", false);
		 
		GeneralNet.generalNetProcess(this, Util.getServiceIP() + str, bundle, new GeneralNet.AfterAction() {
			@Override public void onResponse(JSONObject jsonobject) throws JSONException {
				super.onResponse(jsonobject);
			
				Util.showSystemLog("优惠券的数据:"+jsonobject.toString());
				// The callback only stores the response and posts a message; all view work happens
				// in handler. A status of 200 posts arg1 1. Any other status posts 3001, which
				// shows the empty-state image.
				if (statusCode == 200) {
				Message msg = BenefitAct.this.handler.obtainMessage();
					json=jsonobject;
					msg.arg1 = 1;
					handler.sendMessage(msg);
				} else {
					Message msg = BenefitAct.this.handler.obtainMessage();
					msg.arg1 = 3001;
					handler.sendMessage(msg);
				}
			}
			
		
			@Override
			public void onFailure() {
			}
		});
	}

	/**
	 * 需要改变的数据源
	 * 
	 * @param obj
	 * @return
	 */
	public JSONArray parseTicket(JSONArray obj) {
		// Each entry whose sum is above zero adds sum entries to the result, each with sum set to
		// 1. Entries with sum 0 or less are dropped. For example, sums of 2 and 0 give two
		// entries. The same JSONObject is added each time, and its sum is changed in place in obj.
		JSONArray newTicket = new JSONArray();
		JSONObject jb;
		try {
			for (int i = 0; i < obj.length(); i++) {
				JSONObject jo=obj.getJSONObject(i);
				int len = jo.getInt("sum");
				if (len > 0) {
					for (int j = 0; j < len; j++) {
						
						jb = jo;
						jb.put("sum", 1);
						newTicket.put(jb);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return newTicket;
	}

	/**
	 * Back closes the activity and then sets the slide animation. tv_send swaps the list to the
	 * expired coupons. manager_tv_add opens ManagerAddrAddAct for a result under request code
	 * 20001.
	 */
	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_return_img://返回优惠券点击事件
			finish();
			overridePendingTransition(R.anim.rigth_to_left, R.anim.rigth_to_left1);
			break;
		case R.id.tv_send:
			//显示过期优惠券
			AddrAdapter adapter1 = new AddrAdapter(overdue, this, 0);
			addrList.setAdapter(adapter1);
			break;
		case R.id.manager_tv_add:
			Intent intent = new Intent(this, ManagerAddrAddAct.class);
			startActivityForResult(intent, 20001);
			break;
		}
	}

	/**
	 * Created on the activity's thread, so list and view updates made here run on the main thread.
	 * It overrides dispatchMessage, so every message comes straight to this switch on arg1.
	 */
	Handler handler = new Handler() {
		@SuppressLint("NewApi") @Override public void dispatchMessage(Message msg) {
			switch (msg.arg1) {

			case 3001:
				// 显示错误提示
				Util.showSystemLog("3001");
				benfit_act_imageview.setVisibility(View.VISIBLE);
				addrList.setVisibility(View.GONE);

				break;

			case 1:
				 // One instant is taken here, so every coupon in the response is judged against
				 // the same time.
				 long  now = System.currentTimeMillis(); 
				Date date = new Date(now)  ;
			
				// 加载成功，将值写进去
				try {
					JSONArray js1=new JSONArray();
					 //解析从网络得到的数据
					js = json.getJSONArray("Data");
					for(int i=0;i<js.length();i++){
						JSONObject jiaxianm=js.getJSONObject(i);
						
						// True means EndTime is still ahead, so the coupon goes into js1. An
						// EndTime equal to or before now sends it to overdue.
						if(dateCompare(date, jiaxianm.getString("EndTime"))){
						//将大于当前时期的优惠券加进jsonArray的数组中
						js1.put(js.getJSONObject(i));
						}else{
							//过期的时间
							overdue.put(js.getJSONObject(i));
						}
					}
					
					AddrAdapter adapter = new AddrAdapter(js1, BenefitAct.this, 0);
					addrList.setAdapter(adapter);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			// The loading dialog is closed after either outcome, and after any other arg1 as well.
			if (LoadDataDialog.isDialogShow) {
				load_data.close();
			}
		}
	};

}
