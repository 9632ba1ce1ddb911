/*
 * Fetches pending messages for the logged-in customer and routes them by kind. MyHttpAsync runs a
 * GET through AsyncRunner, sending the time of the previous pull. It saves the server's new
 * timestamp in the "MylastTime" preferences and passes the raw JSON to a MessageListener.
 * messageShowManager then takes that JSON and a key. "notification" entries are stored in the
 * local database and shown, "dialog" entries are only stored, and "light" entries are written to
 * preferences by module type. Storing goes through insertSql, which skips ids already saved and
 * broadcasts when it finishes.
 */
package tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import bean.People;

import com.evrolix.urundc.R;

import core.AsyncRunner;
import core.RequestError;
import core.BaseRequestListener;
import core.UrunApp;

import http.ApiConfig;
import http.BaseHttp;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SqlManage {
    /**
     * Counter for notification ids. It is incremented before each use, so the first id is 1, and
     * it lives only in this static field.
     */
    private static int id = 0;
    
    /**
     * The result reaches the caller only through listener.message; the returned value is always
     * null.
     */
    public static String MyHttpAsync(final Context mContext, final MessageListener listener) {
	AsyncRunner.HttpGet(new BaseRequestListener() {
	    @Override public void onReading() {
		super.onReading();
	    }
	    @Override public void onRequesting() throws RequestError, JSONException {
		super.onRequesting();
		String customerId = UrunApp.loginUser.getString("CustomerId", "").toString();
		Bundle bundle = new Bundle();
		bundle.putString("customerId", customerId);
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("MylastTime", Context.MODE_MULTI_PROCESS);
		String lastTime = sharedPreferences.getString("timestamp", "");
		// A stored timestamp is parsed as a long and formatted by TimeStampTool.getDateToString.
		// When none is stored yet, the request sends "0" instead.
		if (!"".equals(lastTime) && lastTime.length() > 0) {
		    long s = Long.parseLong(lastTime);
		    bundle.putString("lastTime", TimeStampTool.getDateToString(s));
		} else {
		    bundle.putString("lastTime", "0");
		}
		JSONObject obj = BaseHttp.httpGet(BaseHttp.build_api(UrunApp.ipandport.getString("ip", "") + ApiConfig.messagePull
			, bundle));
		SharedPreferences data = mContext.getSharedPreferences("MylastTime", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor ed = data.edit();
		// The server's timestamp becomes the lastTime of the next pull. If the response has no
		// "timestamp", getString throws a JSONException out of onRequesting, so neither the stored
		// timestamp nor the listener is updated.
		ed.putString("timestamp", obj.getString("timestamp"));
		ed.commit();
		listener.message(obj.toString());
	    }
	    @Override public void onRequestError(RequestError e) {
		super.onRequestError(e);
	    }
	    @Override public void onFailure() {
		super.onFailure();
	    }
	});
	return null;
    }
    
    public interface MessageListener {
	void message(String result);
    }
  
    public static void messageShowManager(Context context, String result, String keys) {
	List<Map<String, Object>> list = JSONResolve
		.messageCenterList(result, keys);
	if (list != null && list.size() > 0) {
	    if ("notification".equals(keys)) {
		insertSql(context, list);
		informShow(context, list);
	    } else if ("dialog".equals(keys)) {
		insertSql(context, list);
	    } else if ("light".equals(keys)) {
		// Each "light" entry is kept as JSON text in the same preferences file that
		// SharedPreferencesTool.getShared reads, under the key of its ModuleType.
		SharedPreferences data = context.getSharedPreferences("maDengMessage", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor ed = data.edit();
		int len = list.size();
		for (int i = 0; i < len; i++) {
		    Map<String, Object> map = list.get(i);
		    String moduleType = (String) map.get("ModuleType");
		    // Entries whose ModuleType is null, empty or the text "null" are skipped. A
		    // non-numeric value makes parseInt throw, which ends the loop.
		    if (moduleType == null || "".equals(moduleType) || "null".equals(moduleType)) {
		    } else {
			int type = Integer.parseInt(moduleType);
			// Types 1 to 9 map to keys "1" to "9", and a later entry of the same type overwrites
			// an earlier one. Any other type is ignored.
			switch (type) {
			case 1:
			    ed.putString("1", new JSONObject(map).toString());
			    ed.commit();
			    break;
			case 2:
			    ed.putString("2", new JSONObject(map).toString());
			    ed.commit();
			    break;
			case 3:
			    ed.putString("3", new JSONObject(map).toString());
			    ed.commit();
			    break;
			case 4:
			    ed.putString("4", new JSONObject(map).toString());
			    ed.commit();
			    break;
			case 5:
			    ed.putString("5", new JSONObject(map).toString());
			    ed.commit();
			    break;
			case 6:
			    ed.putString("6", new JSONObject(map).toString());
			    ed.commit();
			    break;
			case 7:
			    ed.putString("7", new JSONObject(map).toString());
			    ed.commit();
			    break;
			case 8:
			    ed.putString("8", new JSONObject(map).toString());
			    ed.commit();
			    break;
			case 9:
			    ed.putString("9", new JSONObject(map).toString());
			    ed.commit();
			    break;
			default:
			    break;
			}
		    }
		}
	    }
	}
    }
    
    private static void informShow(Context context, List<Map<String, Object>> list) {
	if (list != null && list.size() > 0) {
	    int len = list.size();
	    for (int i = 0; i < len; i++) {
		Map<String, Object> map = list.get(i);
		String Title = (String) map.get("Title");
		String Summary = (String) map.get("Summary");
		String ModuleType = (String) map.get("ModuleType");
		String url = (String) map.get("Url");
		String contentType = (String) map.get("ContentType");
		setNotifi(context, map, Title, Summary, url, contentType, ModuleType);
	    }
	}
    }
  
    private static void insertSql(Context context, List<Map<String, Object>> list) {
	if (list != null && list.size() > 0) {
	    DBTools db = new DBTools(context);
	    // Locking on DBTools.class keeps the open, insert and close steps of concurrent callers
	    // from interleaving.
	    synchronized (DBTools.class) {
		db.open();
		try {
		    int len = list.size();
		    // One People object is refilled and inserted for each new message.
		    People people = new People();
		    for (int i = 0; i < len; i++) {
			Map<String, Object> map = list.get(i);
			// an empty entry ends the import
			if (map == null || map.size() <= 0) {
			    break;
			}
			// Messages whose Id is already stored are skipped, so a repeated pull adds no
			// duplicates.
			boolean hasMessage = DBTools.hasMessage((String) map.get("Id"));
			if (!hasMessage) {
			    people.title = (String) map.get("Title");
			    people.content = (String) map.get("Summary");
			    String createTime = (String) map.get("CreateTime");
			    Long time = TimeStampTool.getLongTime(createTime);
			    people.createTime = time;
			    people.Id = (String) map.get("Id");
			    people.PictureUrl = (String) map.get("PictureUrl");
			    people.moduleType = (String) map.get("ModuleType");
			    people.url = (String) map.get("Url");
			    people.typeId = (String) map.get("TypeId");
			    people.contentType = (String) map.get("ContentType");
			    DBTools.insert(people);
			}
		    }
		} catch (Exception e) {
		} finally {
		    // Any exception ends the import silently. The database is still closed and the
		    // broadcast still sent, even when nothing was inserted.
		    db.close();
		    context.sendBroadcast((new Intent("com.evrolix.urundc.showmsgdialog")));
		}
	    }
	}
    }
  
    private static void setNotifi(Context context, Map<String, Object> map, String title, String summary, 
    		String url, String contentType, String moduleType) {
	id++;
	// The notification uses the application context taken from UrunApp.mContext, not the context
	// passed in.
	NotificationTools.showNotification(UrunApp.mContext.getApplicationContext(), R.drawable.xdjd, title, summary,
		id, url, contentType, moduleType, map);
    }
}
