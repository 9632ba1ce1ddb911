/*
 * Shows the current company's group details. onCreate binds four text fields and starts one
 * request. httpAsync reads the saved company id from the "companyidsave" preferences, fetches the
 * group data and passes the reply as message 1 to handler, which fills the fields. The request
 * listener opens a progress dialog through dialogShow in onReading and dismisses it after posting
 * the reply or on failure, so dialogShow has to run before either dismiss. Tapping the title bar
 * finishes the activity.
 */
package activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import core.AsyncRunner;
import core.RequestError;
import core.BaseRequestListener;

import http.ApiConfig;
import http.BaseHttp;

import org.json.JSONException;
import org.json.JSONObject;

import tools.JSONResolve;

/**
 * app/组资料界面逻辑
 *
 */
public class GroupDataActivity extends Activity{

    /**
     * These four fields are filled in handler from the CompanyName, Address, Mobile and
     * CompanyCode keys of the reply's Results object, in that order.
     */
    private TextView group_data_name;//名称
    private TextView group_data_address;//地址
    private TextView group_data_phone;//电话
    private TextView group_data_code;//公司编码
    private TextView title_bar_text;//标题栏
    /**
     * Each request gets a new dialog from dialogShow, and the listener callbacks dismiss whichever
     * instance is current.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.group_data_activity_xml);
        title_bar_text = (TextView) findViewById(R.id.title_bar_text);
        title_bar_text.setText("群资料");
        group_data_name = (TextView) findViewById(R.id.group_data_name);
        group_data_address = (TextView) findViewById(R.id.group_data_address);
        group_data_phone = (TextView) findViewById(R.id.group_data_phone);
        group_data_code = (TextView) findViewById(R.id.group_data_code);

        // The title bar also works as the back control.
        title_bar_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The data is requested once per creation of the activity; nothing else on this screen
        // reloads it.
        httpAsync();
    }


    /**
     * 网络异步请求方式
     */
    private void  httpAsync(){
        AsyncRunner.HttpGet(new BaseRequestListener() {
            @Override
            public void onReading() {
                super.onReading();
                String prompt = "正在获取公司群资料中...";
                dialogShow(prompt);
            }

            @Override
            public void onRequesting()
                    throws RequestError, JSONException {
                super.onRequesting();
                //获取当前公司编号
                SharedPreferences sharedPreferences = getSharedPreferences("companyidsave", Context.MODE_PRIVATE);
                // If no company id has been saved, the request still goes out with an empty
                // string.
                String companyId = sharedPreferences.getString("companyId", "");
                Bundle bundle = new Bundle();
                bundle.putString("CompanyId", companyId);
                JSONObject obj = BaseHttp.companyGroupHttp(ApiConfig.groupData, bundle);
                // The reply goes to handler as what=1 rather than updating views here, so the view
                // work runs in handleMessage on the thread that owns handler.
                handler.sendMessage(handler.obtainMessage(1, obj));
                // This closes the dialog that onReading opened, and only after the message has
                // been queued.
                progressDialog.dismiss();
            }
            @Override
            public void onRequestError(RequestError e) {
                super.onRequestError(e);
            }

            @Override
            public void onFailure() {
                super.onFailure();
                // On failure the dialog is closed first, then the network error toast is shown.
                progressDialog.dismiss();
                Toast.makeText(GroupDataActivity.this, "获取服务器数据失败,请检查网络!", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * The handler is created while the activity is constructed, so it is bound to that thread's
     * looper. Only what=1 is handled; other codes fall through the switch.
     */
    @SuppressLint("HandlerLeak") private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // msg.obj is the JSONObject posted by the request; its string form is parsed
                    // again below.
                    String msgobj = msg.obj.toString();
                    String stausCode = JSONResolve.resolveStatusCode(msgobj);
                    // Fields are read only when the status code is exactly "200". Any other value,
                    // null included, shows the server's message instead.
                    if("200".equals(stausCode)) {
                        JSONObject arr = null;
                        try {
                            // If questionResult or Results is missing or is not an object, arr
                            // stays null and the generic error toast is shown.
                            arr = new JSONObject(msgobj).getJSONObject("questionResult").getJSONObject("Results");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //获取到的结果不为空
                        if (arr != null && arr.length() > 0 ) {
                            try {
                                // arr.get throws on a missing key, and fields already set keep
                                // their new text. For example, if Mobile is absent, name and
                                // address update while phone and code keep their old text.
                                group_data_name.setText(arr.get("CompanyName").toString());
                                group_data_address.setText(arr.get("Address").toString());
                                group_data_phone.setText(arr.get("Mobile").toString());
                                group_data_code.setText(arr.get("CompanyCode").toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(GroupDataActivity.this, "获取数据异常", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        //返回的statusCode不是200，提示错误信息
                        Toast.makeText(GroupDataActivity.this, JSONResolve.resolvemessage(msgobj), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    /**
     * 加载提示方法
     * @param messagePrompt
     */
    private void dialogShow(String messagePrompt) {
        // Each call replaces progressDialog with a new dialog attached to this activity.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(messagePrompt);
        progressDialog.show();
    }

}
