/*
 * Lists sixteen fixed placeholder labels and, on a tap, shows the chosen label without spaces in a
 * toast and opens MainActivity. The static isStdent flag is reset to false when this screen is
 * destroyed.
 */
package activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import java.util.ArrayList;
import java.util.List;

import tools.MessageDialog;

public class StudentOrderingActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private ListView student_ordering_listview;//动态显示listview条
	public static boolean isStdent=false;
	ProgressDialog progressDialog;//设置显示dialog之中显示圆形进度条
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_ordering);
		init();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载图片，请稍等......");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		settingMaDeng(3);
		MessageDialog.inforMessagDialog(StudentOrderingActivity.this,"3");
	}
	private void init() {
		TextView title=(TextView) findViewById(cn.smssdk.R.id.tv_title);
		title.setText("学生订餐");
		LinearLayout returnImg=(LinearLayout) findViewById(R.id.ll_return_img);
		student_ordering_listview=(ListView) findViewById(R.id.student_ordering_listview);
		student_ordering_listview.setAdapter(new ListViewAdapter(StudentOrderingActivity.this,getData()));
		student_ordering_listview.setOnItemClickListener(this);
		returnImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private List<String> getData() {
		List<String> data = new ArrayList<String>();
		// Builds labels 0 to 15; getData is rebuilt on each click and returns the same list, so a
		// position always maps to the same label.
		for(int i=0;i<16;i++){
			data.add("华  南  师  范  大"+"  "+"学"+" "+i);
		}
		return data;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// replaceAll(" +", "") strips every run of spaces, e.g. position 3 gives "华南师范大学3".
		Toast.makeText(StudentOrderingActivity.this, "你点的是"+getData().get(position).replaceAll(" +", ""), Toast.LENGTH_SHORT).show();
		startActivity(new Intent(StudentOrderingActivity.this, MainActivity.class));
		
	}
	@Override
	protected void onDestroy() {
		finish();
		isStdent=false;
		super.onDestroy();
	}
}
