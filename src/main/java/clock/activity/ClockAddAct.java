/*
 * Edits one alarm made of a time, a mark text and a set of weekdays from Monday to Saturday. The
 * alarm is stored as one row per chosen day under a shared serial number. onCreate builds a new
 * Clock set to the current time and, when the intent carries a serial number, loads the existing
 * rows over it. The wheels and the week grid write into currentClock and mDateWeek as the user
 * changes them. saveClock turns mDateWeek into rows and reschedules through ClockTools.startClock.
 */
package clock.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;
import com.evrolix.urundc.clock.Clock;
import com.evrolix.urundc.clock.ClockTools;

import core.MyDialog;
import core.MyToast;
import core.UrunApp;

import java.util.ArrayList;
import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

@SuppressLint("NewApi")
public class ClockAddAct extends Activity {
	/**
	 * -1 means the intent gave no serial number, so this is a new clock and onCreate takes the
	 * number from the new Clock.
	 */
	private long mSerialNumber;
	private SQLiteDatabase mSqLiteDatabase;
	private TextView clock_tv_mark;
	/**
	 * One slot per grid cell, with Monday at index 0 and Saturday at index 5. -1 marks a day as
	 * off; otherwise the slot holds the Calendar day constant, which is the index plus 2 (Monday
	 * 2, Saturday 7).
	 */
	private int[] mDateWeek = { -1, -1, -1, -1, -1, -1 };
	private WeekAdapter mWeekAdapter;
	private WheelView hours;
	private WheelView mins;
	private NumericWheelAdapter hourAdapter;
	private NumericWheelAdapter minsAdapter;

	private boolean timeChanged = false;
	private boolean timeScrolled = false;

