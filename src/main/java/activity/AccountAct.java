/*
 * Shows the signed-in user's account screen and sends each menu row to another activity or action.
 * onCreate binds the views, makes this activity the click listener for all of them, and restores
 * the update badge and the push-notification switch. onStart then calls init each time the screen
 * becomes visible, so the avatar, name and bound phone are reread from UrunApp.loginUser after
 * returning from other screens. Preferences are the shared state: the login store decides what
 * init shows, the "close" store holds the notification switch, and logout wipes the login and
 * address stores before handing over to Register_v2.
 */
package activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import broadcast.ExecuteService;

import com.evrolix.urundc.R;
import com.evrolix.urundc.wxapi.WXShareAct;
import com.zxing.activity.ScanActivity;

import core.AppUpdate;
import core.UrunApp;
import core.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import service.UserSev;

import ui.CustomImageView;

/**
 * 
 * 账户
 **/
public class AccountAct extends Activity implements View.OnClickListener {

    private TextView version;
    private LinearLayout ll_return_img;

    private CustomImageView account_img_photo;
    private TextView account_tv_username, account_tv_meals_info, account_tv_coupon, account_tv_qr_code, account_tv_wish_vegetable, account_tv_logout,
            account_tv_Bind_phone_number;
    private TextView account_tv_check_update, account_tv_share, account_tv_check_update2, account_tv_response, account_tv_helpfull, account_tv_scal;
    /**
     * init makes this row visible for the WeChat login type; nothing here hides it again.
     */
    private RelativeLayout account_layout_Bind_phone;
    /**
     * Acts as the notification switch but keeps no checked state of its own, only a background
     * image, so the "closeMessagepush" preference is the one record of whether it is on.
     */
    private ImageView account_tv_toggle;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.account_act);

        UrunApp.getInstance().addActivity(this);

        ll_return_img = (LinearLayout) findViewById(R.id.ll_return_img);
        ll_return_img.setOnClickListener(this);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("我的账户");

        version = (TextView) findViewById(R.id.version);
        // Concatenating with an empty string turns whatever Util.getAppVersionName returns into a
        // String for setText.
        version.setText(Util.getAppVersionName(this) + "");

        findViewById(R.id.header_topbar).setBackgroundResource(R.drawable.use_header_bg);
        account_img_photo = (CustomImageView) findViewById(R.id.account_img_photo);
        account_tv_username = (TextView) findViewById(R.id.account_tv_username);
        account_tv_meals_info = (TextView) findViewById(R.id.account_tv_meals_info);
        account_tv_coupon = (TextView) findViewById(R.id.account_tv_coupon);

        account_tv_check_update = (TextView) findViewById(R.id.account_tv_check_update);

        account_tv_share = (TextView) findViewById(R.id.account_tv_share);

        account_tv_qr_code = (TextView) findViewById(R.id.account_tv_qr_code);
        account_tv_wish_vegetable = (TextView) findViewById(R.id.account_tv_wish_vegetable);
        account_tv_logout = (TextView) findViewById(R.id.account_tv_logout);
        account_tv_check_update2 = (TextView) findViewById(R.id.account_tv_check_update2);
        account_layout_Bind_phone = (RelativeLayout) findViewById(R.id.account_layout_Bind_phone);
        account_tv_Bind_phone_number = (TextView) findViewById(R.id.account_tv_Bind_phone_number);

        account_tv_toggle = (ImageView) findViewById(R.id.account_tv_toggle);
        account_tv_response = (TextView) findViewById(R.id.account_tv_response);
        account_tv_helpfull = (TextView) findViewById(R.id.account_tv_helpfull);
        account_tv_scal = (TextView) findViewById(R.id.account_tv_scal);

        account_tv_logout.setOnClickListener(this);
        account_tv_meals_info.setOnClickListener(this);
        account_tv_check_update.setOnClickListener(this);
        account_tv_share.setOnClickListener(this);
        account_tv_qr_code.setOnClickListener(this);
        account_tv_wish_vegetable.setOnClickListener(this);
        account_tv_coupon.setOnClickListener(this);
        account_tv_toggle.setOnClickListener(this);
        account_tv_response.setOnClickListener(this);
        account_tv_helpfull.setOnClickListener(this);
        account_tv_scal.setOnClickListener(this);

        account_tv_check_update2.setOnClickListener(this);

        super.onCreate(savedInstanceState);
        // UrunApp.isupdate is a static flag; when true the second check-update entry is shown, and
        // both entries run the same update check in onClick.
        if (UrunApp.isupdate) {                      //如果有更新
            account_tv_check_update2.setVisibility(View.VISIBLE);
        } else {
            account_tv_check_update2.setVisibility(View.GONE);
        }

        String closemessage = null;
        SharedPreferences sharedPreferences_close = getSharedPreferences("close", Context.MODE_PRIVATE);
        // A missing key reads as the empty string, and only the exact string "false" counts as
        // off, so a fresh install shows the switch on.
        closemessage = sharedPreferences_close.getString("closeMessagepush", "");
        if ("false".equals(closemessage)) {                 //如果为false，则开关调为OFF
            account_tv_toggle.setBackgroundResource(R.drawable.checkbox_off);
        } else {
            account_tv_toggle.setBackgroundResource(R.drawable.checkbox_on);
        }

    }

    /**
     * 登录之后设置用户信息
     */
    public void init() {

        // currenlogtype picks what to render: 0 or a missing key shows the default avatar (not
        // logged in), 1 is the WeChat login with a stored avatar path and nickname, 2 is the phone
        // login showing the username; any other value changes nothing.
        int logtype = UrunApp.loginUser.getInt("currenlogtype", 0);
        switch (logtype) {
            case 0:        //不登录
                account_img_photo.setImageDrawable(getResources().getDrawable(R.drawable.use_img));
                break;
            case 1:          //微信登录
                // The uri value is opened by setHeadImg as a local file path; an empty value skips
                // loading and only shows an error toast.
                String imgUrl = UrunApp.loginUser.getString("uri", "");
                if (!imgUrl.equals("")) {
                    setHeadImg(imgUrl);
                } else {
                    Toast.makeText(getApplicationContext(), "图片加载出错!", Toast.LENGTH_SHORT).show();
                }
                account_tv_username.setText(UrunApp.loginUser.getString("nickname", ""));
                if (!account_layout_Bind_phone.isShown()) {
                    account_layout_Bind_phone.setVisibility(View.VISIBLE);
                }

                String phone = UrunApp.loginUser.getString("MobilePhone", "");
                // An empty stored number shows placeholder text instead.
                account_tv_Bind_phone_number.setText(phone.equals("") ? "未绑定号码" : phone);
                break;
            case 2:          //手机登录
                // For the phone login an empty username only triggers a toast; the empty name is
                // still written to the view.
                if (UrunApp.loginUser.getString("username", "").equals("")) {
                    Toast.makeText(getApplicationContext(), "哥，别逗，好吗？", Toast.LENGTH_SHORT).show();
                }
                account_tv_username.setText(UrunApp.loginUser.getString("username", ""));
                break;
        }
    }

    /**
     * 再次进入
     */
    @Override
    protected void onStart() {
        // init runs before super.onStart on every start, including the first, so a nickname or
        // phone bound in another screen appears when the user comes back.
        init();
        super.onStart();
    }

    /**
     * 设置头像
     */

    public void setHeadImg(String imgUrl) {
        FileInputStream fis = null;
        String imgUri = imgUrl;
        // If the file cannot be opened, the exception is only printed and fis stays null.
        File filepath = new File(imgUri);
        if (!filepath.equals("")) {
            try {
                fis = new FileInputStream(filepath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // BitmapFactory.decodeStream returns null for a null or undecodable stream, so a missing
        // file reaches setMSrc as a null bitmap.
        Bitmap bitmap = BitmapFactory.decodeStream(fis);
        account_img_photo.setMSrc(bitmap);
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 退出
     */
    public void logout() {
        // Resets the static login type held by UserSev before the stored login data is cleared.
        UserSev.type = 0;
        SharedPreferences.Editor edit = UrunApp.loginUser.edit();
        // commit writes synchronously, so both the login and address stores are empty by the time
        // Register_v2 is started.
        edit.clear();
        edit.commit();
        UrunApp.userAddr.edit().clear().commit();

        Intent regAct = new Intent(this, Register_v2.class);
        startActivity(regAct);
        // finish removes the account screen, so Back from the registration screen does not return
        // to it.
        finish();
    }

    /**
     * 变更手机
     */
    public void changBindPhone(View v) {
        // Opens Register in mode 3, with a bind title when no phone number is stored and a change
        // title otherwise.
        Intent in = new Intent(this, Register.class);
        if (UrunApp.loginUser.getString("MobilePhone", "").equals("")) {
            in.putExtra("title", "绑定手机");
        } else {
            in.putExtra("title", "变更手机号");
        }
        in.putExtra("type", 3);
        startActivity(in);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_tv_meals_info:                    //地址
                startActivity(new Intent(this, ManagerAddrAct.class));
                break;
            case R.id.account_tv_coupon:
                startActivity(new Intent(this, BenefitAct.class));
                break;
            case R.id.account_tv_scal:          //扫描
                startActivity(new Intent(this, ScanActivity.class));
                break;
            case R.id.account_tv_check_update2:
            case R.id.account_tv_check_update:
                // Both update rows share this path: Util.checkUpdate builds an AppUpdate helper,
                // and getServiceVersionInfo is then called on it to start the check.
                AppUpdate appUpdate = Util.checkUpdate(this, true);
                appUpdate.getServiceVersionInfo();
                break;
            case R.id.account_tv_share:   //分享
                Intent in = new Intent(this, WXShareAct.class);
                startActivity(in);
                break;
            case R.id.account_tv_qr_code:
                startActivity(new Intent(this, QRAct.class));
                break;
            case R.id.account_tv_wish_vegetable:
                startActivity(new Intent(this, WishVegetableActivity.class));
                break;
            case R.id.account_tv_response:
                startActivity(new Intent(this, IdeaResponseActivity.class));
                break;
            case R.id.account_tv_helpfull:
                startActivity(new Intent(this, HelpCenterActivity.class));
                break;
            case R.id.account_tv_toggle:          //消息通知的开关

                String closemessage = null;
                SharedPreferences sharedPreferences_close = getSharedPreferences("close", Context.MODE_PRIVATE);
                // The switch state is reread from preferences on each tap rather than taken from
                // the view, then flipped: "false" becomes "true", and anything else, including a
                // missing key, becomes "false".
                closemessage = sharedPreferences_close.getString("closeMessagepush", "");

                Editor ed = sharedPreferences_close.edit();

                if ("false".equals(closemessage)) {                 //如果为false，则开关调为ON
                    ed.putString("closeMessagepush", "true");
                    ed.commit();
                    Toast.makeText(AccountAct.this, "打开消息通知成功", Toast.LENGTH_SHORT).show();
                    account_tv_toggle.setBackgroundResource(R.drawable.checkbox_on);

                    // Turning notifications on also starts ExecuteService; turning them off only
                    // stores the flag and changes the icon.
                    Intent serviceIntent = new Intent(this, ExecuteService.class);
                    startService(serviceIntent);
                } else {
                    ed.putString("closeMessagepush", "false");
                    ed.commit();
                    Toast.makeText(AccountAct.this, "关闭消息通知成功", Toast.LENGTH_SHORT).show();
                    account_tv_toggle.setBackgroundResource(R.drawable.checkbox_off);
                }

                break;
            case R.id.account_tv_logout:
                logout();
                break;
            case R.id.ll_return_img:

                this.finish();
                break;

        }

    }

    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(android.os.Message msg) {

        };
    };

}
