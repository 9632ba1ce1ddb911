/*
 * Home screen that shows the login header and routes taps to the order search, menu, feedback,
 * wish and login screens. The header views and mhandler are static so that the static setUserMsg
 * can refresh the header when the handler runs. onCreate fills these references through init, and
 * onResume looks them up again when any of them is null. The header is refreshed at start when a
 * stored login is active, and again whenever a screen opened for result returns result code 1.
 * Pressing back asks for confirmation before UrunApp's exit is called.
 */
package activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import core.SaveImg;
import core.UrunApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import ui.CustomImageView;

public class FirstActivity extends Activity implements OnClickListener {
	private LinearLayout ll_main_menuimg;
	/**
	 * Static so that the static setUserMsg can reach them; each onCreate overwrites them with the
	 * views of the current layout.
	 */
	public static RelativeLayout rlNoLogin;
	public static RelativeLayout rlLogin;
	public static TextView tvnoUsername;
	public static TextView tvUsername;
	String uri = null;

	SaveImg si;

	public static CustomImageView ivNoUserhead;
	public static CustomImageView ivUserhead;

	/**
	 * Handles arg1 == 1 by refreshing the header; onActivityResult posts to it, and because it is
	 * public static any class can post to it.
	 */
	public static Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 1) {
				setUserMsg();
			}

		}
	};

	private ImageView useImg;

	@Override
	protected void onResume() {
		super.onResume();
		// Views are looked up again only when at least one static reference is null; otherwise the
		// ones set in init are kept.
		if (null != rlNoLogin && null != rlLogin && null != ivNoUserhead
				&& null != ivUserhead && null != tvnoUsername
				&& null != tvUsername) {

		} else {
			rlNoLogin = (RelativeLayout) findViewById(R.id.rl_nologin);
			rlLogin = (RelativeLayout) findViewById(R.id.rl_login);
			rlNoLogin.setOnClickListener(this);
			rlLogin.setOnClickListener(this);
			ivNoUserhead = (CustomImageView) findViewById(R.id.iv_nouserhead);
			ivUserhead = (CustomImageView) findViewById(R.id.iv_userhead);
			tvnoUsername = (TextView) findViewById(R.id.tv_nousername);
			tvUsername = (TextView) findViewById(R.id.tv_username);

		}
	}

	/**
	 * Reads the stored login, and nothing changes unless customerId is non-empty. Type "register"
	 * shows the rlNoLogin panel with the username (default empty); any other type shows rlLogin
	 * with the username, falling back to "登录".
	 */
	private static void setUserMsg() {
		String customerId = UrunApp. loginUser.getString("customerId", null);
		FileInputStream fis = null;
		if (!customerId.equals("")) {
			String type = UrunApp. loginUser.getString("type", null);
			if (type.equals("register")) {
				rlNoLogin.setVisibility(View.VISIBLE);
				rlLogin.setVisibility(View.GONE);
				tvnoUsername.setText(UrunApp. loginUser.getString("username", ""));

			} else {
				rlNoLogin.setVisibility(View.GONE);
				rlLogin.setVisibility(View.VISIBLE);
				tvUsername.setText(UrunApp. loginUser.getString("username", "登录"));

			}
			// A non-empty "uri" also marks the login active by committing status = true, and then
			// the avatar is loaded from that file path.
			String uri = UrunApp. loginUser.getString("uri", null);
			if (uri != null && !uri.equals("")) {
				SharedPreferences.Editor editor = UrunApp. loginUser.edit();
				editor.putBoolean("status", true);
				editor.commit();
				File filepath = new File(
						UrunApp. loginUser.getString("uri", ""));
				if (!filepath.equals("")) {
					try {
						fis = new FileInputStream(filepath);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				// A FileNotFoundException only prints a stack trace and leaves fis null; the
				// stream is closed right after decoding.
				Bitmap bitmap = BitmapFactory.decodeStream(fis);
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// Only ivUserhead receives the picture; ivNoUserhead is left unchanged.
				ivUserhead.setMSrc(bitmap);

			}

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_act);
		// init must run before login, because setUserMsg writes into the views that init looks up.
		init();
		login();

	}

	private void init() {
		rlNoLogin = (RelativeLayout) findViewById(R.id.rl_nologin);
		rlLogin = (RelativeLayout) findViewById(R.id.rl_login);
		rlNoLogin.setOnClickListener(this);
		rlLogin.setOnClickListener(this);
		ivNoUserhead = (CustomImageView) findViewById(R.id.iv_nouserhead);
		ivUserhead = (CustomImageView) findViewById(R.id.iv_userhead);
		tvnoUsername = (TextView) findViewById(R.id.tv_nousername);
		tvUsername = (TextView) findViewById(R.id.tv_username);
		RelativeLayout rlQuery = (RelativeLayout) findViewById(R.id.rl_query);
		RelativeLayout rlMenuEntry = (RelativeLayout) findViewById(R.id.rl_menu_entry);
		LinearLayout llMenuEntry = (LinearLayout) findViewById(R.id.ll_menu_entry);
		RelativeLayout rlFeedback = (RelativeLayout) findViewById(R.id.rl_feedback);
		LinearLayout llWish = (LinearLayout) findViewById(R.id.ll_wish);
		rlQuery.setOnClickListener(this);
		llWish.setOnClickListener(this);
		rlMenuEntry.setOnClickListener(this);
		llMenuEntry.setOnClickListener(this);
		rlFeedback.setOnClickListener(this);
	}

	private void login() {
		// Registers the activity with UrunApp, then fills the header only when a stored login has
		// status true.
		UrunApp. getInstance().addActivity(this);
		if (UrunApp. loginUser != null
				&& UrunApp. loginUser.getBoolean("status", false)) {
			setUserMsg();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Order search requires an active login; otherwise only a long toast is shown.
		case R.id.rl_query:
			if (UrunApp. loginUser != null
					&& UrunApp. loginUser.getBoolean("status", false)) {
				intent = new Intent(FirstActivity.this, OrderSearch.class);
				startActivity(intent);
			} else {
				Toast.makeText(FirstActivity.this, "请先登录!!", Toast.LENGTH_LONG)
						.show();
			}

			break;

		// Both header panels open FastLogin for a result with request code 0, so its result code
		// reaches onActivityResult.
		case R.id.rl_nologin:
			Intent intent1 = new Intent(this, FastLogin.class);
			startActivityForResult(intent1, 0);
			break;
		case R.id.rl_login:
			Intent intent2 = new Intent(this, FastLogin.class);
			startActivityForResult(intent2, 0);
			break;
		case R.id.ll_menu_entry:
			Intent intent3 = new Intent(FirstActivity.this, MainActivity.class);
			startActivity(intent3);
			break;
		case R.id.rl_menu_entry:
			Intent intent4 = new Intent(FirstActivity.this, MainActivity.class);
			startActivity(intent4);
			break;

		case R.id.rl_feedback:
			Intent intent5 = new Intent(FirstActivity.this, FeedBack.class);
			startActivity(intent5);
			break;
		case R.id.ll_wish:
			Intent wishIntent = new Intent(FirstActivity.this, WishMenu.class);
			startActivity(wishIntent);
			break;
		case R.id.ll_main_menuimg:
			Intent useAct = new Intent(this, AccountAct.class);
			startActivityForResult(useAct, 0);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) opens the dialog. Returning false without
		// calling super.onKeyDown keeps the default back handling from starting, so the activity
		// stays until "退出" is chosen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);// 创建一个对话框
			builder.setMessage("确定要退出吗?\n");
			builder.setCancelable(false);// 是否允许按返回键取消对话框
			builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// Confirming calls UrunApp's exit and then finishes this screen.
					UrunApp. getInstance().exit();
					FirstActivity.this.finish();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();// 对话框消失
				}
			});
			builder.create().show();// 显示对话框加载
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {

			// The menu key opens the options menu and still falls through to super.onKeyDown.
			this.openOptionsMenu();
		}
		return super.onKeyDown(keyCode, event);
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the result code is checked, and the request code and data are ignored; code 1
		// refreshes the header through mhandler.
		switch (resultCode) {
		case 1:
			Message msg = mhandler.obtainMessage();
			msg.arg1 = 1;
			mhandler.sendMessage(msg);
			break;
		}
	}

}
