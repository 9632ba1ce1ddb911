/*
 * Screen for reviewing the dishes of one order: the user gives a star score, a text comment,
 * optional voice recordings and photos, plus per-dish results held by the list adapter. onCreate
 * reads the order from the "OrderDetails" preferences, shows the dish names and the first dish's
 * picture, and fills the expandable list from a cached per-dish array if one exists, else from the
 * order details. Before leaving for the recorder, camera or gallery, the text and per-dish array
 * are cached in the "vegetableMessage" preferences, and onResume restores the text. The back
 * actions and a successful submit clear that cache and the shared photo list. Submit builds a JSON
 * body, encrypts it and posts it with the recordings as a multipart Volley request.
 */
package activity;

import adapter.VegetableAppriseAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evrolix.appraise.AppraiseGridView;
import com.evrolix.appraise.CompressionBimp;
import com.evrolix.appraise.PhotoObject;
import com.evrolix.appraise.RecordActivity;
import com.evrolix.appraise.SelectGroupPhotoActivity;
import com.evrolix.appraise.adapter.PhotoGridViewAdapter;
import com.evrolix.urundc.R;

import core.DesEcbUtil;
import core.MultipartRequest;
import core.UrunApp;

import tallaVel.cache.ImageLoader;

import http.ApiConfig;
import http.BaseHttp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import login.userInfo.UserLocalInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.MaxLengthWatcher;
import tools.RatinBarChangeListener;
import tools.UpLoadArgument;

public class VegetableAppriseActivity extends Activity implements OnItemClickListener{
	private ImageView vegtable_listview_footer_huatong;
	private TextView vegtable_listview_footer_state;
	private EditText vegtable_listview_footer_edittext;
	private AppraiseGridView vegtable_listview_footer_gridview;
	private TextView vegtable_apprise_vegtabl_name;
	private TextView vegtable_apprise_xingji;
	private ImageView vegtable_apprise_vegetable_picture;
	private ExpandableListView vegtable_apprise_listview;
	
	private TextView vegtable_apprise_submit;
	private RatingBar vegtable_apprise_xingxing;
	private TextView vegtable_apprise_back;
	private PhotoGridViewAdapter photoAdapter;
	
	private JSONArray arrayDetails = null; //保存菜的项数据
	private String OrderId = "";           //保存订单号
	private VegetableAppriseAdapter adapter;
	private RequestQueue mQueue;
	/**
	 * Star score sent as OrderScore; first set from the rating bar listener helper, then
	 * overwritten with the bar's progress on each submit.
	 */
	int submitApprise;  
	/**
	 * Holds the same list object RecordActivity.recordPath referred to when this class was loaded;
	 * onResume reads it for the recording label and submit uploads its entries.
	 */
	public static List<Map<String, Object>> recordPath = RecordActivity.recordPath;
	
