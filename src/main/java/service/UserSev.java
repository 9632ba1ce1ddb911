/*
 * Logs a user in against the server and stores the returned profile in the loginUser preferences.
 * manualLogin and the password branch of autoLogin go straight to login. The WeChat branch walks
 * userHandler through codes 10001, 10002 and 10003 before calling login. login and wxLogin send
 * credentials and device ids, DES-encrypted by netArgs, as a GET through AsyncRunner, and
 * saveUserDate parses the reply. The static type is shared by every instance: 2 marks a request
 * being built, 1 success and 3 failure.
 */
package service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.evrolix.urundc.wxapi.WXUtil;

import core.AsyncRunner;
import core.RequestError;
import core.BaseRequestListener;
import core.DesEcbUtil;
import core.LoadDataDialog;
import core.LocalXml;
import core.MyDialog;
import core.MyToast;
import core.ParseNetData;
import core.UrunApp;
import core.Util;

import http.ApiConfig;
import http.BaseHttp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户
 */
public class UserSev {

    /**
     * Used for dialogs, toasts, the WeChat registration, broadcasts and starting the settings
     * screen.
     */
    private Context context;
    /**
     * Opened in onReading and closed by saveUserDate or getNetDateFailure once the dialog is
     * showing.
     */
    LoadDataDialog loadDataDialog;
    /**
     * Snapshot of the stored isLogin flag taken once in the constructor; autoLogin reads only this
     * copy.
     */
    boolean isLogin = false;
    public static int type;


    /**
     * Only this constructor sets context and loadDataDialog, and both are dereferenced by every
     * request path.
     */
    public UserSev(Context context) {
        this.context = context;
        loadDataDialog = new LoadDataDialog(context);
        isLogin = UrunApp.loginUser.getBoolean("isLogin", false);
    }

    /**
     * Leaves context and loadDataDialog null, so login, wxLogin and autoLogin need the Context
     * constructor.
     */
    public UserSev() {
    }


    /**
     * 手动登录
     *
     * @param userBundle 用户名，密码，微信登录id，微信昵称
     */
    public void manualLogin(Bundle userBundle, Handler handler, int msg) {
        this.login(userBundle, handler, msg);
    }

