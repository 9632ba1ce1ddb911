/*
 * Opens the named SharedPreferences files, the database helper, the LitePal database and the crash
 * handler when the application is created. It exposes them in static fields that other classes
 * read and write; for example, ParseNetData saves into userAddr. It also tracks open activities:
 * addActivity keeps one entry per class, getActivity and removeActivity search by class-name
 * substring, and exit finishes them all in one pass. The static menu maps hold ordered dish
 * quantities, which queryMenuNum sums and queryWeekMenuNum checks for day coverage.
 */
package core;

import activity.MainActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.litepal.LitePalApplication;
import org.litepal.tablemanager.Connector;

@SuppressLint("NewApi")
public class UrunApp extends LitePalApplication {

    public static SharedPreferences menuBuffer;

    public static SharedPreferences ipandport;
    public static SharedPreferences ordNum;

    public static SharedPreferences jsonMenu;
    public static SharedPreferences jsonCity;
    public static SharedPreferences jsonShareIndex;

    public static SharedPreferences wxinfo;

    public static SharedPreferences loginUser;
    public static SharedPreferences userLatLon;
    public static SharedPreferences userAddr;

    public static SharedPreferences dispatchInfo;
    public static DBHelper dbHelper;
    public static SQLiteDatabase mSqLiteDatabase;
    public static Context mContext;
    public static Resources resources;
    public static int orderCount;
    public static Boolean isShowError = true;

    public static boolean defaultIndexFlag = false;

    //获取最近一场菜单的菜品名字和数量
    public static HashMap<String, Integer> menuMap = new HashMap<>();

    public static Activity mActivity;

    //获取整周菜单的周和菜品名字和数量
    public static HashMap<String, HashMap<String, Integer>> weekMenuMap = new HashMap<>();
    public static boolean firstOrder = false;//首次下单的标志
    public static boolean isupdate = false;


    private List<Activity> mList = new LinkedList<Activity>();
    public static String menuid;
    public static HashMap<String, Float> totalPriceMap = new HashMap<>();
    private boolean isDownloading = false;

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        resources = getResources();
        // These two are opened with MODE_MULTI_PROCESS, so changes made by another process are
        // reloaded. The rest are private to the app.
        ipandport = getSharedPreferences("ip", Context.MODE_MULTI_PROCESS);
        ordNum = getSharedPreferences("ordNum", Context.MODE_MULTI_PROCESS);
        loginUser = getSharedPreferences("userdata", Context.MODE_PRIVATE);
        userLatLon = getSharedPreferences("userlatlon", Context.MODE_PRIVATE);
        jsonMenu = getSharedPreferences("jsonmenu", Context.MODE_PRIVATE);
        jsonCity = getSharedPreferences("jsoncity", Context.MODE_PRIVATE);
        jsonShareIndex = getSharedPreferences("shareindex", Context.MODE_PRIVATE);
        menuBuffer = getSharedPreferences("menuBuffer", Context.MODE_PRIVATE);
        dispatchInfo = getSharedPreferences("dispatchInfo", Context.MODE_PRIVATE);
        wxinfo = getSharedPreferences("wxinfo", Context.MODE_PRIVATE);
        userAddr = getSharedPreferences("useraddr", Context.MODE_PRIVATE);

