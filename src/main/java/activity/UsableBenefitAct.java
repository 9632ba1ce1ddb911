/*
 * Lists the coupons passed as a JSON array string in the AvailableTickets extra, rendered by
 * AddrAdapter in mode 0. When the screen is opened with choiceBenefit set to 1, tapping a coupon
 * returns its JSON text under benifitObj with result code 3 and closes the screen; otherwise taps
 * do nothing.
 */
package activity;

import adapter.AddrAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolix.urundc.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsableBenefitAct extends Activity implements View.OnClickListener{

	private LinearLayout ll_return_img;
	
	private ImageView benfit_act_imageview;
	
	private ListView addrList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.benefit_act);
		benfit_act_imageview=(ImageView) findViewById(R.id.benfit_act_imageview);
		TextView title=(TextView) findViewById(cn.smssdk.R.id.tv_title);
		title.setText("优惠券");
		ll_return_img=(LinearLayout) findViewById(R.id.ll_return_img);
		ll_return_img.setOnClickListener(this);
		
		addrList=(ListView) findViewById(R.id.benefit_lv);
		
		try {
			// Without the extra no adapter is set and the list stays empty.
			if(this.getIntent().getStringExtra("AvailableTickets")!=null){
				JSONArray jsTickets=new JSONArray(this.getIntent().getStringExtra("AvailableTickets"));
				AddrAdapter adapter =new AddrAdapter(jsTickets, this, 0);
				addrList.setAdapter(adapter);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		addrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(getIntent().getIntExtra("choiceBenefit", 0) == 1){
					Intent intent = new Intent();
					// The tapped item is cast to JSONObject, so the adapter's getItem must return
					// one.
					intent.putExtra("benifitObj", ((JSONObject) parent.getItemAtPosition(position)).toString());
					setResult(3, intent);
					finish();
				}
			}
		});
	}
	
	/**
	 * 比较日期
	 * @param date
	 * @param dateStr
	 * @return date是否早于dateStr
	 */
	public boolean dateCompare(Date date,String dateStr){
		boolean isEarlier=false; 
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendar1 = Calendar.getInstance();    
		Calendar calendar2 = Calendar.getInstance(); 
		try {
			calendar1.setTime(date);
			// If dateStr does not match the pattern, the stack trace is printed and calendar2
			// keeps the current time, so date is compared against now.
			calendar2.setTime(dateFormat.parse(dateStr));
		} catch (ParseException e) {
			e.printStackTrace();
		}  
		//出现的结果如下，相等的结果为0,今天(calendar1)在计较日期(calendar2)的后面，结果为1，在前面结果为-1  
		int result=calendar1.compareTo(calendar2);
		// Only a strictly earlier date gives true, and equal times give false. Example: a date at
		// 09:00 against a dateStr at 10:00 on the same day returns true.
		if(result!=0 && result<0){
			isEarlier = true;
		}
		return isEarlier;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_return_img:
			finish();
			// Plays the slide-out animation as the screen closes.
			overridePendingTransition(R.anim.rigth_to_left, R.anim.rigth_to_left1);
			break;
		default:
			break;
		}
	}

}
