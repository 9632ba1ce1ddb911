/*
 * Runs a WeChat login as a chain of steps linked by one Handler, where each step posts a Message
 * whose arg1 picks the next step. An auth code from onResp is exchanged for a token (1), the token
 * fetches the profile (2), the profile is saved (3), and step 3 logs in through UserSev and opens
 * Register or FirstActivity_v2. A second route checks the stored openid with IMEI and IMSI
 * (checkWX), then registers (4, then 6) or logs in (5, then 7) and notifies FirstActivity's static
 * handler. Fields carry state between the steps.
 */
package com.evrolix.urundc.wxapi;

import activity.FirstActivity;
import activity.FirstActivity_v2;
import activity.Register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.evrolix.urundc.R;

import core.AsyncRunner;
import core.RequestError;
import core.BaseRequestListener;
import core.DesEcbUtil;
import core.LoadDataDialog;
import core.MyToast;
import core.ParseNetData;
import core.SaveImg;
import core.UrunApp;
import core.Util;

import http.BaseHttp;

import org.json.JSONException;
import org.json.JSONObject;

import service.UserSev;

public class WXEntryActivity_old extends Activity implements IWXAPIEventHandler {
    // 微信登录
    public static final String WEIXINAPP_ID = "YOUR_WEIXIN_APP_ID";
    public static final String APP_SECRET = "YOUR_WEIXIN_APP_SECRET";
    private IWXAPI api;
    /**
     * Token response from step 1; a response containing "errcode" ends the chain there.
     */
    private JSONObject accessToken;
    /**
     * Profile filled by getUserData and read by saveUserData for the avatar URL, username and
     * openid.
     */
    private JSONObject userData;
    SaveImg si;
	String uri=null;
    String imsi, imei;
    /**
     * Set by checkWX from the server status (true only for 301) and read by register to pick both
     * the payload and the endpoint.
     */
    boolean iswRelative=false;
	TextView tv_title;
	private LoadDataDialog loadDataDialog;
    /**
     * Dispatches only on arg1; the switch on msg.what below is empty. Steps 6 and 7 finish this
     * activity after notifying FirstActivity.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1==1) {
                accessToken = (JSONObject) msg.obj;
                try {
                    // An error response leaves the chain here with no toast and no finish, so the
                    // activity stays open.
                    if (!accessToken.has("errcode")) {
                        String access_token = accessToken.getString("access_token");
                        String openid=accessToken.getString("openid");
                        Util.showSystemLog("token:" + access_token + ",openid:" + openid
                                + ",refresh_token:" + accessToken.getString("refresh_token")
                                + ",scope:" + accessToken.getString("scope"));
                        // The refresh call gets a null handler and -1 instead of a step number;
                        // the chain continues only through getUserData with step 2.
                        WXUtil.refreshToken(accessToken.getString("refresh_token"), WEIXINAPP_ID, null, -1);
                        WXUtil.getUserData(access_token, openid, handler, 2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.arg1 == 2) {
                WXUtil.saveUserData((JSONObject)msg.obj, handler, 3);
            } else if (msg.arg1 == 3) {
				// The login bundle carries an empty username and password; the openid is read from
				// UrunApp.loginUser, not from the token response.
				Bundle userBundle=new Bundle();
				userBundle.putString("username","");//昵称
				userBundle.putString("userpwd", "");//写入密码
				userBundle.putString("openid", UrunApp.loginUser.getString("openid",""));//微信login
				new UserSev(WXEntryActivity_old.this).wxLogin(new UserSev.ProcessOnResponse() {
					public void process(JSONObject data) {
						// A non-empty reply with no MobilePhone opens Register with type 2; a
						// reply with a phone, or an empty or null reply, opens FirstActivity_v2.
						if(data!=null&&data.length()>0){
							if(ParseNetData.isNull(data, "MobilePhone")){
								// 绑定手机页面
								Intent in = new Intent(WXEntryActivity_old.this, Register.class);
								in.putExtra("type", 2);
								startActivity(in);
							}else{
								// 首页
								MyToast.showToast(getApplicationContext(), "登录成功!", Toast.LENGTH_LONG);
								Intent in = new Intent(WXEntryActivity_old.this, FirstActivity_v2.class);
								startActivity(in);
							}
						}else{
							Intent in = new Intent(WXEntryActivity_old.this, FirstActivity_v2.class);
							startActivity(in);
						}
				 		// The dialog is closed only if it is showing; the activity finishes in
				 		// every branch.
				 		if(LoadDataDialog.isDialogShow)
				 			loadDataDialog.close();
						finish();
					}
				}, userBundle);
			} else if (msg.arg1 == 4) {//检查AppId通过检测
                register();
            } else if (msg.arg1 == 5) {
                login();
            } else if (msg.arg1 == 6) {
                loadDataDialog.close();
                // Step 6 (after register) sends arg1 10001 and step 7 (after login) sends arg1 1
                // to FirstActivity.mhandler.
                Message ms = FirstActivity.mhandler.obtainMessage();
                ms.arg1 = 10001;
                FirstActivity.mhandler.sendMessage(ms);
                finish();
            } else if (msg.arg1 == 7) {
                loadDataDialog.close();
                Message ms = FirstActivity.mhandler.obtainMessage();
                ms.arg1 = 1;
                FirstActivity.mhandler.sendMessage(ms);
                finish();
            }
            switch (msg.what) {

            }
        }
    };

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wxentry_act);
        UrunApp.getInstance().addActivity(this);
		loadDataDialog = new LoadDataDialog(this);
        api = WXUtil.regWX(this);
        // Handing the launching intent to the API is what triggers onResp for the auth or share
        // result.
        api.handleIntent(getIntent(), this);
        // IMEI and IMSI are read once here and later sent by checkWX and register; register
        // refuses to run if either is empty.
        TelephonyManager tm=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        imei=tm.getDeviceId();
        imsi=tm.getSubscriberId();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Denial, cancel and unknown codes each show a toast and finish; only a successful auth
        // response starts the handler chain at step 1.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this, R.string.errcode_deny, Toast.LENGTH_LONG).show();
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, R.string.errcode_cancel, Toast.LENGTH_LONG).show();
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
            	// The class name separates an auth response from a share response, since both
            	// report ERR_OK.
            	if(resp.getClass().getName().contains("SendAuth")) {
            		String code = ((SendAuth.Resp) resp).code;
                    Util.showSystemLog("code:"+code);
                    WXUtil.getToken(code, handler, 1);
            	} else {
            		String ser = "分享成功";
					Toast.makeText(this, ser, Toast.LENGTH_LONG).show();
					finish();
            	}
                break;
            default:
                Toast.makeText(this, R.string.errcode_unknown, Toast.LENGTH_LONG).show();
				finish();
                break;
        }
    }

    /**
     * Sends access_token and openid as query parameters to the WeChat userinfo endpoint, stores
     * the reply in userData and posts it as step 2; a request error is only passed to the base
     * listener.
     */
    public void getUserData(final String access_token,final String openid){
        final Bundle bundle=new Bundle();
        bundle.putString("access_token", access_token);
        bundle.putString("openid", openid);
        AsyncRunner.HttpGet(new BaseRequestListener() {
            @Override
            public void onReading() {
                super.onReading();
            }

            @Override
            public void onRequesting() throws RequestError, JSONException {
                super.onRequesting();
                userData=BaseHttp.httpGet(BaseHttp.build_api("https://api.weixin.qq.com/sns/userinfo", bundle));
                Message msg=handler.obtainMessage();
                msg.arg1=2;
                msg.obj=userData;
                handler.sendMessage(msg);
            }

            @Override
            public void onRequestError(RequestError e) {
                super.onRequestError(e);
            }
        });
    }


