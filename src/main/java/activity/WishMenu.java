/*
 * Lets a signed-in user type a dish they wish for and send it to the feedback endpoint with typeId
 * "6". Tapping send checks UrunApp.loginUser, then sendwishmenu starts a GET through AsyncRunner.
 * Its onRequesting callback builds the query, stores the parsed reply in josendwishmenu and posts
 * a message with arg1 1 to handler. The handler reads that shared field, shows the server's
 * message when statusCode is 200, closes the loading dialog and finishes the activity whether or
 * not the reply parsed.
 */
package activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import core.AsyncRunner;
import core.RequestError;
import core.BaseRequestListener;
import core.LoadDataDialog;
import core.UrunApp;

import http.ApiConfig;
import http.BaseHttp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心愿菜单
 * ClassName:WishMenu
 */
public class WishMenu extends Activity implements View.OnClickListener {

    /**
     * Input for the wished dish; its text colour is set back to black on every edit.
     */
    private EditText tvFeedbackContent;

    /**
     * Last reply from the feedback endpoint, written by the request callback before the message is
     * posted and read by handler. It stays null until a request completes.
     */
    private JSONObject josendwishmenu;

    /**
     * Opened when the request starts reading, and closed either on error or after handler
     * processes the reply.
     */
    private LoadDataDialog loadDataDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wishmenu_act);

        init();
    }

    /**
     * 初始化
     *
     */
    private void init() {
        UrunApp.getInstance().addActivity(this);
        // The title id comes from the cn.smssdk R class rather than the app's own R, so
        // wishmenu_act must contain a view with that id or this lookup returns null and setText
        // fails.
        TextView tvtitle = (TextView) findViewById(cn.smssdk.R.id.tv_title);
        tvtitle.setText("心愿菜单");


        LinearLayout ll_return = (LinearLayout) findViewById(R.id.ll_return_img);
        ll_return.setOnClickListener(this);

        TextView tv_send = (TextView) findViewById(R.id.tv_send);
        // The send button is made visible and routed to onClick, which checks the input and the
        // login before any request is made.
        tv_send.setVisibility(View.VISIBLE);
        tv_send.setOnClickListener(this);

        tvFeedbackContent = (EditText) findViewById(R.id.et_feedback_content);
        // Puts the cursor at the start of the field.
        tvFeedbackContent.setSelection(0);

        tvFeedbackContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvFeedbackContent.setTextColor(Color.BLACK);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        loadDataDialog = new LoadDataDialog(this);


    }

    /**
     * 点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Only the back area and the send button are handled; any other id falls to default and
        // does nothing.
        switch (view.getId()) {
            case R.id.ll_return_img:
                this.finish();
                break;
            case R.id.tv_send:
                // The text is sent as typed. TextUtils.isEmpty only rejects a zero-length string,
                // so input made only of spaces is still sent.
                String code = tvFeedbackContent.getText().toString();
                // currenlogtype 0 (also the default when unset) means signed out: such users are sent
                // to FastLogin and this screen closes.
                int loginTag = UrunApp.loginUser.getInt("currenlogtype", 0);
                if (loginTag != 0) {
                    if (!TextUtils.isEmpty(code)) {
                        // The type id "6" goes out as the typeId query parameter, the same value
                        // WishVegetableActivity sends.
                        sendwishmenu(code, "6");
                    } else {
                        Toast.makeText(this, "输入菜式不能为空", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(WishMenu.this, FastLogin.class);
                    startActivity(intent);
                    this.finish();
                }
                break;

            default:
                break;
        }

    }

    /**
     * 发送心愿菜单请求
     *
     */
    private void sendwishmenu(final String content, final String typeid) {
        // AsyncRunner calls this listener's callbacks. The reply is passed to handler rather than
        // shown here, so the dialog closing and finish() run from handler's message queue.
        AsyncRunner.HttpGet(new BaseRequestListener() {

            @Override
            public void onReading() {
                loadDataDialog.open2();
                super.onReading();
            }

            @Override
            public void onRequesting() throws RequestError, JSONException {
                super.onRequesting();
                Bundle bundle2 = new Bundle();
                // Unused fields are filled with empty strings, so every parameter name appears in
                // the query that BaseHttp.build_api builds. customerId falls back to empty if the
                // login record lacks it.
                bundle2.putString("customerId", UrunApp.loginUser.getString("customerId", ""));
                bundle2.putString("typeId", typeid);
                bundle2.putString("companyId", "");
                bundle2.putString("foodId", "");
                bundle2.putString("orderId", "");
                bundle2.putString("score", "");
                bundle2.putString("content", content);
                // The URL is the stored "ip" value followed by ApiConfig.feed_back, and the parsed
                // reply replaces any earlier one in the field.
                josendwishmenu = BaseHttp.httpGet(BaseHttp.build_api(UrunApp.ipandport.getString("ip", "") + ApiConfig.feed_back,
                        bundle2));

                // handler acts only on arg1 1, so this value and the check in handleMessage must
                // match.
                Message msg = handler.obtainMessage();
                msg.arg1 = 1;
                handler.sendMessage(msg);
            }

            @Override
            public void onRequestError(RequestError requestError) {
                // On a request error the dialog closes but the activity stays open, and the typed
                // text remains for another try.
                loadDataDialog.close();
                super.onRequestError(requestError);
            }
        });
    }

    /**
     * 发送请求消息处理
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 1) {
                try {
                    // A non-200 status shows nothing. A missing questionResult or statusCode key
                    // throws JSONException, which is printed. In both cases the code below still
                    // closes the dialog and finishes the activity.
                    if (josendwishmenu.getJSONObject("questionResult").getInt("statusCode") == 200) {
                        Toast.makeText(WishMenu.this, josendwishmenu.getJSONObject("questionResult").getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loadDataDialog.close();
                finish();
            }
        }
    };


}
