/*
 * Shows the signed-in user's profile panel and routes taps on its rows to other screens. onStart
 * and onVisible both call setUserInfo. setUserInfo first calls getUserLocalInfo, which reloads
 * isLogin from stored login state and returns the cached profile JSON. Name, masked phone and
 * avatar are then filled from that JSON. When isLogin is 0, the QR icon is shown and
 * getOtherInfoFromNet fetches the coupon and message badge counts; otherwise both badges are
 * hidden. onClick and userDetail read the same isLogin field, so their branches follow the most
 * recent refresh.
 */
package fragment;

import activity.BenefitAct;
import activity.HelpCenterActivity;
import activity.OpinionActicity;
import activity.QRAct;
import activity.SettingActivity;
import activity.SpecialOffersActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;
import com.evrolix.urundc.wxapi.WXShareAct;

import core.LoadDataDialog;
import core.LocalXml;
import core.MyToast;
import core.ParseNetData;
import core.Util;

import tallaVel.cache.ImageLoader;

import http.ApiConfig;
import http.GeneralNet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import login.activity.LoginAct;
import login.userInfo.UserDetailInfoAct;
import login.userInfo.UserLocalInfo;

import org.json.JSONException;
import org.json.JSONObject;

import tools.TimeStampTool;

import ui.CustomImageView;

public class FourthFragment extends BaseFragment implements View.OnClickListener{
    private View mFourFragmet;
    private CustomImageView user_info_img_header;
    private TextView user_info_tv_name, user_info_tv_mark, userinfo_tv_coupon_num, userinfo_tv_msg_num, info_setting, fourth_tv_invitation,fourth_tv_help, fourth_tv_feedback;
    private ImageView four_tv_myqt;
    /**
     * Login flag parsed from the stored "isLoginSuccess" string and rewritten on every
     * getUserLocalInfo call; 0 is the logged-in branch everywhere in this class, and a missing
     * value is read as 1.
     */
    private int isLogin;

