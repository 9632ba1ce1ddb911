/*
 * Plain holder for one stored reminder row: hour, minute, day of week, note, on/off state, repeat
 * text and timestamp. The no-argument constructor is for a new reminder and only draws a serial
 * number. The full constructor rebuilds a stored row, and id is read nowhere except toString.
 */
package com.evrolix.urundc.clock;

import java.util.UUID;

/***
 * 订餐提醒，表 clock 的一行（一个提醒的每个星期各一行，共用 serialNumber）
 *
 */
public class Clock {
	private int id;
	/**流水号*/
	private long serialNumber;
	private int hour;
	private int min;
	/**Calendar.DAY_OF_WEEK*/
	private int week;
	/**备注*/
	private String mark;
	/**0 开启，1 关闭*/
	private int state;
	/**重复的星期，如 "周一"*/
	private String weeksReapt;
	private long timestamp;

	/**新提醒，生成唯一的正数流水号*/
	public Clock() {
		// Masking with Long.MAX_VALUE clears the sign bit of the UUID's high 64 bits, so a
		// negative draw such as -1 becomes Long.MAX_VALUE and the serial is never negative.
		serialNumber = UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE;
	}

	public Clock(int id, long serialNumber, int hour, int min, int week, String mark, int state, String weeksReapt, long timestamp) {
		this.id = id;
		this.serialNumber = serialNumber;
		this.hour = hour;
		this.min = min;
		this.week = week;
		this.mark = mark;
		this.state = state;
		this.weeksReapt = weeksReapt;
		this.timestamp = timestamp;
	}

	public long getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(long serialNumber) {
		this.serialNumber = serialNumber;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getWeeksReapt() {
		return weeksReapt;
	}

	public void setWeeksReapt(String weeksReapt) {
		this.weeksReapt = weeksReapt;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public String toString() {
		return "Clock [id=" + id + ", serialNumber=" + serialNumber + ", hour=" + hour + ", min=" + min + ", week=" + week + ", mark=" + mark + ", state=" + state + ", weeksReapt=" + weeksReapt + ", timestamp=" + timestamp + "]";
	}
}
