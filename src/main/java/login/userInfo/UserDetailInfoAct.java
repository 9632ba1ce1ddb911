/*
 * Shows the signed-in user's profile, read as JSON from local storage, and lets the user change
 * the avatar, open the screens that edit nickname, username, address, company, allocation, binding
 * and password, or log out. On each onStart, init looks up the current user id in the login state,
 * parses that user's stored profile and fills the views. A camera shot (photo, then
 * onActivityResult) or a headerImg extra on the intent (kept by onNewIntent, read by init) is
 * passed to setHeader, which uploads it. The upload is a Volley multipart request whose success
 * handler shows the local bitmap and writes the returned HeadUrl back into local storage.
 */
package login.userInfo;

import activity.CompanyListActivity;
import activity.ManagerAddrAct;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evrolix.urundc.R;

import core.DesEcbUtil;
import core.LoadDataDialog;
import core.LogUtil;
import core.MultipartRequest;
import core.MyDialog;
import core.MyToast;
import core.ParseNetData;
import core.UrunApp;
import core.Util;

import tallaVel.cache.ImageLoader;

import http.ApiConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import login.Login;
import login.activity.AllocationAct;
import login.activity.ModifyNickNameOrUserNameAct;

import org.json.JSONException;
import org.json.JSONObject;

import picupload.activity.PicActivity;
import picupload.tools.Bimp;

import shoppingcart.ShoppingCart;

import ui.CustomImageView;

/**
 * 描述：用户详情
 */
public class UserDetailInfoAct extends Activity {

    /**
     * Created in onCreate, started after each upload is queued and stopped in onDestroy, so all
     * requests from this screen share this one queue.
     */
    private RequestQueue mQueue;
    private Login login;
    private LoadDataDialog loadDataDialog;
    /**
     * Parsed again on every onStart; the click handlers and the upload read CustomerId, CusType,
     * HeadUrl and IsModified from it.
     */
    private JSONObject mUserInfo;

