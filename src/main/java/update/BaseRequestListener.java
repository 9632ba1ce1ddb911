package update;

import core.AsyncRunner.RequestListener;
import core.BarfooError;
import core.Util;

import org.json.JSONException;

public class  BaseRequestListener implements RequestListener {
	
	@Override
	public void onReading() {
	};

	@Override
	public void onRequesting() throws BarfooError, JSONException {
	};

	@Override
	public void onDone() {
	};

	@Override
	public void onBarfooError(BarfooError e) {
		if (e.getExceptionClass() != null){
			if(Util.changeIp(e.getFailingUrl())){
				try {
					onRequesting();
				} catch (JSONException | BarfooError e1) {
					onDone();
				}
			}else{
				onDone();
			}
		}
	}
}
