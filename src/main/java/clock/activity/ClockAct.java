/*
 * Shows the stored alarms as a list with one entry per serial number, and lets the user add, edit,
 * delete and switch them on or off. onStart reloads the rows through findClocks, which merges rows
 * that share a serial number into one item, and hands the result to ClockAdapter. A tap opens
 * ClockAddAct with the serial number, a long press asks before deleting, and the adapter's state
 * icon stores a new state. The delete and toggle paths call ClockTools.startClock, and findClocks
 * calls it again on every reload.
 */
package clock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolix.urundc.R;
import com.evrolix.urundc.clock.Clock;
import com.evrolix.urundc.clock.ClockTools;

import core.MyDialog;
import core.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class ClockAct extends Activity {
	/**
	 * Merged list built by findClocks; the adapter keeps its own reference, which the delete path
	 * replaces.
	 */
	private ArrayList<Clock> clocks;
	private ListView clock_lv_clocks;
	private ClockAdapter clockAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_clock);

		clock_lv_clocks = (ListView) findViewById(R.id.clock_lv_clocks);
		TextView header_tv_left_title = (TextView) findViewById(R.id.header_tv_left_title);
		header_tv_left_title.setText("点餐提醒");

		initListView();

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		// Reloading here rather than in onCreate means that returning from ClockAddAct, which
		// saves and then finishes, shows the changes.
		clocks = findClocks();

		clockAdapter = new ClockAdapter(ClockAct.this, clocks);

		clock_lv_clocks.setAdapter(clockAdapter);

		super.onStart();
	}

	public void addNewClock(View view) {
		Intent intent = new Intent(this, ClockAddAct.class);
		// The list refreshes through onStart when this screen becomes visible again, not through a
		// returned result.
		startActivityForResult(intent, 101);
	}

	/**
	 * Loads every row and folds rows with the same serial number into the first one seen, joining
	 * their repeat texts with a dot; the LinkedHashMap keeps first-seen order. For example, rows
	 * with serial 7 and repeat texts "A" then "B" give one Clock whose text is "A.B". The first
	 * Clock object itself is changed, and each call also reschedules through
	 * ClockTools.startClock.
	 */
	public ArrayList<Clock> findClocks() {
		ArrayList<Clock> clocks = new ArrayList<Clock>();

		ArrayList<Clock> tempClocks = ClockTools.findAllClocks(null);
		Util.showSystemLog("befor:" + tempClocks.toString());

		LinkedHashMap<Long, Clock> clocksMap = new LinkedHashMap<Long, Clock>();
		for (Clock clock : tempClocks) {
			if (clocksMap.containsKey(clock.getSerialNumber())) {
				Clock tempClock = clocksMap.get(clock.getSerialNumber());
				tempClock.setWeeksReapt(tempClock.getWeeksReapt() + "." + clock.getWeeksReapt());
			} else {
				clocksMap.put(clock.getSerialNumber(), clock);
			}
		}

		Iterator<Long> iterator = clocksMap.keySet().iterator();
		while (iterator.hasNext()) {
			clocks.add(clocksMap.get(iterator.next()));
		}

		Util.showSystemLog("after:" + clocks.toString());

		ClockTools.startClock(getApplicationContext());

		return clocks;
	}

	public void initListView() {
		clock_lv_clocks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items are Clock objects from the adapter, so the serial number stands for every
				// row merged into this item.
				Clock clock = (Clock) parent.getItemAtPosition(position);
				Intent intent = new Intent(ClockAct.this, ClockAddAct.class);
				intent.putExtra("serialnumber", clock.getSerialNumber());
				// Started without a result; the edit screen saves on its own and onStart reloads
				// the list.
				startActivity(intent);
			}
		});

		clock_lv_clocks.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Clock clock = (Clock) parent.getItemAtPosition(position);
				showDialog(clock);
				// Returning true consumes the long press, so the click handler does not also open
				// the editor.
				return true;
			}
		});
	}

	private void showDialog(final Clock clock) {
		MyDialog dialog = new MyDialog(this);
		TextView text = new TextView(getApplicationContext());
		text.setText("确定要删除此闹钟吗？");
		text.setGravity(Gravity.CENTER);
		text.setTextSize(20);
		dialog.setBtnRightClickListen(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deleting by serial number removes every weekday row behind this merged item at
				// once.
				ClockTools.deleteClock(clock.getSerialNumber());
				// Replaces the adapter's list, not the activity's clocks field, so the two
				// references differ until the next onStart.
				clockAdapter.clocks = findClocks();
				clockAdapter.notifyDataSetChanged();
				ClockTools.startClock(getApplicationContext());
				MyDialog.close();
			}
		});
		dialog.show(null, "取消", "确定", text);
	}

	public class ClockAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public ArrayList<Clock> clocks;

		public ClockAdapter(Context context, ArrayList<Clock> clocks) {
			this.clocks = clocks;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return clocks.size();
		}

		@Override
		public Object getItem(int position) {
			return clocks.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, not serial numbers; use getItem for the Clock itself.
			return position;
		}

		/**
		 * Reuses convertView through its ClockHolder tag to avoid repeated findViewById calls.
		 * Every bound field is set again on each call, so a recycled row shows nothing from its
		 * previous item.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ClockHolder clockHolder;

			if (convertView == null) {
				clockHolder = new ClockHolder();
				convertView = mInflater.inflate(R.layout.item_list_clocks, null);
				clockHolder.clock_tv_time = (TextView) convertView.findViewById(R.id.clock_tv_time);
				clockHolder.clock_tv_weeks = (TextView) convertView.findViewById(R.id.clock_tv_weeks);
				clockHolder.clock_img_state = (ImageView) convertView.findViewById(R.id.clock_img_state);
				convertView.setTag(clockHolder);
			} else {
				clockHolder = (ClockHolder) convertView.getTag();
			}

			final Clock clock = (Clock) getItem(position);
			// Both parts are zero-padded, so hour 7 and minute 5 show as 07:05.
			clockHolder.clock_tv_time.setText(String.format("%02d", clock.getHour()) + ":" + String.format("%02d", clock.getMin()));
			clockHolder.clock_tv_weeks.setText(clock.getWeeksReapt());
			// State 0 shows the icon selected; any other value shows it unselected.
			if (clock.getState() == 0) {
				clockHolder.clock_img_state.setSelected(true);
			} else {
				clockHolder.clock_img_state.setSelected(false);
			}

			// A new listener is set on every bind, so a recycled row's icon acts on the clock now
			// at this position. Leaving the selected look stores state 1 and entering it stores 0,
			// which matches the binding rule above, and then the clocks are rescheduled.
			clockHolder.clock_img_state.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.isSelected()) {
						v.setSelected(false);
						ClockTools.changeState(clock.getSerialNumber(), 1);
					} else {
						v.setSelected(true);
						ClockTools.changeState(clock.getSerialNumber(), 0);
					}
					ClockTools.startClock(getApplicationContext());
				}
			});
			return convertView;
		}

		public class ClockHolder {
			public TextView clock_tv_time;
			public TextView clock_tv_weeks;
			public ImageView clock_img_state;
		}
	}

	/**
	 * Header back-button handler that closes this screen.
	 */
	public void btnLeft(View view) {
		finish();
	}
}
