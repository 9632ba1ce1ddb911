/*
 * Server replacement: the app's versions, for both update checkers, and the package download.
 */
package server;

import org.json.JSONObject;

public class VersionApi {

	static void register(CanteenServer s) {
		Store db = s.store;
		s.route("Api/Api/CheckApp", r -> {
			JSONObject v = newest(db);
			JSONObject data = new JSONObject();
			data.put("ApkName", v.getString("ApkName"));
			data.put("Description", v.getString("Description"));
			data.put("SystemName", v.getString("SystemName"));
			data.put("VersionCode", v.getInt("VersionCode"));
			data.put("DownUrl", r.base + "Api/Api/DownLoad?Id=" + v.getInt("VersionCode"));
			JSONObject results = new JSONObject();
			results.put("verCode", String.valueOf(v.getInt("VersionCode")));
			results.put("verName", v.getString("VersionName"));
			results.put("appName", v.getString("ApkName"));
			JSONObject reply = CanteenServer.legacy(200, "成功", results);
			reply.put("Status", true);
			reply.put("Data", data);
			return reply;
		});
		s.route("Api/Api/DownLoad", r -> new CanteenServer.Raw("application/vnd.android.package-archive",
				db.file(newest(db).getString("File"))));
	}

	/** The version with the highest VersionCode. */
	static JSONObject newest(Store db) {
		JSONObject best = null;
		for (JSONObject v : db.table("versions")) {
			if (best == null || v.optInt("VersionCode") > best.optInt("VersionCode")) {
				best = v;
			}
		}
		return best;
	}
}
