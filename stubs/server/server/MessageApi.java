/*
 * Server replacement: the messages pushed to customers (CustomerId "" for everyone), pulled by
 * the app since its last pull, their details, and the pages of web messages (ContentType 3).
 */
package server;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageApi {

	static void register(CanteenServer s) {
		Store db = s.store;
		s.route("Api/Api/GetMsg", r -> {
			JSONArray result = new JSONArray();
			for (JSONObject m : db.table("messages")) {
				String to = m.optString("CustomerId");
				if ((to.isEmpty() || to.equals(r.get("customerId"))) && m.optString("CreateTime").compareTo(r.get("lastTime")) > 0) {
					result.put(reply(m, r.base));
				}
			}
			return CanteenServer.flat(200, "成功", new JSONObject().put("Result", result));
		});
		s.route("Api/Api/GetMsgDetail", r -> {
			JSONObject m = db.find("messages", "Id", r.get("id"));
			return m == null ? CanteenServer.flat(201, "消息不存在", null) : CanteenServer.flat(200, "成功", reply(m, r.base));
		});
		s.route("Api/Api/MsgPage", r -> {
			JSONObject m = db.find("messages", "Id", r.get("id"));
			String page = m == null ? "消息不存在" : "<h3>" + m.getString("Title") + "</h3><p>" + m.getString("Content") + "</p>";
			return new CanteenServer.Raw("text/html; charset=utf-8", ("<html><body>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8));
		});
	}

	/** A message as the app reads it: its picture and page, where it has them, as absolute addresses. */
	static JSONObject reply(JSONObject m, String base) throws Exception {
		JSONObject o = Store.copy(m);
		for (String f : new String[] { "PictureUrl", "Url" }) {
			if (!m.optString(f).isEmpty()) {
				o.put(f, CanteenServer.absolute(base, m.optString(f)));
			}
		}
		return o;
	}
}
