/*
 * Hosts a four-page swipe pager whose page changes recolor a bottom tab bar, and drives ordering
 * from the ShoppingCart singleton. When the cart count is nonzero, popupWindowShow floats a total
 * badge above the submit icon, and touching that badge opens a dialog listing the cart goods.
 * submitOrder requires a nonempty cart and a login flag of "0". It then has createOrder fill the
 * shared order_detail JSON and obtainOrder encrypt and post it. The network callback stores the
 * reply and signals handler, which either launches PayActivity or shows a failure toast. Startup
 * also checks for an app update and may start a background service.
 */
package activity;

import adapter.FirstPopupWindowAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import broadcast.ExecuteService;

import com.evrolix.urundc.R;
import com.evrolix.urundc.wxapi.PayActivity;

import core.AppUpdate;
import core.DesEcbUtil;
import core.MyToast;
import core.MyViewPager;
import core.UrunApp;
import core.Util;

import fragment.BaseFragment;
import fragment.FirstFragment;
import fragment.FourthFragment;
import fragment.MyFragmentPagerAdapter;
import fragment.SecondFragment;
import fragment.ThirdFragment;

import http.ApiConfig;
import http.GeneralNet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import login.activity.LoginAct;
import login.userInfo.UserLocalInfo;

import org.json.JSONException;
import org.json.JSONObject;

import shoppingcart.ShoppingCart;

/**
 * 创建警告弹出框，创建订单的异步处理等
 * */

