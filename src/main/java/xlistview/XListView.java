/*
 * Keeps a header above the first row, hidden by a negative top padding, and reveals it as the user
 * drags down at the top; releasing past the header's full height calls onRefresh. Dragging up at
 * the last row, or tapping the footer, calls onLoadMore when load-more is enabled. The refreshing
 * and loading flags block repeats until the caller ends them with stopRefresh or stopLoadMore.
 */
package xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolix.urundc.R;

/** A ListView with a pull-to-refresh header and a load-more footer (pull up at the end, or tap it). */
public class XListView extends ListView {
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private View header, headerProgress, footer, footerContent, footerProgress;
	private ImageView headerArrow;
	private TextView headerHint, headerTime, footerHint;
	private int headerHeight, pull, footerPull;
	private float lastY = -1;
	private boolean refreshing, loading, pullLoad;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = inflate(context, R.layout.xlistview_header, null);
		headerArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// Zero specs are UNSPECIFIED, so the header reports its natural height before layout. That
		// height is both the hiding offset and the release threshold for the header and the
		// footer.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		setPull(0);
		addHeaderView(header, null, false);
		footer = inflate(context, R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(footer, null, false);
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		footerContent.setVisibility(enable ? VISIBLE : GONE);
		setFooter(false);
	}

	public void stopRefresh() {
		// The flag is cleared only here, so no new pull-to-refresh starts until this is called; a
		// second call does nothing.
		if (refreshing) {
			refreshing = false;
			setPull(0);
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			setFooter(false);
		}
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	/** Shows h pixels of the header; while not refreshing the hint says whether letting go refreshes. */
	private void setPull(int h) {
		// With a 60px header, pull 0 gives padding -60 and hides it, pull 60 shows it whole, and
		// pull 90 adds a 30px gap above it and turns the arrow to ready.
		pull = Math.max(h, 0);
		header.setPadding(0, pull - headerHeight, 0, 0);
		boolean ready = pull > headerHeight;
		headerArrow.setVisibility(refreshing ? INVISIBLE : VISIBLE);
		headerArrow.setRotation(ready ? 180 : 0);
		headerProgress.setVisibility(refreshing ? VISIBLE : INVISIBLE);
		headerHint.setText(refreshing ? R.string.xlistview_header_hint_loading
				: ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	private void setFooter(boolean ready) {
		footerProgress.setVisibility(loading ? VISIBLE : GONE);
		footerHint.setVisibility(loading ? GONE : VISIBLE);
		footerHint.setText(ready ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}

	private void loadMore() {
		if (pullLoad && !loading) {
			loading = true;
			setFooter(false);
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// lastY of -1 means no gesture yet, so the first event seen, even a MOVE whose DOWN went
		// elsewhere, yields dy 0.
		if (ev.getAction() == MotionEvent.ACTION_DOWN || lastY == -1) {
			lastY = ev.getRawY();
		}
		float dy = ev.getRawY() - lastY;
		lastY = ev.getRawY();
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			if (!refreshing && getFirstVisiblePosition() == 0 && (pull > 0 || dy > 0)) {
				// The drag is damped by 1.8, so 90px of finger travel reveals 50px;
				// setSelection(0) keeps the top pinned while the header grows.
				setPull(pull + (int) (dy / 1.8f));
				setSelection(0);
			} else if (pullLoad && !loading && getLastVisiblePosition() == getCount() - 1 && dy < 0) {
				// dy is negative on an upward drag, so this adds the distance moved.
				footerPull -= dy;
				setFooter(footerPull > headerHeight);
			}
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			lastY = -1;
			if (!refreshing && pull > headerHeight) {
				refreshing = true;
				setPull(headerHeight);
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (!refreshing) {
				setPull(0);
			}
			// loadMore checks pullLoad and loading itself, so a long pull while load-more is
			// disabled or busy does nothing.
			if (footerPull > headerHeight) {
				loadMore();
			} else if (!loading) {
				setFooter(false);
			}
			footerPull = 0;
		}
		return super.onTouchEvent(ev);
	}
}
