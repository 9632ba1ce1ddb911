/*
 * Server replacement: delivery addresses (served only inside the areas table) and couriers'
 * dispatch — the paid and delivering orders assigned to them, their state changes and their
 * position.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryApi {

	/** The Message ManagerAddrAct answers with its "申请开放" offer. */
	static final String OUTSIDE = "该地址不在服务范围之内";

	static void register(CanteenServer s) {
		Store db = s.store;
		s.route("Api/Api/AddressMag", r -> {
			String cus = r.get("CustomerId"), type = r.get("ExcuteType");
			if (db.find("customers", "CustomerId", cus) == null) {
				return CanteenServer.flat(202, "请先登录", null);
			}
			List<JSONObject> mine = db.all("addresses", "CustomerId", cus);
			JSONObject a = null;
			for (JSONObject o : mine) {
				if (o.optString("Id").equals(r.get("AddressId"))) {
					a = o;
				}
			}
			if (a == null && type.matches("[235]")) {
				return CanteenServer.flat(201, "地址不存在", null);
			}
			switch (type) {
			case "1":
			case "5":
				String contact = r.any("Contact", "contact"), mobile = r.any("Mobile", "mobile"), addr = r.get("Address");
				if (contact.isEmpty() || mobile.isEmpty() || addr.isEmpty()) {
					return CanteenServer.flat(201, "地址信息不完整", null);
				}
				if (!served(db, addr)) {
					return CanteenServer.flat(201, OUTSIDE, null);
				}
				if (type.equals("1")) {
					a = db.add("addresses", new JSONObject().put("Id", Integer.parseInt(db.nextId())).put("CustomerId", cus)
							.put("IsDefault", mine.isEmpty() ? 1 : 0));
				}
				a.put("Contact", contact).put("Mobile", mobile).put("Address", addr);
				break;
			case "2":
				for (JSONObject o : mine) {
					o.put("IsDefault", o == a ? 1 : 0);
				}
				break;
			case "3":
				db.table("addresses").remove(a);
				break;
			case "4":
				break;
			default:
				return CanteenServer.flat(201, "操作类型错误", null);
			}
			return CanteenServer.flat(200, "成功", Store.array(db.all("addresses", "CustomerId", cus)));
		});
		s.route("Api/Api/GetDeliveryList", r -> courier(db, r.get("CustomerId")) ? deliveries(db, r.get("CustomerId"))
				: CanteenServer.flat(201, "您不是配送员", null));
		s.route("Api/Api/UpdateOrderState", r -> {
			String courier = r.get("SenderId");
			int state = OrderApi.parse(r.get("State"), 0);
			if (!courier(db, courier) || state < 3 || state > 5) {
				return CanteenServer.flat(201, courier(db, courier) ? "状态错误" : "您不是配送员", null);
			}
			List<String> companies = CompanyApi.list(r.get("CusCompanyIds")), nums = CompanyApi.list(r.get("OrderNums"));
			for (JSONObject o : assigned(db, courier)) {
				if (state == 3 ? o.optInt("State") == 2 : nums.contains(o.optString("OrderNum"))
						|| o.optInt("Type") == 1 && companies.contains(o.optString("CusCompanyId"))) {
					o.put("State", state);
				}
			}
			return deliveries(db, courier);
		});
		s.route("Api/Api/SaveLongLat", r -> {
			JSONObject c = db.find("customers", "CustomerId", r.get("CustomerId"));
			String lng = r.get("Long"), lat = r.any("Lat", "lat");
			if (c == null || lng.isEmpty() || lat.isEmpty()) {
				return CanteenServer.flat(201, c == null ? "用户不存在" : "位置不能为空", null);
			}
			c.put("Long", Double.parseDouble(lng)).put("Lat", Double.parseDouble(lat));
			return CanteenServer.flat(200, "成功", null);
		});
	}

	/** Whether the address lies in one of the served areas (province, city and county it starts with). */
	static boolean served(Store db, String address) {
		for (JSONObject a : db.table("areas")) {
			if (address.startsWith(a.optString("Province") + a.optString("City") + a.optString("County"))) {
				return true;
			}
		}
		return false;
	}

	static boolean courier(Store db, String id) {
		JSONObject c = db.find("customers", "CustomerId", id);
		return c != null && "2".equals(c.optString("CusType"));
	}

	/** The courier's orders still to deliver: paid (2) or delivering (3). */
	static List<JSONObject> assigned(Store db, String courier) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : db.all("orders", "CourierId", courier)) {
			if (o.optInt("State") == 2 || o.optInt("State") == 3) {
				out.add(o);
			}
		}
		return out;
	}

	/** The dispatch list: company orders grouped by company, the others one row each. */
	static JSONObject deliveries(Store db, String courier) throws JSONException {
		JSONArray customers = new JSONArray();
		Map<String, JSONObject> companies = new LinkedHashMap<>();
		boolean begun = false;
		for (JSONObject o : assigned(db, courier)) {
			begun |= o.optInt("State") == 3;
			JSONObject row = new JSONObject().put("OrderNum", o.optString("OrderNum")).put("Contact", o.optString("Contacter"))
					.put("Mobile", o.optString("Mobile")).put("CusAddress", o.optString("Address"));
			String id = o.optString("CusCompanyId");
			if (o.optInt("Type") != 1 || id.isEmpty()) {
				customers.put(row);
				continue;
			}
			if (!companies.containsKey(id)) {
				JSONObject co = db.find("companies", "CompanyId", id);
				companies.put(id, new JSONObject().put("CusCompanyId", id).put("Name", co == null ? "" : co.optString("Name"))
						.put("Address", co == null ? "" : co.optString("Address")).put("Customers", new JSONArray()));
			}
			companies.get(id).getJSONArray("Customers").put(row);
		}
		return CanteenServer.flat(200, "成功", null).put("CompanyList", new JSONArray(companies.values()))
				.put("CustomerList", customers).put("HasBegin", begun);
	}
}