    private TextView userdetail_tv_username, userdetail_tv_nickname, userdetail_tv_address;
    private CustomImageView user_info_img_header;
    /**
     * Set by photo to the file the camera app is asked to write, and read by onActivityResult when
     * the shot succeeds.
     */
    private String picPath;
    private final String TAG = "MultipartRequest";
    private TextView userdetail_tv_companys;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.userdetail_info_act);
        UrunApp.getInstance().addActivity(this);

        user_info_img_header = (CustomImageView) findViewById(R.id.user_info_img_header);
        userdetail_tv_nickname = (TextView) findViewById(R.id.userdetail_tv_nickname);
        userdetail_tv_address = (TextView) findViewById(R.id.userdetail_tv_address);
        userdetail_tv_companys = (TextView) findViewById(R.id.userdetail_tv_companys);

        userdetail_tv_username = (TextView) findViewById(R.id.userdetail_tv_username);

        TextView tvTitle = (TextView) findViewById(R.id.header_tv_left_title);
        tvTitle.setText("我的信息");

        login = new Login(UserDetailInfoAct.this);
        loadDataDialog = new LoadDataDialog(UserDetailInfoAct.this);
        mQueue = Volley.newRequestQueue(getApplicationContext());

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        try {
            // Running init on every onStart means values changed in local storage while another
            // screen was on top are shown when the user comes back.
            init();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the activity's intent lets the getIntent call in init on the next onStart see
        // the new extras, such as headerImg, instead of those of the launch intent.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * 初始化
     *
     * @throws JSONException
     */
    public void init() throws JSONException {
        // The profile is stored under the user id kept as currenid in the login state; if the
        // stored text is not valid JSON, the constructor throws and onStart only logs it, so the
        // views keep their layout values.
        String info = UserLocalInfo.getUserLocalInfo(UserDetailInfoAct.this, UserLocalInfo.getLoginState(this).getString("currenid", ""));
        mUserInfo = new JSONObject(info.toString());

        String userNickName = mUserInfo.optString("NickName");
        // An empty or missing field is shown as the placeholder 无.
        userdetail_tv_nickname.setText(userNickName.equals("") ? "无" : userNickName);
        String userName = mUserInfo.optString("UserName");
        userdetail_tv_username.setText(userName.equals("") ? "无" : userName);

        String companyName = mUserInfo.optString("CusCompanyName");//获取某些字段的值
        if (companyName.equals("")) {
            userdetail_tv_companys.setText("无");
        } else {
            // CusCompanyName can hold several companies separated by commas, and only the first is
            // shown: "A,B" displays "A".
            String[] strArray = companyName.split(",");//将获取的值进行字符串切割，取得下标为0的值第一个公司
            userdetail_tv_companys.setText(strArray[0]);
        }

        // A headerImg extra holds a local image path to upload; without it, setHeader shows the
        // avatar stored in the profile.
        String imgUrl = getIntent().getStringExtra("headerImg");
        setHeader(imgUrl);
        setUserPermissions();
    }

    /**
     * 设置用户权限
     */
    private void setUserPermissions() {
        String userType = mUserInfo.optString("CusType");
        // Only CusType "2" reveals the allocation row and its separator; any other value leaves
        // them as the layout defines them.
        if (userType.equals("2")) {
            findViewById(R.id.userdetail_rl_allocation).setVisibility(View.VISIBLE);
            findViewById(R.id.userdetail_v_separated).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 修改头像
     *
     * @param view 控件
     */
    public void modifyHeader(View view) {
        MyDialog dialog = new MyDialog(this);
        dialog.setDialogWidthWeight(8);
        dialog.setContentWidthWeight(9.7f);
        View viewSelecPics = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_pic_select, null);
        TextView viewSelecPicsCamera = (TextView) viewSelecPics.findViewById(R.id.pic_camera);
        TextView viewSelecPicsLocal = (TextView) viewSelecPics.findViewById(R.id.pic_local);
        //拍照
        viewSelecPicsCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photo();
                MyDialog.close();
            }
        });
        //本地相简
        viewSelecPicsLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is awaited from this screen, so a picked image reaches this activity
                // only through the headerImg extra that init reads.
                Intent intent = new Intent(UserDetailInfoAct.this, PicActivity.class);
                UserDetailInfoAct.this.startActivity(intent);
                MyDialog.close();
            }
        });
        dialog.show("选择照片", "", "", viewSelecPics);
    }

    /**
     * 设置头像
     *
     * @param uri 头像图片路径
     */
    public void setHeader(String uri) {
        if (uri == null || uri.equals("")) {
            ImageLoader imageLoader = new ImageLoader(UserDetailInfoAct.this, 1);
            String headerUrl = mUserInfo.optString("HeadUrl");
            // The cache name is the text after the last slash: ".../a/b.jpg" gives "b.jpg". A URL
            // with no slash uses the whole string, because lastIndexOf returns -1 and substring
            // then starts at 0.
            String imageTitle = headerUrl.substring(headerUrl.lastIndexOf("/") + 1, headerUrl.length());
            imageLoader.DisplayImage(headerUrl, imageTitle, user_info_img_header, false);
        } else {
            Util.showSystemLog("===" + uri);
            try {
                upload(uri);
                // Removing the extra after the request is queued stops the next onStart from
                // uploading the same image again.
                getIntent().removeExtra("headerImg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上传图片
     *
     * @param url 图片本地路径
     * @throws JSONException
     */
    private void upload(String url) throws JSONException {
        final File file = new File(url);
        // The bitmap is decoded up front so the success handler can show the new avatar straight
        // away without fetching HeadUrl.
        final Bitmap bitmap = Bimp.revitionImageSize(url);
        Map<String, String> params = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Type", "7");
        jsonObject.put("CustomerId", mUserInfo.optString("CustomerId"));
        // The request fields travel as one DES-encrypted JSON string in the form field "JSON"; the
        // image itself goes as the file part "image_0".
        params.put("JSON", DesEcbUtil.encryptDES(jsonObject.toString(), DesEcbUtil.KEY));
        MultipartRequest multipartRequest = new MultipartRequest(Util.getServiceIP() + ApiConfig.modifyAccount, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // On a network error only the dialog is closed; the avatar on screen and the
                // stored profile are left unchanged.
                loadDataDialog.close();
            }

        }, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtil.d(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only StatusCode 200 updates the view and storage; any other code, or a
                    // response that fails to parse, just closes the dialog.
                    if (jsonObject.getInt("StatusCode") == 200) {
                        String headerUrl = (String) ParseNetData.getFromObject(jsonObject, "HeadUrl");
                        user_info_img_header.destroyDrawingCache();
                        user_info_img_header.setMSrc(bitmap);
                        user_info_img_header.invalidate();

                        // The returned HeadUrl, or "" if absent, is written into the stored
                        // profile so the next init loads the new avatar from it.
                        UserLocalInfo.updateUserLocalInfo(UserDetailInfoAct.this.getApplicationContext(), "HeadUrl", headerUrl == null ? "" : headerUrl);
                        savePic(file, headerUrl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loadDataDialog.close();
            }
        }, "image_0", file, params);
        // The timeout is 12 * 10000 = 120000 ms, with one retry and a backoff multiplier of 1.0,
        // so the retry waits the same 120000 ms.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(12 * 10000, 1, 1.0f));
        multipartRequest.setTag("headerUpLoadThread");
        // The tag is read back so that the cancel listener can pass it to cancelAll and cancel
        // requests carrying this tag.
        final String tag = multipartRequest.getTag().toString();
        mQueue.add(multipartRequest);
        LoadDataDialog.CancelListener cancelListener = new LoadDataDialog.CancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mQueue.cancelAll(tag);
                LogUtil.e(TAG, "上传中止～");
                super.onCancel(dialog);
            }
        };
        // The listener is set before the dialog opens, so cancelling the loading dialog aborts the
        // queued upload.
        loadDataDialog.cancelListener = cancelListener;
        loadDataDialog.open();
        mQueue.start();
    }

    public static void savePic(File file, String picName) {
    }

    /**
     * 拍照
     */
    public void photo() {
        try {
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Naming the file by the current time in milliseconds (<millis>.jpg) under urunimg
            // gives each shot its own file.
            File file = new File(Environment.getExternalStorageDirectory() + "/urunimg/", String.valueOf(System.currentTimeMillis()) + ".jpg");
            picPath = file.getPath();
            Uri imageUri = Uri.fromFile(file);
            //指定照片保存路径为SD卡
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // Request code 1 is the value onActivityResult checks before uploading picPath.
            startActivityForResult(openCameraIntent, 1);
        } catch (ActivityNotFoundException ex) {
            // Thrown when no installed app handles the capture intent; the user gets a toast and
            // picPath keeps the new path.
            MyToast.showToast(this.getApplicationContext(), "没找到合适的相机软件", Toast.LENGTH_LONG);
            ex.printStackTrace();
        }
    }

    /**
     * 修改昵称
     *
     * @param view 控件
     */
    public void modifyNickName(View view) throws JSONException {
        Intent intent = new Intent(this, ModifyNickNameOrUserNameAct.class);
        //1修改昵称，2修改用户名
        int type = 1;
        intent.putExtra("type", type);
        String name = userdetail_tv_nickname.getText().toString();
        // The text shown on screen is passed on, so a missing nickname is sent as the placeholder
        // 无.
        intent.putExtra("name", name);
        startActivity(intent);
    }

    /**
     * 修改用户名
     *
     * @param view 控件
     * @throws JSONException
     */
    public void modifyUserName(View view) throws JSONException {
        // A missing IsModified reads as false; when it is true the user only sees a toast and the
        // edit screen is not opened.
        boolean needAlert = mUserInfo.optBoolean("IsModified");
        if (needAlert) {
            MyToast.showToast(getApplicationContext(), "每个用户只能修改一次账户名", Toast.LENGTH_LONG);
        } else {
            MyToast.showToast(getApplicationContext(), "每个用户只能修改一次账户名,修改需谨慎哦～", Toast.LENGTH_LONG);
            Intent intent = new Intent(this, ModifyNickNameOrUserNameAct.class);
            //1修改昵称，2修改用户名
            int type = 2;
            intent.putExtra("type", type);
            String name = userdetail_tv_username.getText().toString();
            intent.putExtra("name", name);
            startActivity(intent);
        }
    }

    /**
     * 收货地址管理
     *
     * @param view 控件
     */
    public void toAddressManager(View view) {
        startActivity(new Intent(this, ManagerAddrAct.class));
    }

    /**
     * 选择公司
     *
     * @param view
     */
    public void modifyCompany(View view) {
        startActivity(new Intent(this, CompanyListActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera shot gives a result code other than RESULT_OK, so nothing is
        // uploaded.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setHeader(picPath);
        }
    }

    /**
     * 商家库员工和集团员工分配
     *
     * @param view 控件
     */
    public void toAllocation(View view) {
        startActivity(new Intent(this, AllocationAct.class));
    }

    /**
     * 账号绑定
     *
     * @param view 控件
     */
    public void toBindActivity(View view) {
        startActivity(new Intent(this, BindAct.class));
    }

    /**
     * 设置密码
     *
     * @param view
     */
    public void toSettingUserPWD(View view) {
        startActivity(new Intent(this, UserPasswordAct.class));
    }

    /**
     * 退出
     *
     * @param view
     */
    public void exit(View view) {
        // Logs out through Login, empties the shared shopping cart, then closes this screen.
        login.logout();
        ShoppingCart.getInstance().clearCart();
        this.finish();
    }

    public void btnLeft(View view) {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue ends its dispatch threads.
        if (mQueue != null) {
            mQueue.stop();
        }
        super.onDestroy();
    }
}
