/*
 * Shows whether the current user has a phone, WeChat, QQ and Weibo account bound, and lets the
 * user bind or unbind the phone, WeChat and QQ. init reads the user's JSON from UserLocalInfo on
 * every onStart. setViewAttribute writes each row's text, color and a tag of 1 (bound) or 2
 * (unbound) while counting bound accounts in bindedNum. The click handlers read that tag: unbound
 * rows start a bind flow, and bound rows go through baseForAttrs and the showAler dialog to
 * unbinding. Unbinding and QQ binding post to the modify-account endpoint and, on status 200,
 * update the local user info and call init again to redraw.
 */
package login.userInfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.evrolix.urundc.R;
import com.evrolix.urundc.wxapi.WXUtil;

import core.MyDialog;
import core.MyToast;
import core.UrunApp;
import core.Util;

import http.ApiConfig;
import http.GeneralNet;

import login.Login;
import login.activity.BindingQQAct;
import login.activity.ComparePhoneAct;
import login.activity.PhoneVerificationAct;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAct extends Activity{
	/**绑定或取消绑定手机号码对应文本*/
	private TextView userdetail_tv_phone;
	/**绑定或取消绑定微信对应文本*/
	private TextView userdetail_tv_wx;
	/**绑定或取消绑定QQ对应文本*/
	private TextView userdetail_tv_qq;
	/**绑定或取消绑定微博对应文本*/
	private TextView userdetail_tv_wb;
	/**
	 * Locally stored user JSON loaded by init; showAler reads its Password and unbinding its
	 * MobilePhone.
	 */
	private JSONObject mUserInfo;
	/**
	 * Number of rows found bound during the last init; reset to 0 at its start and used by
	 * showAler to pick the warning.
	 */
	private int bindedNum;
	private Login loginHelper;
	
	protected void onCreate(Bundle savedInstanceState) {	
		setContentView(R.layout.act_bind);
		UrunApp.getInstance().addActivity(this);
		userdetail_tv_phone=(TextView) this.findViewById(R.id.userdetail_tv_phone);
		userdetail_tv_wx=(TextView) this.findViewById(R.id.userdetail_tv_wx);
		userdetail_tv_qq=(TextView) this.findViewById(R.id.userdetail_tv_qq);
		userdetail_tv_wb=(TextView) this.findViewById(R.id.userdetail_tv_wb);
		loginHelper=new Login(this);
		((TextView)this.findViewById(R.id.header_tv_left_title)).setText("账号绑定");
		super.onCreate(savedInstanceState);
	}
	
	protected void onStart() {
		// Running init here rather than in onCreate redraws the rows, and resets their tags, each
		// time the user returns from a bind or verification screen.
		try {
			init();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.onStart();
	}
	
	/**
	 * 初始化设置绑定手机、微信、QQ以及微博界面UI。
	 * 
	 * @throws JSONException
	 */
	public void init() throws JSONException{
		bindedNum=0;
		// The saved login state's "currenid" picks which user's stored JSON is loaded.
		String comString = UserLocalInfo.getUserLocalInfo(this,UserLocalInfo.getLoginState(this).getString("currenid", ""));
		mUserInfo=new JSONObject(comString.toString());
		setViewAttribute(userdetail_tv_phone, mUserInfo, "MobilePhone", true);
		setViewAttribute(userdetail_tv_wx, mUserInfo, "Wechat", false);
		setViewAttribute(userdetail_tv_qq, mUserInfo, "QQ", false);
		setViewAttribute(userdetail_tv_wb, mUserInfo, "Weibo", false);
	}
	/**
	 * 对当前控件进行定义：<br>
	 * 给相应控件进行赋值操作，控件Tag用于判别是否绑定。
	 * 
	 * @param tv
	 * @param jsonObject
	 * @param content
	 * @param isDefind
	 */
	public void setViewAttribute(TextView tv,JSONObject jsonObject,String content,boolean isDefind){
		String str=jsonObject.optString(content);
		int type;
		// A value that is empty or is contained in the text "null" marks the account unbound (2);
		// any other value marks it bound (1).
		if(str.equals("")||"null".contains(str)){
			type=2;
		}else{
			type=1;
		}
		if(type==1){
			if(isDefind){
				// Only the phone row is masked: a value of 7 or more characters keeps the first 3,
				// then "****", then everything from index 7, so "12345678901" shows as
				// "123****8901"; shorter values show unchanged.
				tv.setText(str.length() < 7 ? str : str.substring(0, 3) + "****" + str.substring(7));
			}else{
				tv.setText("取消绑定");
			}
			bindedNum++;
			tv.setTextColor(getResources().getColor(R.color.greywhite));
			tv.invalidate();
		}else{
			tv.setText("点击绑定");
			tv.setTextColor(Color.parseColor("#f7613b"));
			tv.invalidate();
		}
		// The tag stored here is what the bind handlers read back through toString and
		// Integer.valueOf.
		tv.setTag(type);
	}
	
	public void showAler(final Bundle bundle){
		MyDialog myDialog;
		myDialog=new MyDialog(BindAct.this);
		TextView textView=new TextView(BindAct.this);
		String str;
		// More than one bound account gives the plain warning; with only one, the text depends on
		// whether the stored user has a non-empty Password.
		if(bindedNum>1){
			str="解绑后您将不能再使用此账号进行登录,是否继续解绑？";
		}else if(mUserInfo.has("Password")&&mUserInfo.optString("Password").length()>0){
			str="解除绑定后，只能通过系统账号和密码登录，是否继续解绑？";
		}else{
			str="您的账户现无密码，解绑后将会丢失，欲继续使用需在解除绑定前设置账户密码。是否继续解绑？";
		}
		textView.setText(str);
		textView.setGravity(Gravity.CENTER);
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		myDialog.setBtnRightClickListen(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					unbinding(bundle);
					// The dialog is closed only when unbinding returns without a JSONException.
					MyDialog.close();
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
		});
		myDialog.show( null,"取消","确定",textView);
	}
	/**
	 * 此方法主要用来完成解除绑定QQ、手机号码、微信、微博的各自方法调用设置。
	 * <br>
	 * 方法中，例如QQ、手机号、微信、微博等以定义变量值进行判别。
	 * 
	 * @param bundle
	 * @throws JSONException
	 */
	public void unbinding(final Bundle bundle) throws JSONException{
		// Type 2 is the phone: it is not unbound here but handed to ComparePhoneAct with the
		// current number.
		if(Integer.valueOf(bundle.getString("Type"))==2){
			Intent intent =new Intent(BindAct.this,ComparePhoneAct.class);
			intent.putExtra("phone", mUserInfo.getString("MobilePhone"));
			startActivity(intent);
			
		}else{
			// Other types get the stored CustomerId and keep the empty Item set by baseForAttrs.
			bundle.putString("CustomerId",UserLocalInfo.getJsonUserLocalInfo(getApplicationContext()).optString("CustomerId"));
			loginHelper.changeUserInfo(Util.getServiceIP()+ApiConfig.modifyAccount,bundle,
					loginHelper.new ModifyUserAfterAction(){
						@Override
						public void onResponse(JSONObject response) throws JSONException {
							super.onResponse(response);
							if(statusCode==200){
								// On 200 the matching local field is cleared;
								// updateLocalInfoOnunbind itself ends with init, and init runs
								// once more here.
								updateLocalInfoOnunbind(Integer.valueOf(bundle.getString("Type")));
								init();
							}
						}
						@Override
	        			public void onFailure() {
							MyToast.showToast(getApplicationContext(), "解绑失败，请确认网络可用后重试～", Toast.LENGTH_LONG);
	        				super.onFailure();
	        			}
					});
		}
	}
	public void bindPhone(View v){
		// Tag 2 (unbound) opens PhoneVerificationAct with type 2; a bound phone goes to the unbind
		// dialog with type 2.
		if(Integer.valueOf(userdetail_tv_phone.getTag().toString())==2){
			Intent intent=new Intent(BindAct.this,PhoneVerificationAct.class);
			intent.putExtra("title", "绑定新手机");
			intent.putExtra("type", 2);
			this.startActivity(intent);
		}else{
			baseForAttrs(2);
		}
	}
	/**
	 * 微信跳转绑定
	 * 
	 * @param v
	 */
	public void bindWX(View v){
		// An unbound WeChat row sends an auth request with the snsapi_userinfo scope; a bound one
		// goes to the unbind dialog with type 3.
		if(Integer.valueOf(userdetail_tv_wx.getTag().toString()) ==2){
		final IWXAPI WXapi = WXUtil.regWX(this);
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		req.transaction="1";
		WXapi.sendReq(req);
		}else{
			baseForAttrs(3);
		}

	}

	/**
	 * 当前绑定QQ方法调用，用于对项目用户进行登录账户绑定。
	 * <br>
	 * 在当前方法过程中，首先调用APP接口检测QQ登录账号合法性，
	 * 未被其他账户绑定时修改用户信息，否则提示用户。
	 * 
	 * @throws JSONException
	 */
	public void checkQQ(final String item) throws JSONException{
		Bundle params=new Bundle();
		params.putString("Item", item);
		params.putString("Type", "5");
		// Type "5" asks the check endpoint about this QQ item; only status 200 continues to
		// changeUserInfo, and any other status shows a dialog saying the QQ is bound to another
		// account.
		loginHelper.check(Util.getServiceIP()+ApiConfig.checkName,params,new GeneralNet.AfterAction(){
			@Override
			public void onResponse(JSONObject response) throws JSONException {
				super.onResponse(response);
				if(statusCode==200){
					changeUserInfo(item);
				}else{
					TextView txt = new TextView(BindAct.this);
					txt.setText("此QQ账户已经被其他账户绑定，如有需要请先登录绑定账户解除绑定～");
					txt.setGravity(Gravity.CENTER);
					MyDialog myDialog = new MyDialog(BindAct.this);
					myDialog.show(null, "", "了解", txt);
				}
			}
		});
	}
	/**
	 * QQ跳转绑定　
	 * 
	 * @param v
	 */
	public void bindQQ(View v){
		// Starts BindingQQAct with type 1 for a result; the returned QQ is handled in
		// onActivityResult.
		if(Integer.valueOf(userdetail_tv_qq.getTag().toString())==2){
			Intent in = new Intent(BindAct.this,BindingQQAct.class);
			in.putExtra("type", 1);
			startActivityForResult(in, 202);	
		}else{
			baseForAttrs(5);
		}
	}
	public void changeUserInfo(final String Item){
		Bundle params=new Bundle();
		params.putString("Item", Item);
		params.putString("CustomerId",UserLocalInfo.getJsonUserLocalInfo(this.getApplicationContext()).optString("CustomerId"));
		params.putString("Type", "5");
		// On 200 the QQ is saved locally before init redraws, so the row turns bound; otherwise
		// the server msg is shown as a toast.
		loginHelper.changeUserInfo(Util.getServiceIP()+ApiConfig.modifyAccount,params,
				loginHelper.new ModifyUserAfterAction(){
					@Override
					public void onResponse(JSONObject response) throws JSONException {
						super.onResponse(response);
						if(statusCode==200){
							UserLocalInfo.updateUserLocalInfo(getApplicationContext(),"QQ",Item);
							init();
						}else{
							MyToast.showToast(getApplicationContext(), msg, Toast.LENGTH_LONG);
						}
					}
				});
		
	}
	
	/**
	 * 微博跳转绑定
	 * 
	 * @param v
	 */
	
	public void bindWB(View v){
		
	}

	public void updateLocalInfoOnunbind(int type) throws JSONException{
		// Type codes match baseForAttrs: 2 phone, 3 Wechat, 4 Weibo, 5 QQ; other codes clear
		// nothing but still rerun init.
		switch (type) {
		case 2:
			UserLocalInfo.updateUserLocalInfo(getApplicationContext(), "MobilePhone","");
			
			break;
		case 3:
			UserLocalInfo.updateUserLocalInfo(getApplicationContext(), "Wechat","");
			break;
		case 4:
			UserLocalInfo.updateUserLocalInfo(getApplicationContext(), "Weibo","");
			break;
		case 5:
			UserLocalInfo.updateUserLocalInfo(getApplicationContext(), "QQ","");
			break;

		default:
			break;
		}
		init();
	}
	
	/**
	 * Every type from 1 to 7 becomes the same string in "Type" with an empty "Item" and opens the
	 * confirmation dialog; other values do nothing. For example 3 yields Type "3", which after
	 * confirmation unbinds WeChat.
	 */
	public void baseForAttrs(int type){
		Bundle bundle=new Bundle();
		bundle.putString("Item", "");
		switch (type) {
		case 1:
			bundle.putString("Type", "1");	
			showAler(bundle);
			break;
		case 2:
			bundle.putString("Type", "2");	
			showAler(bundle);
			break;
		case 3:
			bundle.putString("Type", "3");
			showAler(bundle);
			break;
		case 4:
			bundle.putString("Type", "4");
			showAler(bundle);
			break;
		case 5:
			bundle.putString("Type", "5");
			showAler(bundle);
			break;
		case 6:
			bundle.putString("Type", "6");
			showAler(bundle);
			break;
		case 7:
			bundle.putString("Type", "7");
			showAler(bundle);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The branch keys on resultCode, so BindingQQAct's result must come back with result code
		// 202.
		switch(resultCode){
		case 202:{
			// errCode 0 only shows errMsg as a toast; any other errCode reads the QQ id from the
			// "qq" bundle and checks it before binding.
			if(data.getIntExtra("errCode", 0)==0){
				MyToast.showToast(this.getApplicationContext(), data.getStringExtra("errMsg"), Toast.LENGTH_LONG);
			}else{
				Bundle qq=data.getBundleExtra("qq");
				String item=qq.getString("QQ");
				try {
					checkQQ(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		}
	}

	public void btnLeft(View v){
		this.finish();
	}
}
