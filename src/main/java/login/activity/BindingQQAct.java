/*
 * Signs in with QQ through the Tencent SDK and returns the result to the caller with result code
 * 202. The activity is itself the login listener. A completed login stores the openid, then a
 * user-info request stores the nickname and blanks the saved head image URL. Every outcome puts
 * errCode and errMsg in the result intent, with errCode 1 only on success. On success a "qq"
 * bundle carries the stored openid as QQ and the nickname as NickName.
 */
package login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import core.UrunApp;

import login.userInfo.UserLocalInfo;

import org.json.JSONObject;

/**
 * @Description 绑定QQ账号
 */
public class BindingQQAct extends Activity implements IUiListener {

    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";// 你所填写的QQ id
    private Tencent mTencent;
    int errCode = 0;
    String msg = "";
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        type = getIntent().getIntExtra("type", 2);
        UrunApp.getInstance().addActivity(this);
        mTencent = Tencent.createInstance(QQ_APP_ID,
                this.getApplicationContext());
        if (!mTencent.isSessionValid()) {
            // Login starts only when the SDK has no valid session; its outcome arrives in
            // onComplete, onError or onCancel below.
            mTencent.login(this, "all", this);
        }

        super.onCreate(savedInstanceState);
    }

    public void getQQUserInfo() {
        final Intent intent = new Intent();
        UserInfo muInfo = new UserInfo(this, mTencent.getQQToken());
        muInfo.getUserInfo(new IUiListener() {
            @Override
            public void onError(UiError uiError) {
                errCode = 0;
                msg = "获取用户QQ信息失败～";
                // Failure and cancel use the same result code 202 as success, so callers tell
                // outcomes apart by errCode.
                intent.putExtra("errCode", errCode);
                intent.putExtra("errMsg", msg);
                setResult(202, intent);
                finish();
            }

            @Override
            public void onComplete(Object o) {
                UserLocalInfo.saveQQToLocal(getApplicationContext(), "nickname",
                        ((JSONObject) o).optString("nickname"));
                getQQImg(((JSONObject) o).optString("figureurl_qq_2"));
                Bundle bundle = new Bundle();
                // Reads back the openid that onComplete saved before starting this request, so
                // that save must come first.
                bundle.putString("QQ", UserLocalInfo.getQQInfoFromLocal(getApplicationContext(), "openid"));
                bundle.putString("NickName", UserLocalInfo.getQQInfoFromLocal(getApplicationContext(), "nickname"));
                intent.putExtra("qq", bundle);
                errCode = 1;
                intent.putExtra("errCode", errCode);
                intent.putExtra("errMsg", msg);
                setResult(202, intent);
                finish();
            }

            @Override
            public void onCancel() {
                errCode = 0;
                msg = "用户取消";
                intent.putExtra("errCode", errCode);
                intent.putExtra("errMsg", msg);
                setResult(202, intent);
                finish();
            }
        });
    }

    /**
     * @Description 保存头像地址（当前置为空）
     */
    private void getQQImg(String url) {
        UserLocalInfo.saveQQToLocal(this, "headimgurl", "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the login screen's result to the Tencent instance, which is how the listener
        // methods below get called.
        mTencent.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCancel() {
        Intent intent = new Intent();
        intent.putExtra("errCode", 0);
        intent.putExtra("errMsg", "用户取消");
        setResult(202, intent);
        finish();
    }

    @Override
    public void onComplete(Object obj) {
        // 保存openid
        UserLocalInfo.saveQQToLocal(this, "openid", ((JSONObject) obj).optString("openid"));
        getQQUserInfo();
    }

    @Override
    protected void onDestroy() {
        // Ends the SDK session when this screen is destroyed.
        mTencent.logout(this.getApplicationContext());
        super.onDestroy();
    }

    @Override
    public void onError(UiError arg0) {
        Intent intent = new Intent();
        intent.putExtra("errCode", 0);
        intent.putExtra("errMsg", "授权失败");
        setResult(202, intent);
        finish();
    }

}
