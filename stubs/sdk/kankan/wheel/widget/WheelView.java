// Stand-in for the android-wheel widget: shows its adapter's items around the current one; a vertical drag turns it a row at a time.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class WheelView extends View {
	private static final int ROWS = 5;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();
	private NumericWheelAdapter adapter;
	private boolean cyclic;
	private int current, direction;
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(20 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setViewAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		listeners.add(listener);
	}

	public int getCurrentItem() {
		return current;
	}

	/** 1 when the last turn went to higher items, -1 to lower ones, 0 before any turn. */
	public int getScrollerDirection() {
		return direction;
	}

	/**
	 * Unlike android-wheel, which returns at once when there is no adapter or no items and ignores
	 * an out-of-range index on a non-cyclic wheel, this stub needs an adapter and clamps such an
	 * index to the first or last item.
	 */
	public void setCurrentItem(int index) {
		int count = adapter.getItemsCount();
		direction = Integer.signum(index - current);
		index = cyclic ? Math.floorMod(index, count) : Math.max(0, Math.min(count - 1, index));
		if (index == current)
			return;
		int old = current;
		current = index;
		invalidate();
		for (OnWheelChangedListener l : listeners)
			l.onChanged(this, old, current);
	}

	private float rowHeight() {
		return paint.getTextSize() * 1.6f;
	}

	/**
	 * A drag turns whole rows at once, with no fling or animated scrolling as in android-wheel.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			lastY = event.getY();
		else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int rows = (int) ((lastY - event.getY()) / rowHeight());
			if (rows != 0) {
				lastY -= rows * rowHeight();
				setCurrentItem(current + rows);
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		setMeasuredDimension(resolveSize((int) (paint.measureText("0000") + 0.5f), widthSpec),
				resolveSize((int) (ROWS * rowHeight()), heightSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		float baseline = getHeight() / 2f - (paint.ascent() + paint.descent()) / 2;
		for (int i = -ROWS / 2; i <= ROWS / 2 && count > 0; i++) {
			int index = cyclic ? Math.floorMod(current + i, count) : current + i;
			if (index < 0 || index >= count)
				continue;
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f, baseline + i * rowHeight(), paint);
		}
	}
}
