/*
 * Receives the result of a QQ share through the Tencent IUiListener callbacks and turns each of
 * the three outcomes (cancel, complete, error) into a short toast on the activity passed in at
 * construction.
 */
package com.evrolix.urundc.wxapi;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QQShareUtil implements IUiListener {

	Activity activity ;
	public QQShareUtil(Activity activity) {
		this.activity = activity;
	}
		
	@Override
	public void onCancel() {
		Toast.makeText(activity, "取消分享", Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onComplete(Object arg0) {
		Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onError(UiError arg0) {
		Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
	}
}
