/*
 * Stores meal-order reminders in the SQLite "clock" table and schedules the nearest enabled one
 * with AlarmManager. All methods share the static database taken from UrunApp when the class
 * loads, plus the static clockReceiver. getRecentlyClock reads every row, works out each one's
 * next occurrence from weekday, hour and minute, and keeps the earliest whose state is not 1.
 * startClock cancels the pending alarm, unregisters the old receiver, then sets a new alarm and
 * registers a receiver for that reminder. deleteClock reschedules by itself, while saveClock and
 * changeState leave rescheduling to the caller.
 */
package com.evrolix.urundc.clock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import core.UrunApp;
import core.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/***
 * 订餐工具类
 *
 */
public class ClockTools {
	/**
	 * Copied once in the static initializer, so it holds whatever UrunApp.mSqLiteDatabase was when
	 * this class was first loaded.
	 */
	public static SQLiteDatabase mSqLiteDatabase;
	/**
	 * Kept so the next startClock call can unregister it. Unregistering uses that later call's
	 * context, not the one that registered it.
	 */
	public static ClockReceiver clockReceiver;
	static {

		mSqLiteDatabase = UrunApp.mSqLiteDatabase;

	}

	/**
	 * @deprecated
	 * 查询所有数据
	 * @param args参数列表
	 * @return
	 */
	@Deprecated
	public static ArrayList<Clock> findAllClocks(String[] args) {
		String sql = "select * from clock order by timestamp desc";
		return ClockTools.findAllClocks(sql, args);
	}

	/***
	 * 查询数据
	 * @param sql sql语句
	 * @param args 参数列表
	 * @return
	 */
	public static ArrayList<Clock> findAllClocks(String sql, String[] args) {
		ArrayList<Clock> clocks = new ArrayList<Clock>();

		SQLiteCursor cursor = (SQLiteCursor) mSqLiteDatabase.rawQuery(sql, args);
		while (cursor.moveToNext()) {
			// Columns are looked up by name on each row, and getColumnIndex returns -1 for a
			// missing column, which makes the getter fail.
			Clock clock = new Clock(cursor.getInt(cursor.getColumnIndex("id")), cursor.getLong(cursor.getColumnIndex("serialnumber")), cursor.getInt(cursor.getColumnIndex("hour")), cursor.getInt(cursor.getColumnIndex("min")), cursor.getInt(cursor.getColumnIndex("week")), cursor.getString(cursor.getColumnIndex("mark")), cursor.getInt(cursor.getColumnIndex("state")), cursor.getString(cursor.getColumnIndex("weeksreapt")), cursor.getLong(cursor.getColumnIndex("timestamp")));
			clocks.add(clock);
		}
		cursor.close();
		return clocks;
	}

