/*
 * Lists six fixed feedback topics. Tapping one stores the tapped position in shared preferences
 * and opens SubmitFeedbackActivity. The title view is given a return icon and closes the screen
 * when tapped.
 */
package activity;

import adapter.IdeaResponseAdapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolix.appraise.SubmitFeedbackActivity;
import com.evrolix.urundc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈
 */
public class OpinionActicity extends Activity implements AdapterView.OnItemClickListener{
	private TextView third_fragment__title; // 反馈
	private ListView third_fragment_listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.third_fragment_fack_xml);
		init();
		IdeaResponseAdapter adapter1 = new IdeaResponseAdapter(this, getData());
		third_fragment_listview.setAdapter(adapter1);
		third_fragment__title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.return_img, 0, 0, 0);
		third_fragment__title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void init() {
		third_fragment__title = (TextView) findViewById(R.id.third_fragment__title);
		third_fragment_listview = (ListView) findViewById(R.id.third_fragment_listview);
		third_fragment_listview.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// 存储点击的条目位置
		SharedPreferences mySharedPreferences = getSharedPreferences("ThirdFragmentPosition",
			Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt("ThirdFragmentPosition", position);
		editor.commit();
		startActivity(new Intent(OpinionActicity.this, SubmitFeedbackActivity.class));
	}
	/**
	 * The order here fixes the positions stored by onItemClick, from 0 for "关于APP" to 5 for
	 * "心愿菜单".
	 */
	private List<String> getData() {
		List<String> data = new ArrayList<String>();
		data.add("关于APP");
		data.add("关于送餐时间");
		data.add("关于菜式");
		data.add("关于价格");
		data.add("关于活动");
		data.add("心愿菜单");
		return data;
	}
}
