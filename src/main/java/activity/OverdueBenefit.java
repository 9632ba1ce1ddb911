/*
 * Shows expired coupons in a list through AddrAdapter and has a back button that closes the
 * screen. The coupons arrive as a JSON array string in the jsArr extra, which onCreate parses.
 * onClick handles only the back button.
 */
package activity;

import adapter.AddrAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolix.urundc.R;

import org.json.JSONArray;
import org.json.JSONException;

public class OverdueBenefit extends Activity implements View.OnClickListener {
	private LinearLayout ll_return_img;

	private ListView addrList;
	private JSONArray overdue;

	/** 初始化 界面 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.overdue_benefit);
		TextView title = (TextView) findViewById(cn.smssdk.R.id.tv_title);
		title.setText("过期优惠券");
		ll_return_img = (LinearLayout) findViewById(R.id.ll_return_img);
		ll_return_img.setOnClickListener(this);
		addrList = (ListView) findViewById(R.id.benefit_lv);
		addrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});

		try {
			// A missing or malformed extra only prints the parse error, and the adapter is built
			// anyway.
			overdue = new JSONArray(getIntent().getStringExtra("jsArr"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AddrAdapter addrAdapter = new AddrAdapter(overdue, this, 1);
		addrList.setAdapter(addrAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_return_img:
			finish();
			// Called right after finish to set this screen's exit animation.
			this.overridePendingTransition(R.anim.rigth_to_left, R.anim.rigth_to_left1);
			break;
		default:
			break;
		}
	}
}