        // Static fields assigned in onCreate stay null until it runs, so code that runs earlier
        // cannot use them.
        dbHelper = new DBHelper(getApplicationContext(), "urundc");
        mSqLiteDatabase = Connector.getDatabase();
        Error crashHandler = Error.getInstance();
        crashHandler.init(getApplicationContext());
    }

    /**
     * Creates its own object with new when none is cached. Android does not run onCreate on that
     * object, so it shares only the statics set by the real application, while mList and
     * isDownloading belong to this object. Each call also resets defaultIndexFlag to false,
     * undoing exit.
     */
    public static synchronized UrunApp getInstance() {
        defaultIndexFlag = false;
        if (instance == null) {
            instance = new UrunApp();
        }

        return instance;
    }

    private static UrunApp instance;

    /**
     * Drops the first earlier entry of the same class without finishing it, then appends the new
     * one. When every addition comes through here, the list holds at most one activity per class.
     */
    public void addActivity(Activity activity) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getClass() == activity.getClass()) {
                mList.remove(i);
                break;
            }
        }
        mList.add(activity);
    }

    public boolean getActivity(String className) {
        boolean flag = false;
        for (int i = 0; i < mList.size(); i++) {
            String listName = mList.get(i).getComponentName().getClassName().toString();
            // A substring test, so "Main" matches "activity.MainActivity". The equals check adds
            // no further case.
            if (listName.contains(className) || listName.equals(className)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    public void removeActivity(Activity activity) {
        // The activity is found by name but removed by identity. If a different activity with a
        // matching name is listed, remove leaves the list unchanged.
        if (getActivity(activity.getComponentName().getClassName())) {
            mList.remove(activity);
        }
    }


    public void removeActivity(String activityName) {
        int len = mList.size();
        // The loop breaks right after removing, so the shrinking list never shifts an index still
        // to be visited. Only the first match is finished.
        for (int i = 0; i < len; ++i) {
            Activity activity = mList.get(i);
            LogUtil.d("activityName", activity.getComponentName().getClassName());
            if (activity.getComponentName().getClassName().contains(activityName)) {
                activity.finish();
                mList.remove(i);
                break;
            }
        }
    }

    public static int queryMenuNum() {
        int num = 0;
        Iterator<Map.Entry<String, Integer>> iter;

        // The week flag from MainActivity picks which map is summed. For a week map {"A1":
        // {"rice": 2}, "B1": {"soup": 1, "rice": 1}} the result is 4.
        if (MainActivity.isWeek) {
            Iterator<Map.Entry<String, HashMap<String, Integer>>> iter1 = weekMenuMap.entrySet().iterator();
            while (iter1.hasNext()) {
                Map.Entry<String, HashMap<String, Integer>> entrys = iter1.next();
                Object vals = entrys.getValue();
                HashMap<String, Integer> menu = (HashMap<String, Integer>) vals;
                iter = menu.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, Integer> entry = iter.next();
                    Object val = entry.getValue();
                    num += Integer.valueOf(val.toString());
                }
            }
        } else {
            iter = menuMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Integer> entrys = iter.next();
                Object vals = entrys.getValue();
                num += Integer.valueOf(vals.toString());
            }
        }

        return num;
    }

    public static boolean queryWeekMenuNum() {
        boolean flag = false;
        Iterator<Map.Entry<String, HashMap<String, Integer>>> iter1;
        int count = 0;

        HashMap<String, Integer> typeName = new HashMap<>();

        iter1 = weekMenuMap.entrySet().iterator();
        while (iter1.hasNext()) {
            Map.Entry<String, HashMap<String, Integer>> entrys = iter1.next();
            Object keys = entrys.getKey();
            // Trailing digits are stripped to group keys by day, so "A1", "A2" and "B3" give two
            // distinct days. Five or more distinct days return true.
            String weekName = keys.toString().replaceAll("\\d+$", "");
            if (typeName.get(weekName) == null) {
                typeName.put(weekName, 0);
                ++count;
            }
        }

        if (count >= 5) {
            flag = true;
        }

        return flag;
    }

    /**
     * 遍历所有Activity并finish
     */
    public void exit() {
        try {
            // Activities are finished but not removed from the list. defaultIndexFlag stays true
            // until the next getInstance call.
            defaultIndexFlag = true;
            for (Activity activity : mList) {
                if (activity != null)
                    activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void writeData(String userid, String username, String nickNmae,
                                 String password, String openid, String type, String uri, boolean status) {
        SharedPreferences.Editor editor = UrunApp.loginUser.edit();
        editor.putString("customerId", userid);
        editor.putString("username", username);
        editor.putString("nickname", nickNmae);
        String key = DesEcbUtil.KEY;
        String pwd = null;
        // If encryption throws, the exception is logged and null is stored as the password. commit
        // writes all fields synchronously.
        try {
            pwd = DesEcbUtil.encryptDES(password,key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.putString("password", pwd);
        editor.putString("openid", openid);
        editor.putString("type", type);
        editor.putString("uri", uri);
        editor.putBoolean("status", status);
        editor.commit();
    }
}
