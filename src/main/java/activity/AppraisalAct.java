/*
 * Lets the user rate a dish with stars and text for a given order, then sends the rating to the
 * addComment action on the server whose address is saved under "ip". The submit button builds the
 * parameters, starts the upload and closes the screen. The upload callback posts a success or
 * failure message as what 3, and mHandler shows it as a toast.
 */
package activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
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

public class AppraisalAct extends Activity {

	RatingBar dish_appraisal;
	Button submit_appraisal;
	LoadDataDialog load_data;
	EditText appraisal_content;
	String orderId, foodId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and views are bound before super.onCreate, which is called last.
		setContentView(R.layout.appraisal_act);
		// Both ids come from the starting intent and are sent unchanged; a missing extra gives
		// null.
		foodId = getIntent().getStringExtra("foodId");
		orderId = getIntent().getStringExtra("orderId");
		submit_appraisal = (Button) findViewById(R.id.submit_appraisal);
		appraisal_content = (EditText) findViewById(R.id.appraisal_content);
		dish_appraisal = (RatingBar) findViewById(R.id.dish_appraisal);

		submit_appraisal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("orderId", orderId);
				bundle.putString("foodId", foodId);
				bundle.putString("content", appraisal_content.getText()
						.toString());
				// The rating is doubled before the cast, so half stars are kept: 3.5 stars
				// is sent as "7".
				bundle.putString("score", ((int) (dish_appraisal.getRating() * 2))
						+ "");
				// The company id is read from the static MainActivity.companyId at the moment of
				// submitting.
				bundle.putString("companyId", MainActivity.companyId);
				uploadAppraisal(bundle);
				// The screen closes right after the upload starts, and the result toast arrives
				// later through mHandler.
				finish();
			}
		});
		dish_appraisal
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						dish_appraisal.setRating(rating);
					}
				});
		super.onCreate(savedInstanceState);
	}

	public void uploadAppraisal(final Bundle bundle) {
		AsyncRunner.HttpGet(new BaseRequestListener() {
			@Override
			public void onReading() {
				super.onReading();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				// The saved "ip" string is joined directly to the action path, and build_api
				// receives the bundle of parameters.
				JSONObject res = BaseHttp.httpGet(BaseHttp.build_api(
						UrunApp.ipandport.getString("ip", "") + "RestaurantManager/commentact!addComment.action", bundle));
				Message msg = mHandler.obtainMessage();
				// Only a statusCode of "200" gives the success text; any other code gives the
				// failure text.
				if (res.getJSONObject("questionResult").getString("statusCode")
						.equals("200")) {
					msg.obj = "发送成功，谢谢！";
				} else {
					msg.obj = "发送失败，不好意思！";
				}
				msg.what = 3;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onRequestError(RequestError e) {
				super.onRequestError(e);
			}
		});
	}

	/**
	 * Overrides dispatchMessage rather than handleMessage, so messages go straight here, and only
	 * what 3 is acted on.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(android.os.Message msg) {
			if (msg.what == 3) {
				Toast.makeText(AppraisalAct.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
			}
		}
	};
}
