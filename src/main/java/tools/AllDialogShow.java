/*
 * Builds styled AlertDialogs from one shared layout in three forms: a text or list body with
 * confirm and cancel buttons, a list with the buttons hidden, or a caller's own view as the body.
 * Each builder shows its dialog through initialize, which rebinds the static view fields to that
 * dialog's views. The static setters then restyle whichever dialog was built last, so they only
 * work after a builder has run; they return null and cannot be chained.
 */
package tools;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evrolix.urundc.R;

import widget.ShareButton;
import widget.ShareTextView;

/**
 * 用来显示dialog(通用样式)
 * 
 *
 */
public class AllDialogShow {

	/**
	 * These six fields point at the views of the most recently initialized dialog, so an earlier
	 * dialog can no longer be changed through the setters.
	 */
	private static ShareTextView title;
	private static ShareTextView body;
	private static ListView dialog_show_listview;
	private static ShareButton sure;
	private static ShareButton cancle;
	private static LinearLayout dialog_show_sure_cancle;
	
	/**
	 * 基础界面
	 * @param context
	 * @param strtitle
	 * @param strbody
	 * @param adapter
	 * @param listener
	 */
	public static void baseDialog(Context context,String strtitle,String strbody,ListAdapter adapter,BtnSureListener listener){
		
		AlertDialog myDialog =new AlertDialog.Builder(context).create();
		initialize(myDialog);
		title.setText(strtitle);	
		
		// A null adapter shows strbody as text; otherwise the text view is hidden and the list
		// takes its place, and strbody is ignored.
		if(adapter==null){
			body.setText(strbody);
		}else{
			body.setVisibility(View.GONE);
			dialog_show_listview.setVisibility(View.VISIBLE);
			dialog_show_listview.setAdapter(adapter);
			setListViewHeight(context);
		}
		
		onClickList(myDialog,listener);
		
	}
	
	
	/**
	 * 显示LISTVIEW
	 * @param context
	 * @param strtitle
	 * @param adapter
	 * @param listener
	 */
	public static void listViewDialog(Context context,String strtitle,ListAdapter adapter,ListViewClickListener listener){
		
		AlertDialog dialog =new AlertDialog.Builder(context).create();
		initialize(dialog);
		
		// The height rule is attached before the adapter is set; it still runs on the first layout
		// pass after the dialog is shown.
		setListViewHeight(context);
		
		title.setText(strtitle);
		body.setVisibility(View.GONE);
		dialog_show_sure_cancle.setVisibility(View.GONE);
		dialog_show_listview.setVisibility(View.VISIBLE);
		dialog_show_listview.setAdapter(adapter);
		
		// The listener receives only the ListView, e.g. to set an item click handler; no button
		// handlers are installed here and the dialog itself is not passed on.
		listener.click(dialog_show_listview);
		
	}
	
	/**
	 * 自定义view显示
	 * 
	 * @param context  上下文
	 * @param body   想要显示的view
	 */
	public static void adapterAllDialog(Context context,View body,BtnSureListener listener){
		
		AlertDialog dialog =new AlertDialog.Builder(context).create();	
		initialize(dialog);
		
		// Clears whatever the body layout held and puts the caller's view there on its own.
		LinearLayout rl=(LinearLayout) dialog.getWindow().findViewById(R.id.dialog_show_body_layout);
		rl.removeAllViews();
		rl.addView(body);		
		
		onClickList(dialog,listener);
		
	}
	
	/**
	 * 修改title文本
	 * 
	 * @param text
	 * @return
	 */
	public static AllDialogShow titelSetText(String text) {
		title.setText(text);
		// Like every setter below, this acts on the last built dialog and returns null.
		return null;
	}

	/**
	 * 修改title圆角
	 * 
	 * @param titelRadius
	 * @return
	 */
	public static AllDialogShow titleRadius(int titelRadius) {
		title.setTextViewRadius(titelRadius);
		return null;
	}

	/**
	 * 修改title背景颜色
	 * 
	 * @param color
	 * @return
	 */
	public static AllDialogShow titleBackgroundColor(int color) {
		title.setTextViewBackgroundColor(color);
		return null;
	}

	/**
	 * 修改title字体颜色
	 * 
	 * @param color
	 * @return
	 */
	public static AllDialogShow titleTextColor(int color) {
		title.setTextColor(color);
		return null;

	}

	/**
	 * 修改title字体大小
	 * 
	 * @param size
	 * @return
	 */
	public static AllDialogShow titleTextSize(float size) {
		title.setTextSize(size);
		return null;

	}

	/**
	 * 隐藏title
	 * 
	 * @return
	 */
	public static AllDialogShow titleGone() {
		title.setVisibility(View.GONE);
		return null;

	}


