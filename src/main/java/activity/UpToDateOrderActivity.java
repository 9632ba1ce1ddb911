/*
 * Shows recent orders from the JSON string passed in the objOrder extra and returns the user to
 * EditActivity. The object's Data array feeds UpToDateOrderAdapter. The finish button appends the
 * adapter's selection to the editContent extra and passes the result as selectData, while the back
 * button and any key press pass editContent unchanged. In each case a new EditActivity is started
 * and this screen finishes.
 */
package activity;

import adapter.UpToDateOrderAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolix.urundc.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 最近小票列表
 */
public class UpToDateOrderActivity extends Activity{

	private TextView uptodate_back;//返回
	private TextView uptodate_finish;//完成
	private ListView uptodate_listview;//加载数据的listview
	private JSONArray array=null;
	private UpToDateOrderAdapter adapter=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.uptodate_order_act_xml);

		init();
		onClickListener();
		
		String objOrder=getIntent().getStringExtra("objOrder");
		try {
			// On malformed JSON or a missing Data key the stack trace is printed and the adapter
			// receives a null array.
			array=new JSONObject(objOrder).getJSONArray("Data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapter=new UpToDateOrderAdapter(UpToDateOrderActivity.this, array);
		uptodate_listview.setAdapter(adapter);
	}

	private void onClickListener() {
		uptodate_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendsMessage();
			}
		});
		uptodate_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String selectData="";
				selectData=adapter.selectVegtable();
				Intent intent=new Intent(UpToDateOrderActivity.this,EditActivity.class);
				String editContent="";
				try {
					 editContent=getIntent().getStringExtra("editContent");
				} catch (Exception e) {
				}
				// The earlier edit text comes first, followed by the selected items.
				intent.putExtra("selectData", editContent+selectData);
				startActivity(intent);
				finish();
			}
		});
	}

	private void init() {
		uptodate_back=(TextView) findViewById(R.id.uptodate_back);
		uptodate_finish=(TextView) findViewById(R.id.uptodate_finish);
		uptodate_listview=(ListView) findViewById(R.id.uptodate_listview);
	}
	//任意按键都返回EditActivity
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		sendsMessage();
		// sendsMessage has already started EditActivity and finished this screen; the key is still
		// passed to the default handler.
		return super.onKeyDown(keyCode, event);
	}
	//传给EditActivity内容
	private void sendsMessage() {
		Intent intent=new Intent(UpToDateOrderActivity.this, EditActivity.class);
		try {
			String editContent=getIntent().getStringExtra("editContent");
			intent.putExtra("selectData", editContent);
		} catch (Exception e) {
		}
		startActivity(intent);
		finish();
	}
}
