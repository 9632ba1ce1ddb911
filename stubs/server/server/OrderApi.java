/*
 * Server replacement: a customer's orders, from the orders table; their details, the courier's
 * position, and the customer's appraisal of an order (kept in appraisals, with its files).
 */
package server;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderApi {

	static void register(CanteenServer s) {
		Store db = s.store;
		s.route("Api/Api/OrderList", r -> {
			List<JSONObject> mine = db.all("orders", "CustomerId", r.get("CustomerId"));
			mine.sort((a, b) -> b.optString("CreateTime").compareTo(a.optString("CreateTime")));
			int size = Math.max(1, parse(r.get("PageSize"), 10));
			int from = (Math.max(1, parse(r.get("PageIndex"), 1)) - 1) * size;
			JSONArray page = Store.array(mine.subList(Math.min(from, mine.size()), Math.min(from + size, mine.size())));
			for (int i = 0; i < page.length(); i++) {
				JSONArray details = page.getJSONObject(i).optJSONArray("Details");
				for (int j = 0; details != null && j < details.length(); j++) {
					JSONObject d = details.getJSONObject(j);
					d.put("PictureUrl", CanteenServer.absolute(r.base, d.optString("PictureUrl")));
				}
			}
			return CanteenServer.flat(200, "成功", page);
		});
		s.route("Api/Api/FindByNum", r -> {
			JSONObject o = db.find("orders", "OrderNum", r.get("OrderNum"));
			if (o == null) {
				return CanteenServer.flat(201, "订单不存在", null);
			}
			return CanteenServer.flat(200, "成功", new JSONArray().put(details(db, o, r.base)));
		});
		s.route("Api/Api/GetLongLat", r -> {
			JSONObject order = null;
			for (JSONObject o : db.all("orders", "CustomerId", r.get("CustomerId"))) {
				if (o.optInt("State") == 3 && (order == null || o.optString("CreateTime").compareTo(order.optString("CreateTime")) > 0)) {
					order = o;
				}
			}
			if (order == null) {
				return CanteenServer.flat(201, "没有配送中的订单", null);
			}
			JSONObject courier = db.find("customers", "CustomerId", order.optString("CourierId"));
			JSONObject at = new JSONObject();
			at.put("Lat", courier == null ? "null" : courier.optString("Lat", "null"));
			at.put("Long", courier == null ? "null" : courier.optString("Long", "null"));
			return CanteenServer.flat(200, "成功", at);
		});
		s.route("Api/Api/SaveAppraise", r -> {
			JSONObject o = r.json == null ? null : db.find("orders", "OrderId", r.get("OrderID"));
			if (o == null || !o.optString("CustomerId").equals(r.get("CustomerID"))) {
				return CanteenServer.flat(201, "订单不存在", null);
			}
			if (o.optInt("CommentState") == 1) {
				return CanteenServer.flat(211, "该订单已评价", null);
			}
			JSONObject row = Store.copy(r.json);
			row.put("Id", db.nextId());
			for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
				row.put(f.getKey(), db.putFile("appraise/" + row.getString("Id") + "/" + f.getKey(), f.getValue()));
			}
			JSONArray apps = r.json.optJSONArray("FoodApps");
			JSONArray details = o.optJSONArray("Details");
			for (int i = 0; apps != null && details != null && i < apps.length(); i++) {
				JSONObject app = apps.getJSONObject(i);
				for (int j = 0; j < details.length(); j++) {
					if (details.getJSONObject(j).optString("DetailId").equals(app.optString("OrderDetailID"))) {
						details.getJSONObject(j).put("Score", app.optInt("Score")).put("Items", app.optString("Items"));
					}
				}
			}
			db.add("appraisals", row);
			o.put("CommentState", 1);
			return CanteenServer.flat(200, "评价成功", null);
		});
	}

	/** An order as the details screens read it: Data[0] of FindByNum. */
	static JSONObject details(Store db, JSONObject o, String base) throws JSONException {
		JSONObject d = Store.copy(o);
		JSONObject courier = db.find("customers", "CustomerId", o.optString("CourierId"));
		JSONObject canteen = db.find("companies", "CompanyId", o.optString("CompanyId"));
		d.put("SenderPhone", courier == null ? "" : courier.optString("MobilePhone"));
		d.put("Phone", canteen == null ? "" : canteen.optString("Mobile"));
		d.put("DiscountPrice", o.opt("CouponSum") == null ? 0 : o.opt("CouponSum"));
		for (String k : new String[] { "Lat", "Long" }) {
			if (!d.has(k)) {
				d.put(k, JSONObject.NULL);
			}
		}
		if (!d.has("Actives")) {
			d.put("Actives", new JSONArray());
		}
		JSONArray dishes = new JSONArray();
		JSONArray rows = o.optJSONArray("Details");
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			JSONObject dish = new JSONObject();
			dish.put("detailId", row.optString("DetailId"));
			dish.put("dish_name", row.optString("FoodName"));
			dish.put("dish_num", row.optInt("Count"));
			dish.put("dish_price", row.opt("Price"));
			dish.put("pictureUrl", CanteenServer.absolute(base, row.optString("PictureUrl")));
			dish.put("Score", row.optInt("Score"));
			dish.put("Labels", Store.array(db.table("appraiseLabels")));
			dishes.put(dish);
		}
		d.put("Details", dishes);
		return d;
	}

	static int parse(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
