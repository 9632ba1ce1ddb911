/*
 * Runs the app's home screen. It wires the header and tile clicks to other activities, draws the
 * user's avatar according to the stored login type, and relabels tiles from locally stored module
 * names. A Handler, also published through the static wxHandler, drives a chain keyed by arg1:
 * 10001 requests user data from a token and openid, 10002 saves it, 10003 shows the saved avatar
 * and runs UserSev.autoLogin, and 10004 stores order-query results in UrunApp and the login
 * preferences. onStart checks the login state, prompting or auto-logging in, before it redraws the
 * avatar. onResume shows or hides the red dot from DBTools, and the static avatar views and name
 * field let setbitmap snapshot the current avatar without an instance.
 */
package activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import broadcast.ExecuteService;

import com.evrolix.urundc.R;
import com.evrolix.urundc.query.QueryActivity;
import com.evrolix.urundc.wxapi.WXUtil;

import core.AppUpdate;
import core.AsyncRunner;
import core.RequestError;
import core.BaseRequestListener;
import core.LocalXml;
import core.MyToast;
import core.SaveImg;
import core.UrunApp;
import core.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.UserSev;

import tools.DBTools;

import ui.CustomImageView;

/**
 * @comment 订餐查询功能主界面
 *
 *===================================
 * TypeId 1:通知信息
 * 2:订餐查询
 * 3:学生订餐
 * 4:企业团体订餐
 * 5:个人批量订餐
 * 6:当天点餐 
 * 7:个人当天订餐
 * 8:意见反馈
 *===================================
 *
 */
@SuppressWarnings("deprecation")
public class FirstActivity_v2 extends BaseActivity implements View.OnClickListener{
	private LinearLayout ll_main_menuimg;
	private RelativeLayout main_personal, main_query;// 个人订餐和点餐查询布局
	private RelativeLayout student_ordering, main_help_center, main_wish_vegetable, main_idea_response;//学生订餐、服务平台、意见反馈
	private RelativeLayout main_linearLayout_company_Group_buy_oder_food, main_img_benefit;//公司团体订餐
	private TextView main_tv_msg;//通知信息
	/**
	 * Holds the most recent plain ImageView avatar, replaced by setImg, setCustomerImg,
	 * setDefaultUserImg and getIntentImg; setbitmap reads it statically, so one of these must have
	 * run first.
	 */
	private static ImageView useImg;
	/**
	 * Assigned in onCreate before any handler message or onResume can reach it.
	 */
	private static ImageView first_act_red_point;
	
	private int screenWidth;
	private int screenHeight;
	private float density;
	SaveImg si;
	AlertDialog.Builder builder;
	private LinearLayout main_layout_one, main_layout_two,main_layout_three;
	/**
	 * Set to mhandler in onCreate so code outside this activity can post steps of the login chain;
	 * it is null until then and points at the newest instance's handler afterwards.
	 */
	public static Handler wxHandler;
	/**
	 * Shared by every setHeadImg call for reading the avatar file.
	 */
	private static FileInputStream fis = null;
	String uri = null;
	/**
	 * The CustomImageView built by the latest setHeadImg call; setbitmap snapshots it only while
	 * it is still attached to a parent.
	 */
	static CustomImageView civ;
	public static CustomImageView ivUserhead;
	public static CustomImageView ivNoUserhead;
	/**
	 * Filled by setbitmap: the nickname for login type 1, the username for any other type.
	 */
	public static String name;
	public static TextView tvUsername;
	public static TextView tvnoUsername;

