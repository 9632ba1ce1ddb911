/*
 * Converts between time text and epoch milliseconds with SimpleDateFormat in the default time zone
 * and locale. The private parse and format do the work, and the public methods wrap them, turning
 * a parse failure into 0 or into the input text.
 */
package tools;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式转换
 */
public class TimeStampTool {

	/** "yyyy-MM-dd HH:mm:ss"或毫秒数文本, 无法解析时为null */
	private static Date parse(String time) {
		try {
			// Digits-only text such as "1000" is read as milliseconds, so any all-digit text takes
			// this branch; all other text must match the full pattern.
			return time.matches("\\d+") ? new Date(Long.parseLong(time)) : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
		} catch (Exception e) {
			// Null input, an all-digit value past the long range and unparseable text all end
			// here.
			return null;
		}
	}

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/** "yyyy-MM-dd HH:mm:ss"的毫秒数, 无法解析时为0 */
	public static long getTimeMillis(String time) {
		Date date = parse(time);
		return date == null ? 0 : date.getTime();
	}

	public static Long getLongTime(String time) {
		return getTimeMillis(time);
	}

	public static String getDateToString(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	public static String getHM(long time) {
		return format("HH:mm", time);
	}

	public static String getMDHM(long time) {
		return format("MM-dd HH:mm", time);
	}

	/** "yyyy-MM-dd HH:mm:ss"或毫秒数文本转为"yyyy-MM-dd HH:mm", 无法解析时原样返回 */
	public static String timestampFormatDateTime(String time) {
		Date date = parse(time);
		return date == null ? time : getDateToString(date.getTime());
	}
}
