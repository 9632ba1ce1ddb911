/*
 * Builds and shows an app-styled dialog from the mydialog layout, either with a plain message body
 * or with a caller-supplied view in the body area. The AlertDialog sits in a static field, so
 * every MyDialog shares it: each show first dismisses whatever is on screen, and the static close
 * acts on whichever dialog was shown last. Button listeners must be set before show, because show
 * reads them at that moment. Any unset listener falls back to onClickListener, which only closes
 * the dialog. Sizes come from the display metrics and the three weight fields, and only the
 * view-based show reads them.
 */
package core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrolix.urundc.R;

@SuppressLint("NewApi")
public class MyDialog{
		public Context context;
		/**
		 * Shared by all instances and replaced on every show, so close always acts on the newest
		 * dialog.
		 */
		public static AlertDialog myDialog = null;
		public static MyDialog mDialog = null;
		View.OnClickListener btnLeftClickListen;
		View.OnClickListener btnRightOnClickListen;
		View.OnClickListener btnMissingClickListen;
		Button leftBtn;
		Button rightBtn;
		private LinearLayout mydialog_choice;
		private RelativeLayout mydialog_rl_title;
		private RelativeLayout content;
		int mDialogHeight;
		int mTitleHeight;
		int mChoiceHeight;
		/**
		 * Weights are in tenths. The content takes widthWeight/10 of the dialog width and
		 * heightWeight/10 of the screen height, and the dialog takes dialogWidthWeight/10 of the
		 * screen width. Values above 10 are clamped to 10 when read.
		 */
		private float widthWeight = 10f;
		private float heightWeight = 2f;
		private float dialogWidthWeight = 9.5f;
		/**
		 * Set only by the view-based show. The size getters read it and hit a null pointer if
		 * called before that show.
		 */
		private DisplayMetrics dm ;
		ImageView missDialog;
		/**
		 * Default for each button and for the close image when no listener was supplied.
		 */
		View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				close();
			}
		};
		public MyDialog(Context context) {
			this.context = context;
		}
		

		public View.OnClickListener getBtnRightOnClickListen() {
			return btnRightOnClickListen;
		}

		public void setBtnLeftOnClickListen(
				View.OnClickListener btnOkOnClickListen) {
			this.btnLeftClickListen = btnOkOnClickListen;
		}
		public View.OnClickListener getBtnLeftOnClickListen() {
			return btnLeftClickListen;
		}

		public void setBtnRightClickListen(
				View.OnClickListener btnCancelClickListen) {
			this.btnRightOnClickListen = btnCancelClickListen;
		}
		public Button getLeftBtn() {
			return leftBtn;
		}

		public void setLeftBtn(Button leftBtn) {
			this.leftBtn = leftBtn;
		}

		public Button getRightBtn() {
			return rightBtn;
		}

		public void setRightBtn(Button rightBtn) {
			this.rightBtn = rightBtn;
		}
		
		public View.OnClickListener getOnClickListener() {
			return onClickListener;
		}

		public void setOnClickListener(View.OnClickListener onClickListener) {
			this.onClickListener = onClickListener;
		}
		public View.OnClickListener getBtnMissingClickListen() {
			return btnMissingClickListen;
		}


		public void setBtnMissingClickListen(
				View.OnClickListener btnMissingClickListen) {
			this.btnMissingClickListen = btnMissingClickListen;
		}


		/**
		 * Returns the cached instance only when it was built with this very context object,
		 * compared by reference. Any other context replaces the cache, and listeners set on the
		 * old instance are not carried over.
		 */
		public static MyDialog getNewInstance(Context content) {
			if (mDialog == null || mDialog.context != content) {
				mDialog = new MyDialog(content);
			}
			return mDialog;
		}

		/**
		 * 显示一个带确定，取消的的对话框
		 *
		 * @param title
		 *            对话框的标题
		 * @param content
		 *            对话框的内容
		 */
		public void show(String title, String content,String okBtnDes, String cancelBtnDes) {
			// The layout is installed after show, once the AlertDialog has built its window
			// content, so the custom layout replaces that content.
			this.close();
			myDialog = new AlertDialog.Builder(context).create();
			myDialog.show();
			myDialog.getWindow().setContentView(R.layout.mydialog);

			TextView dialog_body = (TextView) myDialog.getWindow().findViewById(
					R.id.mydialog_body);
			
			TextView dialog_title = (TextView) myDialog.getWindow().findViewById(
					R.id.mydialog_title);
			ImageView mydialog_img_missing = (ImageView) myDialog.getWindow().findViewById(
					R.id.mydialog_img_missing);
			// The close image is hidden in this message-only form, so the missing-click listener
			// is not used here.
			mydialog_img_missing.setVisibility(View.GONE);
			// A null title falls back to a fixed default text.
			dialog_title.setText(title==null?"温馨提示":title);
			dialog_body.setText(content);
			
			leftBtn = (Button) myDialog.getWindow()
					.findViewById(R.id.mydialog_button_ok);
			
			rightBtn = (Button) myDialog.getWindow()
					.findViewById(R.id.mydialog_button_cancel);
			leftBtn.setText(okBtnDes);
			rightBtn.setText(cancelBtnDes);
			leftBtn.setOnClickListener(getBtnLeftOnClickListen()==null?onClickListener:getBtnLeftOnClickListen());
			rightBtn.setOnClickListener(getBtnRightOnClickListen()==null?onClickListener:getBtnRightOnClickListen());
			
		}
		
		public void show(String title,String leftBtnDes,String rigthBtnDes,View view ){
			// Casts context to Activity, so this overload needs an Activity context. Nothing is
			// shown while that activity is finishing, when its window could not take a dialog.
			if(!((Activity)context).isFinishing()){
			this.close();
			dm = context.getResources().getDisplayMetrics();
			myDialog = new AlertDialog.Builder(context).create();
			myDialog.show();
			// The width is written into the window's attribute object after show. A screen 1080 px
			// wide with weight 9.5 gives 1026 px.
			myDialog.getWindow().getAttributes().width = getDialogWidth();
			// Clearing these flags lets views inside the custom content take focus and open the
			// soft keyboard, which the next line asks to be visible.
			myDialog.getWindow().clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			myDialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			myDialog.getWindow().setContentView(R.layout.mydialog);
			View view2 = myDialog.getWindow().findViewById(R.id.mydialog_body);
			// The text body is hidden, and the caller's view goes into the body container that
			// initWidthAndHeight sizes.
			view2.setVisibility(View.GONE);
			initWidthAndHeight();
			content.addView(view, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
			
			TextView dialog_title = (TextView) myDialog.getWindow().findViewById(
					R.id.mydialog_title);
			dialog_title.setText(title==null?"温馨提示":title);
			// Here the left button is the layout's cancel button and the right one is its ok
			// button, the reverse of the message form.
			leftBtn = (Button) myDialog.getWindow()
					.findViewById(R.id.mydialog_button_cancel);
			
			rightBtn = (Button) myDialog.getWindow()
					.findViewById(R.id.mydialog_button_ok);
			
			missDialog = (ImageView) myDialog.getWindow()
					.findViewById(R.id.mydialog_img_missing);
			
			
			leftBtn.setText(leftBtnDes);
			rightBtn.setText(rigthBtnDes);
			// A null or empty label hides that button instead of showing a blank one.
			if(rigthBtnDes == null || rigthBtnDes.equals("")) {
				setRightBtnState(View.GONE);
			}
			if(leftBtnDes == null ||  leftBtnDes.equals("")) {
				setLeftBtnState(View.GONE);
			}
			leftBtn.setOnClickListener(getBtnLeftOnClickListen()==null?onClickListener:getBtnLeftOnClickListen());
			rightBtn.setOnClickListener(getBtnRightOnClickListen()==null?onClickListener:getBtnRightOnClickListen());
			missDialog.setOnClickListener(getBtnMissingClickListen()==null?onClickListener:getBtnMissingClickListen());
		 }
		}
		
		/**
		 * Needs myDialog already shown and dm already set. It stores the container in content for
		 * the addView call that follows.
		 */
		private void initWidthAndHeight() {
			LayoutParams lp = myDialog.getWindow().getAttributes();
			content = (RelativeLayout) myDialog.getWindow().findViewById(R.id.mydialog_rl_body);
			RelativeLayout.LayoutParams lpContent = (RelativeLayout.LayoutParams) content.getLayoutParams();
			lpContent.width = getContentWidth();
			lpContent.height = getContentHeight();
			content.setLayoutParams(lpContent);
		}

		/**
		 * Static, so it does not matter which MyDialog calls it: it dismisses only the last dialog
		 * shown, and only if that dialog is still visible.
		 */
		public static void close(){
			if (myDialog != null && myDialog.isShowing())
				myDialog.dismiss();
		}
		public void setContentWidthWeight(float weight){
			this.widthWeight = weight;
		}
		/**
		 * Clamps heightWeight to 10 and stores the clamped value. With a 1920 px tall screen and
		 * the default weight of 2, it returns 384 px.
		 */
		public int getContentHeight() {
			if(heightWeight > 10f){
				heightWeight = 10f;
			}
			return (int) (dm.heightPixels * heightWeight / 10f);
		}

		/**
		 * Scales the dialog width, not the screen width. A 1026 px dialog with weight 10 gives
		 * 1026 px, and with weight 5 gives 513 px.
		 */
		public int getContentWidth() {
			if(widthWeight > 10f){
				widthWeight = 10f;
			}
			return (int) (getDialogWidth() * widthWeight / 10f);
		}
		public void setHeightWeight(float weight){
			this.heightWeight = weight;
		}

		/**
		 * Needs leftBtn from an earlier show. Before that it is null unless setLeftBtn supplied
		 * one.
		 */
		public void setLeftBtnState(int state) {
			leftBtn.setVisibility(state);
		}
		public void setRightBtnState(int state) {
			rightBtn.setVisibility(state);
		}

		public void setDialogWidthWeight(float weight) {
			this.dialogWidthWeight = weight;
		}
		public int getDialogWidth() {
			if(dialogWidthWeight > 10f){
				dialogWidthWeight = 10f;
			}
			return (int) (dm.widthPixels * dialogWidthWeight / 10f);
		}
		public void setDialogHeight(int height) {
			this.mDialogHeight = height;
			
		}
		

		/**
		 * Non-static inner listeners that close the shared dialog, so creating one needs a
		 * MyDialog instance.
		 */
		public class btnClickListener implements View.OnClickListener {

			@Override
			public void onClick(View view) {
				close();
			}

		}
		public class btnMissingClickListener implements View.OnClickListener {

			@Override
			public void onClick(View view) {
				close();
			}

		}

}
