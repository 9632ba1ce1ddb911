/*
 * Shows one menu category's items in a list, filtered by the options subType. Instance builds the
 * fragment from the static type list and detail map held by MenuListFragment and filters that
 * category's JSON array before any view exists. onCreateView then wraps the result in a
 * MenuDetailListAdapter. While the list is shown, scrolling turns the activity's pull-to-refresh
 * on or off, and the static pListView exposes the newest list to other code until its view is
 * destroyed.
 */
package activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolix.urundc.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MenuDetailFragment extends Fragment implements View.OnClickListener {
	private ListView listView = null;
	private MenuDetailListAdapter adapter;
	private ImageView img,reductionbt,addbt;
	private TextView edt;
	private Options options;
	public JSONArray menuArray = new JSONArray();
	public String menuType = null;

	/**
	 * The position picks the category name from MenuListFragment.menuTypeList, which must already
	 * hold that index. If any item lacks an integer MinDay, the JSONException is caught and
	 * menuArray keeps its initial empty array, so the list shows nothing.
	 */
	public static MenuDetailFragment Instance(int position, Options op) {
		MenuDetailFragment f = new MenuDetailFragment();
		Bundle args = new Bundle();
		args.putInt("index", position);
		f.options = op;
		f.menuType = MenuListFragment.menuTypeList.get(position);
		try {
			f.menuArray = filterByOptions(MenuListFragment.menuDetailsList
					.get(f.menuType), op);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		f.setArguments(args);

		return f;
	}

	/**
	 * subType 1 and 2 keep items whose MinDay is not 0, and subType 3 keeps items with MinDay 0 or
	 * below. For MinDay values 3, 0 and -2, types 1 and 2 keep 3 and -2, while type 3 keeps 0 and
	 * -2. Any other subType returns an empty array.
	 */
	private static JSONArray filterByOptions(JSONArray jsonArray, Options options)
			throws JSONException {
		JSONArray filteredArray = new JSONArray();
		int len = jsonArray.length();
		switch (options.subType) {
		case 1: // 保留 MinDay 不为 0 的项
			for (int i = 0; i < len; i++) {
				JSONObject j = jsonArray.getJSONObject(i);
				if (j.getInt("MinDay") > 0 || j.getInt("MinDay") < 0) {
					filteredArray.put(j);
				}
			}
			break;
		case 2: // 保留 MinDay 不为 0 的项
			for (int i = 0; i < len; i++) {
				JSONObject j = jsonArray.getJSONObject(i);
				if (j.getInt("MinDay") > 0 || j.getInt("MinDay") < 0) {
					filteredArray.put(j);
				}
			}
			break;
		case 3: // 保留 MinDay 小于等于 0 的项
			for (int i = 0; i < len; i++) {
				JSONObject j = jsonArray.getJSONObject(i);
				if (j.getInt("MinDay") == 0 || j.getInt("MinDay") < 0) {
					filteredArray.put(j);
				}
			}
			break;
		}
		return filteredArray;
	}

	/**
	 * Holds the list from the most recently created detail view, while that view exists.
	 */
	public static ListView pListView;
	
	public static ListView getlv(){
		return pListView;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_new_detail, null);
		adapter = new MenuDetailListAdapter(menuType, menuArray,
				getActivity());
		listView = (ListView) contentView.findViewById(R.id.list_view);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Pull to refresh only while the list shows its top. MainActivity.swipeRefreshLayout
				// must be set before the list scrolls.
				boolean enable = false;
				// With no rows laid out the top cannot be measured, so pull-to-refresh stays
				// disabled.
				if (listView != null && listView.getChildCount() > 0) {
					// check if the first item of the list is visible
					boolean firstItemVisible = listView
							.getFirstVisiblePosition() == 0;
					// check if the top of the first item is visible
					boolean topOfFirstItemVisible = listView.getChildAt(0)
							.getTop() == 0;
					enable = firstItemVisible && topOfFirstItemVisible;
				}
				MainActivity.swipeRefreshLayout.setEnabled(enable);
			}
		});
		pListView = listView;
		return contentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the shared reference only if no newer detail view has replaced it, so destroying
		// an old fragment after a new one is shown leaves the new list in place.
		if (pListView == listView) {
			pListView = null;
		}
	}

	/**
	 * Requires onCreateView to have run, since it reads the adapter back from listView before
	 * asking it to redraw its rows.
	 */
	public void update() {
		adapter = (MenuDetailListAdapter)listView.getAdapter();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		
		}
		
	}
	
}
