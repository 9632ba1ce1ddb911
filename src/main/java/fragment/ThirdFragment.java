/*
 * Shows either a login prompt or a list of feedback topics, chosen from the stored login state.
 * onCreateView inflates the layout and calls init, which binds the three views and registers the
 * fragment as the list's item listener. onResume calls showView each time the fragment comes back,
 * so the choice follows the latest login state. Tapping a topic saves its row position to shared
 * preferences before opening SubmitFeedbackActivity.
 */
package fragment;

import adapter.IdeaResponseAdapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evrolix.appraise.SubmitFeedbackActivity;
import com.evrolix.urundc.R;

import java.util.ArrayList;
import java.util.List;

import login.activity.LoginAct;
import login.userInfo.UserLocalInfo;

public class ThirdFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private Button third_fragment_login;
	private LinearLayout third_fragment_gone2;
	private ListView third_fragment_listview;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.third_fragment_fack_xml, container, false);
		init(view);
		return view;
	}

	/** 获取ListVIew数据 */
	private List<String> getData() {
		// The order here sets the position values written by onItemClick: 0 for the first topic
		// through 5 for the last.
		List<String> data = new ArrayList<String>();
		data.add("关于APP");
		data.add("关于送餐时间");
		data.add("关于菜式");
		data.add("关于价格");
		data.add("关于活动");
		data.add("心愿菜单");
		return data;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SharedPreferences mySharedPreferences = getActivity()
				.getSharedPreferences("ThirdFragmentPosition", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit(); 
		// position is the row index in the adapter, so with getData's six entries it ranges 0 to
		// 5; commit writes synchronously, so the value is on disk before the activity starts.
		editor.putInt("ThirdFragmentPosition",  position);
		editor.commit();
		
		startActivity(
				new Intent(getActivity(), SubmitFeedbackActivity.class));

	}

	/** 刷新数据 */
	@Override
	public void onResume() {
		super.onResume();
		showView();
	}

	/** 判断ListView显示还是login还是listview */
	private void showView() {
		// An unset key falls back to "1", so a fresh install shows the login prompt;
		// Integer.valueOf throws NumberFormatException if the stored string is not numeric.
		int userNameStaute = Integer.valueOf(UserLocalInfo
				.getLoginState(getActivity()).getString("isLoginSuccess", "1"));

		// Only the value 1 selects the login view; any other number shows the topic list.
		if (userNameStaute == 1) {
			third_fragment_gone2.setVisibility(View.VISIBLE);
			third_fragment_listview.setVisibility(View.GONE);
			// A new listener is set on every resume, replacing the previous one.
			third_fragment_login.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ThirdFragment.this.startActivity(
							new Intent(getActivity(), LoginAct.class));

				}
			});

		} else {
			third_fragment_listview.setVisibility(View.VISIBLE);
			third_fragment_gone2.setVisibility(View.GONE);
			// A fresh adapter is built on each resume in the logged-in state.
			IdeaResponseAdapter adapter = new IdeaResponseAdapter(getActivity(),
					getData());

			third_fragment_listview.setAdapter(adapter);
		}
	}

	/** 初始化 */
	private void init(View view) {
		third_fragment_listview = (ListView) view
				.findViewById(R.id.third_fragment_listview);
		third_fragment_gone2 = (LinearLayout) view
				.findViewById(R.id.third_fragment_gone2);
		third_fragment_login = (Button) view
				.findViewById(R.id.third_fragment_login);
		// showView reads these fields, so init must run first; onCreateView runs before onResume
		// in the fragment lifecycle, which keeps that order.
		third_fragment_listview.setOnItemClickListener(this);

	}
}
