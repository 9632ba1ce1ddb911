/*
 * A login screen that offers WeChat and phone sign-in, a logout action, and handlers for Weibo
 * authorization. WeChat sends an authorization request through the IWXAPI registered in onCreate
 * and then closes at once. Phone login starts PhoneLogin for a result, and a result code of 1 is
 * passed back to the caller as this screen closes. On the Weibo path, AuthListener stores a valid
 * token and asks UsersAPI for the user, then mListener downloads the large avatar through
 * AsyncRunner before returning result 1. Logout clears the stored login fields in
 * UrunApp.loginUser and switches FirstActivity's static views to the logged-out state.
 */
package activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.evrolix.urundc.R;

import core.AccessTokenKeeper;
import core.AsyncRunner;
import core.RequestError;
import core.BaseRequestListener;
import core.ErrorInfo;
import core.SaveImg;
import core.UrunApp;
import core.UsersAPI;
import core.WeiboUser;

import org.json.JSONException;

public class FastLogin extends Activity implements View.OnClickListener{

    /** 微信 */
	private static final String WEIXINAPP_ID = "your_weixin_app_id";
    /**
     * Created and registered with the app id in onCreate; the WeChat click branch calls it and
     * relies on that setup.
     */
    private IWXAPI WXapi;
     
    /** QQ */
    private static final String QQAPP_ID = "your_qq_app_id";   
    /** QQ通信 */
    public static Tencent mTencent;
    
    /** 新浪微博 */
    /** 用于获取微博用户信息的api接口 */
    private UsersAPI mUsersAPI;
    /** 微博授权对象 */
    public static Oauth2AccessToken mAccessToken;
    /** 微博认证授权类 */
    private WeiboAuth mWeiboAuth = null;
    /** 微博SSO */
    private SsoHandler mSsoHandler;
    
    
    TextView tvExit;
    LinearLayout llWeixin;
    LinearLayout llPhone;
    //头像本地url
    String uri = null;
	SaveImg si;
    
