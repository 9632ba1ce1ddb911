/*
 * Draws a 7-by-7 grid: a weekday header row, then up to six week rows of the month held in month,
 * which is kept at midnight on day 1. onDraw colours each day from the start/end selection, the
 * isMarked and isSelectable hooks, and today. onTouchEvent maps a finger lift to a day, updates
 * the selection and reports it to the listener. clickLeftMonth and clickRightMonth step the month
 * and return it as yyyy-MM.
 */
package calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** A month grid (Sunday first): today in red, the selected days in green; a tap selects a day. */
public class CalendarView extends View {
	public interface OnItemClickListener {
		void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
	}

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private Calendar month = Calendar.getInstance();
	private Date today, start, end;
	private boolean selectMore;
	private OnItemClickListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		init(new Date());
	}

	/** Shows the month of date and marks date as today. */
	public void init(Date date) {
		today = date;
		month.setTime(date);
		// Day 1 at midnight lets DAY_OF_WEEK give the grid offset, and lets day() build dates that
		// compare cleanly with start and end.
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.set(Calendar.HOUR_OF_DAY, 0);
		month.set(Calendar.MINUTE, 0);
		month.set(Calendar.SECOND, 0);
		month.set(Calendar.MILLISECOND, 0);
		invalidate();
	}

	/** With true, a second tap ends a range that the first tap started. */
	public void setSelectMore(boolean selectMore) {
		this.selectMore = selectMore;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		listener = l;
	}

	public String getYearAndmonth() {
		return new SimpleDateFormat("yyyy-MM").format(month.getTime());
	}

	public String clickLeftMonth() {
		month.add(Calendar.MONTH, -1);
		invalidate();
		return getYearAndmonth();
	}

	public String clickRightMonth() {
		month.add(Calendar.MONTH, 1);
		invalidate();
		return getYearAndmonth();
	}

	protected boolean isMarked(int day) {
		return false;
	}

	protected boolean isSelectable(Date date) {
		return true;
	}

	private Date day(int d) {
		Calendar c = (Calendar) month.clone();
		c.set(Calendar.DAY_OF_MONTH, d);
		return c.getTime();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		// The height resolves to the width when the spec allows it, which makes the cells square.
		setMeasuredDimension(w, resolveSize(w, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each cell is a seventh of the width and height, and circles use 42% of the smaller side
		// as their radius.
		float cw = getWidth() / 7f, ch = getHeight() / 7f, r = Math.min(cw, ch) * 0.42f;
		paint.setTextSize(ch * 0.4f);
		paint.setColor(Color.GRAY);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], cw * (i + 0.5f), ch * 0.65f, paint);
		}
		// Offset is the number of blank cells before day 1, with Sunday first; a month starting on
		// Wednesday (DAY_OF_WEEK 4) has offset 3, so day 1 sits in column 3 of the first week row.
		int offset = month.get(Calendar.DAY_OF_WEEK) - 1, days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		String now = new SimpleDateFormat("yyyyMMdd").format(today);
		for (int d = 1; d <= days; d++) {
			Date date = day(d);
			float cx = cw * ((offset + d - 1) % 7 + 0.5f), cy = ch * ((offset + d - 1) / 7 + 1.5f);
			// With no end set, the range is the start day alone.
			boolean selected = start != null && !date.before(start) && !date.after(end == null ? start : end);
			if (selected || isMarked(d)) {
				paint.setColor(selected ? Color.parseColor("#3CB371") : Color.parseColor("#FFA500"));
				canvas.drawCircle(cx, cy, r, paint);
			}
			// Colour priority: white on a circle, light grey when not selectable, red for today,
			// dark grey otherwise.
			paint.setColor(selected || isMarked(d) ? Color.WHITE : !isSelectable(date) ? Color.LTGRAY
					: now.equals(new SimpleDateFormat("yyyyMMdd").format(date)) ? Color.RED : Color.DKGRAY);
			// Adding a third of the text size roughly centres the digits vertically on cy.
			canvas.drawText(String.valueOf(d), cx, cy + paint.getTextSize() / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Other actions are consumed so the gesture keeps reaching this view; only the lift
		// selects a day.
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		int col = (int) (event.getX() * 7 / getWidth()), row = (int) (event.getY() * 7 / getHeight()) - 1;
		// This inverts the draw layout: with DAY_OF_WEEK 4 (offset 3), a tap at row 0, column 3
		// gives 0 + 3 - 4 + 2 = 1.
		int d = row * 7 + col - month.get(Calendar.DAY_OF_WEEK) + 2;
		if (row < 0 || col > 6 || d < 1 || d > month.getActualMaximum(Calendar.DAY_OF_MONTH) || !isSelectable(day(d))) {
			return true;
		}
		Date date = day(d);
		// A second tap on or after start, while a range is open, closes the range; any other tap
		// restarts the selection, and end stays null in range mode.
		if (selectMore && start != null && end == null && !date.before(start)) {
			end = date;
		} else {
			start = date;
			end = selectMore ? null : date;
		}
		invalidate();
		if (listener != null) {
			// end is null while a range is still open.
			listener.OnItemClick(start, end, date);
		}
		return true;
	}
}
