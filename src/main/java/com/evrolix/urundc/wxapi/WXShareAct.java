/*
 * Lets a logged-in user share an invitation message to WeChat chats, WeChat Moments or Weibo,
 * submit a friend's invitation code, and open their reward list. At startup the user's own code
 * from UrunApp.loginUser is spliced into six message templates, and one template picked at random
 * is shown in to_friend; that displayed text is what every share sends. Each network call goes
 * through AsyncRunner: the listener stores the response in a field (jsonObject or achievement),
 * then posts a message whose arg1 tells handler which field to read. onCreate registers the WeChat
 * API and writes the PNG that shareToWX reads for its thumbnail, while the Weibo API is only
 * created when its share tile is tapped.
 */
package com.evrolix.urundc.wxapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.evrolix.urundc.R;
import com.evrolix.urundc.RuleActivity;
import com.evrolix.urundc.query.My_discount_coupon_Act;
import com.evrolix.urundc.query.Share;

import core.AsyncRunner;
import core.RequestError;
import core.BaseRequestListener;
import core.DesEcbUtil;
import core.LoadDataDialog;
import core.MyToast;
import core.SaveImg;
import core.UrunApp;
import core.Util;

import http.ApiConfig;
import http.BaseHttp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1.微信分享 2.微博分享
 */
public class WXShareAct extends Activity implements View.OnClickListener, IWeiboHandler.Response, IWXAPIEventHandler {
	private LinearLayout ll_return_img;
	private RelativeLayout share_img_wx;
	private RelativeLayout share_img_weibo;
	private RelativeLayout share_img_friend;
	private TextView to_friend;
	static RelativeLayout re_rezhong;
	TextView user_name;
	LinearLayout head;
	static LinearLayout share_topbar;
	private LinearLayout ll_share_weixin;
	private LinearLayout ll_share_wx_byq;
	private LinearLayout ll_share_weibo;
	private JSONObject userData;

	JSONArray jsonresult;
	JSONObject jsonObject;

	Intent intent;
	private JSONObject accessToken;
	private Bitmap bitmap;
	private CheckBox cbShareImg;
	private CheckBox cbShareGovernment;
	private CheckBox cbShareOpinion;
	private CheckBox cbShareNegative;
	private Button btn_subim;// 提交好友邀请码
	private Bitmap thumbBmp;

	// 从分享页面进入邀请码导入界面
	LinearLayout share_import_invitation_code;

	EditText ed_friend_phone; // 好友邀请码
	private TextView btn_activity_mygive;// 我的奖励

	/**
	 * Stays null until the first Weibo tap calls regToWB, which is why onNewIntent checks it
	 * before passing on a Weibo response.
	 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	String uri = null;
	private boolean subitstatus = false;
	/**
	 * Tag put in msg.arg1 for the invitation-code request; it must differ from MY_ACHIEVEMENT (2)
	 * so handler can tell the two responses apart.
	 */
	private int SHARE_CODE = 1; // 邀请码导入
	private TextView btn_activity;// 推广活动

