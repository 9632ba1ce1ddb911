/*
 * Feedback screen that collects free text plus up to four checkbox choices and submits them for
 * the logged-in user. A tap on send checks the shared login preferences, merges the text and
 * checked boxes through getFbContent, then sendFeedBack runs the request through AsyncRunner
 * behind a loading dialog. A successful request posts a message to handler, which closes the
 * dialog, shows a success toast and finishes the activity. A failed one closes the dialog and
 * shows the error message.
 */
package activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import core.AsyncRunner;
import core.RequestError;
import core.BaseRequestListener;
import core.LoadDataDialog;
import core.UrunApp;

import http.BaseHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBack extends Activity implements OnClickListener {

	private EditText tvFeedbackContent;
	private CheckBox cbFb1;
	private CheckBox cbFb2;
	private CheckBox cbFb3;
	private CheckBox cbFb4;
	private LoadDataDialog loadDataDialog;
	/**
	 * Holds the reply of the last feedback request; it is written in onRequesting and not read
	 * anywhere else in this class.
	 */
	private JSONObject josendfeedback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_act);
		init();

	}

	/**
	 * Registers the activity with UrunApp and wires the title, back and send controls; it must run
	 * after setContentView because every lookup uses the inflated layout.
	 */
	private void init() {
		UrunApp. getInstance().addActivity(this);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("意见反馈");
		LinearLayout returnImg = (LinearLayout) findViewById(R.id.ll_return_img);
		returnImg.setOnClickListener(this);
		TextView tvSend = (TextView) findViewById(R.id.tv_send);
		tvSend.setVisibility(View.VISIBLE);
		tvSend.setOnClickListener(this);
		tvFeedbackContent = (EditText) findViewById(R.id.et_feedback_content);
		tvFeedbackContent.setSelection(0);
		tvFeedbackContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框输入了文字，字体颜色改变
				tvFeedbackContent.setTextColor(Color.BLACK);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		cbFb1 = (CheckBox) findViewById(R.id.cb_fb1);
		cbFb2 = (CheckBox) findViewById(R.id.cb_fb2);
		cbFb3 = (CheckBox) findViewById(R.id.cb_fb3);
		cbFb4 = (CheckBox) findViewById(R.id.cb_fb4);
		// Created once here and then opened and closed around each send.
		loadDataDialog = new LoadDataDialog(this);

	}

	/**
	 * Created when the activity is constructed, so its messages are handled on that thread rather
	 * than the one running onRequesting; arg1 == 1 marks a completed send, and other values are
	 * ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 1) {
				loadDataDialog.close();
				Toast.makeText(FeedBack.this, "发送成功", Toast.LENGTH_SHORT).show();
				FeedBack.this.finish();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send:
			// Sending needs a stored login whose "status" flag is true; without it the user is
			// sent to FastLogin and this screen closes.
			if (UrunApp. loginUser != null
					&& UrunApp. loginUser.getBoolean("status", false)) {
				String fb = getFbContent();
				if (fb != null && !fb.equals("")) {
					sendFeedBack(fb);
				} else {
					Toast.makeText(this, "请输入或勾选您的宝贵意见！", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(this, FastLogin.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.ll_return_img:
			this.finish();
			break;
		}

	}

	/**
	 * Builds the message by appending the typed text and then the label of each checked box, in
	 * order. Example: text "abc" with boxes 1 and 3 checked gives "abc\n" + label1 + "\n" + label3
	 * + "\n". With nothing typed and no box checked it returns "", which onClick rejects.
	 */
	public String getFbContent() {
		StringBuffer sb = new StringBuffer();
		String content = tvFeedbackContent.getText().toString();
		sb.append(content);
		if (cbFb1.isChecked()) {
			if (content != null) {
				sb.append("\n");
			}
			sb.append(cbFb1.getText().toString() + "\n");
		}
		if (cbFb2.isChecked()) {
			sb.append(cbFb2.getText().toString() + "\n");
		}
		if (cbFb3.isChecked()) {
			sb.append(cbFb3.getText().toString() + "\n");
		}
		if (cbFb4.isChecked()) {
			// The fourth label gets no trailing newline, so when checked it ends the message.
			sb.append((cbFb4.getText().toString()));
		}
		return sb.toString();
	}

	/**
	 * The four extra fields go out as empty strings; customerId comes from the login preferences,
	 * whose presence onClick has already checked.
	 */
	private void sendFeedBack(final String content) {
		final Bundle bundle = new Bundle();
		bundle.putString("customerId", UrunApp. loginUser.getString("customerId",
				null));
		bundle.putString("content", content);
		bundle.putString("score", "");
		bundle.putString("orderId", "");
		bundle.putString("foodId", "");
		bundle.putString("companyId", "");
		// Opened before the request starts; the success handler and onRequestError both close it.
		loadDataDialog.open();
		AsyncRunner.HttpGet(new BaseRequestListener() {
			@Override
			public void onReading() {
				super.onReading();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				// sendFeedBack throws RequestError unless the reply's StatusCode is 200.
				josendfeedback = BaseHttp.sendFeedBack(bundle);
				// The result is handed to handler instead of touching the views from here.
				Message msg = handler.obtainMessage();
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestError(RequestError e) {
				loadDataDialog.close();
				Toast.makeText(FeedBack.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				super.onRequestError(e);
			}
		});

	}
}
