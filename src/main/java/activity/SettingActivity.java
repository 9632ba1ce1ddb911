/*
 * Shows the settings screen: a push-message switch stored as the string closeMessagepush in the
 * "close" preferences, the installed version name, and entries for user info, reminders and update
 * checks. onCreate and setImg read the stored value the same way, so the switch image always
 * matches it. The user-info entry opens the detail page or the login page depending on the stored
 * login state.
 */
package activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import clock.activity.ClockAct;

import com.evrolix.urundc.R;

import core.AppUpdate;
import core.Util;

import login.activity.LoginAct;
import login.userInfo.UserDetailInfoAct;
import login.userInfo.UserLocalInfo;

public class SettingActivity extends Activity implements View.OnClickListener {
    private TextView setting_userinfo;
    private ImageView account_tv_toggle;
    private TextView setting_warn;
    private RelativeLayout setting_rl_check_update;
    private TextView appVersionTV;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        TextView header_tv_title = (TextView) findViewById(R.id.header_tv_left_title);
        header_tv_title.setText("设置");
        init();
        /** 读取账号设置选项状态 */
        String closeMessagepush = getSharedPreferences("close", MODE_PRIVATE)
                .getString("closeMessagepush", "");
        // Only the exact string "false" shows the off image; a missing key (default "") or "true"
        // shows on, so push counts as on until the user turns it off.
        if ("false".equals(closeMessagepush)) {
            account_tv_toggle.setBackgroundResource(R.drawable.checkbox_off);
        } else {
            account_tv_toggle.setBackgroundResource(R.drawable.checkbox_on);
        }
    }
    
    private void init() {
        account_tv_toggle = (ImageView) findViewById(R.id.account_tv_toggle);
        setting_userinfo = (TextView) findViewById(R.id.setting_userinfo);
        setting_warn = (TextView) findViewById(R.id.setting_warn);
        setting_rl_check_update = (RelativeLayout) findViewById(R.id.setting_rl_check_update);
        appVersionTV = (TextView) findViewById(R.id.setting_tv_version);
        account_tv_toggle.setOnClickListener(this);
        setting_userinfo.setOnClickListener(this);
        setting_warn.setOnClickListener(this);
        setting_rl_check_update.setOnClickListener(this);
        // setVersion writes into appVersionTV, so it must run after that view is bound above.
        setVersion();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.account_tv_toggle:
            setImg();
            break;
        case R.id.setting_userinfo:
            // The stored isLoginSuccess is parsed as an int with a default of "1": 0 opens the
            // user detail page, and any other number opens LoginAct. A non-numeric value would
            // throw NumberFormatException.
            int loginState = Integer.valueOf(UserLocalInfo.getLoginState(getApplicationContext()).getString("isLoginSuccess", "1"));
            if (loginState == 0)
            {
                startActivity(new Intent(this, UserDetailInfoAct.class));
            }
            else
            {
                startActivity(new Intent(this, LoginAct.class));
            }
            break;
        case R.id.setting_warn:
            // 提醒设置
            startActivity(new Intent(this, ClockAct.class));
            break;
        case R.id.setting_rl_check_update:
            /**
             * 版本更新
             */
            AppUpdate au = Util.checkUpdate(this, true);
            au.getServiceVersionInfo();
            break;
        }
    }
    
    /**
     * Flips the stored value: "false" becomes "true" with the on image, and anything else,
     * including unset, becomes "false" with the off image. commit writes synchronously before the
     * image changes.
     */
    private void setImg()
    {
        SharedPreferences sharedPreferences = getSharedPreferences("close", MODE_PRIVATE);
        String closeMessagepush = sharedPreferences.getString("closeMessagepush", "");
        SharedPreferences.Editor ed = sharedPreferences.edit();
        if ("false".equals(closeMessagepush))
        {
            ed.putString("closeMessagepush", "true");
            ed.commit();
            account_tv_toggle.setBackgroundResource(R.drawable.checkbox_on);
        }
        else
        {
            ed.putString("closeMessagepush", "false");
            ed.commit();
            account_tv_toggle.setBackgroundResource(R.drawable.checkbox_off);
        }
    }
    
    private void setVersion() {
        String version = getLocalVersionName();
        appVersionTV.setText(version);
    }
    
    /**
     * Returns this package's versionName, or "" if the package lookup throws
     * NameNotFoundException.
     */
    public String getLocalVersionName() {
        String localVersion = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            localVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }
    
    /**
     * Its public View-argument signature fits a layout onClick attribute; it closes the screen.
     */
    public void btnLeft(View view) {
        finish();
    }
}
