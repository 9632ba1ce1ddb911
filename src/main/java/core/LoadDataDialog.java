/*
 * Shows one loading dialog shared by all instances through a static field. Each show dismisses
 * whatever dialog is up before making a new one, and close or a user cancel dismisses it. Work is
 * moved to the main thread when called from another thread. isDialogShow records the last
 * requested state and is set at call time, before any posted UI work runs.
 */
package core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.evrolix.urundc.R;

/**
 * 加载中对话框: 同一时间只显示一个, close()关闭当前显示的那个
 */
public class LoadDataDialog {
	public static boolean isDialogShow = false;
	private static Dialog dialog;
	private final Context context;
	public CancelListener cancelListener = new CancelListener();

	public LoadDataDialog(Context context) {
		this.context = context;
	}

	/** 可取消 */
	public void open() {
		show(true);
	}

	/** 不可取消 */
	public void open2() {
		show(false);
	}

	private void show(final boolean cancelable) {
		// Set before the UI work, so it can read true even when the context is not an Activity and
		// no dialog appears.
		isDialogShow = true;
		onMain(new Runnable() {
			public void run() {
				dismiss();
				// 非Activity的Context不能显示对话框
				if (!(context instanceof Activity)) {
					return;
				}
				Dialog d = new Dialog(context, R.style.CommonDialog);
				d.setContentView(R.layout.tools_progress_dialog);
				d.setCancelable(cancelable);
				d.setCanceledOnTouchOutside(false);
				d.setOnCancelListener(cancelListener);
				d.show();
				// Stored only after show(); for a non-Activity context the field stays null,
				// because the previous dialog was already dismissed.
				dialog = d;
			}
		});
	}

	public void close() {
		isDialogShow = false;
		onMain(new Runnable() {
			public void run() {
				dismiss();
			}
		});
	}

	private static void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

	private static void onMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			// Off the main thread the work is queued, so it runs after the isDialogShow flag has
			// already changed.
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	public static class CancelListener implements DialogInterface.OnCancelListener {
		@Override
		public void onCancel(DialogInterface d) {
			// A back-press cancel on a cancelable dialog clears the shared state, the same as
			// close().
			isDialogShow = false;
			dismiss();
		}
	}
}
