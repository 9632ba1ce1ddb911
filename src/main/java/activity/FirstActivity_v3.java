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

public class FirstActivity_v3 extends BaseActivity implements View.OnClickListener {

	
	private RelativeLayout main_query;
	private RelativeLayout main_personal;
	private RelativeLayout main_img_benefit;
	private LinearLayout main_linearLayout_company_Group_buy_oder_food;
	private RelativeLayout student_ordering;
	private RelativeLayout main_help_center;
	private RelativeLayout main_wish_vegetable;
	private RelativeLayout main_idea_response;
	private LinearLayout ll_main_menuimg;
	private static ImageView useImg;
	private static FileInputStream fis = null;
	private float density;
	private int screenHeight;
	private int screenWidth;
	private static ImageView first_act_red_point;
	private LinearLayout main_layout_one;
	private LinearLayout main_layout_two;
	private LinearLayout main_layout_three;
	String uri = null;
	private TextView main_tv_msg;

	static CustomImageView civ;
	public static TextView tvUsername;
	public static TextView tvnoUsername;
	public static CustomImageView ivUserhead;
	public static CustomImageView ivNoUserhead;
	public static Handler wxHandler;
	public  static String name;
	
	/**
	 * Two independent checks run on every message: what == 1 refreshes the red point, and arg1
	 * picks a step. Steps 10001, 10002 and 10003 form a chain, each passing mhandler and the next
	 * code so the result comes back here.
	 */
	public Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (1 == msg.what) {
				if (DBTools.hasNewMessage()) {
					first_act_red_point.setVisibility(View.VISIBLE);
				}
			}
			switch (msg.arg1) {
			case 10001:  // 微信授权token
				JSONObject wxinfo = (JSONObject) msg.obj;
				try {

					WXUtil.getUserData(wxinfo.getString("access_token"),
							wxinfo.getString("openid"), mhandler,
							10002);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(FirstActivity_v3.this, "\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff01",
							Toast.LENGTH_LONG).show();
				}
				break;
			case 10002:   // 微信用户信息
				JSONObject userData = (JSONObject) msg.obj;
				WXUtil.saveUserData(userData, mhandler,
						10003);
				break;
			case 10003:  // 微信头像
				setHeadImg(msg.obj.toString());
				new UserSev(FirstActivity_v3.this).autoLogin();
				break;
			case 10004:
				JSONObject obj = (JSONObject) msg.obj;
				try {
					MyToast.showToast(getApplicationContext(), "\u6570\u636e\u83b7\u53d6\u5b8c\u6210", Toast.LENGTH_SHORT);
						
					// Expects
					// {"questionResult":{"statusCode":200,"results":[{"orderCount":..,"customerId":..}]}}.
					// Only the first result is used; a missing key throws and skips the rest of
					// the step.
					obj=obj.getJSONObject("questionResult");
					  int si = obj.getInt("statusCode");
					  if (si == 200 && obj.getJSONArray("results").length()>0) {
							JSONObject ob=obj.getJSONArray("results").getJSONObject(0);
							UrunApp.orderCount=ob.getInt("orderCount");
							SharedPreferences.Editor ee = UrunApp.loginUser.edit();
			    			ee.putBoolean("status", true);
			    			ee.putString("customerId", ob.getString("customerId"));
			    			ee.commit();
					} else {
						Toast.makeText(FirstActivity_v3.this, "\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff01",
								Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}

		}
	};
	SaveImg si;

	/**
	 * super.onCreate runs last, after setContentView, init and addActions, so the layout and
	 * action list already exist when the base class's onCreate runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.first_act_v3);
		first_act_red_point = (ImageView) findViewById(R.id.first_act_red_point);
		UrunApp.getInstance().addActivity(this);

		// Static, so whoever posts login results reaches the handler of the most recently created
		// instance.
		wxHandler = mhandler;
		
		findViewById(R.id.ll_return_img).setVisibility(View.INVISIBLE);
		ll_main_menuimg = (LinearLayout) findViewById(R.id.ll_main_menuimg);
		ll_main_menuimg.setVisibility(View.VISIBLE);
		ll_main_menuimg.setOnClickListener(this);

		TextView tv_title = (TextView) findViewById(cn.smssdk.R.id.tv_title);
		tv_title.setText("\u60f3\u70b9\u5c31\u70b9");

		main_layout_one = (LinearLayout) findViewById(R.id.main_layout_one);
		main_layout_two = (LinearLayout) findViewById(R.id.main_layout_two);
		main_layout_three = (LinearLayout) findViewById(R.id.main_layout_three);
		// 每日优惠大图片
		main_img_benefit = (RelativeLayout) findViewById(R.id.main_img_benefit);
		// 公司订餐
		main_linearLayout_company_Group_buy_oder_food = (LinearLayout) findViewById(R.id.main_linearLayout_company_Group_buy_oder_food);
		// 学生订餐
		student_ordering = (RelativeLayout) findViewById(R.id.student_ordering);
		// 订餐须知
		main_help_center = (RelativeLayout) findViewById(R.id.main_help_center);
		// 许愿蔬菜
		main_wish_vegetable = (RelativeLayout) findViewById(R.id.main_wish_vegetable);
		// 意见响应
		main_idea_response = (RelativeLayout) findViewById(R.id.main_idea_response);

		// 获取屏幕的分辨率
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();

		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;

		// This holds densityDpi, such as 320, not a scale factor such as 2.0.
		density = dm.densityDpi;

		android.widget.LinearLayout.LayoutParams layoutParams_one = (android.widget.LinearLayout.LayoutParams) main_layout_one
				.getLayoutParams();
		// One params object with weight 1 is shared by all three rows, so each gets an equal share
		// of the free space.
		layoutParams_one.weight = 1;
		main_layout_one.setLayoutParams(layoutParams_one);
		main_layout_two.setLayoutParams(layoutParams_one);
		main_layout_three.setLayoutParams(layoutParams_one);

		// 给订餐公司批量订餐控件设置监听事件
		main_linearLayout_company_Group_buy_oder_food.setOnClickListener(this);

		// 为每日优惠大图片设置监听事件
		main_img_benefit.setOnClickListener(this);

		// 给学生订餐设置监听事件
		student_ordering.setOnClickListener(this);

		// 给订餐帮助设置监听事件
		main_help_center.setOnClickListener(this);

		// 给许愿蔬菜设置监听事件
		main_wish_vegetable.setOnClickListener(this);
		// 意见响应
		main_idea_response.setOnClickListener(this);
		// 为个人设置设置监听事件
		main_personal = (RelativeLayout) findViewById(R.id.main_personal);
		main_personal.setOnClickListener(this);
		// 给查询按钮添加监听
		main_query = (RelativeLayout) findViewById(R.id.main_query);
		main_query.setOnClickListener(this);// 查询
		init();
		addActions();
		super.onCreate(savedInstanceState);
	}

	private void addActions() {
		ArrayList<String> actions = new ArrayList<String>();
		// This action is the one doInCurrenAct handles to relabel the menu items.
		actions.add("logined.rename.modules");
		setActions(actions);
	}

	public void setLayoutHight(LinearLayout linearLayout) {
	}

	public void init() {
		// The push service starts unless the stored value is exactly "false"; a missing key reads
		// as "" and starts it.
		SharedPreferences settings = getSharedPreferences("close", Context.MODE_PRIVATE);
		String closeMessagepush = settings.getString("closeMessagepush", "");
		if (!"false".equals(closeMessagepush)) {
			Intent service = new Intent(this, ExecuteService.class);
			startService(service);
		}
	}

	public static boolean isFirstInstall(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Returns true on the first call only; that call stores false, and commit writes it before
		// returning.
		boolean firstTime = prefs
				.getBoolean("com.evrolix.urundc", true);
		if (firstTime) {
			SharedPreferences.Editor pEdit = prefs.edit();
			pEdit.putBoolean("com.evrolix.urundc", false);
			pEdit.commit();
		}
		return firstTime;
	}

	AlertDialog.Builder builder;

	/**
	 * The dialog cannot be dismissed by touching outside. The firstUse flag in the base prefs is
	 * cleared only when its button is pressed.
	 */
	public void firstUse() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("\u5ba2\u5b98\uff1a\u9996\u6b21\u70b9\u9910\u53ef\u4e00\u5143\u8d2d\u4e70\u4e00\u4efd\u54e6~\n");
		builder.setCancelable(false);// 防制用户点别的地方关闭对话框
		builder.setNegativeButton("\u4e86\u89e3", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				getSharedPreferences("base", Context.MODE_PRIVATE).edit()
						.putBoolean("firstUse", false).commit();
				dialog.dismiss();
			}

		});
		builder.create().show();

		Bundle bundle = new Bundle();
		bundle.putString("Imei", Util.getTel(getApplicationContext())[0]);
		AsyncRunner.HttpGet(new BaseRequestListener() {

			@Override
			public void onReading() {
				super.onReading();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
			}

			@Override
			public void onRequestError(RequestError e) {
				super.onRequestError(e);
			}

		});

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces the stored intent so getIntentImg reads this intent, not the one that created
		// the activity.
		setIntent(intent);
		getIntentImg();
		super.onNewIntent(intent);
	}

	@Override
	protected void onStart() {
		// login runs before setImg, so the login prompt is decided before the head image is
		// rebuilt.
		login();
		setImg();
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The database is opened before the static hasNewMessage query reads it.
		DBTools db = new DBTools(FirstActivity_v3.this);
		db.open();
		boolean has = DBTools.hasNewMessage();
		if (has) {
			first_act_red_point.setVisibility(View.VISIBLE);
		} else {
			first_act_red_point.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Clears the container first so repeated onStart calls don't stack images. Login type 0 shows
	 * use_img, 1 shows the saved head file or use_img, and 2 shows icon_head.
	 */
	private void setImg() {
		ll_main_menuimg.removeAllViews();
		int logType = UrunApp.loginUser.getInt(
				"currenlogtype", 0);
		switch (logType) {
		case 0:
			useImg = new ImageView(FirstActivity_v3.this);
			useImg.setImageDrawable(getResources().getDrawable(R.drawable.use_img));
			ll_main_menuimg.addView(useImg);

			break;
		case 1:
			if (!UrunApp.loginUser.getString("uri",
					"").equals("")) {
				setHeadImg(UrunApp.loginUser.getString(
						"uri", ""));
			} else {
				useImg = new ImageView(FirstActivity_v3.this);
				useImg.setImageDrawable(getResources().getDrawable(R.drawable.use_img));
				ll_main_menuimg.addView(useImg);
			}

			break;
		case 2:
			setDefaultUserImg();
			break;
		default:
			break;
		}
	}

	private void login() {
		int logType = UrunApp.loginUser.getInt(
				"currenlogtype", 0);
		// Type 0 prompts to log in. Other types auto-login unless UserSev.type is already 1.
		if (logType == 0) {
			// 登录警告，如果未登录则提示
			regAler();
		} else if (UserSev.type != 1) {
			new UserSev(FirstActivity_v3.this).autoLogin();
		}
	}

	public boolean getIntentImg() {
		Intent in = getIntent();
		boolean wxLogin = false;
		// Any non-null intent triggers autoLogin and returns true, even when it carries no headimg
		// extra.
		if (in != null) {
			if (in.getStringExtra("headimg") != null && !in.getStringExtra("headimg").equals("")) {
				setHeadImg(in.getStringExtra("headimg"));
			}

			new UserSev(FirstActivity_v3.this).autoLogin();
			wxLogin = true;

		} else {
			int logType = UrunApp.loginUser.getInt("currenlogtype", 0);
			if(logType == 2){
				ll_main_menuimg.removeAllViews();
				useImg = new ImageView(FirstActivity_v3.this);
				useImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_head));
				ll_main_menuimg.addView(useImg);
				//登录警告，如果未登录则提示
				login();
			}
		}
		return wxLogin;
	}

	public void regAler() {
		// The field is set on the first call, so this prompt shows at most once per instance;
		// later onStart calls show nothing. The local builders in firstUse and onKeyDown shadow
		// this field and do not affect it.
		if (null == builder) {
			builder = new AlertDialog.Builder(this);
			builder.setMessage("\u5ba2\u5b98\u767b\u5f55\u4e86\u624d\u80fd\u63d0\u4ea4\u8ba2\u5355\u5594\uff01");
			builder.setPositiveButton("\u53bb\u767b\u5f55\uff01",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							Intent regAct = new Intent(FirstActivity_v3.this,
									Register_v2.class);
							startActivity(regAct);

						}

					});
			builder.setNegativeButton("\u5148\u901b\u901b\uff01",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}

					});
			builder.create().show();
		}
	}

	/**
	 * The argument is read as a local file path. A missing file or a read error falls back to the
	 * default head. civ is replaced on every call and is what setbitmap copies.
	 */
	public void setHeadImg(String imgUrl) {
		String imgUri = imgUrl;

		File filepath = new File(imgUri);
		Util.showSystemLog(filepath+","+filepath.getAbsolutePath()+","+filepath.getPath());
		civ = new CustomImageView(FirstActivity_v3.this);

		
			try {
				if(filepath.exists()){
					fis = new FileInputStream(filepath);
					Bitmap bitmap = BitmapFactory.decodeStream(fis);
					civ.setMSrc(bitmap);
					ll_main_menuimg.removeAllViews();
					ll_main_menuimg.addView(civ);
					ll_main_menuimg.invalidate();
					fis.close();
				}else{
					setDefaultUserImg();
				}
			} catch (IOException e) {
				setDefaultUserImg();
				e.printStackTrace();
			}
			 
	}

	public void setDefaultUserImg() {
		useImg = new ImageView(FirstActivity_v3.this);
		useImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_head));
		// The null check lets this run before onCreate has found the container.
		if (ll_main_menuimg != null) {
			ll_main_menuimg.removeAllViews();
			ll_main_menuimg.addView(useImg);
		}
	}

	private void setTextViewValue(int id, String content) {
		TextView v = (TextView) findViewById(id);
		v.setText(content);
	}

	@Override
	public void doInCurrenAct(String action) {
		Util.showSystemLog(action);
		main_tv_msg = (TextView) findViewById(R.id.main_tv_msg);
		// ModuleNames holds a JSON array of {"Name","TypeId"}. TypeId 1 to 8 relabel the matching
		// text views and other ids are ignored. For example, [{"Name":"A","TypeId":2}] sets the
		// query label to "A". A missing Name gives an empty label, and a missing TypeId throws and
		// stops the loop.
		String modules = LocalXml.getStringBy(getApplicationContext(),
				"ModuleNames", "ModuleNames");
		if (!modules.equals("")) {

			try {
				JSONArray jsonArray = new JSONArray(modules);
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject j = jsonArray.getJSONObject(i);
					String name = j.optString("Name");
					switch (j.getInt("TypeId")) {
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
						setTextViewValue(R.id.main_tv_company_reservation,
								name);
						break;
					case 5:
						setTextViewValue(R.id.main_tv_personal_reservation,
								name);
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

		// super is called only after the labels are set.
		super.doInCurrenAct(action);
	}

	@Override
	public void onClick(View v) {
		Intent in;
		switch (v.getId()) {
		case R.id.rl_nologin:
			Intent fastlogin1 = new Intent(this, FastLogin.class);
			startActivityForResult(fastlogin1, 0);
			break;
		case R.id.rl_login:
			Intent fastlogin2 = new Intent(this, FastLogin.class);
			startActivityForResult(fastlogin2, 0);
			break;
		case R.id.ll_menu_entry:
			Intent collectionList2 = new Intent(this, MainActivity.class);
			collectionList2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(collectionList2);
			break;

		case R.id.rl_feedback:
			Intent feedBack = new Intent(this, FeedBack.class);
			startActivity(feedBack);
			break;
		case R.id.ll_wish:
			Intent wishMenu = new Intent(this, WishMenu.class);
			startActivity(wishMenu);
			break;
		case R.id.main_img_benefit:
			// 每日优惠点击事件
			Intent intent_benefit = new Intent(this,
					SpecialOffersActivity.class);
			startActivity(intent_benefit);
			break;

		case R.id.main_query:
			// The null check on loginUser runs before canOpen, which would also open the register
			// screen.
			if (UrunApp.loginUser != null&&canOpen() ) {
				in = new Intent(this, QueryActivity.class);
				startActivity(in);//查询订单详情
			}

			break;
		case R.id.student_ordering:

			MyToast.showToast(this, "\u656c\u8bf7\u671f\u5f85", Toast.LENGTH_SHORT);

			break;

		case R.id.main_linearLayout_company_Group_buy_oder_food:
			// An empty CusCompanyId means company ordering is not enabled for this user; otherwise
			// MainActivity opens with type 3.
			if (UrunApp.loginUser.getString("CusCompanyId", "").equals("")) {

				MyToast.showToast(this, "\u4eb2\uff0c\u4f60\u5c1a\u672a\u5f00\u901a\u516c\u53f8\u8ba2\u9910\uff5e", Toast.LENGTH_LONG);

			} else {

				Intent companyIntent = new Intent(this, MainActivity.class);
				companyIntent.putExtra("type",
						3);

				startActivity(companyIntent);
			}
			break;

		case R.id.main_personal:
			Intent collectionList1 = new Intent(this, MainActivity.class);
			startActivity(collectionList1);
			break;
		case R.id.main_help_center:
			if (UrunApp.loginUser.getString("CusCompanyId", "").equals("")) {

				MyToast.showToast(this, "\u4eb2\uff0c\u4f60\u5c1a\u672a\u5f00\u901a\u516c\u53f8\u8ba2\u9910\uff5e", Toast.LENGTH_LONG);

			} else {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("type", 3);
				intent.putExtra("subType",
						3);
				startActivity(intent);
			}
			break;
		case R.id.main_wish_vegetable:
			Intent in2 = new Intent(this, MainActivity.class);
			in2.putExtra("subType",
					3);
			startActivity(in2);
			break;

		case R.id.main_idea_response:
			Intent intent = new Intent(this, IdeaResponseActivity.class);
			startActivity(intent);
			break;

		case R.id.ll_main_menuimg:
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
	 * Returns true only when UserSev.type is 1. If the user is not logged in, it opens the
	 * register screen and still goes on to the type switch, so type 3 can start that screen a
	 * second time. Type 0 and unknown types return false with no message.
	 */
	public boolean canOpen(){
		boolean isOpen=false;
		int type=UserSev.type;
		if(UrunApp.loginUser==null||UrunApp.loginUser.getInt("currenlogtype", 0) == 0){
			MyToast.showToast(getApplicationContext(), "\u8bf7\u5148\u767b\u5f55\u6216\u6ce8\u518c!!", Toast.LENGTH_SHORT);
			Intent regAct = new Intent(this,
					Register_v2.class);
			startActivity(regAct);
		}
		Util.showSystemLog("type:"+type);
		// 1: 登录成功, 2: 登录中, 3: 登录失败
		switch (type) {
		case 1:
			isOpen=true;
			break;
		case 2:
			MyToast.showToast(getApplicationContext(), "\u767b\u5f55\u4e2d...", Toast.LENGTH_SHORT);
			isOpen=false;
			break;
		case 3:
			MyToast.showToast(getApplicationContext(), "\u81ea\u52a8\u767b\u5f55\u5931\u8d25\uff01\u8bf7\u91cd\u65b0\u767b\u5f55\uff5e", Toast.LENGTH_SHORT);
			Intent regAct = new Intent(this,
					Register_v2.class);
			startActivity(regAct);
			isOpen=false;
			break;

		default:
			break;
		}
		return isOpen;
	}

	/**
	 * 获取当前显示图片的bitmap
	 * 
	 * @return
	 */
	public static Bitmap setbitmap() {
		// Each branch copies the drawing cache with createBitmap before turning the cache off,
		// because turning it off releases the cached bitmap. The method is static and reads the
		// static civ or useImg, so setImg or setHeadImg must have run first. It also sets the
		// static name: the nickname for login type 1, the username otherwise.
		Bitmap bitmap = null;
		if (UrunApp.loginUser.getInt("currenlogtype", 0) == 1) {

			if (!UrunApp.loginUser.getString("uri",
					"").equals("") && civ.getParent() != null) {
				civ.setDrawingCacheEnabled(true);
				bitmap = civ.getDrawingCache();
				bitmap = Bitmap.createBitmap(bitmap);
				civ.setDrawingCacheEnabled(false);
			} else {
				useImg.setDrawingCacheEnabled(true);
				bitmap = useImg.getDrawingCache();
				bitmap = Bitmap.createBitmap(bitmap);
				useImg.setDrawingCacheEnabled(false);
			}
			name = UrunApp.loginUser.getString(
					"nickname", "");

		} else {
			useImg.setDrawingCacheEnabled(true);
			bitmap = useImg.getDrawingCache();
			bitmap = Bitmap.createBitmap(bitmap);
			useImg.setDrawingCacheEnabled(false);
			name = UrunApp.loginUser.getString(
					"username", "");

		}
		return bitmap;

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) { // 响应返回键
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("\u786e\u5b9a\u8981\u9000\u51fa\u5417?\n");
			builder.setCancelable(false);// 防制用户点别的地方关闭对话框
			builder.setPositiveButton("\u9000\u51fa", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// UserSev.type is reset so the next launch starts the login state over.
					UserSev.type = 0;
					UrunApp.getInstance().exit();
					finish();
				}
			});
			builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss(); // 取消按钮退出对话框
				}
			});
			builder.create().show();
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key opens the options menu and is still passed on to super.
			super.openOptionsMenu();
		}
		return super.onKeyDown(keyCode, event);
	}
}
