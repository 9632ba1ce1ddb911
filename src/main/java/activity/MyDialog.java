package activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/** A dialog in the given theme that shows the given view. */
public class MyDialog extends Dialog {

	public MyDialog(Context context, View view, int theme) {
		super(context, theme);
		setView(view);
	}

	public void setView(View view) {
		setContentView(view);
	}
}
