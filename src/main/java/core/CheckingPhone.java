/*
 * The regex must match the whole string: 13812345678 passes, while 12812345678 and null fail.
 */
package core;

public class CheckingPhone {
	/** 大陆手机号: 11位, 1[3-9]开头 */
	public static boolean isPhoneNumberValid(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}
}
