/*
 * Default AsyncRunner.RequestListener whose hooks do nothing except onRequestError, which retries
 * onRequesting once after Util.changeIp switches servers; otherwise it calls onFailure.
 */
package core;

import org.json.JSONException;

/**
 * 服务器请求的状态控制类
 * 
 */
public class BaseRequestListener implements AsyncRunner.RequestListener {

	@Override
	public void onReading() {

	}

	@Override
	public void onRequesting() throws RequestError, JSONException {
	}

	@Override
	public void onRequestError(RequestError e) {
		Util.showSystemLog("onRequestError:" + e.getExceptionClass());
		// A null exception class ends handling without calling onFailure.
		if (e.getExceptionClass() != null) {
			// 切换IP后再次执行请求
			if (Util.changeIp(e.getFailingUrl())) {
				try {
					onRequesting();
				} catch (JSONException e1) {
					onFailure();
				} catch (RequestError e1) {
					onFailure();
				}
			} else {
				onFailure();
			}
		}
	}

	@Override
	public void onFailure() {

	}

}