	/**
	 * sure设置文本
	 * 
	 * 
	 * @param sureText
	 * @return
	 */
	public static AllDialogShow sureText(String sureText) {
		sure.setText(sureText);
		return null;

	}

	/**
	 * sure设置字体颜色
	 * 
	 * @param color
	 * @return
	 */
	public static AllDialogShow sureColor(int color) {
		sure.setTextColor(color);
		return null;

	}

	/**
	 * sure设置背景颜色
	 * 
	 * @param color
	 * @return
	 */
	public static AllDialogShow sureBackground(int color) {
		sure.setBtnBackgroundColor(color);
		return null;

	}

	/**
	 * sure设置字体大小
	 * 
	 * @param size
	 * @return
	 */
	public static AllDialogShow sureTextSize(float size) {
		sure.setTextSize(size);
		return null;

	}

	/**
	 * canale设置文本
	 * 
	 * @param textStr
	 * @return
	 */
	public static AllDialogShow canaleSetText(String textStr) {
		cancle.setText(textStr);
		return null;

	}
	
	/**
	 * canale设置字体颜色
	 * 
	 * @param color
	 * @return
	 */
	public static AllDialogShow canaleTextColor(int color) {
		cancle.setTextColor(color);
		return null;

	}
	
	/**
	 * canale设置背景颜色
	 * 
	 * @param color
	 * @return
	 */
	public static AllDialogShow canaleBackground(int color) {
		cancle.setBtnBackgroundColor(color);
		return null;

	}

	/**
	 * canale设置字体大小
	 * 
	 * @param size
	 * @return
	 */
	public static AllDialogShow canaleTextSize(float size) {
		cancle.setTextSize(size);
		return null;

	}

	/**
	 * sure和cancle隐藏
	 * 
	 * @return
	 */
	public static AllDialogShow btnGone() {
		dialog_show_sure_cancle.setVisibility(View.GONE);
		return null;

	}
	
	private static void setListViewHeight(Context context){

		//动态设置listview高度
		ViewTreeObserver vto = dialog_show_listview.getViewTreeObserver();

		// Runs once, on the first global layout after this call, and then unregisters itself. A
		// list laid out at 400 px is set to 300 px, while one at 200 px is left as it is; both
		// values are pixels.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				//高度大于250时，将listview的height设置为300
		
				if(dialog_show_listview.getHeight()>250){
					dialog_show_listview.getLayoutParams().height=300;		
				}
				dialog_show_listview.getViewTreeObserver().removeGlobalOnLayoutListener(this);  				
			}
		});

	}
	
	/**
	 * 初始化
	 * @param myDialog
	 */
	private static void initialize(AlertDialog myDialog) {
		// show() comes first so that the layout set next replaces the content the AlertDialog
		// installs when shown; the views are looked up only after that.
		myDialog.show();
		myDialog.setCanceledOnTouchOutside(false);
		myDialog.getWindow().setContentView(R.layout.all_dialog_show_xml);

		title = (ShareTextView) myDialog.getWindow().findViewById(R.id.dialog_show_title);
		body = (ShareTextView) myDialog.getWindow().findViewById(R.id.dialog_show_body);
		dialog_show_listview = (ListView) myDialog.getWindow().findViewById(R.id.dialog_show_listview);
		sure = (ShareButton) myDialog.getWindow().findViewById(R.id.dialog_show_sure);
		cancle = (ShareButton) myDialog.getWindow().findViewById(R.id.dialog_show_canale);
		dialog_show_sure_cancle = (LinearLayout) myDialog.getWindow().findViewById(R.id.dialog_show_sure_cancle);
		
		// Default look for every dialog: title and buttons rounded with radius 15, a blue title
		// bar with white text, and fixed button labels.
		title.setTextViewRadius(15);
		title.setTextViewBackgroundColor(Color.parseColor("#1A8CFF"));
		title.setTextColor(Color.WHITE);		
		sure.setText("确      定");
		cancle.setText("取    消");
		sure.setBtnRadius(15);
		cancle.setBtnRadius(15);
	}
	
	/**
	 * 设置按钮监听
	 * 
	 * @param listener
	 */
	private static void onClickList(final AlertDialog dialog,final BtnSureListener listener){
		// Confirm runs the caller's callback and then dismisses; cancel only dismisses.
		sure.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							listener.sureListener();
							dialog.dismiss();	
							
						}
					});		
		
		cancle.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();	
							
						}
					});
		
	}

	/**
	 * Callback run when the confirm button is pressed, before the dialog closes.
	 */
	public interface BtnSureListener {

		public void sureListener();
	}
	
	/**
	 * Receives the dialog's ListView from listViewDialog right after the dialog is shown.
	 */
	public interface ListViewClickListener{
		
		public void click(ListView view);
	}
	
	public interface ViewListener{
		
		public void allViewListener(View view);
	}
}