	/**
	 * 改变闹钟状态
	 * 
	 * @param serialNumber
	 * @param state
	 */
	public static void changeState(long serialNumber, int state) {
		ContentValues values = new ContentValues();
		values.put("state", state);
		int updateRes = mSqLiteDatabase.update("clock", values, "serialnumber = ? ", new String[] { serialNumber + "" });
		Util.showSystemLog("updateRes:"+updateRes);
	}
	/**
	 * 向SQLite中插入一条数据
	 * @param clock
	 */
	public static void saveClock(Clock clock) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("min", clock.getMin());
		contentValues.put("hour", clock.getHour());
		contentValues.put("state", clock.getState());
		contentValues.put("week",clock.getWeek());
		contentValues.put("mark", clock.getMark());
		contentValues.put("serialNumber", clock.getSerialNumber());
		// SQLite column names are case-insensitive, so "serialNumber" and "weeksReapt" here match
		// the lowercase names read in findAllClocks.
		contentValues.put("weeksReapt", getStringWeek(clock.getWeek()));
		contentValues.put("timestamp", clock.getTimestamp());
		long results = mSqLiteDatabase.insert("clock", null, contentValues);
		Util.showSystemLog("saveResult:"+results);
	}
	/***
	 * 删除特定的订餐提醒
	 * @param serialNumber 提醒的流水号
	 *
	 */
	public static void deleteClock(long serialNumber){
		int deleteRrsult = mSqLiteDatabase.delete("clock", "serialnumber = ?", new String[]{serialNumber + ""});
		Util.showSystemLog("deleteResult:"+deleteRrsult);
		//删除后重启下一个闹钟
		startClock(UrunApp.mContext);
		
	}

	/**
	 * 获取星期中文
	 * @param week 星期1到星期7
	 * @return
	 */
	private static String getStringWeek(int week) {
		String stringWeek = null;
		// Uses Calendar numbering, where 1 is Sunday and 7 is Saturday. Any other value returns
		// null, and case 7 falls into an empty default.
		switch (week) {
		case 1:
			stringWeek = "周日";
			break;

		case 2:
			stringWeek = "周一";
			break;
		case 3:
			stringWeek = "周二";
			break;
		case 4:
			stringWeek = "周三";
			break;
		case 5:
			stringWeek = "周四";
			break;
		case 6:
			stringWeek = "周五";
			break;
		case 7:
			stringWeek = "周六";
		default:
			break;
		}
		return stringWeek;
	}

	/**
	 * 将星期转换为日期，其中周先推至目前的第一个周天为开始计算的周天
	 * @param field
	 * @return 日期
	 */
	public static String StringWeekToDate(int field) {
		SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		long millis;
		String date = null;
		// Scans today and the next six days, and the first match wins (today for today's weekday;
		// getRecentlyClock moves a time already passed to next week). A field outside 1..7 returns
		// null.
		for (int i = 0; i < 7; i++) {
			Calendar c = Calendar.getInstance();
			// Moves the current instant forward by i whole days, keeping the time of day, and only
			// the weekday of the result is compared.
			millis = c.getTime().getTime() + ((long) i) * 24 * 60 * 60 * 1000;
			c.setTimeInMillis(millis);

			if (c.get(Calendar.DAY_OF_WEEK) == field) {
				date = mDateFormat.format(c.getTime());
				break;
			}
		}
		return date;
	}
	/***
	 * 获取最近一个订餐提醒
	 * @return
	 * @throws ParseException
	 */
	public static Clock getRecentlyClock() throws ParseException{
		Clock recentlyClock = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		ArrayList<Clock> clocks = findAllClocks(null);
		for(Clock clock : clocks){
			String dateOfWeek = StringWeekToDate(clock.getWeek());
				Calendar date = Calendar.getInstance();
				// The pattern also parses single digits, for example hour 8 and minute 5 give "...
				// 8:5". A week outside 1..7 gives the text "null 8:5", and the ParseException ends
				// the whole scan, which startClock catches, leaving no alarm set.
				date.setTime(format.parse(dateOfWeek + " " + clock.getHour() + ":"+clock.getMin()));
				// Example: on a Monday at 10:00, a Monday 9:00 reminder resolves to today at 9:00,
				// which has passed, so it moves to next Monday.
				if (date.getTimeInMillis() < new Date().getTime()) {
					date.add(Calendar.DATE, 7);
				}
				long timestamp = date.getTimeInMillis();
				//判断闹钟是否开启
				if(clock.getState() != 1&&(recentlyClock == null || timestamp < recentlyClock.getTimestamp())){
					recentlyClock = clock;
					recentlyClock.setTimestamp(timestamp);
				Util.showSystemLog("clock:"+recentlyClock.toString());
			}
		}
		return recentlyClock;
	}
	/**
	 * 开启闹钟
	 * @param context
	 */
	public static void startClock(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		/**获取最近一个提醒*/
		Clock clock = null;
		try {
			clock = getRecentlyClock();			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent("com.evrolix.urundc.clock.action");
		// PendingIntent matching ignores extras, so this cancels the alarm set by the previous
		// call with the same action and request code 0.
		am.cancel(PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, 0));
		/**关闭上一个闹钟*/
		if(clockReceiver != null){
			// Unregistering first means only one reminder receiver is registered at a time.
			context.unregisterReceiver(clockReceiver);
			clockReceiver = null;
		}
		/**有最近的提醒,*/
		if(clock != null){
			intent.putExtra("msg", clock.getMark());
			PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, 0);
			// RTC_WAKEUP fires at the absolute wall-clock time and wakes the device if it is
			// asleep.
			am.set(AlarmManager.RTC_WAKEUP, clock.getTimestamp(), pi);
			IntentFilter it = new IntentFilter("com.evrolix.urundc.clock.action");
			clockReceiver = new ClockReceiver(clock.getMark());
			// The receiver is registered dynamically on the given context, so it receives the
			// broadcast only while that registration lasts.
			context.registerReceiver(clockReceiver, it);
		}
	}
}