	SaveImg si;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView, because initView looks up every view with
		// findViewById.
		setContentView(R.layout.share);
		loadDataDialog = new LoadDataDialog(WXShareAct.this);
		initView();
		// The WeChat API has to be created and registered here, before any share tile can be
		// tapped, since shareToWX and onNewIntent use api without a null check.
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);

		// 把分享用的图片保存到外部存储，供微信分享缩略图使用
		ScreenShot ss = new ScreenShot();
		// The drawable is written to q.png on external storage; shareToWX decodes that file for
		// its thumbnail and falls back to the same drawable if the file cannot be read.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xdjd);
		String path = Environment.getExternalStorageDirectory() + File.separator + "q" + ".png";
		ss.savePic(bitmap, path);

		super.onCreate(savedInstanceState);
	}

	/**
	 * 界面上试图的初始化，点击事件的初始化
	 */
	private void initView() {
		share_import_invitation_code = (LinearLayout) findViewById(R.id.share_import_invitation_code);
		// An InputCode of "" or the literal string "null" means no friend's code has been accepted
		// yet, so the import panel is shown; handler stores the code after a successful submit,
		// which hides the panel on later visits.
		String iscode = UrunApp.loginUser.getString("InputCode", "");
		if (iscode.equals("null") || iscode.equals("")) {
			share_import_invitation_code.setVisibility(View.VISIBLE);
		} else {
			share_import_invitation_code.setVisibility(View.GONE);
		}
		btn_subim = (Button) findViewById(R.id.btn_subim); // 好友提交按钮
		btn_subim.setOnClickListener(this);
		ed_friend_phone = (EditText) findViewById(R.id.ed_friend_phone);
		btn_activity_mygive = (TextView) findViewById(R.id.btn_activity_mygive);
		btn_activity_mygive.setOnClickListener(this);
		btn_activity = (TextView) findViewById(R.id.btn_activity);
		btn_activity.setOnClickListener(this);
		to_friend = (TextView) findViewById(R.id.to_friend);
		// getString must run exactly once and before changeColour: it appends the code to the
		// template array in place, so a second call would add the code twice.
		invitationCode = UrunApp.loginUser.getString("InvitationCode", ""); // 赋值邀请码
		getString(invitationCode);
		changeColour(invitationCode);
		to_friend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap draws a new random template, which also changes the text that the next
				// share sends.
				changeColour(invitationCode);
			}
		});
		ll_return_img = (LinearLayout) findViewById(R.id.ll_return_img);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("邀请好友");
		ll_return_img.setOnClickListener(this);
		// EditText监听
		ed_friend_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the button colour follows the trimmed input, switching between a highlight
				// colour and grey; the click itself is checked separately in onClick.
				if (ed_friend_phone.getText().toString().trim().length() > 0) {
					int ck_txt_color = Color.parseColor("#1dce9a");
					btn_subim.setBackgroundColor(ck_txt_color);
				} else {
					int ck_txt_color = Color.parseColor("#999999");
					btn_subim.setBackgroundColor(ck_txt_color);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 第三方平台分享图标初始化
		share_img_wx = (RelativeLayout) findViewById(R.id.share_re_wx);// 微信
		share_img_weibo = (RelativeLayout) findViewById(R.id.share_re_weibo);// 微博
		share_img_friend = (RelativeLayout) findViewById(R.id.share_re_friend);// 朋友圈
		share_img_wx.setOnClickListener(this);
		share_img_weibo.setOnClickListener(this);
		share_img_friend.setOnClickListener(this);

	}

	String invitationCode;
	/**
	 * Parallel to inStr: entry i here becomes template i + code + inStr[i], so both arrays must
	 * keep the same length (six each).
	 */
	String[] InvitationCodeStr = { "在邀请好友界面输入爱的密码", "“荐”者有份，在邀请好友界面输入我的邀请码", "把爱的密码", "此处省略一万字，邀请密码",
			"分享就差一步，在“想点就点”邀请好友界面输入爱的密码", "独乐乐不如众乐乐，输入邀请码" };
	String[] inStr = { "，邀请好基友，双方都能获得优惠劵。", "，大家齐优惠！", "放在“想点就点”邀请好友界面，我们都能获得优惠劵！",
			"六个字，双方获得优惠券一次！", "，双方都能获得优惠券！", "，双方获取优惠券大家乐！" };

	/**
	 * Shows a random template and colours the code red, from its first occurrence to its end.
	 * Example: with code "AB12", the template "把爱的密码AB12放在…" gives indexOf 5, so the span covers 5
	 * to 9. An empty code gives indexOf 0 and an empty 0..0 span.
	 */
	private void changeColour(String invitationCode) {
		Random random = new Random();
		String randomStr = InvitationCodeStr[random.nextInt(InvitationCodeStr.length)];
		SpannableStringBuilder builder = new SpannableStringBuilder(randomStr);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		int firstIndex = randomStr.indexOf(invitationCode);
		if (firstIndex == -1) {
			firstIndex = 0;
		}
		builder.setSpan(redSpan, firstIndex, randomStr.indexOf(invitationCode) + invitationCode.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		to_friend.setText(builder);
	}

	/**
	 * An overload of Activity.getString(int) that takes a String; calls with a resource id, as in
	 * onResponse, still reach the framework method.
	 */
	private void getString(String invitationCode) {
		for (int i = 0; i < InvitationCodeStr.length; i++) {
			InvitationCodeStr[i] = InvitationCodeStr[i] + invitationCode + inStr[i];
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_return_img:
			finish();
			break;
		// 分享图标点击事件
		case R.id.share_re_wx:
			// 2 selects a WeChat chat and 1 selects Moments, matching the scene codes tested in
			// shareToWX.
			shareToWX(2);
			break;

		case R.id.share_re_weibo:
			// The Weibo API is created again on every tap. checkEnvironment(true) reports problems
			// by throwing WeiboShareException, and its message is shown as a toast.
			regToWB();
			try {
				if (mWeiboShareAPI.checkEnvironment(true)) {
					sendMultiMessage(true, true);
				}
			} catch (WeiboShareException e) {
				e.printStackTrace();
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.share_re_friend:
			shareToWX(1);
			break;
		case R.id.btn_activity:
			// 活动规则
			Intent intent_procedure = new Intent(this, RuleActivity.class);
			startActivity(intent_procedure);
			break;
		case R.id.btn_activity_mygive:
			// 我的奖励
			my_achievement();
			break;
		case R.id.btn_subim:// 提交好友邀请码

			// The emptiness check is done on the untrimmed text, so a code of only spaces is still
			// sent.
			final String code = ed_friend_phone.getText().toString();
			if (!TextUtils.isEmpty(code)) {
				AsyncRunner.HttpGet(new BaseRequestListener() {
					@Override
					public void onReading() {
						// The dialog opened here is closed either in handler, once the response is
						// read, or in onRequestError.
						loadDataDialog.open2();
						super.onReading();
					}

					@Override
					public void onRequesting() throws RequestError, JSONException {
						super.onRequesting();
						Message msg = handler.obtainMessage();
						JSONObject js = new JSONObject();
						js.put("InputCode", code);
						js.put("CustomerId", UrunApp.loginUser.getString("customerId", ""));
						// The payload {InputCode, CustomerId} is DES-encrypted with DesEcbUtil.KEY
						// and sent as the single "json" parameter.
						String request = DesEcbUtil.encryptDES(js.toString(), DesEcbUtil.KEY);
						Bundle bundle = new Bundle();
						bundle.putString("json", request);
						String url = UrunApp.ipandport.getString("ip", "") + ApiConfig.frident;
						// The response is stored in jsonObject before the message is sent, so
						// handler reads the result of this request.
						jsonObject = BaseHttp.httpGet(BaseHttp.build(url, bundle));
						msg.arg1 = SHARE_CODE; // 邀请码
						handler.sendMessage(msg);
					}

					@Override
					public void onRequestError(RequestError error) {
						loadDataDialog.close();
						super.onRequestError(error);
					}
				});
			} else {
				Toast.makeText(this, "邀请码不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	// 我的奖励
	private JSONObject achievement;

	private LoadDataDialog loadDataDialog;
	private final static int MY_ACHIEVEMENT = 2;

	/**
	 * Fetches the user's rewards by customerId, sent unencrypted through build_api. The response
	 * is stored in achievement, and handler opens the coupon screen when it succeeds.
	 */
	private void my_achievement() {
		AsyncRunner.HttpGet(new BaseRequestListener() {
			@Override
			public void onReading() {
				loadDataDialog.open2();
				super.onReading();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("customerId", UrunApp.loginUser.getString("customerId", ""));
				String url = UrunApp.ipandport.getString("ip", "") + ApiConfig.achievement;
				achievement = BaseHttp.httpGet(BaseHttp.build_api(url, bundle));
				msg.arg1 = MY_ACHIEVEMENT;
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestError(RequestError error) {
				loadDataDialog.close();
				super.onRequestError(error);
			}
		});
	}

	/**
	 * 通过微信的分享界面把图片分享到朋友圈
	 */
	private void shareToTimeLine(File file) {
		// Starts WeChat's Moments share screen directly with an image file; "Kdescription" carries
		// the caption, and the subject joins the invite link with the share text.
		Intent intent = new Intent();
		ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
		intent.setComponent(comp);
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra("Kdescription", getShareContent());
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		intent.putExtra(Intent.EXTRA_SUBJECT, UrunApp.ipandport.getString("ip", "") + ApiConfig.update + "?Id="
				+ UrunApp.loginUser.getString("customerId", "") + getShareContent());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	// 微信分享相关的
	private static final String APP_ID = "YOUR_WX_APP_ID";
	private IWXAPI api;

	/**
	 * Sends a webpage card that links to server ip + ApiConfig.update + "?Id=" + customerId, with
	 * the displayed template as its description and a 120×120 thumbnail.
	 */
	private void shareToWX(int scene) {
		// 缩略图取自 onCreate 中保存的图片
		String path = Environment.getExternalStorageDirectory() + File.separator + "q" + ".png";
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = UrunApp.ipandport.getString("ip", "") + ApiConfig.update + "?Id="
				+ UrunApp.loginUser.getString("customerId", "");

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "广州O2O最劲品牌";
		msg.description = getShareContent();
		bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xdjd);
		}
		// 压缩图片
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
		// The full-size bitmap is no longer needed once the thumbnail exists; bmpToByteArray then
		// recycles the thumbnail itself.
		bitmap.recycle();
		msg.thumbData = bmpToByteArray(thumbBmp, true);
		msg.description = getShareContent();

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf("img" + System.currentTimeMillis());
		req.transaction = String.valueOf("object");
		req.message = msg;
		if (scene == 2) {
			// 微信好友
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else if (scene == 1) {
			// 朋友圈
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		api.sendReq(req);
	}

	// 分享的缩略图
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// 从当前应用唤起微信时，该方法会被调用
		setIntent(intent);
		api.handleIntent(getIntent(), this);

		// 从当前应用唤起微博分享后，返回当前应用时，该方法会被调用
		if (mWeiboShareAPI != null) {
			// A Weibo result can only be handled if a Weibo tap in this instance has already
			// created mWeiboShareAPI.
			mWeiboShareAPI.handleWeiboResponse(intent, this); // 当前应用唤起微博分享，返回结果
		}
	}

	@Override
	protected void onStart() {
		// A value of 2 in the static flag Share.START_ACTIVITY_BREAK closes this screen every time
		// it starts.
		if (Share.START_ACTIVITY_BREAK == 2) {
			finish();
		}
		super.onStart();
	}

	// 微信回调
	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// WeChat results are only logged; no result code is examined.
		Util.showSystemLog("shareActivity");
	}

	// 分享到微博
	/**
	 * 接收微博分享返回的结果。
	 * 
	 * @param baseResp
	 *            微博返回数据对象
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Success and failure both close the screen, while cancel keeps it open; any other error
		// code is ignored.
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			Toast.makeText(this, R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_LONG).show();
			finish();
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			Toast.makeText(this, R.string.weibosdk_demo_toast_share_canceled, Toast.LENGTH_LONG).show();
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			Toast.makeText(this,
					getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: " + baseResp.errMsg,
					Toast.LENGTH_LONG).show();
			finish();
			break;
		}
	}

	private void sendMultiMessage(boolean hasText, boolean hasImage) {

		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		if (hasText) {
			// The text is the current to_friend content, so Weibo gets the same random template as
			// WeChat.
			weiboMessage.textObject = getTextObj();
		}

		if (hasImage) {
			// 初始化图片
			ImageObject imageObject = new ImageObject();
			// The image always comes from the drawable, not from the q.png file that WeChat shares
			// use.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xdjd);
			imageObject.setImageObject(bitmap); // 设置图片

			weiboMessage.imageObject = imageObject;

		}

		// 2. 初始化从第三方到微博的消息请求，并发送消息
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		mWeiboShareAPI.sendRequest(request);
	}

	/**
	 * Returns null if the file does not exist; decodeStream can also return null when the data
	 * cannot be decoded.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis);
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * 创建文本消息对象。
	 * 
	 * @return 文本消息对象。
	 */
	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		textObject.text = getShareContent();
		return textObject;
	}

	/**
	 * The returned text is whatever to_friend currently shows, that is, the last template picked
	 * by changeColour with the code inside it.
	 */
	public String getShareContent() {
		StringBuffer sb = new StringBuffer();
		sb.append("打开想点就点," + "在邀请好友界面输入我的邀请码" + UrunApp.loginUser.getString("invitationCode", "") + "," + "我们都能获得优惠券");
		return to_friend.getText().toString();
	}

	private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String APP_SECRET = "YOUR_WEIBO_APP_SECRET";

	private void regToWB() {
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(WXShareAct.this, APP_KEY);
		mWeiboShareAPI.registerApp();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Both branches close the loading dialog. A JSONException from an unexpected
				// response is caught and ignored, so no message is shown in that case.
				if (msg.arg1 == SHARE_CODE) { // 邀请码导入
					loadDataDialog.close();
					// Success is the string "200" in questionResult.StatusCode; any other value
					// shows the server's Message text.
					if (jsonObject.getJSONObject("questionResult").getString("StatusCode").equals("200")) {
						Toast.makeText(WXShareAct.this, "确认完毕", Toast.LENGTH_SHORT).show();
						// Saving InputCode makes initView hide the import panel on later visits.
						// Clearing the field and greying the button puts the form back to its
						// empty state.
						UrunApp.loginUser.edit().putString("InputCode", ed_friend_phone.getText().toString()).commit();
						ed_friend_phone.setText("");
						int ck_txt_color1p = Color.parseColor("#999999");
						btn_subim.setBackgroundColor(ck_txt_color1p);
						share_import_invitation_code.setVisibility(View.GONE);
					} else {
						Toast.makeText(WXShareAct.this,
								jsonObject.getJSONObject("questionResult").getString("Message"), Toast.LENGTH_SHORT)
								.show();
					}
				}
				if (msg.arg1 == MY_ACHIEVEMENT) {
					loadDataDialog.close();
					if (achievement.getJSONObject("questionResult").getString("StatusCode").equals("200")) {
						JSONObject resultJson = achievement.getJSONObject("questionResult")
								.getJSONObject("Results");
						Intent intent = new Intent(WXShareAct.this, My_discount_coupon_Act.class);
						// The Results object is passed to My_discount_coupon_Act as a JSON string
						// in the "json" extra.
						intent.putExtra("json", resultJson.toString());
						startActivity(intent);
					} else {
						MyToast.showToast(WXShareAct.this, achievement.getJSONObject("questionResult").getString("Message"), Toast.LENGTH_LONG);
						loadDataDialog.close();
					}
				}
			} catch (JSONException e) {
			}
		}
	};

	/**
	 * Writes a bitmap as PNG to a path, replacing any existing file. I/O errors are only printed,
	 * so a failed write shows up later only as shareToWX falling back to the drawable.
	 */
	public static class ScreenShot {
		// 下面方法实际就是文件的保存
		private static void savePic(Bitmap b, String strFileName) {
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(strFileName);
				if (null != fos) {
					b.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
					fos.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
