// Stand-in for the android-wheel widget: the numbers min..max in a format; keeps the direction the caller hands it.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter {
	private final int min, max;
	private final String format;
	private int direction, item;

	public NumericWheelAdapter(Context context, int min, int max, String format) {
		this.min = min;
		this.max = max;
		this.format = format;
	}

	public int getItemsCount() {
		return max - min + 1;
	}

	public CharSequence getItemText(int index) {
		return String.format(format, min + index);
	}

	public void setScrollerDirection(int direction, int item) {
		this.direction = direction;
		this.item = item;
	}
}
