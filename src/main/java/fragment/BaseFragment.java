package fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/** A page of the main ViewPager: onVisible runs when it becomes the shown page and its view exists. */
public class BaseFragment extends Fragment {

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && getView() != null) {
			onVisible();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (getUserVisibleHint()) {
			onVisible();
		}
	}

	public void onVisible() {
	}
}