	/**
	 * Clock that the wheels and the mark dialog write into; when editing, it is replaced by the
	 * first loaded row.
	 */
	private Clock currentClock;
	private GridView clock_gv_choice_week;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_clock_add);
		mSerialNumber = getIntent().getLongExtra("serialnumber", -1L);

		hours = (WheelView) findViewById(R.id.hour);
		mins = (WheelView) findViewById(R.id.mins);
		clock_gv_choice_week = (GridView) findViewById(R.id.clock_gv_choice_week);
		clock_tv_mark = (TextView) findViewById(R.id.clock_tv_mark);
		TextView header_tv_left_title = (TextView) findViewById(R.id.header_tv_left_title);
		header_tv_left_title.setText("添加闹钟");

		// Must exist before initWheel, which writes the current hour and minute into it.
		currentClock = new Clock();

		// The mark starts as whatever text the layout gives the mark view.
		currentClock.setMark(clock_tv_mark.getText().toString());

		initWheel();

		// Creates mWeekAdapter, which both branches below need for setSelected.
		repeatWeek();

		mSqLiteDatabase = UrunApp.mSqLiteDatabase;

		if (mSerialNumber != -1L) {
			initDefaultClock();
		} else {
			// On a Wednesday DAY_OF_WEEK is 4, so slot 2 gets 4 and the third cell starts
			// selected.
			int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
			// only Monday to Saturday can be preselected
			if (day >= Calendar.MONDAY) {
				mDateWeek[day - 2] = day;
			}
			mWeekAdapter.setSelected(mDateWeek);
			// A new clock keeps the serial number its fresh Clock carries, so every row saved for
			// it shares that number.
			mSerialNumber = currentClock.getSerialNumber();
			currentClock.setTimestamp(System.currentTimeMillis());
			currentClock.setState(0);
		}
	}

	private void initDefaultClock() {
		// Loads every row for this serial number, one per chosen weekday. At least one row must
		// exist, because the first row supplies the time and the mark.
		ArrayList<Clock> clocks = ClockTools.findAllClocks("select * from clock where serialnumber = ?", new String[] { mSerialNumber + "" });

		currentClock = clocks.get(0);
		for (Clock clock : clocks) {
			int pos = clock.getWeek();
			// Reverses the slot rule: a stored week of 5 goes into slot 3.
			mDateWeek[pos - 2] = pos;
		}

		mWeekAdapter.setSelected(mDateWeek);
		// Replaces the current time that initWheel set with the stored time.
		hours.setCurrentItem(currentClock.getHour());
		hourAdapter.setScrollerDirection(-1, currentClock.getHour());
		mins.setCurrentItem(currentClock.getMin());
		minsAdapter.setScrollerDirection(-1, currentClock.getMin());
		clock_tv_mark.setText(currentClock.getMark());

		TextView header_tv_left_title = (TextView) findViewById(R.id.header_tv_left_title);
		header_tv_left_title.setText("编辑闹钟");
	}

	public void repeatWeek() {
		clock_gv_choice_week.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView week = (TextView) view.findViewById(R.id.weeks_week);
				if (week.isSelected()) {
					week.setBackgroundResource(R.drawable.clock_weeks_unselected);
					mDateWeek[position] = -1;
					week.setSelected(false);
				} else {
					week.setSelected(true);
					mDateWeek[position] = position + 2;
					week.setBackgroundResource(R.drawable.clock_weeks_selected);
				}
			}
		});

		String[] weeks = new String[] { "一", "二", "三", "四", "五", "六" };
		mWeekAdapter = new WeekAdapter(this, weeks);
		clock_gv_choice_week.setAdapter(mWeekAdapter);
	}

	/**
	 * Sets up cyclic wheels for 0–23 hours and 0–59 minutes, shown with two digits. Both start at
	 * the current time, which is also copied into currentClock, and listeners then keep
	 * currentClock in step with each wheel change.
	 */
	public void initWheel() {
		// 小时
		hourAdapter = new NumericWheelAdapter(this, 0, 23, "%02d");
		hours.setViewAdapter(hourAdapter);
		hours.setCyclic(true);

		// 分钟
		minsAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
		mins.setViewAdapter(minsAdapter);
		mins.setCyclic(true);

		Calendar c = Calendar.getInstance();
		int curHours = c.get(Calendar.HOUR_OF_DAY);
		int curMinutes = c.get(Calendar.MINUTE);

		hours.setCurrentItem(curHours);
		hourAdapter.setScrollerDirection(-1, curHours);
		currentClock.setHour(curHours);

		mins.setCurrentItem(curMinutes);
		minsAdapter.setScrollerDirection(-1, curMinutes);
		currentClock.setMin(curMinutes);

		addMinsChangingListener(mins, "min");
		addHoursChangingListener(hours, "hour");
	}

	/**
	 * Once a day is chosen, old rows for this serial number are removed. Then one row is written
	 * per chosen day, reusing the same Clock with only week changed.
	 */
	public void saveClock(View view) {
		boolean hasSelectedWeedk = false;
		int week = -1;
		int len = mDateWeek.length;
		
		for (int i = 0;i<len;i++) {
			if ((week = mDateWeek[i]) != -1) {
				// Deletion waits until the first chosen day, so with no day chosen the stored rows
				// stay untouched. With slots {2, -1, 4, -1, -1, -1}, the rows are deleted once,
				// then rows with week 2 and week 4 are saved.
				if (!hasSelectedWeedk) ClockTools.deleteClock(mSerialNumber);
				currentClock.setWeek(week);
				currentClock.setSerialNumber(mSerialNumber);
				// The same Clock object is saved each time, with only week and serial number set
				// before each save.
				ClockTools.saveClock(currentClock);
				hasSelectedWeedk = true;
			}
		}

		// With no day chosen the screen stays open behind the toast.
		if (!hasSelectedWeedk) {
			MyToast.showToast(getApplicationContext(), "请选择星期～", Toast.LENGTH_LONG);
		} else {
			ClockTools.startClock(getApplicationContext());
			finish();
		}
	}

	public void cancelClock(View view) {
		finish();
	}

	/**
	 * Edits the mark in a dialog filled with the tapped view's current text. Confirming with blank
	 * input keeps the old text, so the mark can't be emptied here.
	 */
	public void writeMark(View view) {
		MyDialog myDialog = new MyDialog(this);
		final TextView textView = (TextView) view;
		View mark = LayoutInflater.from(this).inflate(R.layout.view_clock_mark, null, true);
		final EditText editText = (EditText) mark.findViewById(R.id.mark_content);
		final String oldContent = textView.getText().toString().trim();
		if (oldContent.length() > 0) {
			editText.setText(oldContent);
		}
		myDialog.setBtnRightClickListen(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = editText.getText().toString();
				if (content.trim().length() <= 0) {
					content = oldContent;
				}
				currentClock.setMark(content);
				textView.setText(content);
				MyDialog.close();
			}
		});
		myDialog.show("提示语", "取消", "确定", mark);
	}

	/**
	 * Adds hours changing listener
	 */
	private void addHoursChangingListener(WheelView wheel, final String label) {
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Passes the wheel's direction and current item to the adapter, then stores
				// newValue as the hour.
				hourAdapter.setScrollerDirection(wheel.getScrollerDirection(), wheel.getCurrentItem());
				currentClock.setHour(newValue);
			}
		});
	}

	/**
	 * Adds mins changing listener
	 */
	private void addMinsChangingListener(WheelView wheel, final String label) {
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Same as the hour listener, but for the minute adapter and currentClock's minute.
				minsAdapter.setScrollerDirection(wheel.getScrollerDirection(), wheel.getCurrentItem());
				currentClock.setMin(newValue);
			}
		});
	}

	public void btnLeft(View view) {
		finish();
	}

	/**
	 * Grid adapter for the six weekday labels; each cell is painted from the selected array.
	 */
	class WeekAdapter extends BaseAdapter {
		private String[] weeks;
		private LayoutInflater mInflater;
		private int[] selected;

		public WeekAdapter(Context context, String[] weeks) {
			this.weeks = weeks;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return weeks.length;
		}

		@Override
		public Object getItem(int position) {
			return weeks[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_grid_weeks, null);
			}
			TextView week = (TextView) convertView.findViewById(R.id.weeks_week);
			week.setText(weeks[position]);

			// Until setSelected is called, cells keep the look they were inflated with.
			if (selected != null && selected.length > 0) {
				if (-1 != selected[position]) {
					week.setSelected(true);
					week.setBackgroundResource(R.drawable.clock_weeks_selected);
				} else {
					week.setSelected(false);
					week.setBackgroundResource(R.drawable.clock_weeks_unselected);
				}
			}
			return convertView;
		}

		public void setSelected(int[] selected) {
			// Stores the reference, so this is the same mDateWeek array the click handler writes
			// into. The click handler also repaints the tapped cell itself.
			this.selected = selected;
			this.notifyDataSetChanged();
		}
	}

}
