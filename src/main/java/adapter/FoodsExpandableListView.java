/*
 * Draws a pinned group header over an ExpandableListView. The listener supplies the header view
 * once and fills it for the first visible group. refreshHeader runs after every layout and scroll
 * event: it measures the header to the list width and lays it out, and dispatchDraw then paints it
 * above the rows. The header is pushed upward as the next group's row reaches it.
 */
package adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/** An ExpandableListView that pins the header of the first visible group at its top. */
public class FoodsExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {
	public interface OnHeaderUpdateListener {
		View getPinnedHeader();

		void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
	}

	private OnHeaderUpdateListener mListener;
	private View mHeader;

	public FoodsExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
		mListener = listener;
		mHeader = listener == null ? null : listener.getPinnedHeader();
		refreshHeader();
	}

	/** Binds the header to the first visible group and pushes it up as the next group's row arrives. */
	private void refreshHeader() {
		// There is nothing to place before a listener supplies a header or while the list has no
		// rows.
		if (mHeader == null || getChildCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		int group = getPackedPositionGroup(getExpandableListPosition(first));
		// A negative group means the first visible position maps to no group.
		if (group < 0) {
			return;
		}
		mListener.updatePinnedHeader(mHeader, group);
		mHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int h = mHeader.getMeasuredHeight(), top = 0;
		if (group + 1 < getExpandableListAdapter().getGroupCount()) {
			// The child index is the next group's flat position minus the first visible position;
			// it is null when that row is off screen.
			View next = getChildAt(getFlatListPosition(getPackedPositionForGroup(group + 1)) - first);
			if (next != null && next.getTop() < h) {
				// Example: a header height of 40 and a next-group row top of 25 give top -15,
				// which slides the header up by 15 pixels.
				top = next.getTop() - h;
			}
		}
		mHeader.layout(0, top, getWidth(), top + h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		refreshHeader();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeader != null && getChildCount() > 0) {
			drawChild(canvas, mHeader, getDrawingTime());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		refreshHeader();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