    /**
     * Inflates the layout and wires click listeners; only the views that are later updated or need
     * their own listener are kept in fields.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Turning off child and padding clipping on the root lets child views draw outside their
        // parent's bounds.
        mFourFragmet = inflater.inflate(R.layout.fragment_fourth, container, false);
        ((ViewGroup) mFourFragmet).setClipChildren(false);
        ((ViewGroup) mFourFragmet).setClipToPadding(false);
        // These three rows only need a click listener, so no field keeps them.
        mFourFragmet.findViewById(R.id.user_info_header).setOnClickListener(this);
        mFourFragmet.findViewById(R.id.fourth_tv_coupon).setOnClickListener(this);
        mFourFragmet.findViewById(R.id.fourth_tv_msg).setOnClickListener(this);

        user_info_img_header = (CustomImageView) mFourFragmet.findViewById(R.id.user_info_img_header);
        user_info_tv_name = (TextView) mFourFragmet.findViewById(R.id.user_info_tv_name);
        user_info_tv_mark = (TextView) mFourFragmet.findViewById(R.id.user_info_tv_mark);
        userinfo_tv_coupon_num = (TextView) mFourFragmet.findViewById(R.id.fourth_tv_coupon_num);
        userinfo_tv_msg_num = (TextView) mFourFragmet.findViewById(R.id.fourth_tv_msg_num);
        info_setting = (TextView) mFourFragmet.findViewById(R.id.info_setting);
        info_setting.setOnClickListener(this);
        fourth_tv_invitation = (TextView) mFourFragmet.findViewById(R.id.fourth_tv_invitation);
        fourth_tv_invitation.setOnClickListener(this);
        fourth_tv_help = (TextView) mFourFragmet.findViewById(R.id.fourth_tv_help);
        fourth_tv_help.setOnClickListener(this);
        four_tv_myqt = (ImageView) mFourFragmet.findViewById(R.id.four_tv_myqt);
        four_tv_myqt.setOnClickListener(this);
        fourth_tv_feedback = (TextView) mFourFragmet.findViewById(R.id.fourth_tv_feedback);
        fourth_tv_feedback.setOnClickListener(this);

        return mFourFragmet;
    }


    /**
     * Refreshes the panel each time the fragment starts; a JSONException from malformed cached
     * profile data is only printed, leaving the views as they were.
     */
    @Override
    public void onStart() {
        try {
            setUserInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    /**
     * Overrides BaseFragment's visibility hook to repeat the same refresh, so the panel is current
     * whenever this page becomes visible.
     */
    @Override
    public void onVisible() {
        try {
            setUserInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.onVisible();
    }

    public void getOtherInfoFromNet() {
        // Skips the request entirely while the fragment is not the visible page, so a hidden page
        // sends no badge fetch.
        if (getUserVisibleHint()) {
            Bundle bundle = new Bundle();
            JSONObject userInfo = UserLocalInfo.getJsonUserLocalInfo(getActivity());
            String customerId = "";
            if (userInfo.has("CustomerId")) {
                customerId = userInfo.optString("CustomerId");
            }
            bundle.putString("CustomerId", customerId);
            String timestamp = LocalXml.getStringBy(getActivity(), "MylastTime", "statusTimestamp");
            // With no saved timestamp, an empty lastTime is sent; otherwise the stored string is
            // parsed as a long and formatted through TimeStampTool before sending.
            bundle.putString("lastTime", timestamp.equals("") ? "" : TimeStampTool.getDateToString(Long.parseLong(timestamp)));
            GeneralNet.generalNetProcess(getActivity(), Util.getServiceIP() + ApiConfig.getMiscellaneous, bundle, new GeneralNet.AfterAction() {
                @Override
                public void onPrepare() {
                    super.onPrepare();
                    // Builds a LoadDataDialog and immediately calls close on it before the request
                    // runs.
                    new LoadDataDialog(getActivity()).close();
                }

                @Override
                public void onResponse(JSONObject result) throws JSONException {
                    super.onResponse(result);
                    // On 200 the badges update, and the server timestamp is saved to the same
                    // "MylastTime"/"statusTimestamp" entry read above, apart from the message pull's.
                    if (statusCode == 200) {
                        // Reads the "Data" object of the response and passes its TicketNums and
                        // MSGNums counts, turned into strings, to setBenifitAndMsg.
                        JSONObject jsonObject = (JSONObject) ParseNetData.getFromObject(result, "Data");
                        setBenifitAndMsg(jsonObject.optInt("TicketNums") + "", jsonObject.optInt("MSGNums") + "");
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MylastTime", Context.MODE_MULTI_PROCESS);
                        SharedPreferences.Editor ed = sharedPreferences.edit();
                        ed.putString("statusTimestamp", result.getString("timestamp"));
                        ed.commit();
                    } else {
                        // On a non-200 status, the server-supplied msg is shown as a long toast.
                        MyToast.showToast(getActivity(), msg, Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onFailure() {
                }
            });
        }
    }

    /**
     * Each badge shows its count only when the parsed value is above zero; e.g. ("3", "0") shows 3
     * on the coupon badge and hides the message badge. INVISIBLE keeps the badge's layout space,
     * so the rows do not shift.
     */
    private void setBenifitAndMsg(String benifit, String msg) {
        if (Integer.valueOf(benifit) > 0) {
            userinfo_tv_coupon_num.setVisibility(View.VISIBLE);
            userinfo_tv_coupon_num.setText(benifit);
        } else {
            userinfo_tv_coupon_num.setVisibility(View.INVISIBLE);
        }
        if (Integer.valueOf(msg) > 0) {
            userinfo_tv_msg_num.setVisibility(View.VISIBLE);
            userinfo_tv_msg_num.setText(msg);
        } else {
            userinfo_tv_msg_num.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Must call getUserLocalInfo before the isLogin check, because that call is what refreshes
     * isLogin.
     */
    public void setUserInfo() throws JSONException {
        JSONObject mUserinfo = getUserLocalInfo();
        // An empty "way" becomes -1, which getNameForOtherWay maps to its default placeholder
        // name.
        int way = Integer.valueOf(mUserinfo.optString("way").equals("") ? "-1" : mUserinfo.optString("way"));
        String name;
        if (mUserinfo.optString("NickName").equals("")) {
            name = getNameForOtherWay(way);
        } else {
            name = mUserinfo.optString("NickName");
        }
        // Logged in: show the QR icon and fetch live badge counts. Otherwise hide the icon and
        // force both badges hidden through the "0" counts.
        if (isLogin == 0) {
            four_tv_myqt.setVisibility(View.VISIBLE);
            getOtherInfoFromNet();
        }else{
            four_tv_myqt.setVisibility(View.GONE);
            setBenifitAndMsg("0", "0");
        }
        user_info_tv_name.setText(name);
        // When MobilePhone is empty this literal is shown in red via changeColor; otherwise the
        // first three characters and everything from index 7 are kept, so 13812345678 becomes
        // 138****5678.
        String temp = "未绑定手机号码";
        // mask the middle four digits of the phone number
        user_info_tv_mark.setText(mUserinfo.optString("MobilePhone").equals("") ?  changeColor(temp): mUserinfo.getString("MobilePhone").substring(0, 3) + "****" + mUserinfo.getString("MobilePhone").substring(7));
        setHeaderImg(mUserinfo.optString("HeadUrl"));
    }

    /**
     * Because text equals key, indexOf returns 0 and the red span covers the whole string; a
     * 7-character key gets a span over [0, 7).
     */
    private SpannableStringBuilder changeColor(String key) {
        String text = key;
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(text);
        int start = text.indexOf(key);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        spanBuilder.setSpan(span, start == -1 ? 0 : text.indexOf(key), text.indexOf(key) + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return  spanBuilder;
    }

    /**
     * Chooses the display name by login way: 3 and 1 read "nickname" through the matching
     * UserLocalInfo getter, 0 and 2 return null, and any other value returns the fixed
     * placeholder.
     */
    public String getNameForOtherWay(int way) {
        String name = null;
        switch (way) {
            case 3:
                name = UserLocalInfo.getQQInfoFromLocal(getActivity(), "nickname");
                break;
            case 1:
                name = UserLocalInfo.getWXInfoFromLocal(getActivity(), "nickname");
                break;
            case 0:
            case 2:
                break;
            default:
                name = "未登录";
        }
        return name;
    }

    /**
     * An empty URL shows the bundled default avatar. Otherwise the text after the last "/" (e.g.
     * "b.png" from ".../a/b.png") is passed to DisplayImage as the id along with the full URL.
     */
    public synchronized void setHeaderImg(String uri) {
        if (uri.equals("")) {
            user_info_img_header.setMSrc(BitmapFactory.decodeResource(getResources(), R.drawable.urser_info_default_header));
        } else {
            ImageLoader imageLoader = new ImageLoader(getActivity(), 1);
            String id = uri.substring(uri.lastIndexOf("/") + 1, uri.length());
            imageLoader.DisplayImage(uri, id, user_info_img_header, false);
        }
    }

    /**
     * Decodes a bitmap from a local file path and returns null when the file does not exist or
     * cannot be opened; the stream is closed in finally and close errors are ignored.
     */
    public Bitmap getPictureStream(String uri) {
        File filepath = new File(uri);
        Bitmap bitmap = null;
        if (filepath.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(filepath);
                bitmap = BitmapFactory.decodeStream(fis);
            } catch (FileNotFoundException e) {
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Side effect: sets isLogin. Cached profile JSON is loaded only when a "currenid" is stored
     * and isLogin is not 1. Otherwise an empty object comes back, so every optString on it yields
     * "". Throws JSONException if the stored string is not valid JSON.
     */
    public JSONObject getUserLocalInfo() throws JSONException {
        SharedPreferences mUserInfo = UserLocalInfo.getLoginState(getActivity());
        String mCustomerId = mUserInfo.getString("currenid", "");
        String isLogined = mUserInfo.getString("isLoginSuccess", "1");
        isLogin = Integer.valueOf(isLogined);
        JSONObject object;
        if (!mCustomerId.equals("") && isLogin != 1) {
            String infoStr = UserLocalInfo.getUserLocalInfo(getActivity(), mCustomerId);
            object = new JSONObject(infoStr);
        } else {
            object = new JSONObject();
        }
        return object;
    }

    /**
     * Sends the header tap to the detail screen when logged in, and to the login screen otherwise.
     */
    public void userDetail() {
        if (isLogin == 0) {
            startActivity(new Intent(getActivity(), UserDetailInfoAct.class));
        } else {
            startActivity(new Intent(getActivity(), LoginAct.class));
        }
    }

    public void toSetting() {
        startActivity(new Intent(getActivity(), SettingActivity.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_info_header:
                userDetail();
                break;
            case R.id.fourth_tv_coupon:
                startActivity(new Intent(getActivity(), BenefitAct.class));
                break;
            case R.id.fourth_tv_invitation:
                startActivity(new Intent(getActivity(), WXShareAct.class));
                break;
            case R.id.fourth_tv_msg:
                startActivity(new Intent(getActivity(), SpecialOffersActivity.class));
                break;
            case R.id.fourth_tv_help:
                startActivity(new Intent(getActivity(), HelpCenterActivity.class));
                break;
            case R.id.fourth_tv_feedback:
                // Feedback is the only entry here gated on login; other rows open their screens
                // regardless of isLogin.
                if (isLogin == 0) {
                    startActivity(new Intent(getActivity(), OpinionActicity.class));
                }else{
                    MyToast.showToast(getActivity(), "请先登录~", Toast.LENGTH_LONG);
                }
                break;
            case R.id.info_setting:
                toSetting();
                break;
            case R.id.four_tv_myqt:
                startActivity(new Intent(getActivity(), QRAct.class));
                break;
        }
    }
}
