/*
 * Attaches a listener to a rating bar that shows a label for progress 1 to 5 and writes the value
 * into appriseObj as Score. rate is one static field shared by every bar registered here.
 */
package tools;

import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class RatinBarChangeListener {
	static int rate;
	public static int ratinBarChangeListener(final RatingBar ratingBar,final TextView textView, final JSONObject appriseObj){
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				rate = ratingBar.getProgress();
				String evaluateStatus = "";
				// Any progress outside 1 to 5, including 0, resets rate to 0 and clears the label.
				switch (rate) {
				case 1:
					evaluateStatus = "难 吃";
					break;
				case 2:
					evaluateStatus = "一 般";
					break;
				case 3:
					evaluateStatus = "尚 可";
					break;
				case 4:
					evaluateStatus = "不 错";
					break;
				case 5:
					evaluateStatus = "好极了";
					break;
				default:
					rate = 0;
					evaluateStatus = "";
					break;
				}
				textView.setText(evaluateStatus);
				apprisePutObj(appriseObj);
			}
		});
		// Score is written at once with the current shared rate, and that same rate is returned,
		// not a value from this bar's later changes.
		apprisePutObj(appriseObj);
		return rate;
	}

	private static void apprisePutObj(final JSONObject appriseObj) {
		if (appriseObj != null) {
			try {
				appriseObj.put("Score", rate + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