    /**
     * Downloads the avatar from userData's headimgurl, writes username, openid, source "weixin"
     * and the image path through UrunApp.writeData, then posts step 3. Any exception, such as a
     * missing key in userData, is printed and no message is posted, so the chain stops there.
     */
    private void saveUserData(){
    	si = new SaveImg();
        AsyncRunner.HttpGet(new BaseRequestListener() {
            @Override
            public void onReading() {
                super.onReading();
            }

            @Override
            public void onRequesting() throws RequestError, JSONException {
                super.onRequesting();

    	        try {
					uri=si.downImg(userData.getString("headimgurl"));					
					UrunApp.writeData("", "", userData.getString("username"), "", userData.getString("openid"), "weixin",uri,false);
					Message msg=handler.obtainMessage();
					msg.arg1=3;
	                handler.sendMessage(msg);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
    	        
            }

            @Override
            public void onRequestError(RequestError e) {
                super.onRequestError(e);
            }
        });
    	 
    }
    
	/**
	 * 检查微信id
	 */
	private void checkWX() {
		String src;
		// The payload is a single-quoted JSON-like string, with the IMSI sent under the key mac.
		// It is DES-encrypted with DesEcbUtil.KEY; if encryption throws, data stays null and the
		// request is still sent.
		src = "{'name':'','openid':'"	+ UrunApp.loginUser.getString("openid", "") + "','imei':'" + imei + "','mac':'" + imsi + "'}";
		String key = DesEcbUtil.KEY;
		String data = null;
		try {
			data = DesEcbUtil.encryptDES(src, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final Bundle bundle = new Bundle();
		bundle.putString("json", data);
		AsyncRunner.HttpGet(new BaseRequestListener() {
			@Override
			public void onReading() {
				super.onReading();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				JSONObject jsonObject = BaseHttp.checkLoingId(bundle);
				// Status 201 registers with full device data, 301 registers as a binding without
				// mac, and 302 or 303 log in. Any other code, e.g. 500, leaves arg1 at 0, which
				// the handler ignores, so the activity stays open.
				int code = jsonObject.getInt("statusCode");
				Message msg = handler.obtainMessage();
				if (code == 201) { // AppId未被使用,注册！！！
					iswRelative = false;
					msg.arg1 = 4;
				} else if (code == 301) { //当前手机IMEI号已被注册
					iswRelative = true;
					msg.arg1 = 4;
				} else if (code == 302) {
					msg.arg1 = 5;
				} else if (code == 303) {
					msg.arg1 = 5;
				}
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestError(RequestError e) {
				super.onRequestError(e);
				// On a request error the dialog is closed and the activity finishes without a
				// toast.
				loadDataDialog.close();
				finish();
			}
		});
	}
	
    /**
     * 微信注册
     * */
    private void register(){
		// With an empty IMEI or IMSI only a toast is shown; no request is sent and no step
		// follows.
		if (Util.isEmpty(imei) || Util.isEmpty(imsi)) {
			Toast.makeText(WXEntryActivity_old.this,
					"手机绑定失败，详情请看注释！", Toast.LENGTH_SHORT).show();
			return;
		}
		String src;
		// With iswRelative the payload omits mac, and the request goes to BaseHttp.relative
		// instead of BaseHttp.register.
		if (iswRelative) {
			//当iswRelative为true时，表示虽然当前AppId未被使用，但当前用户的手机IMEI号已被注册其他的账号
			src = "{'name':'','password':'','openid':'"	+ UrunApp.loginUser.getString("openid", "") + "','imei':'" + imei	+ "'}";
		} else {
			src = "{'name':'','password':'','openid':'" + UrunApp.loginUser.getString("openid", "") + "','imei':'" + imei	+ "','mac':'" + imsi + "'}";
		}
		String key = DesEcbUtil.KEY;
		String data = null;
		try {
			data = DesEcbUtil.encryptDES(src, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final Bundle bundle = new Bundle();
		bundle.putString("json", data);
		AsyncRunner.HttpGet(new BaseRequestListener() {
			@Override
			public void onReading() {
				super.onReading();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				if (iswRelative) {// 手机绑定
					BaseHttp.relative(bundle);
				} else {
					BaseHttp.register(bundle);// 注册
				}
				
				
				// Step 6 is posted whatever the register or relative call returned, since its
				// result is not read.
				Message msg = handler.obtainMessage();
				msg.arg1 = 6;
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestError(RequestError e) {
				super.onRequestError(e);
				loadDataDialog.close();
				finish();
			}
		});
    }

    /**
     * 微信登录
     * */
	private void login() {
		// Login sends only the openid, with an empty name and password.
		String src = "{'name':'','password':'',"+ "'openid':'" + UrunApp.loginUser.getString("openid", "") + "'}";
		String key = DesEcbUtil.KEY;
		String data = null;
		try {
			data = DesEcbUtil.encryptDES(src, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final Bundle bundle = new Bundle();
		bundle.putString("json", data);
		AsyncRunner.HttpGet(new BaseRequestListener() {
			@Override
			public void onReading() {
				super.onReading();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				// The login result is not read; step 7 is posted as long as no RequestError is
				// thrown.
				BaseHttp.login(bundle);
				Message msg = handler.obtainMessage();
				msg.arg1 = 7;
				handler.sendMessage(msg);
				
			}

			@Override
			public void onRequestError(RequestError e) {
				super.onRequestError(e);
				loadDataDialog.close();
				// The failure toast appears only when no customerId has been stored.
				if (UrunApp.loginUser.getString("customerId", "").equals(""))
					Toast.makeText(WXEntryActivity_old.this, "登录失败！", Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}
}
