/*
 * Displays one pushed message, either as a web page or as a native screen with title, time,
 * content and picture. onCreate picks the mode: the notification extras or the serialized "map"
 * extra select web mode when the content type is "3" and a URL is present. Otherwise
 * handlerAsyncTack fetches the entry by the map's Id, and the handler fills the views and loads
 * the picture from local storage first, then from the network. progressDialog is shared by page
 * loading and the fetch. The back key steps back through web history before closing.
 */
package activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import core.AsyncRunner;
import core.RequestError;
import core.BaseRequestListener;
import core.UrunApp;

import tallaVel.cache.ImageLoader;

import http.ApiConfig;
import http.BaseHttp;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tools.GetLocalPicture;
import tools.JSONResolve;
import tools.TimeStampTool;

/**
 * 消息推送条目显示
 */
public class MessageCenterAdapterShowActivity extends Activity {
	private ImageLoader mImageLoader;
	private TextView message_center_adp_show_title, message_center_adp_show_time,
			message_center_adp_show_content, message_center_adp_show_message;
	private ImageView message_center_adp_show_picture;
	/**
	 * Entry passed in by the list screen; its Id drives the fetch and its PictureUrl supplies the
	 * picture.
	 */
	private Map<String, Object> map;
	private Bitmap bitmap;
	private ProgressDialog progressDialog;
	private WebView webView;
	private ScrollView message_center_adp_scrollview;
	/**
	 * Cache key for the picture, taken from the picture URL's file name without its extension.
	 */
	private String listId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.message_center_adp_show_xml);
		message_center_adp_show_message = (TextView) findViewById(R.id.message_center_adp_show_message);
		message_center_adp_show_title = (TextView) findViewById(R.id.message_center_adp_show_title);
		message_center_adp_show_time = (TextView) findViewById(R.id.message_center_adp_show_time);
		message_center_adp_show_content = (TextView) findViewById(R.id.message_center_adp_show_content);
		message_center_adp_show_picture = (ImageView) findViewById(R.id.message_center_adp_show_picture);
		webView = (WebView) findViewById(R.id.message_center_adp_webView);
		message_center_adp_scrollview = (ScrollView) findViewById(R.id.message_center_adp_scrollview);
		message_center_adp_show_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 消息推送到条目
		String notifiUrl = getIntent().getStringExtra("notifiUrl");
		String notifiContentType = getIntent().getStringExtra("notifiContentType");
		// Web mode needs a non-empty notifiUrl and a notifiContentType of exactly "3"; for
		// example, type "1" with a URL falls through to the map branch.
		if (notifiUrl != null && !"".equals(notifiUrl) && notifiUrl.length() > 0 &&
			 notifiContentType != null && !"".equals(notifiContentType) && "3".equals(notifiContentType)) {
			message_center_adp_scrollview.setVisibility(View.GONE);
			webShow(notifiUrl);
		} else {
			// Whenever the notification extras don't select web mode, the intent is expected to
			// carry a serialized "map".
			map = (Map<String, Object>) getIntent().getSerializableExtra("map");
            // 首页列表跳转
			String url = (String) map.get("Url");
			String contentType = (String) map.get("ContentType");
			if (url != null && url.length() > 0 && "3".equals(contentType)) {
				webView.setVisibility(View.VISIBLE);
				message_center_adp_scrollview.setVisibility(View.GONE);
				webShow(url);
			} else {
				webView.setVisibility(View.GONE);
				message_center_adp_scrollview.setVisibility(View.VISIBLE);
				handlerAsyncTack();
				// Assigning this after the fetch starts is enough, because the handler runs on the
				// main looper and cannot process message 1 until onCreate has returned.
				mImageLoader = new ImageLoader(this, 1);
			}
		}
	}

	/**
	 * WebView 加载网页
	 * @param url
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void webShow(final String url) {
		// JavaScript is enabled, and from API 17 this activity is exposed to page scripts under
		// the name "android".
		webView.getSettings().setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(this, "android");
		}
		webView.loadUrl(url);
		webView.setVisibility(View.VISIBLE);
		webView.requestFocus();
		// The client is attached after loadUrl; its callbacks still cover the load, since page
		// events arrive only after this method returns.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// A dialog is created only when none exists, so a redirect chain shows a single
				// dialog, and the WebView stays disabled until the page finishes.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(MessageCenterAdapterShowActivity.this);
					progressDialog.setMessage("数据加载中,请稍后...");
					progressDialog.show();
					progressDialog.setCanceledOnTouchOutside(false);
					webView.setEnabled(false);
				}
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
						// Clearing the reference lets the next onPageStarted create a new dialog.
						progressDialog = null;
						webView.setEnabled(true);
					}
				}
				super.onPageFinished(view, url);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this same WebView instead of being handed to an external
				// browser.
				view.loadUrl(url);
				return true;
			}
		});
	}

	/**异步任务 各控件设置属性*/
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// msg.obj is the JSONObject from the fetch; it is turned back into text for
					// resolveResults2, and only the first resulting entry is shown.
					List<Map<String, Object>> list = JSONResolve.resolveResults2(msg.obj.toString());
					if (list != null && list.size() > 0) {
						Map<String, Object> maps = list.get(0);
						message_center_adp_show_title.setText((CharSequence) maps.get("Title"));
						String time = TimeStampTool.timestampFormatDateTime((String) maps.get("CreateTime"));
						message_center_adp_show_time.setText(time);
						message_center_adp_show_content.setText("\t" + (String) maps.get("Content"));
						// The picture URL is read from the intent's map, not from the fetched
						// entry.
						final String pictureUrl = (String) map.get("PictureUrl");
						if (pictureUrl != null && pictureUrl.length() > 0) {
							if (!"".equals(pictureUrl) && pictureUrl != null && pictureUrl.length() > 0) {
								try {
									int nameStart = pictureUrl.lastIndexOf("/") + 1;
									int nameEnd = pictureUrl.lastIndexOf(".");
									listId = pictureUrl.substring(nameStart,
										nameEnd >= nameStart ? nameEnd : pictureUrl.length());
								} catch (Exception e) {
								}
                                // 开启异步任务,优先从内存/本地:获取图片.
								GetLocalPicture.asyncTastGetPicture(MessageCenterAdapterShowActivity.this,
									listId, new GetLocalPicture.MyPictureListener() {
									@Override
									public void pictureBitmap(byte[] result) {
										// An empty result means nothing is stored locally, so
										// ImageLoader downloads the picture under the same key and
										// listId is then cleared.
										if (result.length > 0) {
											bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
											message_center_adp_show_picture.setImageBitmap(bitmap);
										} else {
											mImageLoader.DisplayImage(pictureUrl, listId,
												message_center_adp_show_picture, false);
											listId = "";
										}
									}
								});
							}
						} else {
							// With no picture URL, the ImageView is collapsed to 0×0 so it takes
							// no space.
							LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(0, 0);
							message_center_adp_show_picture.setLayoutParams(mLayoutParams);
						}
					}
					break;
			}
		}
	};

    /**异步任务获取数据*/
	private void handlerAsyncTack() {
		AsyncRunner.HttpGet(new BaseRequestListener() {
			@Override
			public void onReading() {
				super.onReading();
				progressDialog = new ProgressDialog(MessageCenterAdapterShowActivity.this);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage("正在获取信息中...");
				progressDialog.show();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				Bundle bundle = new Bundle();
				// The request URL is the stored "ip" setting plus ApiConfig.accordingId, with the
				// entry's Id as the "id" parameter.
				bundle.putString("id", (String) map.get("Id"));
				JSONObject obj = BaseHttp.httpGet(BaseHttp.build_api(UrunApp.ipandport.getString("ip", "") +
					ApiConfig.accordingId, bundle));
				// The result goes to the handler as message 1; the views are filled on the main
				// thread, not in this callback.
				handler.sendMessage(handler.obtainMessage(1, obj));
				// The dialog shown in onReading is dismissed here on success and in onFailure
				// otherwise.
				progressDialog.dismiss();
			}

			@Override
			public void onRequestError(RequestError e) {
				super.onRequestError(e);
			}

			@Override
			public void onFailure() {
				super.onFailure();
				progressDialog.dismiss();
				Toast.makeText(MessageCenterAdapterShowActivity.this, "获取服务器数据失败,请检查网络!",
					Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first walks the WebView's history; only with no history left does it finish the
			// activity, and the event still reaches super.
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