	/**
	 * Request codes that onActivityResult uses to tell the camera result from the crop result.
	 */
	private final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private final int PHOTO_REQUEST_CUT = 3;// 结果
	/**
	 * The timestamped name is fixed when the activity instance is built, so every capture in this
	 * instance goes to the same file, which crop then reads.
	 */
	File tempFile = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());
	/**
	 * Folder for cropped photos; setPicToView creates it on first use.
	 */
	String url = Environment.getExternalStorageDirectory()+"/com.example/";
	/**
	 * Returning true consumes every key, back included, so together with
	 * setCanceledOnTouchOutside(false) the progress dialog closes only when the request succeeds
	 * or fails.
	 */
	DialogInterface.OnKeyListener dialogInterface = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			return true;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.vegtable_apprise_xml);
		SharedPreferences preferences = getSharedPreferences("OrderDetails",Context.MODE_PRIVATE);
		String orderDetails = preferences.getString("OrderDetails", "");
		OrderId = preferences.getString("OrderId", "");
		try {
			// Expects {"Data":[{"Details":[...]}]}; an empty or malformed string throws here and
			// leaves arrayDetails null.
			arrayDetails = new JSONObject(orderDetails).getJSONArray("Data").getJSONObject(0).getJSONArray("Details");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		init();
		// The footer holds the comment box, recording state and photo grid; it is built and added
		// before setAdapter is called.
		View addFooter = View.inflate(this, R.layout.vegetable_listview_footer_xml, null); //加底部脚；
		initFooter(addFooter);
		vegtable_apprise_listview.addFooterView(addFooter);
		
		//获取分值
		submitApprise = RatinBarChangeListener.ratinBarChangeListener(vegtable_apprise_xingxing, vegtable_apprise_xingji, null);
		//创建ExpandListview对象的adapter
		String vegetableMessage = getSharedPreferences("vegetableMessage", Context.MODE_PRIVATE).getString("arr", "");
		// A cached array exists only after saveContent has run; if it fails to parse, adapter
		// stays null and the list gets no adapter.
		if(!vegetableMessage.equals("")){
			try {
				JSONArray arr = new JSONArray(vegetableMessage);
				adapter = new VegetableAppriseAdapter(VegetableAppriseActivity.this, arr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			adapter = new VegetableAppriseAdapter(VegetableAppriseActivity.this, arrayDetails);
		}
		vegtable_apprise_listview.setAdapter(adapter);
		vegtable_apprise_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only plain spaces are removed, and they are removed everywhere, so "nice dish"
				// is sent as "nicedish" and a comment of spaces alone counts as empty.
				String subContent = vegtable_listview_footer_edittext.getText().toString().replaceAll(" ", "");
				if(subContent.equals("")){
					Toast.makeText(VegetableAppriseActivity.this, "客官~麻烦提出宝贵意见^_^", Toast.LENGTH_SHORT).show();
				}else{
					submitApprise = vegtable_apprise_xingxing.getProgress();
					submitApprise(subContent);
				}
			}
		});
		photoAdapter = new PhotoGridViewAdapter(this);
		vegtable_listview_footer_gridview.setAdapter(photoAdapter);
	}
	
	private void init(){
		vegtable_apprise_submit = (TextView) findViewById(R.id.vegtable_apprise_submit);
		vegtable_apprise_vegtabl_name = (TextView) findViewById(R.id.vegtable_apprise_vegtabl_name);
		vegtable_apprise_xingji = (TextView) findViewById(R.id.vegtable_apprise_xingji);
		vegtable_apprise_back = (TextView) findViewById(R.id.vegtable_apprise_back);
		vegtable_apprise_vegetable_picture = (ImageView) findViewById(R.id.vegtable_apprise_vegetable_picture);
		vegtable_apprise_xingxing = (RatingBar) findViewById(R.id.vegtable_apprise_xingxing);
		vegtable_apprise_listview = (ExpandableListView) findViewById(R.id.vegtable_apprise_listview);
		try{
			String foodName = "";
			// If arrayDetails is null this throws NullPointerException, which the generic catch
			// swallows, leaving the name and picture unset.
			int len = arrayDetails.length();
			for(int i=0;i<len;i++){
				JSONObject obj =  arrayDetails.getJSONObject(i);
				// Only the first dish's picture is shown.
				if(i == 0){
					loadPicture(obj);
				}
				// Names are joined with " ; " and nothing follows the last, so dishes A and B show
				// as "A ; B".
				if(i == len - 1){
					foodName += obj.getString("dish_name");
				}else{
					foodName += obj.getString("dish_name") + " ; ";
				}
			}
			vegtable_apprise_vegtabl_name.setText(foodName);
		}catch(JSONException e){
			e.printStackTrace();
		}catch (Exception e) {
		}
		vegtable_apprise_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the cache and photo list first means the next visit starts with an
				// empty form.
				cleanContent();
				PhotoObject.cleanList();
				finish();
			}
		});
	}
	
	private void loadPicture(JSONObject obj){
		ImageLoader imageLoader = new ImageLoader(this, 1);
		try {
			String pictureUrl = obj.getString("pictureUrl");
			// Uses the last path segment minus its extension as the cache id, so ".../img/abc.jpg"
			// gives "abc"; a URL whose last dot is not after its last slash throws, and the
			// generic catch leaves the picture blank.
			String id = pictureUrl.substring(pictureUrl.lastIndexOf("/")+1, pictureUrl.lastIndexOf("."));
			imageLoader.DisplayImage(pictureUrl, id, vegtable_apprise_vegetable_picture, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(Exception e){
		}
	}
	/**
	 * 用时间戳作为文件名
	 */
	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// Quoted IMG is literal text, followed by date and time to the second, so two names made
		// within the same second are equal and the later file overwrites the earlier.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	
	/**
	 * 初始化脚控件；
	 */
	private void initFooter(View addFooter){
		//加载控件id
		vegtable_listview_footer_huatong = (ImageView) addFooter.findViewById(R.id.vegtable_listview_footer_huatong);
		vegtable_listview_footer_state = (TextView) addFooter.findViewById(R.id.vegtable_listview_footer_state);
		vegtable_listview_footer_edittext = (EditText) addFooter.findViewById(R.id.vegtable_listview_footer_edittext);
		vegtable_listview_footer_gridview = (AppraiseGridView)addFooter.findViewById(R.id.vegtable_listview_footer_gridview);
		// Grid taps go to this activity's onItemClick.
		vegtable_listview_footer_gridview.setOnItemClickListener(this);
		
		//监听文字长度，动态显示字数剩余
		vegtable_listview_footer_edittext.addTextChangedListener(new MaxLengthWatcher(this,200, vegtable_listview_footer_edittext));
		
		//给语音添加单击监听事件
		vegtable_listview_footer_huatong.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Cached first so onResume can put the text back after the recorder closes.
				saveContent(vegtable_listview_footer_edittext.getText().toString());
				startActivity(new Intent(VegetableAppriseActivity.this, RecordActivity.class));
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
			// Only a tap at the index just past the last stored photo path opens the picker; with
			// two photos that is position 2, and taps on photos do nothing.
			if (position == CompressionBimp.localUrl.size()) {
				new PopupWindows(this, vegtable_listview_footer_gridview);
			}
	}
	
	//拍照
	public void photo() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full image to tempFile instead of returning a
		// thumbnail in the result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results of either request are ignored.
		if (resultCode != RESULT_OK) return;
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			// Capture and crop are chained: the saved capture is handed straight to the cropper.
			crop(Uri.fromFile(tempFile));
			break;
		case PHOTO_REQUEST_CUT:
			if(data != null){
				setPicToView(data);
			}
			break;
		}
	}
	private void setPicToView(Intent data) {
		Bundle bundle = data.getExtras();
		if (bundle != null) {
			// The cropped bitmap comes back inline because crop asks for return-data.
			Bitmap bitmap = bundle.getParcelable("data");
			FileOutputStream fos = null;
			File file = new File(url);
			if (!file.exists()) {
				file.mkdirs();
			}
			String fileName = getPhotoFileName();
			File myCaptureFile = new File(url+fileName);
			try {
				fos = new FileOutputStream(myCaptureFile);
				// Written as PNG at quality 100.
				bitmap.compress(CompressFormat.PNG, 100, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// On a failed open the finally block still runs, then the method returns without
				// adding the path.
				return;
			} finally {
				try {
					if (fos != null) {
						fos.flush();
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			String icon = url+fileName;
			// The shared static list feeds both the grid adapter and the add-cell position test in
			// onItemClick.
			CompressionBimp.localUrl.add(icon);
			photoAdapter.notifyDataSetChanged();
		}
	}
	private void crop(Uri uri) {
		// Requests a square crop scaled to 250 by 250 pixels with face detection off, returning
		// the bitmap to onActivityResult under PHOTO_REQUEST_CUT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX,aspectY:宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY:裁剪图片宽高
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		// return-data:剪裁之后是否返回bitmap,true就是返回
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	
	/**
	 * Full-screen bottom popup with camera, gallery and cancel buttons; it shows itself from the
	 * constructor, so creating it is enough.
	 */
	private class PopupWindows extends PopupWindow {
		public PopupWindows(final Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils
					.loadAnimation(mContext, R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Text and per-dish state are cached before leaving, matching the restore in
					// onResume.
					saveContent(vegtable_listview_footer_edittext.getText().toString());
					photo();
					dismiss();
				}
			});
			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					saveContent(vegtable_listview_footer_edittext.getText().toString());
					Intent intent = new Intent(VegetableAppriseActivity.this, SelectGroupPhotoActivity.class);  
		            intent.putExtra("class", VegetableAppriseActivity.class);  
		            startActivity(intent);  
					dismiss();
				}
			});
			bt3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the cache and photo list, then the default handling still runs and closes
		// the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cleanContent();
			PhotoObject.cleanList();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Any entry in the shared recording list switches the label to recorded in black;
		// otherwise it reads not recorded in grey.
		if(recordPath != null && recordPath.size() > 0){
			vegtable_listview_footer_state.setText("已录音");
			vegtable_listview_footer_state.setTextColor(Color.parseColor("#000000"));
		}else{
			vegtable_listview_footer_state.setText("未录音");
			vegtable_listview_footer_state.setTextColor(Color.parseColor("#D7D7D7"));
		}
		// Runs on every resume, including the first, filling the box with whatever text was last
		// cached or an empty string.
		vegtable_listview_footer_edittext.setText(getContent());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Keeps the typed text for onResume, unless the screen is closing and has cleared it.
		if (!isFinishing()) {
			saveContent(vegtable_listview_footer_edittext.getText().toString());
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops the queue so pending responses are not delivered after the screen is gone.
		if (mQueue != null) {
			mQueue.stop();
		}
		super.onDestroy();
	}
	
	
	// 提交评价信息
	private void submitApprise(String subContent) {
		// Target is the stored "ip" value followed by the saveAppraise path; with no stored ip
		// only the path remains.
		String REQUEST_URL = UrunApp.ipandport.getString(
				"ip", "") + ApiConfig.saveAppraise;
		
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("拼命提交数据中...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(dialogInterface);
		dialog.show();
		
		// The queue is made once and reused for later submit attempts.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(this);
		}
		// The upload file names and files both come from recordPath, and the form fields come from
		// jsonMapDES.
		MultipartRequest myReq = new MultipartRequest(REQUEST_URL, new Response.ErrorListener(){
		    public void onErrorResponse(VolleyError error) {
		    	dialog.dismiss();
		    	Toast.makeText(VegetableAppriseActivity.this, "请求失败", Toast.LENGTH_LONG).show();
		    }
        }, new Response.Listener<String>(){
            public void onResponse(String response) {
            	dialog.dismiss();
            	try {
					JSONObject obj = new JSONObject(response);
					// Only StatusCode 200 counts as success; any other code shows the server's
					// Message and keeps the form filled.
					if(obj.getInt("StatusCode") == 200){
						cleanContent();
						Toast.makeText(VegetableAppriseActivity.this, "评论成功,感谢您提出宝贵意见^_^", Toast.LENGTH_LONG).show();
						PhotoObject.cleanList();
						finish();
					}else{
						Toast.makeText(VegetableAppriseActivity.this, obj.getString("Message"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(VegetableAppriseActivity.this, "提交失败,请稍后重试", Toast.LENGTH_LONG).show();
				}
            }
        },UpLoadArgument.fileUpLoadName(recordPath),UpLoadArgument.upLoadFileList(recordPath),
		jsonMapDES(subContent));
		// Each attempt may take up to 180000 ms, about three minutes, with one retry and backoff
		// multiplier 1.
		myReq.setRetryPolicy(new DefaultRetryPolicy(180000,
				1, 1f));
		mQueue.add(myReq);
	}

	// 封装Map<String, String>对象
	private Map<String, String> jsonMapDES(String subContent) {
		try {
			JSONObject json = new JSONObject();
			
			JSONObject loginData = UserLocalInfo.getJsonUserLocalInfo(getApplicationContext());
			
			try{
				// When the login data has no CompanyId, a fixed company id is sent instead.
				json.put("CompanyId", loginData.getString("CompanyId"));
			}catch(Exception e){
				json.put("CompanyId", "4f5815ff02b8752db500000b");
			}
			json.put("Content",subContent);
			try{
				// OrderID is sent as a number; an empty or non-numeric order id leaves the key out
				// entirely.
				json.put("OrderID", Integer.parseInt(OrderId));
			}catch(Exception e){
			}
			json.put("OrderScore",submitApprise);
			String customerId = loginData.optString("CustomerId");
			json.put("CustomerID", customerId);
			try{
				json.put("CustomerName", loginData.getString("NickName"));
			}catch(Exception e){
				json.put("CustomerName", "");
			}
			// Per-dish results are taken from the list adapter.
			json.put("FoodApps", adapter.getResult());
			
			BaseHttp.jsonObjDES(json);
			// The whole JSON text is DES-encrypted and sent as the single form field "json".
			String jsonDES = DesEcbUtil.encryptDES(json.toString(), "KEY_HERE");
			Map<String, String> map = new HashMap<String, String>();
			map.put("json", jsonDES);
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSONException yields null, and that null is what the request receives as its form
			// map.
			return null;
		}
	}
	
	//缓存评论信息
	private void saveContent(String content){
		// The adapter's current array is stored under "arr", the key onCreate reads to rebuild the
		// list with the user's earlier choices.
		JSONArray arr = adapter.array;
		SharedPreferences.Editor editor = initShare().edit();
		editor.putString("vegetableMessage", content);
		editor.putString("arr", arr.toString());
		editor.commit();
	}
	private void cleanContent(){
		SharedPreferences.Editor editor = initShare().edit();
		// Removes both the text and the array, so onCreate falls back to the order details next
		// time.
		editor.clear();
		editor.commit();
	}
	private String getContent(){
		String content = initShare().getString("vegetableMessage", "");
		return content;
	}
	private SharedPreferences initShare(){
		// Same preferences file that onCreate reads the cached array from.
		SharedPreferences share = getSharedPreferences("vegetableMessage", Context.MODE_PRIVATE);
		return share;
	}
}
