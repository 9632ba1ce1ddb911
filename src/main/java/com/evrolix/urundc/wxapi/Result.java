/*
 * Splits the raw payment result on ';' and, for the resultStatus and memo parts, keeps the text
 * between "key={" and the part's last '}'. Any other part is ignored.
 */
package com.evrolix.urundc.wxapi;

/**
 * 解析支付宝结果字符串 resultStatus={..};memo={..};result={..}
 */
public class Result {
	public String resultStatus;
	public String memo;

	public Result(String rawResult) {
		for (String item : rawResult.split(";")) {
			if (item.startsWith("resultStatus"))
				resultStatus = getValue(item, "resultStatus");
			else if (item.startsWith("memo"))
				memo = getValue(item, "memo");
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}
}
