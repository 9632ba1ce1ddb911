/*
 * Turns a yyyy-MM-dd string into a label of the form 年/月/日/星期, read in GMT+8. The single method
 * steps through seven days from the parsed date and writes each day's parts into the static
 * fields, so the returned label is built from whatever the last pass left there.
 */
package com.evrolix.urundc.query;

import android.net.ParseException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DataString {
	/**
	 * 年
	 */
	private static String mYear;
	/**
	 * 月
	 */
	private static String mMonth;
	/**
	 * 日
	 */
	private static String mDay;
	/**
	 * 周
	 */
	private static String mWay;

	public static String matchDate(String weekSeveral) {
		System.out.println(weekSeveral+"========");
		// If parsing fails, the exception is only printed and dt stays null, so dt.getTime() below
		// throws NullPointerException.
		Date dt = null;
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			String dstr = weekSeveral.toString();
			dt = sDateFormat.parse(dstr);
		} catch (android.net.ParseException el) {
			el.printStackTrace();
		} catch (java.text.ParseException e1) {
			e1.printStackTrace();
		}

		final Calendar c = Calendar.getInstance();
		long oneDay = 24 * 60 * 60 * 1000;
		long firstDay = System.currentTimeMillis();

		// Each pass overwrites the fields, so only i = 6 survives: the result is six days after
		// the input, e.g. a parsed Monday yields a 星期天 label.
		for (int i = 0; i < 7; i++) {
			Date d = new Date(dt.getTime() + i * oneDay);
			c.setTime(d);
			// Setting the zone after setTime makes the calendar compute its fields for GMT+8
			// before they are read.
			c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

			// 获取年份
			mYear = String.valueOf(c.get(Calendar.YEAR));
			// 获取月份
			mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);
			// 获取日份
			mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
			// 获取周
			mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));

			// DAY_OF_WEEK runs from 1 = Sunday to 7 = Saturday; Sunday maps to 天 and the rest map
			// to 一 through 六.
			if ("1".equals(mWay)) {
				mWay = "天";
			} else if ("2".equals(mWay)) {
				mWay = "一";
			} else if ("3".equals(mWay)) {
				mWay = "二";
			} else if ("4".equals(mWay)) {
				mWay = "三";
			} else if ("5".equals(mWay)) {
				mWay = "四";
			} else if ("6".equals(mWay)) {
				mWay = "五";
			} else if ("7".equals(mWay)) {
				mWay = "六";
			}

		}
		return mYear + "年" + mMonth + "月" + mDay + "日" + "/星期" + mWay;
	}
}
