/*
 * Screen for writing a dish the user would like and submitting it as feedback, with a
 * MaxLengthWatcher limit of 200 on the input. It also hides the bottom bar whenever the root
 * layout's height drops and shows it again otherwise. Submit requires non-empty text and a login,
 * then feedBack_Http runs a GET via AsyncRunner, stores the reply in jsonObject and posts to
 * InputHandler. Resize and reply messages both go through InputHandler and are told apart by what.
 * On a 200 status the text box is cleared and the screen stays open for another wish.
 */
package activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import core.AsyncRunner;
import core.RequestError;
import core.BaseRequestListener;
import core.DialogShow;
import core.LoadDataDialog;
import core.UrunApp;

import http.ApiConfig;
import http.BaseHttp;

import org.json.JSONException;
import org.json.JSONObject;

import tools.JSONResolve;
import tools.MaxLengthWatcher;

import widget.ResizeLayout;

//菜式反馈界面
public class WishVegetableActivity extends Activity implements View.OnClickListener {
	/**
	 * Reply from the feedback endpoint, written in onRequesting and read by InputHandler once the
	 * message arrives.
	 */
	private JSONObject jsonObject;
	/**
	 * Built along with the activity, so it runs messages on the thread that creates the activity;
	 * resize notices and send results share it.
	 */
	private InputHandler mHandler = new InputHandler();
	private TextView wish_vegetable_back, wish_vegetable_submit;
	private EditText wish_vegetable_edittext;

	/**
	 * BIGGER and SMALLER travel in arg1 of a MSG_RESIZE message to say which way the height
	 * changed.
	 */
	private static final int BIGGER = 1;
	private static final int SMALLER = 2;
	/**
	 * MSG_RESIZE (1) and SEND_WISH (3) must stay distinct, because InputHandler switches on what.
	 */
	private static final int MSG_RESIZE = 1;

	private LoadDataDialog loadDataDialog;

	private static final int SEND_WISH = 3;// 发送心愿

	/**
	 * Goes in arg1 of the send-result message; InputHandler takes arg1 3 as its completed-request
	 * branch.
	 */
	private static final int SEND_WISH_WHAT = 3;// Handler的标识
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.wish_vegetable_xml);
		
		loadDataDialog = new LoadDataDialog(this);
		
		
		wish_vegetable_back = (TextView) findViewById(R.id.wish_vegetable_back);
		wish_vegetable_submit = (TextView) findViewById(R.id.wish_vegetable_submit);
		wish_vegetable_submit.setText("提交");
		wish_vegetable_edittext = (EditText) findViewById(R.id.wish_vegetable_edittext);
		// The watcher is given the context, the limit 200 and the field it watches.
		wish_vegetable_edittext.addTextChangedListener(new MaxLengthWatcher(WishVegetableActivity.this, 200, wish_vegetable_edittext));

		wish_vegetable_back.setOnClickListener(this);
		wish_vegetable_submit.setOnClickListener(this);

		ResizeLayout rootLayout = (ResizeLayout) findViewById(R.id.wish_vegetable_root_layout);
		rootLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// Any change that is not a drop in height counts as BIGGER, so equal heights show
				// the bottom bar. Example: oldh 1200 and h 700 gives SMALLER, which hides it.
				int change = BIGGER;
				if (h < oldh) {
					change = SMALLER;
				}
				// The change is posted to mHandler instead of being applied here, so the
				// visibility update runs later from its message queue.
				Message msg = new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				mHandler.sendMessage(msg);
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wish_vegetable_back:
			finish();
			break;
		case R.id.wish_vegetable_submit:
			// Only a truly empty string is refused; spaces count as content.
			if (wish_vegetable_edittext.getText().toString().equals("")) {
				Toast.makeText(this, "客官~麻烦提出您想吃的菜^_^", Toast.LENGTH_SHORT).show();
			} else {
				// Signed-out users (currenlogtype 0 or unset) get DialogShow with false instead of
				// a request, and their text is kept.
				if (UrunApp.loginUser.getInt("currenlogtype", 0) == 0) {
					Boolean sign = false;
					DialogShow.show(WishVegetableActivity.this, sign);
				} else {
					feedBack_Http(wish_vegetable_edittext.getText().toString(), "6");
				}

			}
			break;
		default:
			break;
		}

	}

	class InputHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// what 1 comes from the resize listener and what 3 from the request callback.
			switch (msg.what) {
			case MSG_RESIZE:
				if (msg.arg1 == BIGGER) {
					findViewById(R.id.wish_vegetable_bottom_layout)
							.setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.wish_vegetable_bottom_layout)
							.setVisibility(View.GONE);
				}
				break;
			case 3:
				if (msg.arg1 == 3) {
					try {
						// This reply is read with the capitalised key "StatusCode". A missing key
						// throws JSONException, which skips the toast, but the dialog still closes
						// and the text is still cleared.
						if (jsonObject.getJSONObject("questionResult").getInt("StatusCode") == 200) {
							Toast.makeText(WishVegetableActivity.this, "客服人员已收到～", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					loadDataDialog.close();
					 // Clearing the field lets the user send another wish without leaving the
					 // screen.
					 wish_vegetable_edittext.setText("");
				} else {
					Toast.makeText(WishVegetableActivity.this, JSONResolve.resolvemessage(jsonObject.toString()), Toast.LENGTH_SHORT).show();
					loadDataDialog.close();
				}
				break;
			}
			super.handleMessage(msg);
		}

	}

	/**
	 *发送心愿
	 */
	private void feedBack_Http(final String content, final String typeid) {
		AsyncRunner.HttpGet(new BaseRequestListener() {

			@Override
			public void onReading() {
				loadDataDialog.open2();
				super.onReading();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				Message message = mHandler.obtainMessage();
				Bundle parkbundle = new Bundle();
				// Parameter names here are capitalised, and CompanyId is a fixed value rather than
				// empty.
				parkbundle.putString("CustomerId", UrunApp.loginUser.getString("customerId", ""));
				parkbundle.putString("TypeId", typeid);
				parkbundle.putString("CompanyId", "4f5815ff02b8752db500000b");
				parkbundle.putString("FoodId", "");
				parkbundle.putString("OrderId", "");
				parkbundle.putString("Content", content);
				jsonObject = BaseHttp.httpGet(BaseHttp.build_api(UrunApp.ipandport.getString("ip", "") + ApiConfig.feed_back,
						parkbundle));
				// SEND_WISH routes the message to the reply case, and SEND_WISH_WHAT in arg1
				// selects its success branch.
				message.what = SEND_WISH;
				message.arg1 = SEND_WISH_WHAT;
				mHandler.sendMessage(message);
			}

			@Override
			public void onRequestError(RequestError requestError) {
				super.onRequestError(requestError);
				// On error the dialog closes and the text stays, so submit can be tapped again.
				Toast.makeText(WishVegetableActivity.this, "发送失败,请检查您的网络!!", Toast.LENGTH_SHORT).show();
				loadDataDialog.close();
			}
		});
	}

}
