/*
 * Shows a dish picture with a randomly built caption and lets the user share it to WeChat chat or
 * timeline, Weibo or QQ. onCreate wires the views, loads the picture from a local cache file or
 * downloads it with MyAsyncTask, and asks for the dish's FoodId, which becomes imgId in every
 * share link. The WeChat and Weibo paths first capture the re_rezhong layout with ScreenShot and
 * write it to e.png on external storage, and shareToWX reads that file back as the thumbnail. The
 * bitmap field is written by the cache loader, the download task, shareToWX and sendMultiMessage.
 * After a Weibo request, START_ACTIVITY_BREAK is set to 2, so onStart closes the activity when the
 * user comes back.
 */
package com.evrolix.urundc.query;

import adapter.HorizontalScrollViewAdapter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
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
import com.tencent.tauth.Tencent;
import com.evrolix.urundc.R;
import com.evrolix.urundc.wxapi.QQShareUtil;

import core.AsyncRunner;
import core.RequestError;
import core.BaseRequestListener;
import core.LoadDataDialog;
import core.MyToast;
import core.SaveImg;
import core.UrunApp;

import tallaVel.util.DeviceUtil;
import tallaVel.util.FileManager;

import http.ApiConfig;
import http.BaseHttp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Share extends Activity implements OnClickListener,
		IWeiboHandler.Response, IWXAPIEventHandler {
	private LinearLayout ll_return_img, ll_share_weibo, ll_share_weixin,
			ll_share_wx_byq;
	private CheckBox cbShareImg, cbShareNegative, cbShareOpinion,
			cbShareGovernment;
	private Bitmap thumbBmp;
	private Bitmap bitmap;
	private IWXAPI api;
	private IWeiboShareAPI mWeiboShareAPI = null;
	// 为2时表示已发起微博分享，回到页面时关闭
	public static int START_ACTIVITY_BREAK = 1;

	private JSONObject userData;
	private ImageView share_img_friend, share_img_weibo, share_img_wx,
			share_img_qq, sign_img;
	ImageView img_foot_img;
	TextView user_name;
	private TextView share_ev_content;
	private HorizontalScrollViewAdapter adapter;
	/**
	 * Set from the FoodId of the first Results entry only after a successful detail request; until
	 * then string concatenation puts "null" into the share links.
	 */
	String imgId;
	private static final String APP_ID = "WX_APP_ID_PLACEHOLDER";
	// 新浪微博应用
	private static final String APP_KEY = "WEIBO_APP_KEY_PLACEHOLDER";
	private static final String APP_SECRET = "WEIBO_APP_SECRET_PLACEHOLDER";
	private String[] share = {};
	String uri = null;
	private JSONObject accessToken;
	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout mGallery;
	private int mCount;
	private int mScreenWidth;
	/**
	 * Drawable ids for the gallery; initGallery builds one item per entry in this order, and
	 * mColumnListener uses a child's index to read its drawable back from here.
	 */
	List<Integer> mDatas = new ArrayList<Integer>(Arrays.asList(R.drawable.kaixin,
            R.drawable.shangxin));
	SaveImg si;
	private Tencent mTencent;
	Intent intent;
	LoadDataDialog load;
	String foodId;
    String footName,time;
	String pictureUrl;
	String url;
    SpellStr spellStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.share_item);
		foodId = getIntent().getStringExtra("foodId");
		url=getIntent().getStringExtra("pictureUrl");
		mTencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", this);
		load = new LoadDataDialog(this);
		// Must run before getImg and the caption setText below, because both write into views that
		// this call looks up.
		initShareView();/* 初始化界面 */
		// load has to exist before this call, since the cache path closes it and the MyAsyncTask
		// constructor opens it.
		getImg(url);
		dishesDeail(foodId);
		api = WXAPIFactory.createWXAPI(this,
				"WECHAT_APP_ID_PLACEHOLDER",
				true);
		api.registerApp("WECHAT_APP_ID_PLACEHOLDER");
		time=getIntent().getStringExtra("time");
		footName=getIntent().getStringExtra("footName");
		spellStr=new SpellStr();
		// footName is read just above, so the first caption already contains the dish name;
		// tapping the text view rerolls it with the same call.
		share_ev_content.setText(spellStr.getStr(footName));
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		int screenWidth = dm.widthPixels;  
		int screenHeight = dm.heightPixels;  
		super.onCreate(savedInstanceState);
	}

	/* 获取菜品详情 */
	private void dishesDeail(final String Id) {
		// onReading opens the dialog; onRequesting sends the detail request. Only a StatusCode of
		// "200" updates imgId, and the dialog is closed after success, after a JSON error and in
		// onRequestError.
		AsyncRunner.HttpGet(new BaseRequestListener() {
			public void onReading() {
				load.open2();
				super.onReading();
			};
			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				Bundle params = new Bundle();
				params.putString("companyId", "4f5815ff02b8752db500000b");
				params.putString("Id", Id);
				JSONObject jsonObject = BaseHttp.detailsData(params);
				try {
					// A missing StatusCode or Results key throws JSONException, which the catch
					// below turns into a closed dialog and a printed trace.
					if (jsonObject.getString("StatusCode").equals("200")) {
						imgId=jsonObject.getJSONArray("Results")
								.getJSONObject(0).getString("FoodId");
					}
					load.close();
				} catch (JSONException e1) {
					load.close();
					e1.printStackTrace();
				}
			}

			public void onRequestError(RequestError e) {
				load.close();
				super.onRequestError(e);
			};
		});
	}

	/**
	 * The network is used only when the cache gives no decodable picture.
	 */
	private void getImg(String url) {
		if (!getLocalImg(url)) {
			new MyAsyncTask(url).execute();
		}

	}

	/**
	 * Returns true only when the cache file exists, is non-empty and decodes; in that case the
	 * picture is shown at once. On every other path it closes the dialog and returns false.
	 */
	private boolean getLocalImg(String imgUrl) {
		byte[] pic = new byte[] {};
		FileInputStream fis;
		try {
			// The file name is the URL's String.hashCode appended to FileManager's save path, so
			// equal URLs always map to the same file.
			File file = new File(FileManager.getSaveFilePath() + imgUrl.hashCode());
			// 文件存在并且已经下载完毕，开始加载图片
			if (file.exists()) {
				fis = new FileInputStream(file);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = fis.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
				}
				pic = baos.toByteArray();
				fis.close();
				baos.close();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		// pic starts as an empty array, so a missing file or a read error falls into the else
		// branch.
		if (pic != null && pic.length > 0) {
			bitmap = BitmapFactory.decodeByteArray(pic, 0, pic.length);
			if (bitmap != null) {
				img_foot_img.setImageBitmap(bitmap);
				return true;
			}else{
				load.close();
			}
		}else{
			load.close();
		}
		return false;
	}

	/* 初始化分享界面 */
	private void initShareView() {
		share_img_qq = (ImageView) findViewById(R.id.share_img_qq);
		share_img_qq.setOnClickListener(this);
		img_foot_img = (ImageView) findViewById(R.id.img_foot_img);
		sign_img = (ImageView) findViewById(R.id.sign_img);
		ll_return_img = (LinearLayout) findViewById(R.id.ll_return_img);

		TextView title = (TextView) findViewById(R.id.tv_title);
		ll_return_img.setOnClickListener(this);
		title.setText("分享");
		share_img_wx = (ImageView) findViewById(R.id.share_img_wx);
		share_img_weibo = (ImageView) findViewById(R.id.share_img_weibo);
		share_img_friend = (ImageView) findViewById(R.id.share_img_friend);
		share_ev_content = (TextView) findViewById(R.id.share_ev_content);
	
		share_img_wx.setOnClickListener(this);
		share_img_weibo.setOnClickListener(this);
		share_img_friend.setOnClickListener(this);
		// Gets a new random caption each tap, which replaces whatever text the view held.
		share_ev_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				share_ev_content.setText(spellStr.getStr(footName));
			}
		});
		initGallery();
	}
	/**
	 * Each item is half the window width and 230 px high, so two items fill the screen. For
	 * example, a 1080 px window gives 540 x 230 items.
	 */
	private void initGallery(){
		int w=DeviceUtil.getWindowsWidth(this);
		int itemW=w/2;
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hori_img);
        mGallery = (LinearLayout) findViewById(R.id.id_gallery);
        for (int i = 0; i < mDatas.size(); i++)
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemW,
                    230);
            View view = LayoutInflater.from(this).inflate(
                    R.layout.activity_index_gallery_item, mGallery, false);
            ImageView img = (ImageView) view
                    .findViewById(R.id.id_index_gallery_item_image);
            img.setImageResource(mDatas.get(i));
            ImageView view1=(ImageView) view
                    .findViewById(R.id.id_index_gallery_item_text);
            view.setOnClickListener(mColumnListener);
            // Items are added at index i, so child order matches mDatas order, as mColumnListener
            // needs.
            mGallery.addView(view, i, params);
        }
	}
	/* 监听事件 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_return_img:
			finish();
			break;

		case R.id.share_img_wx:
			// e.png has to be written before shareToWX, which decodes that file for the thumbnail.
			ScreenShot sa1=new ScreenShot();
			Bitmap bit=sa1.takeScreenShot(Share.this);
			sa1.savePic(bit, Environment.getExternalStorageDirectory() + File.separator + "e.png");
			// 分享到微信好友
			shareToWX(2);
			break;
		case R.id.share_img_weibo:// 第三方微博分享
			// A new Weibo API instance is created and registered on every tap. The message is sent
			// only if checkEnvironment accepts, and a WeiboShareException is shown as a toast.
			regToWB();
			try {
				if (mWeiboShareAPI.checkEnvironment(true)) {
					sendMultiMessage(true, true);
				}

			} catch (WeiboShareException e) {
				e.printStackTrace();
				Toast.makeText(Share.this, e.getMessage(), Toast.LENGTH_LONG)
						.show();
			}
			break;
		case R.id.share_img_friend:// 微信朋友圈
			ScreenShot s=new ScreenShot();
			Bitmap b1=s.takeScreenShot(Share.this);
			s.savePic(b1, Environment.getExternalStorageDirectory() + File.separator + "e.png");
			shareToWX(1);
			break;
		case R.id.share_img_qq:
			sendQQ();
			break;
		}
	}
	/**
	 * QQ gets the original picture URL as the image, not the screenshot. Its link uses the
	 * parameter names foodid and companyid, while getShareContent and shareToWX use FoodId and
	 * CompanyId.
	 */
	private void sendQQ(){
		  Bundle bundle = new Bundle();
		    bundle.putString("title", "广州O2O最劲品牌");
		    bundle.putString("summary", getShareContent());
		    // The one-argument URLEncoder.encode uses the platform's default charset to encode the
		    // caption.
		    bundle.putString("targetUrl", UrunApp.ipandport.getString("ip", "")+ApiConfig.share+"?foodid="+imgId+"&companyid="+"4f5815ff02b8752db500000b"+"&content="+URLEncoder.encode(share_ev_content.getText().toString()));
		    bundle.putString("appName", "想点就点");
		    bundle.putString("imageUrl", url);
		    bundle.putInt("req_type", 1);
		    mTencent.shareToQQ(this, bundle, new QQShareUtil(this));
	}
	/**
	 * Back always closes the screen and reports the key as not handled; other keys go to the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		// Runs when the user comes back from the Weibo client after sendMultiMessage; resetting
		// first keeps later starts from closing the screen.
		if (Share.START_ACTIVITY_BREAK == 2) {
			Share.START_ACTIVITY_BREAK = 1;
			finish();
		}
		super.onStart();
	}

	private InputStream Bitmap2InputStream(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 第一个参数 :图片格式 ，第二个参数： 图片质量，100为最高，0为最差
		// 第三个参数：保存压缩后的数据的流
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		InputStream is = new ByteArrayInputStream(baos.toByteArray());
		return is;
	}

	/**
	 * Sends the file straight to WeChat's timeline screen with an explicit component and the
	 * caption as "Kdescription"; startActivity throws ActivityNotFoundException when no such
	 * activity exists.
	 */
	private void shareToTimeLine(File file) {
		Intent intent = new Intent();
		ComponentName componentName = new ComponentName(
				"com.tencent.mm",
				"com.tencent.mm.ui.tools.ShareToTimeLineUI");
		intent.setComponent(componentName);
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra("Kdescription", getShareContent());
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		startActivity(intent);
	}

	/**
	 * choice 2 sends to a chat session and 1 to the timeline; any other value leaves scene at its
	 * default. The thumbnail is e.png, or the app's picture when it does not decode.
	 */
	private void shareToWX(int choice) {
		// The screenshot that onClick saved just before this call.
		String path = Environment.getExternalStorageDirectory() + File.separator + "e.png";
		WXWebpageObject object = new WXWebpageObject();
		// The link carries imgId, the fixed company id and the URL-encoded caption, so sharing
		// before dishesDeail succeeds embeds FoodId=null.
		object.webpageUrl = UrunApp.ipandport.getString("ip", "")+ApiConfig.share+"?FoodId="+imgId+"&CompanyId="+"4f5815ff02b8752db500000b"+"&Content="+URLEncoder.encode(share_ev_content.getText().toString());
		WXMediaMessage msg = new WXMediaMessage(object);
		msg.title = "广州O2O最劲品牌";

		msg.description = getShareContent();
		bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xdjd);
		}
		// Forced to 120 x 120, whatever the source's aspect ratio; the full-size source is
		// recycled right after scaling.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
		bitmap.recycle();
		// Passing true recycles the thumbnail once its PNG bytes are taken.
		msg.thumbData = bmpToByteArray(thumbBmp, true);
		msg.description = getShareContent();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf("img" + System.currentTimeMillis());
		req.transaction = String.valueOf("object");
		req.message = msg;
		if (choice == 2) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else if (choice == 1) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;

		}
		api.sendReq(req);
	}
	/**
	 * Results from WeChat and Weibo come back as new intents. The Weibo response is handled only
	 * if regToWB has already created mWeiboShareAPI.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// 来自微信终端的请求或响应
		api.handleIntent(getIntent(), this);

		// 来自新浪微博客户端的请求消息
		if (mWeiboShareAPI != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The QQ SDK gets its result through this call, which lets the QQShareUtil listener from
		// sendQQ be told the outcome.
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onReq(BaseReq arg0) {

	}

	@Override
	public void onResp(BaseResp arg0) {

	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Success, cancel and failure each show a toast and close the screen; any other code is
		// ignored and the screen stays open.
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			Toast.makeText(this, R.string.weibosdk_demo_toast_share_success,
					Toast.LENGTH_LONG).show();
			finish();
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			Toast.makeText(this, R.string.weibosdk_demo_toast_share_canceled,
					Toast.LENGTH_LONG).show();
			finish();
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			Toast.makeText(
					this,
					getString(R.string.weibosdk_demo_toast_share_failed)
							+ "Error Message: " + baseResp.errMsg,
					Toast.LENGTH_LONG).show();
			finish();
			break;
		}
	}

	/**
	 * For the image, the shown layout is captured into the shared bitmap field and saved to e.png.
	 * The request is tagged with the current time, and the flag is then set so that returning to
	 * this screen closes it.
	 */
	private void sendMultiMessage(boolean hasText, boolean hasImage) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		if (hasText) {
			weiboMessage.textObject = getTextObj();
		}
		if (hasImage) {
			ScreenShot a=new ScreenShot();
			bitmap=a.takeScreenShot(Share.this);
			a.savePic(bitmap, Environment.getExternalStorageDirectory() + File.separator + "e.png");
			weiboMessage.imageObject = new ImageObject();
			
			weiboMessage.imageObject.setImageObject(bitmap);
		}
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		mWeiboShareAPI.sendRequest(request);
		START_ACTIVITY_BREAK = 2;
	}

     /**
      * Captures re_rezhong without the header.
      */
     public static class ScreenShot { 
          /**
           * Before capturing, re_rezhong gets a white background so that transparent areas come
           * out white. The rows covered by header_topbar's height are then cut from the top: with
           * h = 1500 and he = 120, the result is w x 1380.
           */
          private static Bitmap takeScreenShot(Activity activity) { 
           
               View view = activity.getWindow().getDecorView(); 
          
               RelativeLayout re_rezhong = (RelativeLayout) view.findViewById(R.id.re_rezhong);
               RelativeLayout share_topbar = (RelativeLayout) view.findViewById(R.id.header_topbar);
               re_rezhong.setBackgroundResource(R.color.white);
               re_rezhong.setDrawingCacheEnabled(true); 

               re_rezhong.buildDrawingCache();

               Bitmap b1 = re_rezhong.getDrawingCache();  

           int bao = activity.getWindowManager().getDefaultDisplay().getWidth(); 
                int he = share_topbar.getHeight(); 
                int h = re_rezhong.getHeight(); 
                int w = re_rezhong.getWidth(); 
          
                int bi = activity.getWindowManager().getDefaultDisplay().getHeight(); 
                // 截掉顶部标题栏
                Bitmap b = Bitmap.createBitmap(b1, 0, he, w, h-he);

               // The crop is taken before this call, which releases the cache that b1 came from.
               re_rezhong.destroyDrawingCache();
           return b; 
      } 
      /**
       * Writes lossless PNG over any existing file. IO errors are only printed, so a failed save
       * leaves the old file, or none, for shareToWX to read.
       */
      private static void savePic(Bitmap b, String strFileName) { 
          FileOutputStream fos = null; 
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
 
     /**
      * Returns null when the file is missing, cannot be read or does not decode.
      */
     public static Bitmap getLoacalBitmap(String url) { 
   		Bitmap bitmap=null;
		try {
			FileInputStream fis = new FileInputStream(url);
			 bitmap = BitmapFactory.decodeStream(fis); 
			 fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
     return bitmap;
	} 


	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		textObject.text = getShareContent();
		return textObject;
	}

	/**
	 * PNG at quality 100 is lossless. The bitmap is recycled only after compress has written its
	 * bytes, so the array returned is complete.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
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

	/**
	 * The caption comes first, followed directly by the share link with no separator. This text is
	 * the WeChat description, the Weibo text and the QQ summary.
	 */
	public String getShareContent() {
		StringBuffer sb = new StringBuffer();
		sb.append(share_ev_content.getText().toString());
		sb.append(UrunApp.ipandport.getString("ip", "")+ApiConfig.share+"?FoodId="+imgId+"&CompanyId="+"4f5815ff02b8752db500000b"+"&Content="+URLEncoder.encode(share_ev_content.getText().toString()));
		return sb.toString();
	}

	/**
	 * Must run before mWeiboShareAPI is used; onClick calls it before each Weibo share.
	 */
	private void regToWB() {
		// 创建微博分享接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, APP_KEY);
		// 注册到新浪微博
		mWeiboShareAPI.registerApp();
	}

	/**
	 * Its constructor runs on the caller's thread and opens the loading dialog; onPostExecute
	 * closes it on both outcomes.
	 */
	class MyAsyncTask extends AsyncTask<Void, Void, Bitmap> {
		private String picUrl;

		public MyAsyncTask(String url) {
			load.open();
			picUrl = url;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bmp = null;
			HttpURLConnection conn = null;
			InputStream is = null;
			try {
				URL imageUrl = new URL(picUrl);
				conn = (HttpURLConnection) imageUrl
						.openConnection();
				conn.setRequestMethod("GET");
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(10000);

				is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				bmp = bitmap;

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}

			return bmp;
		}

		/**
		 * A null result shows a not-found toast. Otherwise the view is sized to the window width
		 * and keeps the picture's aspect ratio: an 800 x 600 picture on a 1080 px screen gets 1080
		 * x 810.
		 */
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result == null) {
				load.close();
				MyToast.showToast(Share.this, "没有找到图片!", Toast.LENGTH_LONG);
			} else {
				
				

				float picWidth = result.getWidth();
				float picHeight = result.getHeight();
				int minWidth = DeviceUtil.getWindowsWidth(Share.this);
				int minHeight = (int) ((picHeight / picWidth) * minWidth);
				FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(minWidth, minHeight);
				img_foot_img.setLayoutParams(param);
				img_foot_img.setAdjustViewBounds(true);
				img_foot_img.setImageBitmap(result);
				load.close();
			}
		}
	}
	/**
	 * Shows the marker only on the tapped child and copies the drawable at that child's index into
	 * sign_img; this holds as long as gallery children and mDatas stay in the same order.
	 */
	private OnClickListener mColumnListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            for (int i = 0; i < mGallery.getChildCount(); i++)
            {
                View localView = mGallery.getChildAt(i);
                ImageView txt=(ImageView) localView
                        .findViewById(R.id.id_index_gallery_item_text);
                if (localView == v)
                {
                	txt.setVisibility(View.VISIBLE);
                	sign_img.setImageResource(mDatas.get(i));
                } else
                {
                	txt.setVisibility(View.GONE);
                }
            }
        }
    };

}
