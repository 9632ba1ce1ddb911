/*
 * A checked exception for failed network requests that can carry the failing URL and an underlying
 * cause; getExceptionClass reports the cause's class name.
 */
package core;

/**
 * 网络请求失败
 */
public class RequestError extends Exception {
	private String failingUrl;

	public RequestError(String msg) {
		super(msg);
	}

	public RequestError(String msg, String url) {
		super(msg);
		failingUrl = url;
	}

	public RequestError(String msg, Exception e, String url) {
		super(msg, e);
		failingUrl = url;
	}

	/** 引起失败的异常类名,没有时为null */
	public String getExceptionClass() {
		return getCause() == null ? null : getCause().getClass().getName();
	}

	public String getFailingUrl() {
		return failingUrl;
	}
}
