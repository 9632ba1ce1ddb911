/*
 * Handles SMS verification codes for the phone number passed in the "phone" extra, using the
 * SMSSDK library. getCode asks the SDK to text a code to a +86 number and starts a resend
 * countdown on the button, and verificationCode submits the typed code. The SDK reports both
 * events through the handler registered in initSmsSdk. The countdown is a Runnable that re-posts
 * itself on the activity's Handler, and onDestroy cancels it and drops the SDK handlers.
 */
package login.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.evrolix.urundc.R;

import core.UrunApp;
import core.Util;

public class ConfirmationAct extends Activity {

	Handler handler = new Handler();

	private TextView phone_register_confirmation_code;

	private String phoneNum;

	Runnable countRunnable;

	private TextView phone_register_extraction_code;

	/**
	 * Seconds left before the resend button becomes usable again; counting resets it and the
	 * countdown Runnable decrements it.
	 */
	private int countNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		UrunApp.getInstance().addActivity(this);
		phoneNum = getIntent().getStringExtra("phone");
		phone_register_confirmation_code = (TextView) findViewById(R.id.ev_confirmation_code);
		// The SDK handler is registered here, before any code is requested, so the send and submit
		// results always have a listener.
		initSmsSdk();
		super.onCreate(savedInstanceState);
	}

	public void initSmsSdk() {
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
		EventHandler eh = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				
				switch (event) {
				// 请求验证码后
				case SMSSDK.EVENT_GET_VERIFICATION_CODE:	
					Util.showSystemLog("验证码成功发送～");
				break;
				case SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE:
					 // A submit result is passed on to comparedResult, which is where a verified
					 // or rejected code would be acted on.
					 comparedResult(result);
					break;
				}
			}
		};
		SMSSDK.registerEventHandler(eh); //注册短信回调
	}

	 public void comparedResult(int res){
	}
/**
 * 重新发送倒计时
 */
	public void counting() {
		// Trace: the first run is posted at once and shows 59, then one tick per second down to 0;
		// the run after that finds 0 and calls stopCount, so the button stays locked for about 60
		// seconds.
		countNum = 60;
		phone_register_extraction_code = (TextView) findViewById(R.id.btn_extraction_code);
		phone_register_extraction_code.setClickable(false);
		phone_register_extraction_code.setBackgroundResource(R.drawable.confirmation_code_grey_btn_border);
		// Removes any countdown still pending so that repeated requests don't run two timers that
		// decrement the same countNum.
		handler.removeCallbacks(countRunnable);
		countRunnable = new Runnable() {
			@Override
			public void run() {
				if (countNum == 0) {
					stopCount();
				} else {
					countNum--;
					phone_register_extraction_code.setText("重新发送(" + countNum + ")");
					handler.postDelayed(this, 1000);
				}
			}
		};
		handler.post(countRunnable);
	}

	/**
	 * Both checks allow this to run before counting has ever started, as onDestroy does.
	 */
	public void stopCount() {
		if (countRunnable != null){
			handler.removeCallbacks(countRunnable);
		}
		if (phone_register_extraction_code != null){
			phone_register_extraction_code.setText("重新发送");
			phone_register_extraction_code.setBackgroundResource(R.drawable.confirmation_code_btn_border);
			phone_register_extraction_code.setClickable(true);
		}
	}

	public void verificationCode() {
		String verificationCode = phone_register_confirmation_code.getText().toString();
		SMSSDK.submitVerificationCode("86", phoneNum, verificationCode);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the pending tick so the Runnable doesn't keep re-posting and updating a view
		// after the activity is gone.
		stopCount();
		SMSSDK.unregisterAllEventHandler();
	}

	public void confirmationCode(View view) {
		getCode();
	}

	public void getCode() {
		SMSSDK.getVerificationCode("86", phoneNum);
		counting();
	}

	public String getVerificationCode() {
		return phone_register_confirmation_code.getText().toString();
	}
	
	public boolean isVerificationCodeNull(){
		String code = getVerificationCode();
		// Returns true when the field is empty; any text, including spaces, counts as a code.
		if (code == null || code.equals("")|| code.length()<=0){
			return true;
		}
		return false;
	}

}
