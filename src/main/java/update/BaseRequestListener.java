/*
 * Gives RequestListener empty defaults; on a request error that has an exception class, it asks
 * Util.changeIp to switch servers for the failing URL and retries onRequesting once, otherwise
 * calls onFailure.
 */
package update;

import core.AsyncRunner.RequestListener;
import core.RequestError;
import core.Util;

import org.json.JSONException;

public class  BaseRequestListener implements RequestListener {
	
	@Override
	public void onReading() {
	};

	@Override
	public void onRequesting() throws RequestError, JSONException {
	};

	@Override
	public void onFailure() {
	};

	@Override
	public void onRequestError(RequestError e) {
		if (e.getExceptionClass() != null){
			if(Util.changeIp(e.getFailingUrl())){
				try {
					onRequesting();
				} catch (JSONException | RequestError e1) {
					onFailure();
				}
			}else{
				onFailure();
			}
		}
	}
}
