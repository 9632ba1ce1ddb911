/*
 * Binds the phone number passed in the "phone" extra to the account after SMS verification. On
 * start it shows the number in red inside the prompt and requests a code through the inherited
 * getCode. The bind button checks the code field and hands it to verificationCode, and the verdict
 * comes back through comparedResult. Only a complete result sends the number to the account-modify
 * endpoint with Type "2". On success the number is stored locally as MobilePhone and the user
 * detail screen opens.
 */
package login.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.evrolix.urundc.R;

import core.UrunApp;
import core.Util;

import http.ApiConfig;

import java.util.Objects;

import login.Login;
import login.userInfo.UserDetailInfoAct;
import login.userInfo.UserLocalInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: BindingPhoneAct
 * @Description: 绑定手机
 */
public class BindingPhoneAct extends ConfirmationAct {

    // 错误提示框
    private TextView login_tv_error;
    // 手机
    private TextView phoneTV;
    // 网络登录
    private Login login_2;
    // 手机号码
    private String mPhoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.binding_phone_act);
        UrunApp.getInstance().addActivity(this);
        login_2 = new Login(this);
        login_tv_error = findViewById(R.id.login_tv_error);
        phoneTV = findViewById(R.id.bp_tv_phone);
        TextView header_tv_left_title = findViewById(R.id.header_tv_left_title);
        header_tv_left_title.setText("绑定验证");
        // 获取手机号码
        mPhoneNum = getIntent().getStringExtra("phone");
        // 改变字体的颜色
        changeColor(mPhoneNum);
        super.onCreate(savedInstanceState);

        // 进入界面获取验证码
        getCode();
    }

    public void btnBinding(View view) {
        if (isVerificationCodeNull()) {
            showError("验证码不能为空");
        } else {
            verificationCode();
        }
    }

    /**
     * @Description: 改变手机号码字体的颜色
     */
    private void changeColor(String key) {
        // The span starts where the number first appears in the prompt. For example, number "123"
        // gives "已向123发送验证码", where indexOf returns 2, so the span runs from 2 to 5.
        String text = "已向" + mPhoneNum + "发送验证码";
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        int start = text.indexOf(key);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        if (start == -1) {
            start = 0;
        }
        style.setSpan(span, start, text.indexOf(key) + key.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        phoneTV.setText(style);
    }

    /**
     * @Description: 绑定手机
     */
    public void bindingPhone() {
        Bundle bundle = new Bundle();
        bundle.putString("Item", mPhoneNum);
        bundle.putString("Type", "2");
        // Item carries the new number and Type "2" picks the phone field. ComparePhoneAct sends
        // the same request with an empty Item to unbind.
        login_2.changeUserInfo(Util.getServiceIP() + ApiConfig.modifyAccount,
                bundle,
                Objects.requireNonNull(login_2).new ModifyUserAfterAction() {

                    @Override
                    public void onResponse(JSONObject jsonObject)
                            throws JSONException {
                        super.onResponse(jsonObject);
                        // statusCode and msg are read after super.onResponse has handled the
                        // reply. A non-200 reply only shows msg and keeps the screen open.
                        if (statusCode != 200) {
                            showError(msg);
                            return;
                        }
                        UserLocalInfo.updateUserLocalInfo(getApplicationContext(),
                                "MobilePhone", mPhoneNum);
                        Intent intent = new Intent(BindingPhoneAct.this,
                                UserDetailInfoAct.class);
                        // Starting an activity from the application context rather than from an
                        // activity requires FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(intent);
                        finish();
                    }

                });
    }

    public void showError(final String error) {
        // Posts to the main looper so callers on any thread can show an error, while the label
        // itself is only touched on the main thread.
        new Handler(this.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                login_tv_error.setVisibility(View.VISIBLE);
                login_tv_error.setText(error);

            }
        });
    }

    @Override
    public void comparedResult(int result) {
        // A complete result starts binding; any other value shows the code error.
        if (result == SMSSDK.RESULT_COMPLETE) {
            bindingPhone();
        } else {
            showError("验证码错误～");
        }
        super.comparedResult(result);
    }

    public void btnLeft(View view) {
        finish();
    }

}
