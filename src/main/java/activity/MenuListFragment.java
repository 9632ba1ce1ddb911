/*
 * Left-hand list of menu category names; tapping one replaces the fragment in R.id.right with a
 * MenuDetailFragment for that category. The category list, the detail map, the fragment cache and
 * the current instance are static fields. The three-argument constructor therefore both configures
 * this fragment and sets what MenuDetailFragment.Instance reads. It first drops categories that
 * have no item matching the options subType. onActivityCreated then shows the checked category,
 * restoring the shown and checked positions after recreation.
 */
package activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolix.urundc.R;

import core.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 菜单的左边视图列表
 * 
 * 
 */
@SuppressLint("ValidFragment")
public class MenuListFragment extends ListFragment {
	/**
	 * Detail fragments made by addFragment, keyed by position as a string.
	 */
	public static HashMap<String, MenuDetailFragment> hashMap = new HashMap<String, MenuDetailFragment>();
	static ArrayList<String> menuTypeList = new ArrayList<String>();
	public static Map<String, JSONArray> menuDetailsList = new HashMap<String, JSONArray>();
	/**
	 * Each fragment overwrites this as it attaches, so it refers to the most recently attached
	 * list.
	 */
	public static MenuListFragment instance = new MenuListFragment();

	private ListView listView = null;
	List<MenuDetailFragment> details = new ArrayList<MenuDetailFragment>();
	/**
	 * Position whose detail fragment is on screen, or -1 before any is shown; showData compares
	 * against it to avoid replacing the fragment already displayed.
	 */
	int showposition = -1;
	@SuppressLint("ValidFragment")
	int checkposition = 0;
	public Options options;

	public MenuListFragment() {

	}

	public MenuListFragment(ArrayList<String> menutype,
			Map<String, JSONArray> menudetails, Options op) {
		// The field takes the caller's list itself, so the removals made by filterMapByOptions
		// also change the caller's list.
		menuTypeList = menutype;
		menuDetailsList = menudetails;
		options = op;
		try {
			filterMapByOptions();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		instance = this;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			// Restoring both positions lets showData skip the replacement when the saved shown
			// category is still the checked one.
			showposition = savedInstanceState.getInt("show", -1);
			checkposition = savedInstanceState.getInt("check", 0);
		}
		// 设置listview的选择模式为单选
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// An empty category list leaves no row to check, so no detail fragment is created.
		if (!menuTypeList.isEmpty()) {
			showData(checkposition);
		}
	}

	// 保存当前点击的位置
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("show", showposition);
		outState.putInt("check", checkposition);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_new_list, null);
		listView = (ListView) contentView.findViewById(android.R.id.list);
		// The resource id 0 is never inflated, because getView builds every row from
		// R.layout.listitem.
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), 0,
				menuTypeList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = View.inflate(getContext(), R.layout.listitem, null);
				TextView text = (TextView) v.findViewById(R.id.top);
				// For Type 1 with subType 2, a row shows characters 5 to 9 of its name, so a
				// 12-character name shows its sixth through tenth characters. A name shorter than
				// 10 throws, which is logged and leaves the layout's own text in the row.
				if (options != null && options.Type == 1 && options.subType == 2) {
					try {
						text.setText(menuTypeList.get(position).substring(5,10));
					} catch (Exception e) {
						Util.showSystemLog("position出错!");
						e.printStackTrace();
					}
				} else {
					text.setText(menuTypeList.get(position));
				}
				// The shown category is drawn white and the rest light grey, so the highlight
				// follows showposition rather than the ListView's checked state.
				if (showposition == position) {
					v.setBackgroundColor(Color.WHITE);
				} else {
					v.setBackgroundColor(Color.rgb(0xe4, 0xe4, 0xe4));
				}
				return v;
			}
		});
		return contentView;
	}

	private void showData(int position) {
		checkposition = position;
		// The row is marked checked before the comparison, so a repeated tap on the shown category
		// still leaves it checked.
		getListView().setItemChecked(checkposition, true);
		try {
			if (checkposition != showposition) {
				// 获取详情Fragment实例
				MenuDetailFragment df = MenuDetailFragment.Instance(
						checkposition, options);
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				// 替换详情Fragment
				ft.replace(R.id.right, df);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				// commitAllowingStateLoss lets the replacement go through even after the activity
				// state was saved, but such a change may be missing after a restore.
				ft.commitAllowingStateLoss();
				// 记录最后一次点击的位置
				showposition = checkposition;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the detail fragment for checkposition and caches it under that position as a string;
	 * with checkposition 3 it is stored under the key "3", replacing any earlier entry.
	 */
	public MenuDetailFragment addFragment(int pos) {
		MenuDetailFragment menuDetailFragment = MenuDetailFragment.Instance(
				checkposition, this.options);
		hashMap.put(checkposition + "", menuDetailFragment);
		return menuDetailFragment;
	}

	/**
	 * A category is kept only if at least one of its items matches: subType 3 needs MinDay 0 or
	 * below, and subType 1 needs MinDay not 0. With subType 2 or any other value nothing is
	 * removed. Removal is by key and takes out the first equal name in menuTypeList.
	 */
	private Map<String, JSONArray> filterMapByOptions() throws JSONException {
		Map<String, JSONArray> fiteredMap = new HashMap<String, JSONArray>();
		Set<Map.Entry<String, JSONArray>> s = menuDetailsList.entrySet();
		Iterator<Map.Entry<String, JSONArray>> iterator = s.iterator();
		while (iterator.hasNext()) {
			boolean isShow = false;
			Map.Entry<String, JSONArray> entry = iterator.next();
			JSONArray jsonArray = entry.getValue();
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				JSONObject j = jsonArray.getJSONObject(i);
				if ((options.subType == 3)
						&& (j.getInt("MinDay") == 0 || j.getInt("MinDay") < 0)) {
					isShow = true;
					break;

				} else if (options.subType == 1) {
					if (j.getInt("MinDay") > 0 || j.getInt("MinDay") < 0) {
						isShow = true;
						break;
					}
				}
			}
			switch (options.subType) {
			case 1:
				if (isShow == false) {
					menuTypeList.remove(entry.getKey());
				}
				break;
			case 3:
				if (isShow == false) {
					menuTypeList.remove(entry.getKey());
				}
				break;
			}
		}
		return fiteredMap;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		showData(position);
	}
}