    /**
     * 自动登录
     * 获取缓存
     */
    public void autoLogin() {
        // currenlogtype 1 takes the WeChat path and 2 the username/password path; 0 or any other
        // value does nothing.
        int logType = UrunApp.loginUser.getInt("currenlogtype", 0);

        // An already logged-in user gets type 1 without any network call.
        if (isLogin) {
            type = 1;
        } else {
            switch (logType) {
                //微信
                case 1:
                    // Runs only when cached wxinfo is non-empty; the reply is expected on
                    // userHandler under code 10001.
                    if (!UrunApp.loginUser.getString("wxinfo", "").equals("")) {
                        WXUtil.wxFastLog(userHandler, 10001);
                    }

                    break;
                case 2:
                    Bundle dataBundle = new Bundle();
                    String key = DesEcbUtil.KEY;
                    String pwd = null;
                    try {
                        // If decryption throws, pwd stays null and login still goes ahead with a
                        // null password.
                        pwd = DesEcbUtil.decryptDES(UrunApp.loginUser.getString("password", ""), key);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dataBundle.putString("username", UrunApp.loginUser.getString("username", ""));
                    dataBundle.putString("userpwd", pwd);
                    dataBundle.putString("openid", "");
                    dataBundle.putString("nickname", "");
                    // A null handler means no message is sent after the response; only the toast
                    // and saved preferences show the result.
                    login(dataBundle, null, -1);
                    break;
            }
        }
    }

    /**
     * Drives the WeChat chain. Token and openid (10001) lead to a profile request (10002). The
     * saved profile (10003) leads to login with the openid and nickname read back from
     * preferences. The no-argument Handler binds to the looper of the thread that constructs this
     * object.
     */
    public Handler userHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Dispatches on arg1, not what, so senders must put the code in arg1.
            switch (msg.arg1) {
                case 10001:
                    JSONObject jsonObject = (JSONObject) msg.obj;

                    try {
                        //WEIXIN
                        WXUtil.getUserData(jsonObject.getString("access_token"), jsonObject.getString("openid"), userHandler, 10002);

                    } catch (JSONException e) {
                        // A reply without access_token or openid triggers a fresh WeChat
                        // authorization instead of continuing the chain.
                        reLogin();
                        e.printStackTrace();
                    }
                    break;
                case 10002:
                    JSONObject jsonObjectUserdata = (JSONObject) msg.obj;
                    Util.showSystemLog("10002:" + jsonObjectUserdata.toString());
                    WXUtil.saveUserData(jsonObjectUserdata, userHandler, 10003);

                    break;
                case 10003:
                    Bundle bundle = new Bundle();
                    bundle.putString("username", "");
                    bundle.putString("userpwd", "");
                    bundle.putString("openid", UrunApp.loginUser.getString("openid", ""));
                    bundle.putString("nickname", UrunApp.loginUser.getString("nickname", ""));
                    login(bundle, null, -1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows a toast, then sends a new WeChat auth request with the snsapi_userinfo scope.
     */
    private void reLogin() {
        MyToast.showToast(context.getApplicationContext(), "获取微信授权失败，请重新授权！", Toast.LENGTH_SHORT);
        IWXAPI WXapi = WXUtil.regWX(context);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        WXapi.sendReq(req);
    }


    /**
     * 登录
     *
     * @param userBundle 用户信息
     */
    public void login(Bundle userBundle, final Handler handler, final int msg) {

        // build_api receives the encrypted payload as the single "json" parameter.
        final Bundle bundle = new Bundle();
        bundle.putString("json", netArgs(userBundle));

        AsyncRunner.HttpGet(new BaseRequestListener() {

            @Override
            public void onReading() {
                loadDataDialog.open2();
                super.onReading();
            }

            @Override
            public void onRequesting() throws RequestError, JSONException {
                super.onRequesting();

                // The URL is the stored ip value followed by ApiConfig.login; an empty ip leaves
                // only the path.
                JSONObject jsn = BaseHttp.httpGet(BaseHttp.build_api(UrunApp.ipandport.getString("ip", "") + ApiConfig.login, bundle));

                // Throws JSONException if questionResult or Results is missing, which ends this
                // callback before the toast and handler message.
                boolean isLogin = saveUserDate(jsn);
                // On failure the toast shows the server's Message field instead of a fixed text.
                MyToast.showToast(context, isLogin ? "登录成功！" : "" + ParseNetData.getFromObject(jsn, "Message"), Toast.LENGTH_LONG);

                // The handler is optional; when given, it receives the raw response in obj and the
                // caller's code in what.
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.obj = jsn;
                    message.what = msg;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onRequestError(RequestError requestError) {
                super.onRequestError(requestError);
            }

            @Override
            public void onFailure() {
                // getNetDateFailure builds a dialog, so it is posted to the main looper rather
                // than run in the failure callback directly.
                new Handler(context.getMainLooper()).post(new Runnable() {
                    public void run() {
                        getNetDateFailure();
                    }
                });
                super.onFailure();
            }
        });
    }

    /**
     * 外网加密参数
     *
     * @param userBundle 用户信息
     * @return 加密后的参数，加密失败时为null
     */
    private String netArgs(Bundle userBundle) {
        // Set before the null check, so even a null bundle marks a request in progress.
        type = 2;
        String encrytext = "";
        // A null bundle yields an empty string, while an encryption failure below yields null.
        if (userBundle == null) {
            return encrytext;
        }

        String username = userBundle.getString("username");
        String userpwd = userBundle.getString("userpwd");
        String openid = userBundle.getString("openid");
        String nicknmae = userBundle.getString("nickname");

        JSONObject jsn = new JSONObject();
        try {
            jsn.put("name", username);
            jsn.put("password", userpwd);
            jsn.put("openid", openid);
            jsn.put("nickname", nicknmae);
            // getTel is called once per field: element 0 is sent as imei and element 1 as mac.
            jsn.put("imei", Util.getTel(context.getApplicationContext())[0]);
            jsn.put("mac", Util.getTel(context.getApplicationContext())[1]);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        String KEY = DesEcbUtil.KEY;
        // Reset to null so that a throwing encryptDES leaves null as the result.
        encrytext = null;
        try {
            encrytext = DesEcbUtil.encryptDES(jsn.toString(), KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrytext;
    }

    /**
     * 网络失败 提示
     */
    private void getNetDateFailure() {
        // Marks failure. The left button closes the dialog and opens the airplane-mode settings
        // screen.
        type = 3;
        MyDialog md = new MyDialog(context);
        md.setBtnLeftOnClickListen(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MyDialog.close();
                Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                context.startActivity(intent);
            }
        });
        md.show(null, "网络连接不可用", "去设置", "算了- -!");

        // Closes the loading dialog only if it is showing, so calling this without an open dialog
        // is harmless.
        if (LoadDataDialog.isDialogShow) {
            loadDataDialog.close();
        }
    }

    /**
     * 保存用户数据
     */
    private boolean saveUserDate(JSONObject jsn) throws JSONException {
        // All profile fields go into this one editor and are committed only on the success path.
        boolean isLogin = false;
        SharedPreferences.Editor editor = UrunApp.loginUser.edit();
        // The response must contain a questionResult object, or a JSONException reaches the
        // caller.
        JSONObject ob = jsn.getJSONObject("questionResult");
        //状态码==200且有返回结果
        if (ob.getInt("StatusCode") == 200 && ob.getJSONObject("Results").length() > 0) {
            type = 1;

            JSONObject obresults = ob.getJSONObject("Results");

            // Absent OrderCount or IsFirstOrder fall back to 0 and false.
            UrunApp.orderCount = obresults.has("OrderCount") ? obresults.getInt("OrderCount") : 0;
            UrunApp.firstOrder = obresults.has("IsFirstOrder") ? obresults.getBoolean("IsFirstOrder") : false;

            //把客户ID保存
            if (obresults.getString("CustomerId") == null || obresults.getString("CustomerId").equals("")) {
                type = 3;
                return isLogin;
            }
            editor.putBoolean("status", true);

            // The customer id is stored under both customerId and CustomerId; readers may use
            // either key.
            editor.putString("customerId", obresults.getString("CustomerId"));


            editor.putString("InvitationCode", obresults.has("InvitationCode") ? obresults.getString("InvitationCode") : "");
            editor.putString("InputCode", obresults.has("InputCode") ? obresults.getString("InputCode") : "");
            editor.putString("CusCompanyId", obresults.has("CusCompanyId") ? obresults.getString("CusCompanyId") : "");

            editor.putString("RoomId", obresults.has("RoomId") ? obresults.getString("RoomId") : "");

            editor.putString("CustomerId", obresults.has("CustomerId") ? obresults.getString("CustomerId") : "");

            // The opt* getters store "" or false for absent fields instead of throwing.
            editor.putString("CompanyId", obresults.optString("CompanyId"));
            editor.putString("MobilePhone", obresults.optString("MobilePhone"));

            editor.putBoolean("WechatPay", obresults.optBoolean("WechatPay"));

            //储存用户公司名称
            editor.putString("CusCompanyName", obresults.optString("CusCompanyName"));

            // Module names are saved only when present and not JSON null, checked through the
            // string "null".
            if (ParseNetData.getFromObject(obresults, "ModuleNames") != null && !ParseNetData.getFromObject(obresults, "ModuleNames").toString().equals("null"))
                saveHomeName((JSONArray) ParseNetData.getFromObject(obresults, "ModuleNames"));

            isLogin = true;
            // isLogin is committed through its own editor before the batched profile editor is
            // committed.
            UrunApp.loginUser.edit().putBoolean("isLogin", true).commit();
            editor.commit();
            Util.showSystemLog("sev:" + ob.toString());
        } else {
            Util.showSystemLog("OB:" + ob.toString());
            type = 3;

            isLogin = false;
        }

        if (LoadDataDialog.isDialogShow) {
            loadDataDialog.close();

        }
        return isLogin;
    }

    /**
     * The broadcast "logined.rename.modules" is sent even when the array is null and nothing was
     * saved.
     */
    private void saveHomeName(JSONArray jsonArray) {
        if (jsonArray != null)
            LocalXml.saveData(context, "ModuleNames", "ModuleNames",jsonArray.toString());

        Intent intent = new Intent();
        intent.setAction("logined.rename.modules");
        context.sendBroadcast(intent);

    }

    /**
     * Same request as login, but it shows no toast and calls getNetDateFailure without posting to
     * the main looper. The parsed response is always passed to the callback.
     */
    public void wxLogin(final ProcessOnResponse processOnResponse, final Bundle userBundle) {
        final Bundle bundle = new Bundle();
        bundle.putString("json", netArgs(userBundle));

        AsyncRunner.HttpGet(new BaseRequestListener() {

            @Override
            public void onReading() {
                loadDataDialog.open2();
                super.onReading();
            }

            @Override
            public void onRequesting() throws RequestError, JSONException {
                super.onRequesting();
                JSONObject jsn = BaseHttp.httpGet(BaseHttp.build_api(UrunApp.ipandport.getString("ip", "") + ApiConfig.login, bundle));

                saveUserDate(jsn);

                // Runs whether or not the login succeeded; it is skipped only when saveUserDate
                // throws.
                processOnResponse.process(jsn);

            }

            @Override
            public void onRequestError(RequestError requestError) {
                super.onRequestError(requestError);
            }

            @Override
            public void onFailure() {
                getNetDateFailure();
                super.onFailure();
            }
        });
    }

    /**
     * Callback receiving the raw login response in wxLogin.
     */
    public interface ProcessOnResponse {
        public void process(JSONObject reslut);
    }

    /**
     * The same callback shape as an abstract class.
     */
    public static abstract class ProcessOnResponse2 {
        public abstract void process(JSONObject reslut);
    }

}
