/*
 * Unbinds the account's phone number once the user retypes it correctly. The typed text must equal
 * the number from the "phone" extra exactly, with no trimming, so "123 " does not match "123". A
 * match sends the account-modify request with Type "2" and an empty Item. A 200 reply shows a
 * toast, clears the locally stored MobilePhone and closes the screen. A mismatch or server error
 * is shown in the error label.
 */
package login.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import core.MyToast;
import core.UrunApp;
import core.Util;

import http.ApiConfig;

import java.util.Objects;

import login.Login;
import login.userInfo.UserLocalInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ComparePhoneAct
 * @Description 输入号码，去和原来的号码做比较
 */
public class ComparePhoneAct extends Activity {

    // 手机号码的输入框
    private TextView rp_ev_phonenum;
    // error错误
    private TextView rp_tv_error;
    private String mPhoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.rebind_phone_act);
        UrunApp.getInstance().addActivity(this);
        // 获取手机号码
        mPhoneNum = getIntent().getStringExtra("phone");

        TextView title = findViewById(R.id.header_tv_left_title);
        title.setText("手机校验");
        rp_ev_phonenum = findViewById(R.id.rp_ev_phonenum);
        rp_tv_error = findViewById(R.id.rp_tv_error);

        super.onCreate(savedInstanceState);
    }

    /**
     * @Description: 解除绑定手机
     */
    public void compare(View view) {
        String nums = rp_ev_phonenum.getText().toString();
        if (nums.equals(mPhoneNum)) {
            unbind();
        } else {
            showError("号码错误");
        }
    }

    private void unbind() {
        Login login = new Login(getApplicationContext());
        Bundle bundle = new Bundle();
        // An empty Item with Type "2" clears the phone field; BindingPhoneAct sends the same
        // request with the new number.
        bundle.putString("Item", "");
        bundle.putString("Type", "2");
        login.changeUserInfo(Util.getServiceIP() + ApiConfig.modifyAccount,
                bundle, Objects.requireNonNull(login).new ModifyUserAfterAction() {

                    @Override
                    public void onResponse(JSONObject jsonObject)
                            throws JSONException {
                        super.onResponse(jsonObject);
                        if (statusCode == 200) {
                            MyToast.showToast(getApplicationContext(), "解绑成功", Toast.LENGTH_LONG);
                            UserLocalInfo.updateUserLocalInfo(getApplicationContext(),
                                    "MobilePhone", "");
                            finish();
                        } else {
                            // A non-200 reply shows the server's msg and keeps the screen open for
                            // another try.
                            showError(msg);
                        }
                    }

                    @Override
                    public void onFailure() {
                        // A network failure only shows a toast and leaves the error label
                        // unchanged.
                        MyToast.showToast(getApplicationContext(), getResources().getString(R.string.net_error), Toast.LENGTH_LONG);
                        super.onFailure();
                    }

                });
    }

    public void showError(final String error) {
        rp_tv_error.setVisibility(View.VISIBLE);
        rp_tv_error.setText(error);
    }

    /**
     * 返回按钮
     */
    public void btnLeft(View view) {
        finish();
    }
}
