/*
 * Server replacement: a customer's orders, from the orders table.
 */
package server;

import java.util.List;

import org.json.JSONArray;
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
			return CanteenServer.flat(200, "成功", page);
		});
	}

	static int parse(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
