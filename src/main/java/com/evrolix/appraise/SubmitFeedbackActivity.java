/*
 * Runs a feedback screen where the user writes text for one of six categories, attaches photos and
 * voice recordings, and posts everything as one Volley multipart request. setData reads the
 * category index from preferences and sets the title label, and later code compares that label's
 * text to decide behaviour. The dishes label routes editing to EditActivity, and the wish-menu
 * label changes the empty-text prompt. Before leaving for the camera, gallery or recorder, and in
 * onPause, the draft text is saved to the "SubmitContent" preferences, and onResume puts it back.
 * Leaving through back or after a successful upload clears the photo list and both preference
 * files.
 */
package com.evrolix.appraise;

import activity.EditActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Selection;
import android.text.Spannable;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evrolix.appraise.adapter.PhotoGridViewAdapter;
import com.evrolix.urundc.R;

import core.DesEcbUtil;
import core.MultipartRequest;
import core.UrunApp;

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

import org.json.JSONException;
import org.json.JSONObject;

import tools.UpLoadArgument;

public class SubmitFeedbackActivity extends Activity implements OnClickListener, OnItemClickListener {

	private AppraiseGridView submit_feedback_act_gridview;
	private TextView submit_feedback_act_submit;
	private TextView submit_feedback_act_state;
	private TextView submit_feedback_act_back;
	private EditText submit_feedback_act_edittext;
	private ImageView submit_feedback_act_huatong;
	private int position;
	private PhotoGridViewAdapter adapter;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * the camera result from the crop result.
	 */
	private final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private final int PHOTO_REQUEST_CUT = 3;// 裁剪
	private RequestQueue mQueue;

	/**
	 * The name is computed once, when the activity instance is constructed, so every camera shot
	 * taken on this screen writes to the same file that crop later reads.
	 */
	File tempFile = new File(Environment.getExternalStorageDirectory(),
			getPhotoFileName());