    /**
     * Set by mListener from the Weibo user response; the background request reads its
     * avatar_large.
     */
    WeiboUser user;
    /** 微博请求 */
    private RequestListener mListener = new RequestListener()
    {
    	@Override
    	public void onComplete(String response)
    	{
    		// An empty response is dropped silently, and a response that WeiboUser cannot parse is
    		// shown unchanged in a toast.
    		if (!TextUtils.isEmpty(response))
    		{
    			user=WeiboUser.parse(response);
    			
    			if (user!=null)
    			{
    				si=new SaveImg();
    				AsyncRunner.HttpGet(new BaseRequestListener(){
    					
    					@Override
    					public void onReading() {
    						super.onReading();
    					};
    					
    					@Override
    					public void onRequesting() throws RequestError ,JSONException{
    						super.onRequesting();
    						try {
    							// downImg gets the large avatar address and its return value
    							// becomes uri. Any exception there is only printed, which skips
    							// setResult and finish, so the screen stays open with no result.
    							uri=si.downImg(user.avatar_large);
    							Intent in=new Intent();
    							// Result 1 is the code that onActivityResult relays and that
    							// callers of this screen check.
    							FastLogin.this.setResult(1, in);
    							FastLogin.this.finish();
    						} catch (Exception e) {
    							e.printStackTrace();
    						}
    						
    					};
    					
    					@Override
    					public void onRequestError(RequestError e) {
    						super.onRequestError(e);
    					}
    				});
    			}else{
    				Toast.makeText(FastLogin.this, response, Toast.LENGTH_LONG).show();  
    			}
    		}
    	}
    	
    	@Override
    	public void onWeiboException(WeiboException e)
    	{
    		// The exception message is parsed as an ErrorInfo, and its text is shown to the user.
    		ErrorInfo info = ErrorInfo.parse(e.getMessage());
    		Toast.makeText(FastLogin.this, info.toString(), Toast.LENGTH_LONG).show();
    	}
    } ;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.fastlogin_act);
    	init();
    	// The true argument makes the SDK check the app signature; registering the same id lets
    	// later requests go through.
    	WXapi = WXAPIFactory.createWXAPI(this, WEIXINAPP_ID, true);
    	WXapi.registerApp(WEIXINAPP_ID);
    }
    
    private void init(){
    	// The title view id comes from the cn.smssdk R class, not from the app's own R.
    	TextView top =(TextView)findViewById(cn.smssdk.R.id.tv_title);
    	top.setText("登录");
		LinearLayout llReturn=(LinearLayout)findViewById(R.id.ll_return_img);
		llReturn.setOnClickListener(this);
		
		tvExit = (TextView)findViewById(R.id.tv_exit);
		tvExit.setVisibility(View.VISIBLE);
		tvExit.setOnClickListener(this);
		
		llWeixin = (LinearLayout)findViewById(R.id.ll_weixin);
		llPhone = (LinearLayout)findViewById(R.id.ll_phone);
		llWeixin.setOnClickListener(this);
		llPhone.setOnClickListener(this);
    }
    
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.ll_return_img:
				finish();
				break;
			case R.id.tv_exit:
				// Clears password, openid and avatar uri and sets status to false. Any other keys
				// in loginUser are left as they are.
				SharedPreferences.Editor editor = UrunApp.loginUser.edit();
				editor.putString("password", "");
				editor.putString("openid", "");
				editor.putString("uri", "");
				editor.putBoolean("status", false);
				editor.commit();
				
				// Changes FirstActivity's static views directly when that activity has set them up.
				if (FirstActivity.rlNoLogin != null) {
				FirstActivity.rlNoLogin.setVisibility(View.VISIBLE);
				FirstActivity.rlLogin.setVisibility(View.GONE);
				FirstActivity.tvnoUsername.setText("登录");
				}
				Toast.makeText(getApplication(), "已退出登录！", Toast.LENGTH_SHORT).show();
				break;
				
			case R.id.ll_weixin:
				// Both sign-in options refuse to start while status is true, so the user must log
				// out first.
				if (UrunApp.loginUser != null && UrunApp.loginUser.getBoolean("status", false))
				{
					Toast.makeText(getApplication(), "已有帐号登录，请先退出登录！", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Both an installed client and one that supports the API are required.
				boolean sIsWXAppInstalledAndSupported = WXapi.isWXAppInstalled() && WXapi.isWXAppSupportAPI();
				// 判断 微信 客户端 是否已安装
				if(! sIsWXAppInstalledAndSupported )
				{
					Toast.makeText(getApplication(), "微信客户端未安装，不能登录！", Toast.LENGTH_SHORT).show();
					return;
				}
				
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "wechat_sdk_demo_test"; //自定义信息
				WXapi.sendReq(req);
				
				// The screen closes right after sending, so this activity does not wait for the
				// authorization result.
				finish();
				
				break;
				
			case R.id.ll_phone:
				if (UrunApp.loginUser != null && UrunApp.loginUser.getBoolean("status", false))
				{
					Toast.makeText(getApplication(), "已有帐号登录，请先退出登录！", Toast.LENGTH_SHORT).show();
					return;
				}
				
				Intent login = new Intent(FastLogin.this, PhoneLogin.class); // Intent 准备启动目的页面
				// Request code 0 is not checked later; onActivityResult looks only at the result
				// code.
				startActivityForResult(login, 0);
				
				break;
		}
	}
	
	
	/** Activity返回的处理方法 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
        // The result is forwarded to the SSO handler only when one exists, so Weibo SSO can
        // complete.
        if(mSsoHandler != null) mSsoHandler.authorizeCallBack(requestCode, resultCode, data); //新浪微博
        
    	// Any result of 1, from PhoneLogin or another child, is relayed as result 1 and closes
    	// this screen.
    	if(resultCode == 1){
			Intent intent=new Intent(FastLogin.this,FirstActivity.class);
			setResult(1, intent);
    		finish();
    	}
    }
    
    class AuthListener implements WeiboAuthListener
    {

		@Override
		public void onComplete(Bundle values)
		{
			// 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // Only a valid session is saved and used. parseAccessToken gets every value that the
            // authorization returned in the Bundle.
            if (mAccessToken.isSessionValid())
            {
                // 保存 Token 到 SharedPreferences
                AccessTokenKeeper.writeAccessToken(FastLogin.this, mAccessToken);
                Toast.makeText(FastLogin.this, R.string.weibosdk_demo_toast_auth_success, Toast.LENGTH_SHORT).show();
                mUsersAPI=new UsersAPI(mAccessToken);
                // The uid arrives as a string, and a non-numeric uid would throw
                // NumberFormatException here.
                long uid=Long.parseLong(mAccessToken.getUid());
                mUsersAPI.show(uid, mListener);
                
            }
            else
            {
                // The failure message adds the returned "code" value when one is present.
                String code = values.getString("code");
                String message = getString(R.string.weibosdk_demo_toast_auth_failed);
                if (!TextUtils.isEmpty(code))
                {
                	message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(FastLogin.this, message, Toast.LENGTH_LONG).show();
            }
		}

		@Override
		public void onCancel() {
			Toast.makeText(FastLogin.this, R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_LONG).show();
			
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(FastLogin.this, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
			
		}
    	
    }
}