	@SuppressWarnings("static-access")
	public Handler mhandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (1==msg.what) {                   //更新消息小红点
				if (DBTools.hasNewMessage()) {
					first_act_red_point.setVisibility(View.VISIBLE);
				}
			}
			switch (msg.arg1) {
				case 10001:						// 获取微信用户数据
					JSONObject wxinfo = (JSONObject) msg.obj;
					try {
						// Passes mhandler and code 10002 so that the fetched user data is handled
						// by the next case of this same switch.
						WXUtil.getUserData(wxinfo.getString("access_token"), wxinfo.getString("openid"),
						mhandler, 10002);
					} catch (JSONException e) {
						e.printStackTrace();
						MyToast.showToast(getApplicationContext(), "微信登录失败！", Toast.LENGTH_SHORT);
					}
					break;
				case 10002:						// 保存用户数据，下载头像
					JSONObject userData = (JSONObject) msg.obj;
					// The next step, 10003, treats msg.obj's string form as the local avatar file
					// path.
					WXUtil.saveUserData(userData, mhandler, 10003);
					break;
				case 10003:
					// A missing or unreadable file makes setHeadImg fall back to the default head
					// image, and the auto-login below still runs.
					setHeadImg(msg.obj.toString());
					//微信登陆成功后，向服务器注册或验证用户是否存在
					UserSev Sev = new UserSev(FirstActivity_v2.this);
					Sev.autoLogin();
					break;
				case 10004:                     // 订单查询结果
					JSONObject obj = (JSONObject) msg.obj;
					try {
						MyToast.showToast(getApplicationContext(), "数据获取完成",
								Toast.LENGTH_SHORT);

						JSONObject ob = obj.getJSONObject("questionResult");
						// Only the first result is used. A non-200 status or an empty array shows
						// the failure toast, while a missing key throws JSONException, which is
						// only printed after the completion toast has already appeared.
						if (200 == ob.getInt("statusCode") && ob.getJSONArray("results").length() > 0) {
							JSONObject obresults = ob.getJSONArray("results").getJSONObject(0);
							UrunApp.orderCount = obresults.getInt("orderCount");

							// commit writes synchronously, so status and customerId are stored
							// before the handler returns.
							SharedPreferences.Editor editor = UrunApp.loginUser.edit();
							editor.putBoolean("status", true);
							editor.putString("customerId",obresults.getString("customerId"));
							editor.commit();
						} else
							Toast.makeText(FirstActivity_v2.this, "获取数据失败！", Toast.LENGTH_LONG).show();

					} catch (JSONException e) {
						e.printStackTrace();
					}

					break;
				default:
					break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views are bound and listeners attached before super.onCreate runs at the end of this
		// method.
		setContentView(R.layout.first_act_v3);
		// Hands the base class the single action name "logined.rename.modules" through setActions.
		this.addActions();
		
		first_act_red_point = (ImageView)findViewById(R.id.first_act_red_point);
		UrunApp.getInstance().addActivity(this);
		// Publishes this instance's handler so external callers can continue the login chain on
		// it.
		wxHandler = mhandler;
		findViewById(R.id.ll_return_img).setVisibility(View.INVISIBLE);
		ll_main_menuimg = (LinearLayout) findViewById(R.id.ll_main_menuimg);
		ll_main_menuimg.setVisibility(View.VISIBLE);
		ll_main_menuimg.setOnClickListener(this);// 头像按钮跳转
		((TextView)findViewById(cn.smssdk.R.id.tv_title)).setText("想点就点");
		
		main_layout_one = (LinearLayout) findViewById(R.id.main_layout_one);// 功能区域layout一
		main_layout_two = (LinearLayout) findViewById(R.id.main_layout_two);// 功能区域layout二
		main_layout_three = (LinearLayout) findViewById(R.id.main_layout_three);// 功能区域layout三
		main_img_benefit = (RelativeLayout) findViewById(R.id.main_img_benefit);// 营销功能
		// 公司团体订餐按钮
		main_linearLayout_company_Group_buy_oder_food=(RelativeLayout) findViewById(R.id.main_linearLayout_company_Group_buy_oder_food);
		student_ordering=(RelativeLayout)findViewById(R.id.student_ordering);//学生订餐
		main_help_center= (RelativeLayout) findViewById(R.id.main_help_center);//服务平台
		main_wish_vegetable= (RelativeLayout) findViewById(R.id.main_wish_vegetable);
		main_idea_response= (RelativeLayout) findViewById(R.id.main_idea_response);//意见反馈
		
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		// densityDpi is dots per inch, for example 480, not a scale factor such as 3.0.
		density = dm.densityDpi;
		// 三个功能区域等分高度
		LinearLayout.LayoutParams layoutParams_one = (LinearLayout.LayoutParams) main_layout_one.getLayoutParams();
		// The same LayoutParams object is given to all three areas, so each gets weight 1 and the
		// parent's spare height splits evenly, for example 900 spare pixels become 300 each;
		// changing it later changes all three.
		layoutParams_one.weight = 1;
		main_layout_one.setLayoutParams(layoutParams_one);
		main_layout_two.setLayoutParams(layoutParams_one);
		main_layout_three.setLayoutParams(layoutParams_one);
		
		main_linearLayout_company_Group_buy_oder_food.setOnClickListener(this);
		main_img_benefit.setOnClickListener(this);
		student_ordering.setOnClickListener(this);
		main_help_center.setOnClickListener(this);
		main_wish_vegetable.setOnClickListener(this);
		main_idea_response.setOnClickListener(this);
		
		// 个人订餐管理按钮
		main_personal = (RelativeLayout) findViewById(R.id.main_personal);// 个人订餐
		main_personal.setOnClickListener(this);

		main_query = (RelativeLayout) findViewById(R.id.main_query);// 点餐查询
		main_query.setOnClickListener(this);
		// These layout ids share the onClick switch below with the tiles bound above.
		for (int id : new int[] { R.id.rl_nologin, R.id.rl_login, R.id.ll_menu_entry, R.id.rl_feedback, R.id.ll_wish }) {
			findViewById(id).setOnClickListener(this);
		}

		super.onCreate(savedInstanceState);
		this.init();
		setMadenghide();
	}
	