	/**
	 * Folder for the cropped pictures; setPicToView creates it on first use.
	 */
	String url = Environment.getExternalStorageDirectory()
			+ "/com.example/";
	/**
	 * Keeps the list reference that RecordActivity.recordPath held at construction; onResume and
	 * the upload both read recordings from it.
	 */
	private List<Map<String, Object>> recordPath = RecordActivity.recordPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.submit_feedback_act_xml);
		init();
		setData();
		adapter = new PhotoGridViewAdapter(this);
		submit_feedback_act_gridview.setAdapter(adapter);
		// Relies on setData having already set the label; only the dishes category (index 2) sends
		// the current text to EditActivity, and the edited text comes back through the
		// "EditActEdit" preferences in setEditContent.
		if(submit_feedback_act_back.getText().equals("关于菜式")){
			submit_feedback_act_edittext.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(SubmitFeedbackActivity.this,EditActivity.class);
					intent.putExtra("selectData", submit_feedback_act_edittext.getText().toString());
					startActivity(intent);
				}
			});
		}
	}
	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";

	}

	private void setData() {
		SharedPreferences sp = getSharedPreferences("ThirdFragmentPosition",
				MODE_PRIVATE);
		// A missing key gives 0, the app category; an index outside 0 to 5 leaves the label as the
		// layout set it, while TypeId is still sent as index plus one.
		position = sp.getInt("ThirdFragmentPosition", 0);
		switch (position) {
		case 0:
			submit_feedback_act_back.setText("关于APP");
			break;
		case 1:
			submit_feedback_act_back.setText("关于送餐时间");
			break;
		case 2:
			submit_feedback_act_back.setText("关于菜式");
			break;
		case 3:
			submit_feedback_act_back.setText("关于价格");
			break;
		case 4:
			submit_feedback_act_back.setText("关于活动");
			break;
		case 5:
			submit_feedback_act_back.setText("心愿菜单");
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.submit_feedback_act_back:
			// Same cleanup as the hardware back key in onKeyDown, then the screen closes.
			PhotoObject.cleanList();
			clearSharePreferences();
			cleanContent();
			finish();
			break;
		case R.id.submit_feedback_act_submit:
			submit();
			break;
		case R.id.submit_feedback_act_huatong:
			// Saves the draft first so onResume can restore it when the recorder returns.
			saveContent(submit_feedback_act_edittext.getText().toString());
			startActivity(new Intent(this, RecordActivity.class));
			break;
		default:
			break;
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
	long id) {
	// Only the cell whose index equals the number of stored picture paths opens the chooser; with
	// two pictures that is index 2.
	if (position == CompressionBimp.localUrl.size()) {
	new PopupWindows(this, submit_feedback_act_gridview);
	}
	}
	/**
	 * 拍照
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(tempFile));
		startActivityForResult(openCameraIntent, PHOTO_REQUEST_TAKEPHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera or crop ends the flow without adding any picture.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {

		case PHOTO_REQUEST_TAKEPHOTO:
			// photo() passed EXTRA_OUTPUT, so the camera wrote the image to tempFile rather than
			// into data; cropping starts from that file.
			crop(Uri.fromFile(tempFile));
			break;

		case PHOTO_REQUEST_CUT:
			// Because crop() set return-data, the cropped bitmap arrives inside this Intent's
			// extras under "data".
			if (data != null) {
				setPicToView(data);

			}
			break;
		}
	}
	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param picdata
	 */
	@SuppressWarnings("null")
	private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) { 
            Bitmap photo = extras.getParcelable("data"); 
            
        	FileOutputStream destFile = null;
        	
            // mkdirs builds the whole folder path the first time a picture is saved.
            File ba=new File(url);
            if(!ba.exists()){
            	ba.mkdirs();
            }
            String photoName=getPhotoFileName();
            File out=new File(url+photoName);
            try {
            destFile = new FileOutputStream(out);
            photo.compress(Bitmap.CompressFormat.PNG, 60, destFile );
	    }catch (FileNotFoundException e) {
	        e.printStackTrace();
	        // If the file cannot be opened, the method stops before the path is added; finally
	        // still runs but finds the stream null.
	        return;
	    }finally{
	        if(destFile!=null){
	        	try {
	        		destFile.flush();
	        		destFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

	        }
	    } 
          // The path is added only after the stream is closed, then the adapter is told to redraw
          // the grid.
          String pitURL=url+photoName;
          CompressionBimp.localUrl.add(pitURL);
 	      adapter.notifyDataSetChanged();
       }  	      
	}
	/**
	 * 剪切图片
	 * 
	 * @param uri
	 */
	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪框的比例，1：1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		// Makes the crop screen return the bitmap inline, which setPicToView reads.
		intent.putExtra("return-data", true);
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	private void submit() {
		String content = submit_feedback_act_edittext.getText()
				.toString();
		if(submit_feedback_act_back.getText().equals("心愿菜单")){
			// Only an empty field is rejected, so text made only of spaces is still sent; the two
			// branches differ only in the prompt shown.
			if (("").equals(content) || content.length() <= 0) {
				Toast.makeText(this, "客官~麻烦提出您想吃的菜^_^",
						Toast.LENGTH_SHORT).show();
				return;
			}
		}else{
			  if (("").equals(content) || content.length() <= 0) {
					Toast.makeText(this, "客官~麻烦提出宝贵意见^_^",
							Toast.LENGTH_SHORT).show();
					return;
				}
		}

		volleyUpLoad(content);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Cleans up and then still passes the key to the superclass, which handles the back press
		// as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PhotoObject.cleanList();
			clearSharePreferences();
			cleanContent();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Keeps the typed text for onResume, unless the screen is closing and has cleared it.
		if (!isFinishing()) {
			saveContent(submit_feedback_act_edittext.getText().toString());
		}
	}

	@Override
	protected void onDestroy() {
		// The queue exists only after a first submit; stopping it ends its dispatcher threads
		// along with the screen.
		if (mQueue != null) {
			mQueue.stop();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The recording label and its colour reflect whether the shared recording list holds any
		// entry.
		if (recordPath != null && recordPath.size() > 0) {
			submit_feedback_act_state.setText("已录音");
			submit_feedback_act_state.setTextColor(Color
					.parseColor("#000000"));
		} else {
			submit_feedback_act_state.setText("未录音");
			submit_feedback_act_state.setTextColor(Color
					.parseColor("#C3C3C3"));
		}
		setEditContent();
	}

	private void setEditContent() {
		// Dishes text is read from the "EditActEdit" file written by the editing screen; other
		// categories restore the draft from "SubmitContent".
		if(submit_feedback_act_back.getText().equals("关于菜式")){
			SharedPreferences sharedPreferences = getSharedPreferences("EditActEdit", Context.MODE_PRIVATE);
			submit_feedback_act_edittext.setText(sharedPreferences.getString("EditActEdit",""));
		}else{
			submit_feedback_act_edittext.setText(getContent());
		}
		CharSequence text = submit_feedback_act_edittext.getText();
		// After setText the cursor would sit at the start, so it is moved to the end of the
		// restored text.
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	private void clearSharePreferences() {
		SharedPreferences sharedPreferences = getSharedPreferences("EditActEdit", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		// Clears every key in the "EditActEdit" file, not only the one key read in setEditContent.
		editor.clear();
		editor.commit();
	}

	private void init() {
		submit_feedback_act_back = (TextView) findViewById(R.id.submit_feedback_act_back);
		submit_feedback_act_submit = (TextView) findViewById(R.id.submit_feedback_act_submit);
		submit_feedback_act_state = (TextView) findViewById(R.id.submit_feedback_act_state);

		submit_feedback_act_huatong = (ImageView) findViewById(R.id.submit_feedback_act_huatong);
		submit_feedback_act_edittext = (EditText) findViewById(R.id.submit_feedback_act_edittext);
		submit_feedback_act_gridview = (AppraiseGridView) findViewById(R.id.submit_feedback_act_gridview);

		submit_feedback_act_back.setOnClickListener(this);
		submit_feedback_act_submit.setOnClickListener(this);
		submit_feedback_act_huatong.setOnClickListener(this);
		submit_feedback_act_gridview.setOnItemClickListener(this);
	}
	
	/**
	 * Full-screen, focusable chooser shown from the bottom of the grid, offering the camera, the
	 * gallery or cancel.
	 */
	public class PopupWindows extends PopupWindow {

		@SuppressWarnings("deprecation")
		public PopupWindows(final Context mContext, View parent) {

			View view = View
					.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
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

	         //设置控件相应的点击事件
			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Saves the draft before leaving so the text survives the camera and crop
					// screens.
					saveContent(submit_feedback_act_edittext.getText().toString());
					photo();
					dismiss();
				}
			});
			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					saveContent(submit_feedback_act_edittext.getText().toString());
					// Passes this class under "class" so the gallery screen receives the calling
					// screen.
					Intent intent=new Intent(SubmitFeedbackActivity.this,SelectGroupPhotoActivity.class);
					intent.putExtra("class", SubmitFeedbackActivity.class);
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
	
	// volley上传
		private void volleyUpLoad(String content) {
			// Server address from the "ip" entry of UrunApp.ipandport, empty if absent, followed
			// by the endpoint path.
			String REQUEST_URL = UrunApp.ipandport.getString(
					 "ip", "") + ApiConfig.idea_submit;
			final ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage("拼命提交数据中...");
			dialog.setCanceledOnTouchOutside(false);
			// The key listener below swallows every key and touches outside are off, so the dialog
			// stays up until a callback dismisses it.
			dialog.setOnKeyListener(dialogInterface);
			dialog.show();
			// Created on first submit and reused for later submits while the screen lives.
			if (mQueue == null) {
				mQueue = Volley.newRequestQueue(this);
			}
			MultipartRequest request = new MultipartRequest(REQUEST_URL,
					new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dialog.dismiss();
							Toast.makeText(SubmitFeedbackActivity.this, "请求网络失败",
									Toast.LENGTH_LONG).show();
						}
					}, new Listener<String>() {
						@Override
						public void onResponse(String response) {
							dialog.dismiss();
							try {
								JSONObject object = new JSONObject(response);
								// Success is signalled by StatusCode 200 in the JSON body, not by
								// the HTTP status; any other code shows the server's Message, and
								// a missing key or bad JSON leads to the generic failure toast.
								if (object.getInt("StatusCode") == 200) {
									cleanContent();
									Toast.makeText(SubmitFeedbackActivity.this,
											"评论成功,感谢您提出宝贵意见^_^",
											Toast.LENGTH_LONG).show();
									PhotoObject.cleanList();
									clearSharePreferences();
									finish();
								} else {
									Toast.makeText(SubmitFeedbackActivity.this,
											object.getString("Message"),
											Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(SubmitFeedbackActivity.this, "提交失败,请稍后重试",
										Toast.LENGTH_LONG).show();
							}
						}
					}, UpLoadArgument.fileUpLoadName(recordPath),
					UpLoadArgument.upLoadFileList(recordPath),
					jsonMapDES(content));
			// Three-minute timeout with one retry; Volley adds timeout times the multiplier before
			// retrying, so the retry waits 180000 + 180000 × 1.0 = 360000 ms.
			request.setRetryPolicy(new DefaultRetryPolicy(
					3*60*1000,
					1,
					1.0f));
			mQueue.add(request);

		}

		/**
		 * Returns true for every key, so back cannot dismiss the progress dialog while uploading.
		 */
		DialogInterface.OnKeyListener dialogInterface = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return true;
			}
		};

		/**
		 * Builds the JSON payload, runs it through BaseHttp.jsonObjDES, encrypts its text with
		 * DesEcbUtil and returns it under the "json" form field; it returns null when a
		 * JSONException occurs.
		 */
		private Map<String, String> jsonMapDES(String content) {
			JSONObject json = new JSONObject();
			String result = null;
			try {
				json.put("Content", content);
				JSONObject data =UserLocalInfo
					.getJsonUserLocalInfo(getApplicationContext());
				// Any failure reading the nickname, including a null user object, sends an empty
				// name instead.
				try{
					json.put("CustomerName", data.getString("NickName"));
				}catch(Exception e){
					json.put("CustomerName", "");
				}
				try{
					// Any failure reading the company id falls back to the fixed id below.
					json.put("CompanyId", data.getString("CompanyId"));
				}catch(Exception e){
					json.put("CompanyId", "4f5815ff02b8752db500000b");
				}
				// The category index plus one, so the dishes category (index 2) is sent as 3.
				json.put("TypeId", position + 1);
				JSONObject obj = UserLocalInfo
						.getJsonUserLocalInfo(this);
				// optString yields an empty string when the key is absent.
				String customer = obj.optString("CustomerId");
				json.put("CustomerID",customer);
				BaseHttp.jsonObjDES(json);
				result = DesEcbUtil.encryptDES(json.toString(),
						"12345678");
				Map<String, String> map = new HashMap<String, String>();
				map.put("json", result);
				return map;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		/**
		 * Stores the draft under one key in the "SubmitContent" file, written synchronously with
		 * commit.
		 */
		private void saveContent(String content){
			SharedPreferences sp = initShare();
			Editor editor = sp.edit();
			editor.putString("SubmitContent", content);
			editor.commit();
		}
		private void cleanContent(){
			SharedPreferences sp = initShare();
			Editor editor = sp.edit();
			// Clears the whole "SubmitContent" file, which holds only the draft.
			editor.clear();
			editor.commit();
		}
		
		private String getContent(){
			SharedPreferences sp = initShare();
			String content=sp.getString("SubmitContent", "");
			return content;
		}
		private SharedPreferences initShare(){
			SharedPreferences mConfig = getSharedPreferences("SubmitContent", MODE_PRIVATE);
			return mConfig;
		}
}
