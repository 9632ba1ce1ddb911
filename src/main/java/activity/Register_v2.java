/*
 * Presents a sign-in choice screen and, through a second set of views, a phone-number registration
 * flow. onCreate wires only the return button and three sign-in icons: phone sign-in opens
 * PhoneLogin_v3, Weibo shows a "coming soon" toast, and WeChat sends an auth request. The phone
 * flow runs in order: checkLoingId sends DES-encrypted device and number data, the listener turns
 * the server status into message codes, and the handler updates the views and requests an SMS
 * code. An SMSSDK verification result then reveals the password step, register submits the
 * account, and code 13 stores it and returns the credentials to the caller.
 */
package activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.SMSSDK;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.evrolix.urundc.R;
import com.evrolix.urundc.wxapi.WXUtil;

import core.AsyncRunner;
import core.RequestError;
import core.BaseRequestListener;
import core.DesEcbUtil;
import core.LoadDataDialog;
import core.MyToast;
import core.UrunApp;

import http.BaseHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class Register_v2 extends Activity implements View.OnClickListener {
    private LoadDataDialog loadDataDialog;
    /**
     * Set by checkLoingId from the server status (302 gives true, 201 gives false); register later
     * uses it to choose between BaseHttp.relative and BaseHttp.register, and to decide whether the
     * 'mac' field is sent.
     */
    boolean isRelative = false;
    /**
     * One Handler receives both SMSSDK callbacks (event in arg1, result in arg2) and this class's
     * own codes 11, 12 and 13 in arg1, so each message is tested against both sets of values. It
     * is created without a Looper argument, so it binds to the thread that builds the activity,
     * which is where its view changes run.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            if (result == SMSSDK.RESULT_COMPLETE) {
                // Once the code is verified, the code rows hide and the password row and register
                // button appear; userPhone is captured here, so case 13 reports the number that
                // was in the field at verification time.
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
                    Toast.makeText(Register_v2.this, "提交验证码成功", Toast.LENGTH_SHORT)
                            .show();
                    userPhone = etRegisterName.getText().toString();
                    llCheck.setVisibility(View.GONE);
                    lletCheck.setVisibility(View.GONE);
                    llBtnRegister.setVisibility(View.VISIBLE);
                    llpwd.setVisibility(View.VISIBLE);
                    etRegisterPwd.setFocusable(true);
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 获取验证码成功
                    Toast.makeText(Register_v2.this, "验证码已经发送",
                            Toast.LENGTH_SHORT).show();
                }
            }
            // Code 11 means the server allows this number to register (status 201 or 302): the
            // send row gives way to the code-entry rows, and an SMS code is requested for the
            // field's current number with country code 86.
            if (msg.arg1 == 11) {
                loadDataDialog.close();
                llButton1.setVisibility(View.GONE);
                lletCheck.setVisibility(View.VISIBLE);
                llCheck.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(etRegisterName.getText().toString())) {
                    SMSSDK.getVerificationCode("86", etRegisterName.getText()
                            .toString());// 中文默认的区号86
                    phString = etRegisterName.getText().toString();
                } else {
                    Toast.makeText(Register_v2.this, "手机号不能为空",
                            Toast.LENGTH_SHORT).show();
                }
            } else if (msg.arg1 == 12) {
                loadDataDialog.close();
                        Toast.makeText(Register_v2.this, "该手机号已注册，可直接登录",
                        Toast.LENGTH_SHORT).show();
            } else if (msg.arg1 == 13) {
                loadDataDialog.close();
                Toast.makeText(Register_v2.this,
                        "注册成功！", Toast.LENGTH_SHORT)
                        .show();
                // Saves the new account locally with the verified number and the trimmed password,
                // then sets currenlogtype to 2 in the shared login preferences; commit writes
                // synchronously, so the value is stored before finish().
                UrunApp.writeData("",userPhone,"",etRegisterPwd.getText().toString().trim(),"","register","",true);
                SharedPreferences sp=UrunApp.loginUser;
                sp.edit().putInt("currenlogtype", 2).commit();
                Intent intent = new Intent(Register_v2.this, PhoneLogin.class);
                intent.putExtra("username", userPhone);
                intent.putExtra("userpwd", etRegisterPwd.getText().toString());
                // The starting activity receives result code 1 with the username and the untrimmed
                // password as extras.
                setResult(1, intent);
                finish();
            }
        };
        
    };
    private LinearLayout llButton1;
    private LinearLayout llCheck;
    private LinearLayout llRegister;
    private EditText etRegisterName;
    private EditText etRegisterPwd;
    private TextView btnCheck;
    private TextView btnRegister;
    private LinearLayout llBtnRegister;
    private LinearLayout lletCheck;
    private LinearLayout llpwd;
    private LinearLayout ll_return_img;
    // widget
    private ImageView reg_img_phone, reg_img_weibo, reg_img_weixin;
    private TextView sensmsButton;
    private EditText verEditText;
    /**
     * Holds the number an SMS code was last requested for.
     */
    public String phString;
    String imei;
    String imsi;
    private JSONObject joregister;
    /**
     * Set only when SMS verification succeeds, and read when registration completes.
     */
    String userPhone;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_act_v2);
        TextView tv_title = (TextView) findViewById(cn.smssdk.R.id.tv_title);
        tv_title.setText("注册登录");
        findViewById(R.id.header_topbar).setBackgroundResource(R.drawable.reg_header_bg);
        ll_return_img = (LinearLayout) findViewById(R.id.ll_return_img);
        ll_return_img.setOnClickListener(this);
        reg_img_phone = (ImageView) findViewById(R.id.reg_img_phone);
        reg_img_weibo = (ImageView) findViewById(R.id.reg_img_weibo);
        reg_img_weixin = (ImageView) findViewById(R.id.reg_img_weixin);
        reg_img_phone.setOnClickListener(this);
        reg_img_weibo.setOnClickListener(this);
        reg_img_weixin.setOnClickListener(this);
    }
    
    @Override
    protected void onDestroy() {
        
        super.onDestroy();
    }
    
    /**
     * Binds the phone-registration views and starts with only the send-code row visible. The
     * handler's branches toggle these same rows and close loadDataDialog, so they must be bound
     * before any message arrives. It also reads the IMEI and IMSI that both requests include.
     */
    private void init() {
        // actionbar
        UrunApp.getInstance().addActivity(this);
        TextView textView = (TextView) findViewById(cn.smssdk.R.id.tv_title);
        textView.setText("手机注册");
        LinearLayout returnImg = (LinearLayout) findViewById(R.id.ll_return_img);
        returnImg.setOnClickListener(this);
        
        loadDataDialog = new LoadDataDialog(this);
        // content
        lletCheck = (LinearLayout) findViewById(R.id.ll_et_check);
        llpwd = (LinearLayout) findViewById(R.id.ll_pwd);
        llButton1 = (LinearLayout) findViewById(R.id.ll_button1);
        llCheck = (LinearLayout) findViewById(R.id.ll_check);
        llBtnRegister = (LinearLayout) findViewById(R.id.ll_btn_register);
        lletCheck.setVisibility(View.GONE);
        llpwd.setVisibility(View.GONE);
        llButton1.setVisibility(View.VISIBLE);
        llCheck.setVisibility(View.GONE);
        llBtnRegister.setVisibility(View.GONE);
        sensmsButton = (TextView) findViewById(R.id.button1);
        sensmsButton.setOnClickListener(this);
        verEditText = (EditText) findViewById(R.id.editText2);
        llRegister = (LinearLayout) findViewById(R.id.ll_register);
        
        etRegisterName = (EditText) findViewById(R.id.et_register_name);
        etRegisterPwd = (EditText) findViewById(R.id.et_register_pwd);
        etRegisterPwd.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        btnCheck = (TextView) findViewById(R.id.btn_check);
        btnCheck.setOnClickListener(this);
        btnRegister = (TextView) findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(this);
        
        TelephonyManager tm = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        imei = tm.getDeviceId();// 获取智能设备唯一编号
        imsi = tm.getSubscriberId();// 获取SIM卡的编号
        
    }
    
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
        case R.id.ll_return_img:
            finish();
            break;
        case R.id.reg_img_weibo:
            Toast.makeText(getApplicationContext(), "敬请期待...", Toast.LENGTH_SHORT).show();
            break;
        // After opening PhoneLogin_v3 this activity finishes, so Back does not return to it.
        case R.id.reg_img_phone:
            intent = new Intent(this,PhoneLogin_v3.class);
            startActivity(intent);
            finish();
            break;
        case R.id.reg_img_weixin:
            MyToast.showToast(this, "微信启动中...", Toast.LENGTH_LONG);
            
            // The request asks for the snsapi_userinfo scope through the API that WXUtil.regWX
            // returns; this method does not handle the response.
            IWXAPI WXapi = WXUtil.regWX(this);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            WXapi.sendReq(req);
            break;
        
        }
    }
    
    /**
     * 邀请有效性检测接口
     * 
     * @param username
     */
    private void checkLoingId(final String username) {
        // The server is not contacted unless both device identifiers are non-empty, because both
        // go into the request body.
        if (imei.isEmpty() || imsi.isEmpty())
        {
            Toast.makeText(Register_v2.this, "手机绑定失败，详情请看注释！", Toast.LENGTH_SHORT)
            .show();
            return ;
        }
        // The body is built by string concatenation with single-quoted fields, and the IMSI is
        // sent under the 'mac' key; for example, the username 13800000000 gives
        // {'name':'13800000000','openid':'','imei':'…','mac':'…'}.
        String json = "{'name':'" + username + "','openid':'','imei':'"
                + imei
                + "','mac':'" + imsi + "'}";// ,传imei ,imsi 传给服务器时需要传
        final String keykey = DesEcbUtil.KEY;
        String strs = null;
        try {
            // If encryption throws, the exception is printed and strs stays null, so a null "json"
            // value goes into the bundle.
            strs = DesEcbUtil.encryptDES(json, keykey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Bundle bundle = new Bundle();
        bundle.putString("json", strs);
        // The dialog opened here is closed only by the handler's 11, 12 and 13 branches.
        loadDataDialog.open();
        AsyncRunner.HttpGet(new BaseRequestListener() {
            @Override
            public void onReading() {
                super.onReading();
            }
            
            @Override
            public void onRequesting() throws RequestError, JSONException {
                super.onRequesting();
                JSONObject jo = BaseHttp.checkLoingId(bundle);
                int statusCode = jo.getInt("statusCode");
                // Results reach the UI only through handler.sendMessage, so view changes stay on
                // the handler's thread.
                Message msg = handler.obtainMessage();
                // Mapping: 201 gives code 11 with isRelative false, 302 gives 11 with isRelative
                // true, and 301 and 303 give 12. Any other status leaves arg1 at 0, so none of the
                // handler's branches run and the dialog stays open.
                if (statusCode == 201) {// 手机未注册，现在需要发短息校验码
                    isRelative = false;
                    msg.arg1 = 11;
                } else if (statusCode == 301) {
                    msg.arg1 = 12;
                } else if (statusCode == 302) {// 手机未注册，现在需要发短息校验码
                    isRelative = true;
                    msg.arg1 = 11;
                } else if (statusCode == 303) {// 手机已经被注册，只能登陆
                    msg.arg1 = 12;
                }
                handler.sendMessage(msg);
            }
            
            @Override
            public void onRequestError(RequestError e) {
                super.onRequestError(e);
            }
        });
    }
    
    /**
     * Reads the MAC address reported by the current Wi-Fi connection info.
     */
    public String getLocalMacAddress() {
        WifiManager wifimager = (WifiManager) getSystemService(WIFI_SERVICE);
        // 返回WifiInfo对象
        WifiInfo info = wifimager.getConnectionInfo();
        // 返回本机的MAC
        String macAddress = info.getMacAddress();
        return macAddress;
    }
    
    /**
     * 注册
     * 
     * @param username
     *            手机号
     * @param userpwd
     *            密码
     */
    private void register(String username, String userpwd) {
        String json = "";
        // The relative request leaves out the 'mac' field; otherwise the body matches
        // checkLoingId's with the password added.
        if(isRelative){
            json = "{'name':'" + username + "','password':'" + userpwd
                + "','openid':'',"
                + "'imei':'"
                + imei + "'" + "}";
        }else{
            json = "{'name':'" + username + "','password':'" + userpwd
                    + "','openid':'',"
                    + "'imei':'"
                    + imei + "','mac':'" + imsi + "'}";// 传imei ,imsi
                                                      // 传给服务器时需要传
        }
        final String keykey = DesEcbUtil.KEY;
        String strs = null;
        try {
            strs = DesEcbUtil.encryptDES(json, keykey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Bundle bundle = new Bundle();
        bundle.putString("json", strs);
        loadDataDialog.open();
        AsyncRunner.HttpGet(new BaseRequestListener() {
            @Override
            public void onReading() {
                super.onReading();
            }
            
            @Override
            public void onRequesting() throws RequestError, JSONException {
                super.onRequesting();
                // The endpoint follows isRelative as set by the last status check, so checkLoingId
                // must run before this.
                if(isRelative){
                    joregister = BaseHttp.relative(bundle);
                }else{
                    joregister = BaseHttp.register(bundle);
                }
                // Code 13 is posted as soon as either call returns without throwing, and the
                // handler treats it as a completed registration.
                Message msg = handler.obtainMessage();
                msg.arg1 = 13;
                handler.sendMessage(msg);
            }
            
            @Override
            public void onRequestError(RequestError e) {
                super.onRequestError(e);
            }
        });
    }
    
}
