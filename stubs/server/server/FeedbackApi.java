/*
 * Server replacement: what customers and the app send back — comments with their photos and voice
 * notes, feedback and crash reports — stored as they come.
 */
package server;

import java.util.Map;

import org.json.JSONObject;

public class FeedbackApi {

	static void register(CanteenServer s) {
		Store db = s.store;
		s.route("AplicationUpdate/errorlog!feedBackError.action", r -> {
			db.add("reports", new JSONObject(r.params));
			return CanteenServer.legacy(200, "发送成功", null);
		});
		s.route("Api/API/SubmitComment", r -> {
			if (r.json == null || r.get("Content").isEmpty()) {
				return CanteenServer.flat(201, "内容不能为空", null);
			}
			JSONObject row = Store.copy(r.json);
			row.put("Id", db.nextId());
			for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
				row.put(f.getKey(), db.putFile("comment/" + row.getString("Id") + "/" + f.getKey(), f.getValue()));
			}
			db.add("comments", row);
			return CanteenServer.flat(200, "提交成功", null);
		});
	}
}