	private void addActions(){
		ArrayList<String> actions = new ArrayList<String>();
		actions.add("logined.rename.modules");
		this.setActions(actions);
	}
	
	public void init(){
		SharedPreferences sp = getSharedPreferences("close", Context.MODE_PRIVATE);
		// A missing key yields "", so the service starts unless the "close" preferences hold
		// exactly "false" under closeMessagepush.
		String state=sp.getString("closeMessagepush", "");
		if("false".equals(state))
			return;
		Intent intent=new Intent(this,ExecuteService.class);
		startService(intent);
	}
	@Deprecated
	public static boolean isFirstInstall(Context context){
		SharedPreferences sp = PreferenceManager
			.getDefaultSharedPreferences(context);
		boolean isFirstInstall=sp.getBoolean("com.evrolix.urundc", true);
		if(isFirstInstall){
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("com.evrolix.urundc", false);
			edit.commit();
		}
		return isFirstInstall;
	}
	
	@Deprecated
	public void firstUse(){
		AlertDialog.Builder buiider=new AlertDialog.Builder(this);
		buiider.setMessage("客官：首次点餐可一元购买一份哦~\n");
		buiider.setCancelable(false);
		buiider.setNegativeButton("了解", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getSharedPreferences("base", Context.MODE_PRIVATE).edit().putBoolean("firstUse", false).commit();
						dialog.dismiss();
					}
				});
		AlertDialog create = buiider.create();
		create.show();
		Bundle params=new Bundle();
		params.putString("Imei",Util.getTel(getApplicationContext())[0]);
		AsyncRunner.HttpGet(new BaseRequestListener(){

			@Override
			public void onReading() {
				super.onReading();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
			}

			@Override
			public void onRequestError(RequestError error) {
				super.onRequestError(error);
			}
			
		});
	}

		
	

	@Override
	protected void onNewIntent(Intent intent) {
		// Replacing the stored intent lets getIntentImg read the new extras instead of those that
		// first started the activity.
		this.setIntent(intent);
		this.getIntentImg();
		super.onNewIntent(intent);
	}



	//屏幕显示时调用
	@Override
	protected void onStart() {
		// The login check runs before the avatar redraw on each return to the screen; for type 0
		// it may show the login prompt.
		login();
		setImg();
		super.onStart();

	}

	//屏幕显示在最前端时调用	
	@Override
	protected void onResume() {
		super.onResume();
		DBTools db = new DBTools(this);
		db.open();
		// Unlike the handler, this hides the dot again when there are no new messages.
		if(DBTools.hasNewMessage()){
			first_act_red_point.setVisibility(View.VISIBLE);
		}else{
			first_act_red_point.setVisibility(View.GONE);
		}
	}


	@Override
	protected void onRestart() {
		super.onRestart();
	}


	public void setLayoutHight(LinearLayout linearLayout){
	}
	
	//Img是头像，信息部分
	@SuppressWarnings("static-access")
	private void setImg(){
		// Clearing first leaves exactly one avatar view for types 0, 1 and 2; any other stored
		// type leaves the container empty.
		ll_main_menuimg.removeAllViews();
		// currenlogtype values: 0 means not logged in, 1 means WeChat login (it uses the stored
		// "uri" avatar path when present), and 2 means phone login.
		int logType = UrunApp.loginUser.getInt("currenlogtype", 0);
		switch (logType) {
		case 0: //未登录
			setCustomerImg(R.drawable.use_img);
			break;
		case 1: //微信登录
			// An empty stored "uri" skips the file lookup and shows the plain default image.
			if (!UrunApp.loginUser.getString("uri", "").equals("")) {
				this.setHeadImg(UrunApp.loginUser.getString("uri", ""));
			} else {
				useImg = new ImageView(this);
				useImg.setImageDrawable(this.getResources().getDrawable(R.drawable.use_img));
				ll_main_menuimg.addView(useImg);
			}
			break;
		case 2: // 手机登录
			setCustomerImg(R.drawable.icon_head);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Does not clear the container; callers that need a single avatar must call removeAllViews
	 * first, as setImg does.
	 */
	private void setCustomerImg(int imgId){
		useImg = new ImageView(this);
		useImg.setImageDrawable(FirstActivity_v2.this.getResources().getDrawable(imgId));
		if (ll_main_menuimg != null) {
		ll_main_menuimg.addView(useImg);
		ll_main_menuimg.invalidate();
		} 
	}
	
	/**
	 * Type 0 shows the login prompt. Any other type starts an auto-login unless UserSev.type is
	 * already 1, the value canOpen treats as logged in, so a finished login is not repeated on
	 * every onStart.
	 */
	private void login(){
		int logType = UrunApp.loginUser.getInt("currenlogtype", 0);
		if (logType == 0) {
		 regAler();
		} else {
		  if(UserSev.type!=1){
			UserSev Sev = new UserSev(FirstActivity_v2.this);
			Sev.autoLogin();
		  }
		}
	}
	
	/**
	 * Returns true whenever an intent is present, whether or not it carries a "headimg" path. A
	 * null intent with login type 2 redraws the phone-login head and re-runs login.
	 */
	public boolean getIntentImg(){
		Intent in = getIntent();
		boolean wxLogin = false;
		if (in != null) {
			if (in.getStringExtra("headimg") != null
					&& !in.getStringExtra("headimg").equals("")) {
				this.setHeadImg(in.getStringExtra("headimg"));
			}
			UserSev Sev = new UserSev(FirstActivity_v2.this);
			Sev.autoLogin();
			wxLogin = true;
		} else {
			if (UrunApp.loginUser.getInt("currenlogtype", 0) == 2) {
				ll_main_menuimg.removeAllViews();
				useImg = new ImageView(FirstActivity_v2.this);
				useImg.setImageDrawable(FirstActivity_v2.this.getResources().getDrawable(R.drawable.icon_head));
				FirstActivity_v2.this.ll_main_menuimg.addView(useImg);		//把头像放进去
				login();
			}
		}
		return wxLogin;
	}
	
	// 未登录情况下
	public void regAler() {

		// Because builder stays set after the first prompt, the prompt appears at most once per
		// activity instance; later type-0 onStart calls show nothing.
		if (builder == null) {
			builder = new AlertDialog.Builder(this);
			builder.setMessage("客官登录了才能提交订单喔！");
			builder.setPositiveButton("去登录！",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							Intent regAct=new Intent(FirstActivity_v2.this,Register_v2.class);
							startActivity(regAct);
						}
					});
			builder.setNegativeButton("先逛逛！",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {

						}
					});
			builder.create().show();
		}
	}

	/**
	 * imgUrl is used as a local file path; a missing file or an IOException replaces the avatar
	 * with the default head.
	 */
	public void setHeadImg(String imgUrl) {
		File filepath = new File(imgUrl);
		Util.showSystemLog(filepath + "," + filepath.getAbsolutePath() + ","
				+ filepath.getPath());
		civ = new CustomImageView(FirstActivity_v2.this);
		try {
			if (filepath.exists()) {
				fis = new FileInputStream(filepath);
				Bitmap bitmap = BitmapFactory.decodeStream(fis);
				civ.setMSrc(bitmap);
				ll_main_menuimg.removeAllViews();
				ll_main_menuimg.addView(civ);
				ll_main_menuimg.invalidate();

				// The stream is closed only after the view has been swapped in on the success
				// path.
				fis.close();
			} else {
				setDefaultUserImg();
			}
		} catch (IOException e) {
			setDefaultUserImg();
			e.printStackTrace();
		}
	}

	/**
	 * Clears the container before adding, so it always leaves a single default head when the
	 * container exists.
	 */
	public void setDefaultUserImg() {
		useImg = new ImageView(this);
		useImg.setImageDrawable(this.getResources().getDrawable(
				R.drawable.icon_head));
		if (ll_main_menuimg != null) {
			ll_main_menuimg.removeAllViews();
			ll_main_menuimg.addView(useImg);
		}
	}
	
	//功能模块加载时显示对应的文本
	private void setTextViewValue(int id, String content){
		TextView v = (TextView) findViewById(id);
		if (v!=null) {
		   v.setText(content);
		} 
	}
	
	/**
	 * Reads a JSON array from the local "ModuleNames" store and relabels the tile whose TypeId
	 * matches each entry. For example, [{"TypeId":2,"Name":"Orders"}] sets main_tv_query to
	 * "Orders". Unknown TypeIds are ignored, a missing Name gives "", and a missing TypeId throws,
	 * which ends the loop for the remaining entries.
	 */
	public void doInCurrenAct(String action){
		Util.showSystemLog(action);
		main_tv_msg = (TextView) findViewById(R.id.main_tv_msg);
		String modules = LocalXml.getStringBy(getApplicationContext(), "ModuleNames", "ModuleNames");
		// An empty value means nothing has been stored, so parsing is skipped; the base action
		// handler still runs in every case.
		if (!modules.equals("")) {
			try {
				JSONArray jsonArray = new JSONArray(modules);
				int len = jsonArray.length();
				for(int i = 0;i<len;i++){
					JSONObject j = jsonArray.getJSONObject(i);
					// This local variable hides the static name field inside the loop.
					String name = j.optString("Name");
					int id = j.getInt("TypeId");
					switch (id) {
					case 1:
						setTextViewValue(R.id.main_tv_msg, name);
						break;
					case 2:
						setTextViewValue(R.id.main_tv_query, name);
						break;
					case 3:
						setTextViewValue(R.id.main_tv_student, name);
						break;
					case 4:
						setTextViewValue(R.id.main_tv_company_reservation, name);
						break;
					case 5:
						setTextViewValue(R.id.main_tv_personal_reservation, name);
						break;
					case 6:
						setTextViewValue(R.id.main_tv_company_immediate, name);
						break;
					case 7:
						setTextViewValue(R.id.main_tv_personal_immediate, name);
						break;
					case 8:
						setTextViewValue(R.id.main_tv_idea_response, name);
						break;
					default:
						break;
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		super.doInCurrenAct(action);
	}
	

	// 点击事件
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_nologin: // 未登录界面，快速登录（废弃）
			Intent fastlogin1 = new Intent(this, FastLogin.class);
			startActivityForResult(fastlogin1, 0);
			break;
		case R.id.rl_login:	// 已经登录成功界面快速登录（废弃）
			Intent fastlogin2 = new Intent(this, FastLogin.class);
			startActivityForResult(fastlogin2, 0);
			break;
		case R.id.ll_menu_entry:	// 进入主界面
			Intent collectionList2 = new Intent(this, MainActivity.class);// MainActivity
			collectionList2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(collectionList2);// 进入主界面
			break;
		case R.id.rl_feedback:	// 意见反馈
			Intent feedBack = new Intent(this, FeedBack.class);
			startActivity(feedBack);
			break;
		case R.id.ll_wish: // 心愿菜单
			Intent wishMenu = new Intent(this, WishMenu.class);
			startActivity(wishMenu);
			break;
		case R.id.main_img_benefit: // 营销功能模块
			Intent benefit= new Intent(this, SpecialOffersActivity.class);
			startActivity(benefit);
			break;
		case R.id.main_query: // 点餐查询，订单列表页面
			// canOpen checks loginUser again and also the UserSev login state before the query
			// screen opens.
			if (UrunApp.loginUser != null) {
				if (canOpen()) {
					Intent dataQuery = new Intent(this, QueryActivity.class);
					startActivity(dataQuery);
				}
			}
			break;
		case R.id.student_ordering:	// 学生订餐，暂未开放
			MyToast.showToast(this, "敬请期待", Toast.LENGTH_SHORT);
			break;
		case R.id.main_linearLayout_company_Group_buy_oder_food: // 公司团体订餐，公司团体订餐模块
			// An absent or empty CusCompanyId means company ordering is not enabled; otherwise
			// MainActivity opens with type 3.
			if(UrunApp.loginUser.getString("CusCompanyId", "").equals("")){
				MyToast.showToast(this, "亲，你尚未开通公司订餐～",
						Toast.LENGTH_LONG);						
			} else {
				Intent companyIntent = new Intent(this, MainActivity.class);
				companyIntent.putExtra("type", 3);
				startActivity(companyIntent);				
			}
			break;
		case R.id.main_personal: // 个人订餐
			Intent collectionList1 = new Intent(this, MainActivity.class);
			startActivity(collectionList1);
			break;
		case R.id.main_help_center: // 服务平台
			if(UrunApp.loginUser.getString("CusCompanyId", "").equals("")){
				MyToast.showToast(this, "亲，你尚未开通公司订餐～",
						Toast.LENGTH_LONG);						
			} else {
				Intent in = new Intent(this, MainActivity.class);
				in.putExtra("type", 3);
				// Same gate and type as the company tile, plus subType 3.
				in.putExtra("subType", 3);
				startActivity(in);
			}
			break;
		case R.id.main_wish_vegetable: // 美丽生活
			Intent in = new Intent(this, MainActivity.class);
			in.putExtra("subType", 3);
			startActivity(in);
			break;
		case R.id.main_idea_response: // 意见反馈	
			Intent mIntent = new Intent(this, BenefitAct.class);
			startActivity(mIntent);
			break;
		case R.id.ll_main_menuimg:  // 用户信息按钮
			if (canOpen()) {
				Intent useAct = new Intent(this, AccountAct.class);
				startActivity(useAct);
			}
			break;
		default:
			break;
		}
	}
	

	/**
	 * Without a stored login type it sends the user to Register_v2. Otherwise UserSev.type
	 * decides: 1 allows opening, 0 refuses silently, 2 shows a logging-in toast, 3 reports the
	 * failed auto-login and opens Register_v2, and any other value refuses. For example, type 2
	 * with UserSev.type 2 shows "登录中..." and returns false.
	 */
	public boolean canOpen() {
		boolean isOpen = false;
		int type = UserSev.type;
		if (UrunApp.loginUser == null
				|| UrunApp.loginUser.getInt("currenlogtype", 0) == 0) {
			MyToast.showToast(getApplicationContext(), "请先登录或注册!!", Toast.LENGTH_SHORT);
			Intent regAct=new Intent(this,Register_v2.class);
			startActivity(regAct);
			return false;
		}
		Util.showSystemLog("type:" +type);
		switch (type) {
		case 0:
			break;
		case 1:
			isOpen = true;
			break;
		case 2:
			MyToast.showToast(getApplicationContext(), "登录中...",
					Toast.LENGTH_SHORT);
			isOpen = false;
			break;
		case 3:
			MyToast.showToast(getApplicationContext(), "自动登录失败！请重新登录～",Toast.LENGTH_SHORT);
			Intent regAct=new Intent(this,Register_v2.class);
			startActivity(regAct);
			isOpen = false;
			break;
		}
		return isOpen;
	}

	/**
	 * Snapshots the avatar currently on screen through the view's drawing cache and sets name as a
	 * side effect. Login type 1 uses civ when a "uri" is stored and civ is attached; every other
	 * case uses useImg.
	 */
	public static Bitmap setbitmap() {
		Bitmap bitmap;
		if (UrunApp.loginUser.getInt("currenlogtype", 0) == 1) {
			if (!UrunApp.loginUser.getString("uri", "").equals("") && civ.getParent() != null) {
				civ.setDrawingCacheEnabled(true);
				// The drawing cache is enabled only around the copy, and createBitmap takes its
				// contents before the cache is switched off.
				bitmap = Bitmap.createBitmap(civ.getDrawingCache());
				civ.setDrawingCacheEnabled(false);
			} else {
				useImg.setDrawingCacheEnabled(true);
				bitmap = Bitmap.createBitmap(useImg.getDrawingCache());
				useImg.setDrawingCacheEnabled(false); 
			}
			name = UrunApp.loginUser.getString("nickname", "");
		} else {
			useImg.setDrawingCacheEnabled(true);
			bitmap = Bitmap.createBitmap(useImg.getDrawingCache());
			useImg.setDrawingCacheEnabled(false); 
			name = UrunApp.loginUser.getString("username", "");
		}
			
		return bitmap;
	}

	

	/**
	 * 菜单及返回键事件， 包括按键效果
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {		// 回退键退出程序
		// Only the first back press, with repeat count 0, opens the confirmation; returning false
		// without calling super keeps back from finishing the activity on its own.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确定要退出吗?\n");
			builder.setCancelable(false);
			builder.setPositiveButton("退出",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {
							// Resetting UserSev.type to 0 makes login() auto-login again on the
							// next start, before the updater is torn down and the app-wide exit
							// runs.
							UserSev.type = 0;
							AppUpdate.getInstance(FirstActivity_v2.this)
								.destroy();
							UrunApp.getInstance().exit();
							finish();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else {
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				// The menu key opens the options menu and is then also passed to the base handler.
				super.openOptionsMenu();
			}
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}


}
