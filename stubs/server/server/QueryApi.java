/*
 * Server replacement: the orders as the older screens read them (the order calendar and sheet, the
 * older order search, its details and dish comments), and the page a shared dish links to.
 * OrderList and FindByNum answer the older spelling (customerId/mobile, orderNum) here and hand
 * every other request on to OrderApi's.
 */
package server;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryApi {

	static void register(CanteenServer s) {
		Store db = s.store;
		CanteenServer.Endpoint list = s.endpoint("Api/Api/OrderList"), find = s.endpoint("Api/Api/FindByNum");
		s.route("Api/Api/OrderList", r -> {
			if (!r.has("customerId") && !r.has("mobile")) {
				return list.handle(r);
			}
			JSONArray orders = new JSONArray(), rows = new JSONArray();
			for (JSONObject o : db.all("orders", "CustomerId", r.get("customerId"))) {
				if (r.get("mobile").isEmpty() || o.optString("Mobile").equals(r.get("mobile"))) {
					JSONObject d = older(o, r.base);
					orders.put(d);
					JSONArray dishes = d.getJSONArray("Details");
					for (int i = 0; i < dishes.length(); i++) {
						rows.put(new JSONObject().put("orderNum", o.optString("OrderNum")).put("orderId", o.optString("OrderId"))
								.put("state", o.optInt("State")).put("foodextId", dishes.getJSONObject(i).optInt("foodId")));
					}
				}
			}
			JSONObject reply = lower(CanteenServer.legacy(orders.length() > 0 ? 200 : 201, orders.length() > 0 ? "成功" : "没有找到订单", orders));
			reply.getJSONObject("questionResult").put("results", rows);
			return reply;
		});
		s.route("Api/Api/FindByNum", r -> {
			if (!r.has("orderNum")) {
				return find.handle(r);
			}
			JSONObject o = db.find("orders", "OrderNum", r.get("orderNum"));
			if (o == null) {
				return CanteenServer.legacy(201, "订单不存在", null);
			}
			JSONObject d = older(o, r.base);
			JSONObject sheet = new JSONObject().put("address", o.optString("Address")).put("othercost", o.opt("OtherCost"))
					.put("sum", o.opt("Sum")).put("receiveType", o.optInt("ReceiveType")).put("foodName", d.getJSONArray("Details"));
			return CanteenServer.legacy(200, "成功", new JSONArray().put(d)).put("json", sheet.toString());
		});
		s.route("RestaurantManager/commentact!addComment.action", r -> {
			JSONObject o = db.find("orders", "OrderId", r.get("orderId"));
			boolean dish = false;
			JSONArray details = o == null ? new JSONArray() : o.optJSONArray("Details");
			for (int i = 0; i < details.length(); i++) {
				dish |= details.getJSONObject(i).optString("Id").equals(r.get("foodId"));
			}
			if (!dish) {
				return lower(CanteenServer.legacy(201, "订单中没有这道菜", null));
			}
			db.add("comments", new JSONObject().put("Id", db.nextId()).put("CustomerId", o.optString("CustomerId"))
					.put("OrderId", r.get("orderId")).put("FoodId", r.get("foodId")).put("CompanyId", r.get("companyId"))
					.put("Score", OrderApi.parse(r.get("score"), 0)).put("Content", r.get("content")));
			return lower(CanteenServer.legacy(200, "评论成功", null));
		});
		s.route("Api/Api/ShareMid", r -> {
			JSONObject f = db.find("foods", "FoodId", r.any("FoodId", "foodid"));
			String body = f == null ? "<p>没有找到这道菜</p>" : "<h1>" + esc(f.optString("FoodName")) + "</h1><img src=\""
					+ CanteenServer.absolute(r.base, f.optString("PictureUrl")) + "\"><p>" + esc(r.any("Content", "content")) + "</p>";
			return new CanteenServer.Raw("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>想点就点</title></head><body>"
					+ body + "</body></html>").getBytes(StandardCharsets.UTF_8));
		});
	}

	/** An order as the older screens read it: times with slashes, dishes named as Foot_task reads them. */
	static JSONObject older(JSONObject o, String base) throws JSONException {
		JSONObject d = Store.copy(o);
		d.put("GiveTime", o.optString("GiveTime").replace('-', '/')).put("CreateTime", o.optString("CreateTime").replace('-', '/'));
		JSONArray dishes = new JSONArray(), rows = o.optJSONArray("Details");
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			dishes.put(new JSONObject().put("dish_id", row.optString("DetailId")).put("foodId", row.optString("Id"))
					.put("dish_name", row.optString("FoodName")).put("dish_num", row.optInt("Count")).put("dish_price", row.opt("Price"))
					.put("pictureUrl", CanteenServer.absolute(base, row.optString("PictureUrl"))));
		}
		return d.put("Details", dishes);
	}

	/** Adds the lower-case statusCode and message the older readers take. */
	static JSONObject lower(JSONObject reply) throws JSONException {
		JSONObject q = reply.getJSONObject("questionResult");
		q.put("statusCode", String.valueOf(q.getInt("StatusCode"))).put("message", q.getString("Message"));
		return reply;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
