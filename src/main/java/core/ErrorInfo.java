/*
 * Parses a Weibo error body into error, error_code and request, with missing keys becoming empty
 * strings. Text that is not a JSON object is kept whole in error and leaves the other two null.
 */
package core;

import org.json.JSONObject;

/** 微博接口返回的错误信息 */
public class ErrorInfo {
	public String error, error_code, request;

	public static ErrorInfo parse(String json) {
		ErrorInfo info = new ErrorInfo();
		try {
			JSONObject object = new JSONObject(json);
			info.error = object.optString("error");
			info.error_code = object.optString("error_code");
			info.request = object.optString("request");
		} catch (Exception e) {
			info.error = json;
		}
		return info;
	}

	@Override
	public String toString() {
		return "error_code: " + error_code + ", error: " + error + ", request: " + request;
	}
}
