/*
 * Decodes Base64 text with the DEFAULT flag and reads the resulting bytes as UTF-8.
 */
package core;

import java.nio.charset.Charset;

public class Base64 {
	/** Base64文本解码为字符串 */
	public static String decode(String text) {
		return new String(android.util.Base64.decode(text, android.util.Base64.DEFAULT), Charset.forName("UTF-8"));
	}
}
