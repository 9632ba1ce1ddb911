/*
 * Server replacement: what customers and the app send back — comments with their photos and voice
 * notes, topic comments and wishes (AddComment), feedback and crash reports — stored as they come.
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
		// IdeaSubmitActivity and WishMenu send lower-case keys, WishVegetableActivity capitalised ones;
		// they read Status, statusCode/message and StatusCode.
		s.route("Api/Api/AddComment", r -> {
			JSONObject c = db.find("customers", "CustomerId", r.any("customerId", "CustomerId"));
			String content = r.any("content", "Content").trim();
			int code = c == null ? 202 : content.isEmpty() ? 201 : 200;
			String msg = code == 202 ? "请先登录" : code == 201 ? "内容不能为空" : "客服人员已收到，感谢您的宝贵意见";
			if (code == 200) {
				JSONObject row = new JSONObject().put("Id", db.nextId()).put("CustomerId", c.getString("CustomerId"));
				for (String f : new String[] { "TypeId", "CompanyId", "FoodId", "OrderId", "Score", "Content" }) {
					row.put(f, r.any(Character.toLowerCase(f.charAt(0)) + f.substring(1), f));
				}
				db.add("comments", row);
			}
			JSONObject reply = CanteenServer.legacy(code, msg, null);
			reply.getJSONObject("questionResult").put("statusCode", code).put("message", msg);
			return reply;
		});
	}
}
