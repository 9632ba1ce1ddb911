/*
 * Wraps an Android Dialog with a Builder whose listDialog method turns a caller's view into a
 * centred dialog that cannot be cancelled, sized from the screen width stored by MainActivity_v2.
 * The title and message setters only store strings on the builder, and listDialog reads none of
 * them, so the finished dialog shows just the view that was passed in.
 */
package activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.evrolix.urundc.R;

@SuppressLint("InflateParams") 
public class CustomDialog extends Dialog {
	
	public CustomDialog(Context context) {
		super(context);
	}
	
	public CustomDialog(Context context, int theme) {
		super(context,theme);
	}
	
	/**
	 * Closes through cancel(), so any cancel listener still fires. Dialogs from listDialog ignore
	 * the back key and outside taps, so callers close them this way.
	 */
	public void disMiss() {
		cancel();
	}
	
	public static class Builder {
		
		private Context mContext;
		private LayoutInflater mInflater;
		private String mMessage;
		private String mTitle;
		private String positive;
		private String negative;
		
		public Builder(Context context) {
			this.mContext = context;
			if(mInflater == null) {
				mInflater = LayoutInflater.from(mContext);
			}
		}
		
		public Builder setMessage(int messageId) {
			mMessage = mContext.getText(messageId).toString();
			return this;
		}
		
		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}
		
		
		public Builder setTitle(int titleId) {
			mTitle = mContext.getText(titleId).toString();
			return this;
		}
		
		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}


		public Builder setContentView(View v) {
			return this;
		}
		
		public CustomDialog listDialog(View view) {
			CustomDialog dialog = new CustomDialog(mContext, R.style.Dialog);
			dialog.addContentView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			Window window = dialog.getWindow();
			// The width is 90% of the stored screen width, cut to an int: 1080 px gives 972. It
			// needs MainActivity_v2.screenWidth to be set beforehand, because zero would give a
			// zero-width window.
			int width = (int)((MainActivity_v2.screenWidth) * 0.9);
			int height = LinearLayout.LayoutParams.WRAP_CONTENT;
			window.setLayout(width, height);
			window.setGravity(Gravity.CENTER);
			dialog.setContentView(view);
			// The back key and outside taps no longer dismiss the dialog, so the caller must keep
			// the returned dialog and call disMiss.
			dialog.setCancelable(false);
			return dialog;
		}
	}
}
