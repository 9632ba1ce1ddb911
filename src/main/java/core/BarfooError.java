package core;

/**
 * 网络请求失败
 */
public class BarfooError extends Exception {
	private String failingUrl;

	public BarfooError(String msg) {
		super(msg);
	}

	public BarfooError(String msg, String url) {
		super(msg);
		failingUrl = url;
	}

	public BarfooError(String msg, Exception e, String url) {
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
