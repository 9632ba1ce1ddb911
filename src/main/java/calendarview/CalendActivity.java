/*
 * Shows a single-selection month calendar and returns a picked day to the caller as "yyyy-MM-dd"
 * in the info extra with RESULT_OK. The arrow buttons step through months and refresh the title. A
 * tapped day passes through a chain of checks against the timestamp extra and the current clock.
 * The first check that fails only shows a toast and keeps the screen open.
 */
package calendarview;

import activity.MainActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import core.MyToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendActivity extends Activity {
	private SimpleDateFormat format;// 时间格式
	private CalendarView calendar;//日历视图
	/**
	 * Comes from the timestamp extra and defaults to now; it sets the first month shown and
	 * anchors the six- or ten-day booking limit.
	 */
	private long timestamp;// 时间戳

	private ImageButton calendarLeft;// 向左切换日历视图
	private ImageButton calendarRight;// 向右切换日历视图
	private TextView calendarCenter;// 日历视图标题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendarview);
		timestamp = getIntent().getLongExtra("timestamp", (new Date()).getTime());
		format = new SimpleDateFormat("yyyy-MM-dd");
		calendar = (CalendarView) findViewById(R.id.calendar);
		calendar.setSelectMore(false);// 禁止多选
		calendarLeft = (ImageButton) findViewById(R.id.calendarLeft);
		calendarCenter = (TextView) findViewById(R.id.calendarCenter);
		calendarRight = (ImageButton) findViewById(R.id.calendarRight);
		calendar.init(new Date(timestamp));

		// The calendar's year-month text is split on "-", so it must hold at least two parts to
		// build the title.
		String[] ya = calendar.getYearAndmonth().split("-");
		calendarCenter.setText(ya[0] + "年" + ya[1] + "月");

		calendarLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] ya = calendar.clickLeftMonth().split("-");
				calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
			}
		});
		calendarRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] ya = calendar.clickRightMonth().split("-");
				calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
			}
		});

		calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
			@Override
			public void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				Calendar c = Calendar.getInstance();
				try {
					// Formatting and reparsing drops the time of day, leaving local midnight of
					// the tapped date, which the checks below rely on.
					downDate = format.parse(format.format(downDate));
				} catch (ParseException e2) {
					e2.printStackTrace();
				}
				Intent i = new Intent();
				if (getWeek(format.format(downDate)).equals("天")) {
					MyToast.showToast(CalendActivity.this, "客官，小二今天休息！", Toast.LENGTH_SHORT);
				} else if (MainActivity.isWeek && downDate.getTime() > timestamp + 1000 * 60 * 60 * 24 * 6) {
					MyToast.showToast(CalendActivity.this, "只能预定六天以内的餐", Toast.LENGTH_SHORT);
				} else if (!MainActivity.isWeek && downDate.getTime() > timestamp + 1000 * 60 * 60 * 24 * 10) {
					MyToast.showToast(CalendActivity.this, "只能预定十天以内的餐", Toast.LENGTH_SHORT);
				} else if (downDate.getTime() < System.currentTimeMillis()) {
					MyToast.showToast(CalendActivity.this, "亲，请选择正确的时间啦~", Toast.LENGTH_SHORT);
				} else if (c.get(Calendar.HOUR_OF_DAY) >= 21 && (downDate.getTime() - System.currentTimeMillis()) < 1000 * 60 * 60 * 24) {
					MyToast.showToast(CalendActivity.this, "客官,明天的饭,要晚上九点前下单哟", Toast.LENGTH_SHORT);
				} else {
					i.putExtra("info", format.format(downDate).toString());
					setResult(RESULT_OK, i);
					finish();
				}
			}
		});
	}

	/**
	 * Returns the Chinese weekday character for a yyyy-MM-dd string, where "天" means Sunday; if
	 * parsing fails, the calendar keeps today's date.
	 */
	private String getWeek(String pTime) {
		String week = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(pTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 1) {
			week += "天";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 2) {
			week += "一";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 3) {
			week += "二";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 4) {
			week += "三";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 5) {
			week += "四";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 6) {
			week += "五";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 7) {
			week += "六";
		}
		return week;
	}
}
