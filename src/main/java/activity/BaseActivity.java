/*
 * A base activity that wraps every layout with a title bar and a hidden marquee line, and listens
 * for message broadcasts. setContentView takes the first child of the inflated layout as the title
 * bar and stacks it above the marquee and the rest of the layout. The setters return this so calls
 * can be chained. settingMaDeng reads JSON saved under a digit key and shows its Content field in
 * the marquee. Between onStart and onStop, a receiver listens for the actions list:
 * SHOW_MSG_DIALOG opens a dialog, and any other action goes to doInCurrenAct for subclasses to
 * handle.
 */
package activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tools.MessageDialog;
import tools.SharedPreferencesTool;

public class BaseActivity extends FragmentActivity {
	private View titlebar;
	private TextView madeng;
	private LinearLayout.LayoutParams lay;
	BroadcastReceiver br;
	/**
	 * Holds the broadcast actions registered in onStart; setActions always appends the three base
	 * actions.
	 */
	public ArrayList<String> actions;

	/**
	 * 显示所有消息的广播
	 */
	public static final String SHOW_ALL_MSG = "com.evrolix.urundc.showmallmsg";

	/**
	 * 显示单条消息对话框的广播
	 */
	public static final String SHOW_MSG_DIALOG = "com.evrolix.urundc.showmsgdialog";
	/**
	 * 通知消息的广播
	 */
	public static final String NOtification_Msg = "com.evrolix.urundc.noticemsg";

	@Override
	public void setContentView(int layoutResID) {
		// The layout's root must be a ViewGroup with at least one child, and its first child is
		// treated as the title bar.
		View root = View.inflate(this, layoutResID, null);

		titlebar = ((ViewGroup) root).getChildAt(0);
		((ViewGroup) root).removeView(titlebar);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		madeng = new TextView(this);
		// The height of 50 is in pixels.
		lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50);
		madeng.setLayoutParams(lay);
		madeng.setSingleLine(true);
		madeng.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		madeng.setFocusable(true);
		// A limit of -1 repeats the marquee forever; setSelected below is what starts it
		// scrolling.
		madeng.setMarqueeRepeatLimit(-1);
		madeng.setFocusableInTouchMode(true);
		madeng.setBackgroundColor(Color.WHITE);
		madeng.setVisibility(View.GONE);
		madeng.setSelected(true);
		layout.addView(titlebar, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// This addView overload sets its own width and height, so the marquee is added at
		// WRAP_CONTENT height and not the 50 pixels set above.
		layout.addView(madeng, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(root, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Calls the View overload of setContentView, not this int override, so there is no
		// recursion.
		setContentView(layout);

	}

	/**
	 * 设置标题栏背景
	 * 
	 * @param color
	 */
	public BaseActivity setFatherGround(int color) {
		titlebar.setBackgroundColor(color);
		return this;
	}

	/**
	 * 设置跑马灯显示的文本
	 * 
	 * @param content
	 */
	public BaseActivity setMadengShowText(CharSequence content) {
		madeng.setVisibility(View.VISIBLE);
		madeng.setText(content);
		return this;
	}

	/**
	 * 设置跑马灯显示文本颜色
	 * 
	 * @param color
	 */
	public BaseActivity setMadengColor(int color) {
		madeng.setTextColor(color);
		return this;
	}

	/**
	 * 设置跑马灯背景
	 * 
	 * @param color
	 */
	public BaseActivity setMadengBackground(int color) {
		madeng.setBackgroundColor(color);
		return this;
	}

	/**
	 * 设置跑马灯字体大小
	 * 
	 * @param size
	 */
	public BaseActivity setMadengSize(float size) {
		madeng.setTextSize(size);
		return this;
	}

	public void setMadenghide() {
		madeng.setVisibility(View.GONE);
	}

	/**
	 * 设置跑马灯宽高
	 * 
	 * @param width
	 *            宽
	 * @param height
	 *            高
	 */
	public BaseActivity setMadengParams(int width, int height) {
		lay = new LinearLayout.LayoutParams(width, height);
		madeng.setLayoutParams(lay);
		return this;
	}

	/**
	 * 设置跑马灯水平居中
	 */
	public BaseActivity setMadengCenterHorizontal() {
		madeng.setGravity(Gravity.CENTER_HORIZONTAL);
		return this;
	}

	/**
	 * Types 1 to 9 each use the same digit as the preference key; any other type leaves the
	 * marquee as it is.
	 */
	public void settingMaDeng(int moduleType) {
		switch (moduleType) {
		case 1:
			maDengActShow("1");

			break;
		case 2:
			maDengActShow("2");

			break;
		case 3:
			maDengActShow("3");

			break;
		case 4:
			maDengActShow("4");

			break;
		case 5:
			maDengActShow("5");

			break;
		case 6:
			maDengActShow("6");

			break;
		case 7:
			maDengActShow("7");

			break;
		case 8:
			maDengActShow("8");

			break;
		case 9:
			maDengActShow("9");

			break;
		default:
			break;
		}

	}

	private void maDengActShow(String key) {
		String data = SharedPreferencesTool.getShared(this, key);
		// An empty saved value shows nothing; a value that is not valid JSON, or that has no
		// Content field, is caught below and the marquee also stays as it is.
		if (!"".equals(data) && data.length() > 0) {
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(data);
				// The leading and trailing spaces put blank gaps between repeats of the scrolling
				// text.
				String msg = "                                                "
						+ jsonObj.getString("Content")
						+ "            ";

				BaseActivity bse = setMadengShowText(msg);// 跑马灯内容
				bse.setMadengBackground(Color.parseColor("#bbe3d0"));// 跑马灯背景颜色
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// When a subclass has already filled actions before calling super.onCreate, that list is
		// kept and the base actions are not added.
		if (actions == null) {
			setActions(new ArrayList<String>());
		}
		super.onCreate(savedInstanceState);

	}

	public ArrayList<String> getActions() {
		return actions;
	}

	/**
	 * Each call appends the three base actions again, so calling it twice repeats them.
	 */
	public void setActions(ArrayList<String> actions) {
		this.actions = actions;
		this.actions.add(SHOW_ALL_MSG);
		this.actions.add(SHOW_MSG_DIALOG);
		this.actions.add(NOtification_Msg);
	}

	@Override
	protected void onStart() {
		// Registering in onStart and unregistering in onStop means broadcasts arrive only while
		// the activity is visible.
		registerReceiver();
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (br != null) {
			unregisterReceiver(br);
		}
		super.onStop();
	}

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		int len = actions.size();

		for (int i = 0; i < len; i++) {
			intentFilter.addAction(actions.get(i));
		}

		br = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Returns without handling when there is no context.
				if (null == context || "".equals(context)) {
					return;
				}

				String action = intent.getAction();

				if (action.equals(BaseActivity.SHOW_MSG_DIALOG)) {
					// Opens the dialog with the fixed argument "21".
					MessageDialog.inforMessagDialog(context, "21");
				} else {
					// Receives every registered action other than SHOW_MSG_DIALOG, including
					// SHOW_ALL_MSG and NOtification_Msg.
					doInCurrenAct(action);
				}

			}

		};

		// A new receiver replaces br on each onStart, after onStop has unregistered the previous
		// one.
		registerReceiver(br, intentFilter);

	}

	/**
	 * 子类按需处理收到的其他广播
	 */
	public void doInCurrenAct(String action) {
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