@SuppressLint({"NewApi", "Recycle"})
public class MainActivity_v2 extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    // Pager holding the four fragments; onCreate sets its offscreen limit to 3, so with four pages
    // none is torn down while swiping.
    private MyViewPager main_viewpage;
    private ImageView iv_menu, iv_order, iv_feedback, iv_my;
    private TextView tv_menu, tv_order, tv_feedback, tv_my;
    // Time of the last back press that showed the exit hint; starting at 0 makes the first press
    // always show the hint.
    private long mExitTime;
    private AppUpdate mAppUpdate;
    private ArrayList<BaseFragment> fragments;
    FragmentManager fm;
    private LinearLayout menuBackgroub;
    public ImageView iv_submit;
    public PopupWindow pop;
    // Static, so it is shared across instances; each onCreate overwrites it with the current
    // display width.
    public static int screenWidth = 0;
    private ImageView submitFillImg;
    private RelativeLayout main_rl_content;
    // Copied from the first fragment's type at each submit, then written into both the request
    // JSON and the payment intent.
    private int mOrderType;
    // Created once in onCreate and reused, so each createOrder call overwrites the same keys
    // through put rather than building a fresh object.
    private JSONObject order_detail;
    // Set by the network callback just before it sends message 1, so the handler always reads the
    // latest reply.
    private JSONObject returnData;

    //Dialog 专用
    private CustomDialog treeDialog;

    private ImageView iv_totalNum_close;
    private TextView tv_totalNum;
    private ListView bListView;
    private FirstPopupWindowAdapter buildAdapter;

    // Created as a field during construction on the main thread, so messages from the network
    // callback are handled there; arg1 selects the case (1 success, 8 failure), and any other
    // value is ignored.
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.arg1) {
            case 1:
                Intent in = new Intent(MainActivity_v2.this, PayActivity.class);

                // subType is fixed at 1 and the cart total is read at the moment the message is
                // handled.
                in.putExtra("type", mOrderType);
                in.putExtra("subType", 1);
                in.putExtra("totalPrice", ShoppingCart.getInstance().totalPrices);
                try {
                    // The order type is also put inside the reply JSON, so PayActivity gets it
                    // both as an extra and within returnData.
                    returnData.put("Type", mOrderType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                in.putExtra("returnData", returnData.toString());

                MainActivity_v2.this.startActivity(in);

                break;

            case 8:
                // On the failure path the callback has already toasted the server message, so two
                // toasts appear in sequence.
                MyToast.showToast(MainActivity_v2.this, "创建失败", Toast.LENGTH_LONG);
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);
        // Registers this activity in the app-wide activity list.
        UrunApp.getInstance().addActivity(this);
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth(); //获得屏幕宽度
        order_detail = new JSONObject();
        fm = getSupportFragmentManager();

        iv_menu = (ImageView) findViewById(R.id.iv_menu);
        tv_menu = (TextView) findViewById(R.id.tv_menu);
        iv_order = (ImageView) findViewById(R.id.iv_order);
        tv_order = (TextView) findViewById(R.id.tv_order);
        iv_feedback = (ImageView) findViewById(R.id.iv_feedback);
        tv_feedback = (TextView) findViewById(R.id.tv_feedback);
        iv_my = (ImageView) findViewById(R.id.iv_my);
        tv_my = (TextView) findViewById(R.id.tv_my);
        iv_submit = (ImageView) findViewById(R.id.iv_submit);
        main_viewpage = (MyViewPager) findViewById(R.id.main_viewpage);

        main_viewpage = (MyViewPager) findViewById(R.id.main_viewpage);
        main_viewpage.setOffscreenPageLimit(3);
        main_viewpage.setPageMargin(10);
        // Must run after iv_menu and tv_order are looked up, because SecondFragment is constructed
        // with those two views.
        InitViewPager();
        menuBackgroub = (LinearLayout) findViewById(R.id.main_ll_background_fill);
        submitFillImg = (ImageView) findViewById(R.id.main_img_submit_fill);


        // The server version is queried only while hasAler is false; setting it afterwards makes a
        // later check through the same object skip the query.
        mAppUpdate = Util.checkUpdate(this, false);
        if (!mAppUpdate.hasAler) {
            mAppUpdate.getServiceVersionInfo();
            mAppUpdate.hasAler = true;
        }
        // Starts the background service unless the user has turned message push off.
        init();

        setMenuBackgroundByRelease();
    }

    @Override
    protected void onStart() {
        super.onStart();
           
    }


    @Override
    protected void onRestart() {
    	// Rebuilds the badge from the cart count whenever the activity returns from being stopped,
    	// since the cart may have changed in the meantime.
    	popupWindowShow(ShoppingCart.getInstance().totalNum + "");
        super.onRestart();

    }

    /**
     * 仅在系统版本为4.1.2时显示菜单背景填充
     */
    private void setMenuBackgroundByRelease() {
        if(Build.VERSION.RELEASE.equals("4.1.2")){
            menuBackgroub.setVisibility(View.VISIBLE);
        }else{
            menuBackgroub.setVisibility(View.GONE);
        }
    }

    /**
     * 设置提交小圆点
     */

    private void setsubmitFillImg(int num) {
        if (num == 0)
            submitFillImg.setImageDrawable(getResources().getDrawable(R.drawable.main_submit_fill_grey));
        else
            submitFillImg.setImageDrawable(getResources().getDrawable(R.drawable.main_submit_fill_green));
    }

    private void setSubmit(int num) {
        if (num == 0)
            iv_submit.setImageDrawable(getResources().getDrawable(R.drawable.submit_gray));
        else
            iv_submit.setImageDrawable(getResources().getDrawable(R.drawable.submit_green));
    }

    private void InitViewPager() {
        fragments = new ArrayList<BaseFragment>();
        // Order matters: submitOrder casts index 0 to FirstFragment, and onPageSelected maps
        // indices 0 to 3 to the four tabs.
        FirstFragment firstFragment = new FirstFragment(this, this);
        fragments.add(firstFragment);
        SecondFragment secondFragment = new SecondFragment(iv_menu, tv_order);
        fragments.add(secondFragment);
        ThirdFragment thirdFragment = new ThirdFragment();
        fragments.add(thirdFragment);
        FourthFragment fourthFragment = new FourthFragment();
        fragments.add(fourthFragment);
        // The page listener is set before the adapter, so selection callbacks are in place when
        // pages first load.
        main_viewpage.setOnPageChangeListener(this);

        main_viewpage.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
    }


    // These four methods take a View, the signature an XML onClick handler needs, and each jumps
    // straight to its page index.
    public void toFirstFragment(View view) {
        main_viewpage.setCurrentItem(0);
    }

    public void toSecondFragment(View view) {
        main_viewpage.setCurrentItem(1);
    }

    public void toThirdFragment(View view) {
        main_viewpage.setCurrentItem(2);
    }

    public void toFourthFragment(View view) {
        main_viewpage.setCurrentItem(3);
    }

    /**
     * 提交订单(order submit)
     * @param view
     */

    public void submitOrder(View view) {
        // Relies on the first fragment being a FirstFragment; a different type at index 0 would
        // throw ClassCastException.
        mOrderType = ((FirstFragment)fragments.get(0)).type;
        // The default "1" makes a missing flag count as not logged in; Integer.valueOf below
        // throws NumberFormatException on a non-numeric value.
        final String isLogined = UserLocalInfo.getLoginState(MainActivity_v2.this).getString("isLoginSuccess", "1");
        if(ShoppingCart.getInstance().totalNum == 0) {
            MyToast.showToast(MainActivity_v2.this.getApplicationContext(), "购物车是空的...", Toast.LENGTH_LONG);
        }else {
            if(Integer.valueOf(isLogined) == 0){
                // createOrder must run first, because obtainOrder serializes whatever order_detail
                // holds at that moment.
                createOrder();
                obtainOrder();
            }else {
                MyToast.showToast(MainActivity_v2.this.getApplicationContext(),"亲～登录后才能下单～", Toast.LENGTH_LONG);
                startActivity(new Intent(this,LoginAct.class));
            }
        }
    }

    /**
     * 组装创建订单的提交数据
     */

    private void createOrder() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        tm.getDeviceId();

        String date = sDateFormat.format(new Date());

        JSONObject jsonInfo = UserLocalInfo.getJsonUserLocalInfo(MainActivity_v2.this);
        try {
            // The first element of the array from Util.getTel is sent as Imei and the second as
            // Mac.
            order_detail.put("Imei", Util.getTel(MainActivity_v2.this.getApplicationContext())[0]);
            order_detail.put("Mac", Util.getTel(MainActivity_v2.this.getApplicationContext())[1]);
            // getString throws JSONException when CustomerId is absent; the catch below only logs,
            // so obtainOrder still sends whatever keys were set before that point.
            order_detail.put("CustomerId", jsonInfo.getString("CustomerId"));
            order_detail.put("Type", mOrderType);
            order_detail.put("OtherCost", 0);
            order_detail.put("DeviceType", 1);
            order_detail.put("RoomId", "0");
            order_detail.put("AddressId", "0");
            order_detail.put("createTime", date.toString());
            order_detail.put("FoodName", ShoppingCart.getInstance().allGoodsToArray());
            order_detail.put("CompanyId", jsonInfo.optString("CompanyId"));
            // For a nonzero type, only the first comma-separated entry is sent, e.g. "12,34" gives
            // "12"; a missing value gives "" through optString.
            if(mOrderType != 0 )	
                order_detail.put("CusCompanyId", jsonInfo.optString("CusCompanyId").split(",")[0]);
            else
                order_detail.put("CusCompanyId", "");
            Util.showSystemLog("创建订单提交数据:"+order_detail.toString());
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void obtainOrder() {
        Bundle bundle = new Bundle();
        // The whole order JSON is DES-encrypted and sent under the single bundle key "json".
        bundle.putString("json", DesEcbUtil.encryptDES(order_detail.toString(), DesEcbUtil.KEY));
        // The endpoint is the service IP with the createOrder path appended.
        GeneralNet.generalNetProcess(this, Util.getServiceIP()+ApiConfig.createOrder, bundle, new GeneralNet.AfterAction() {

            @Override
            public void onResponse(JSONObject result) throws JSONException {
                super.onResponse(result);
                Util.showSystemLog("创建订单返回的数据:" + result.toString());

                // statusCode and this.msg are fields of the AfterAction base; success is routed
                // through the handler rather than starting PayActivity here.
                if(statusCode == 200) {
                    Message msg = handler.obtainMessage();
                    returnData = result;
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                } else {
                    // this.msg is the callback's server message, not the Message local declared on
                    // the next line.
                    MyToast.showToast(MainActivity_v2.this, this.msg, Toast.LENGTH_LONG);

                    Message msg = handler.obtainMessage();
                    msg.arg1 = 8;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure() {

            }

        });
    }

    /**
     * 启动Service
     */

    public void init(){

        // Any value other than exactly "false" starts the service, including the "" default when
        // the key has never been written.
        SharedPreferences isClosemsgPush = getSharedPreferences("close", Context.MODE_PRIVATE);
        String closeString = isClosemsgPush.getString("closeMessagepush", "");
        if(! "false".equals(closeString)){
            //启动intent意图，准备启动服务
            Intent intent = new Intent(this,ExecuteService.class);
            startService(intent);
        }
    }

    /**
     * 将所有底部标签重置为未选中状态
     */

    public void initializeTab() {
        // Resets all four tabs to gray so that onPageSelected only has to highlight the chosen
        // one.
        iv_menu.setBackgroundResource(R.drawable.menu_gray);
        tv_menu.setTextColor(Color.parseColor("#B1B2B1"));
        iv_order.setBackgroundResource(R.drawable.order_gray);
        tv_order.setTextColor(Color.parseColor("#B1B2B1"));
        iv_feedback.setBackgroundResource(R.drawable.feedback_gray);
        tv_feedback.setTextColor(Color.parseColor("#B1B2B1"));
        iv_my.setBackgroundResource(R.drawable.my_gray);
        tv_my.setTextColor(Color.parseColor("#B1B2B1"));
    }

    // Two back presses within 2000 ms exit, e.g. presses at 10000 and 11500 ms exit, while a
    // second press at 12500 ms only shows the hint again and restarts the window.
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                MyToast.showToast(this, "再按一次退出程序", 2000);
                mExitTime = System.currentTimeMillis();
            } else {
                // 关闭检测升级
                mAppUpdate.destroy();
                // Dismisses the badge so no popup window stays attached after finish.
                if (pop != null && pop.isShowing())
                    pop.dismiss();
                finish();
            }
        } else {
            // Keys other than back get the default handling and its result.
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * @param arg0
     * @see ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    /**
     * @param arg0
     * @param arg1
     * @param arg2
     * @see ViewPager.OnPageChangeListener#onPageScrolled(int, float, int)
     */
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * @param arg0
     * @see ViewPager.OnPageChangeListener#onPageSelected(int)
     */
    @Override
    public void onPageSelected(int arg0) {
        // Each case resets every tab and then highlights the one at the selected index, which
        // matches the order of the fragments list.
        switch (arg0) {
        case 0:
            initializeTab();
            iv_menu.setBackgroundResource(R.drawable.menu_green);
            tv_menu.setTextColor(Color.parseColor("#81C024"));
            break;
        case 1:
            initializeTab();
            iv_order.setBackgroundResource(R.drawable.order_green);
            tv_order.setTextColor(Color.parseColor("#81C024"));
            break;
        case 2:
            initializeTab();
            iv_feedback.setBackgroundResource(R.drawable.feedback_green);
            tv_feedback.setTextColor(Color.parseColor("#81C024"));
            break;
        case 3:
            initializeTab();
            iv_my.setBackgroundResource(R.drawable.my_green);
            tv_my.setTextColor(Color.parseColor("#81C024"));
            break;
        }
    }

    /**
     * 合计显示
     * @param totalNum
     */

    public void popupWindowShow(String totalNum) {
        // A fresh badge layout is inflated on every call, so each shown popup has its own views.
        LinearLayout linl = (LinearLayout) View.inflate(this, R.layout.newtoast, null);
        TextView text = (TextView) linl.findViewById(R.id.text0);

        // The count arrives as a string and is parsed here; zero closes the dialog and popup and
        // turns both submit images gray.
        if(Integer.valueOf(totalNum) == 0) {
            if(treeDialog != null && treeDialog.isShowing())
                treeDialog.disMiss();
            if(pop != null)
                pop.dismiss();
            setSubmit(0);
            setsubmitFillImg(0);
        }else if (totalNum.equals("0")) {
            if(null != treeDialog && treeDialog.isShowing()){
                treeDialog.disMiss();
                setSubmit(0);
            }
        }else{

            // For a count of "3" the badge reads as a total of 3 portions.
            text.setText("合计"+totalNum+"份");

            if(this != null  ) {
                try {
                    // The old popup is dismissed before pop is reassigned; otherwise it would stay
                    // on screen with no field referring to it.
                    if(pop != null && pop.isShowing()) {
                        setsubmitFillImg(0);
                        pop.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Width wraps the content while the height is fixed at 100 pixels, which the placement
            // below subtracts.
            pop = new PopupWindow(linl, LayoutParams.WRAP_CONTENT, 100);
            pop.setOutsideTouchable(false);

            pop.setAnimationStyle(android.R.style.Animation_Dialog);
            pop.update();
            pop.setTouchable(true);

            int[] location = new int[2];

            // Screen position of the submit icon; the popup is placed so its bottom edge meets the
            // icon's top, e.g. an icon at y=1700 puts the popup at y=1600.
            iv_submit.getLocationOnScreen(location);

            ColorDrawable cd = new ColorDrawable(-0000);
            pop.setBackgroundDrawable(cd);

            linl.setFocusableInTouchMode(true);

            // Runs for every touch event on the badge (down, move, up), each time building a new
            // dialog view and adapter; returning true consumes the event.
            pop.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity_v2.this);
                    View vie = LayoutInflater.from(MainActivity_v2.this).inflate(R.layout.first_dialog, null);
                    bListView = (ListView) vie.findViewById(R.id.buildings_listview);
                    tv_totalNum = (TextView) vie.findViewById(R.id.tv_totalNum);
                    iv_totalNum_close = (ImageView) vie.findViewById(R.id.iv_totalNum_close);
                    iv_totalNum_close.setOnClickListener(MainActivity_v2.this);
                    // A new dialog is built only when none is showing; otherwise the existing
                    // dialog instance is shown again.
                    if(treeDialog == null || ! treeDialog.isShowing())
                        treeDialog = builder.listDialog(vie);
                    treeDialog.setCanceledOnTouchOutside(true); 

                    try{
                        // The adapter gets the cart goods together with the dialog's total label
                        // and the submit icon, and setPop hands it this activity.
                        buildAdapter = new FirstPopupWindowAdapter(MainActivity_v2.this, ShoppingCart.cart.goods,
                                tv_totalNum,iv_submit);
                        buildAdapter.setPop(MainActivity_v2.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Each touch appends another list view to the cart singleton's list.
                    ShoppingCart.getInstance().list.add(bListView);

                    bListView.setAdapter(buildAdapter);

                    buildAdapter.notifyDataSetChanged();

                    treeDialog.show();
                    return true;
                }
            });

            // A nonzero count turns the submit icon and dot green before the popup appears.
            setSubmit(1);
            setsubmitFillImg(1);

            pop.showAtLocation(iv_submit, Gravity.NO_GRAVITY, location[0], location[1]-pop.getHeight());
            // Animates the submit icon after the badge is shown.
            Util.setAnimator(iv_submit);
        }

    }

    /**
     * 清空购物车
     */

    public void clearShoppingCartLayout() {
        try {
            // The cart is always cleared; the popup is dismissed and the icons are grayed only if
            // the popup is currently showing.
            ShoppingCart.getInstance().clearCart();
            if(pop != null && pop.isShowing()) {
                pop.dismiss();
                setSubmit(0);
                setsubmitFillImg(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Only the dialog's close icon is handled; clicks from any other view fall through.
        switch (v.getId()) {
        case R.id.iv_totalNum_close:
            if (null != treeDialog && treeDialog.isShowing())
                treeDialog.disMiss();
            break;
        }

    }

}
