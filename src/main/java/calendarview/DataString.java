/*
 * Given a start day as "yyyy-MM-dd", returns the date six days later as 年/月/日 text, followed by
 * /星期 and the weekday character.
 */
package calendarview;

import android.net.ParseException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DataString {
	/**
	 * These fields are static and overwritten on every loop pass, so only the last pass's values
	 * reach the result.
	 */
	private static String mYear, mMonth, mDay, mWay;

	// 给出起始日期，返回其后第六天的日期和星期
	public static String matchDate(String weekSeveral) {
		System.out.println(weekSeveral + "========");
		Date dt = null;// 第一天的时间
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			String dstr = weekSeveral.toString();
			dt = sDateFormat.parse(dstr);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		Calendar c = Calendar.getInstance();// 获得一个日历的实例
		long oneMiniSecond = 1000 * 60 * 60 * 24;// 一天的毫秒数

		// Seven passes run for offsets of 0 to 6 days; for example, a Monday start ends on the
		// following Sunday and yields 星期天.
		for (int i = 0; i < 7; i++) {
			Date d = new Date(dt.getTime() + oneMiniSecond * i);
			c.setTime(d);
			// Fields are read in GMT+8 for the same instant, whatever default zone the parsing
			// used.
			c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
			mYear = String.valueOf(c.get(Calendar.YEAR));// 获取年份
			mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取月份
			mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取日
			mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));// 获取星期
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
