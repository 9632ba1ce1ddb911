package com.evrolix.urundc.query;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Date;

/** The order query's calendar: marks the days in QueryActivity.integers; days before setCalendarData's date hold no orders. */
public class CalendarView extends calendarview.CalendarView {
	private Date first;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCalendarData(Date date) {
		first = date;
		invalidate();
	}

	@Override
	protected boolean isMarked(int day) {
		return QueryActivity.integers.contains(day);
	}

	@Override
	protected boolean isSelectable(Date date) {
		return first == null || !date.before(first);
	}
}
