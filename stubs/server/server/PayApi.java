/*
 * Server replacement: orders from creation to payment (CreateOrder, ComputeOrder, ConfirmOrder)
 * and a company's shared cart (CreatOrderTemp, OrderTempList). Sums come
 * from the server's own foods: Price, or CompanyPrice for company orders (Type 1).
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import server.CanteenServer.Req;

public class PayApi {

	static void register(CanteenServer s) {
		Store db = s.store;
		s.route("Api/Api/CreateOrder", r -> {
			JSONObject c = db.find("customers", "CustomerId", r.get("CustomerId"));
			int type = OrderApi.parse(r.get("Type"), 0);
			String cus = type == 1 ? r.get("CusCompanyId") : "";
			JSONObject err = refused(c, type == 1 ? cus : null);
			if (err != null) {
				return err;
			}
			String canteen = r.get("CompanyId").isEmpty() ? c.optString("CompanyId") : r.get("CompanyId");
			JSONArray items = r.json == null ? null : r.json.optJSONArray("FoodName");
			if (items == null || items.length() == 0) {
				return CanteenServer.flat(201, "购物车是空的", null);
			}
			JSONArray details = new JSONArray();
			double sum = 0;
			String give = "";
			for (int i = 0; i < items.length(); i++) {
				JSONObject it = items.getJSONObject(i);
				JSONObject f = dish(db, canteen, cus, it.optString("FoodId"));
				int n = it.optInt("dish_num");
				if (f == null) {
					return CanteenServer.flat(203, it.optString("dish_name") + "已下架", null);
				}
				if (n < 1 || n > f.optInt("LimitCount")) {
					return CanteenServer.flat(204, f.getString("FoodName") + "超过限购数量", null);
				}
				double price = f.getDouble(type == 1 ? "CompanyPrice" : "Price");
				sum += price * n;
				String day = day(it.optString("giveTime"));
				give = give.isEmpty() || day.compareTo(give) < 0 ? day : give;
				details.put(new JSONObject().put("DetailId", db.nextId()).put("Id", f.get("Id")).put("FoodId", f.get("FoodId"))
						.put("FoodName", f.get("FoodName")).put("Count", n).put("Price", price).put("PictureUrl", f.optString("PictureUrl"))
						.put("giveTime", it.opt("giveTime")));
			}
			String id = db.nextId();
			JSONObject o = new JSONObject().put("OrderId", id).put("OrderNum", new SimpleDateFormat("yyyyMMdd").format(new Date()) + id)
					.put("CustomerId", c.getString("CustomerId")).put("CompanyId", canteen).put("CusCompanyId", cus).put("Type", type)
					.put("State", 1).put("CommentState", 0).put("CreateTime", CouponApi.time(0)).put("GiveTime", give).put("Sum", round(sum))
					.put("OtherCost", 0).put("CouponSum", 0).put("CousponIds", "").put("Contacter", c.optString("NickName"))
					.put("Mobile", c.optString("MobilePhone")).put("Address", "").put("AddressId", "").put("ReceiveType", 0)
					.put("PaymentType", "").put("CourierId", "").put("Details", details);
			return CanteenServer.flat(200, "创建成功", Store.copy(db.add("orders", o)));
		});
		s.route("Api/Api/ComputeOrder", r -> {
			JSONObject o = order(db, r);
			JSONObject b = o == null ? CanteenServer.flat(201, "订单不存在", null) : bill(db, r, o);
			if (b.has("StatusCode")) {
				return b;
			}
			b.put("AvailableTickets", Store.array(usable(db, o.getString("CustomerId"))));
			return CanteenServer.flat(200, "成功", b);
		});
		s.route("Api/Api/ConfirmOrder", r -> {
			JSONObject o = order(db, r);
			JSONObject b = o == null ? CanteenServer.flat(201, "订单不存在", null)
					: o.getInt("State") != 1 ? CanteenServer.flat(207, "订单已支付", null) : bill(db, r, o);
			if (b.has("StatusCode")) {
				return b;
			}
			String addr = r.get("AddressId");
			JSONObject a = db.find("addresses", "Id", addr);
			a = a != null ? a : db.find("addresses", "AddressId", addr);
			if (a != null) {
				o.put("Contacter", a.optString("Contact")).put("Mobile", a.optString("Mobile")).put("Address", a.optString("Address"));
			}
			JSONObject t = db.find("coupons", "Id", b.getString("CousponIds"));
			if (t != null) {
				t.put("Used", true);
			}
			o.put("AddressId", addr).put("ReceiveType", addr.isEmpty() || addr.equals("0") ? 0 : 1).put("PaymentType", r.get("PaymentType"));
			for (String k : new String[] { "OtherCost", "CouponSum", "CousponIds", "Sum" }) {
				o.put(k, b.get(k));
			}
			return CanteenServer.flat(200, "确认成功", new JSONObject().put("OrderNum", o.get("OrderNum")).put("Sum", o.get("Sum")));
		});
		s.route("Api/Api/CreatOrderTemp", r -> {
			JSONObject c = db.find("customers", "CustomerId", r.get("CustomerId"));
			String cus = r.get("CusCompanyId");
			JSONObject err = refused(c, cus);
			JSONArray items = r.json == null ? null : r.json.optJSONArray("FoodName");
			if (err != null || items == null || items.length() == 0) {
				return err != null ? err : CanteenServer.both(201, "购物车是空的", null);
			}
			for (int pass = 0; pass < 2; pass++) {
				for (int i = 0; i < items.length(); i++) {
					JSONObject it = items.getJSONObject(i);
					JSONObject f = dish(db, c.optString("CompanyId"), cus, it.optString("FoodId"));
					if (f == null) {
						return CanteenServer.both(203, it.optString("dish_name") + "已下架", null);
					}
					JSONObject row = null;
					for (JSONObject t : db.all("ordertemps", "CusCompanyId", cus)) {
						row = t.optString("CustomerId").equals(c.getString("CustomerId")) && t.optString("FoodId").equals(f.optString("FoodId")) ? t : row;
					}
					int n = it.optInt("dish_num") + (row == null ? 0 : row.getInt("Count"));
					if (n < 1 || n > f.optInt("LimitCount")) {
						return CanteenServer.both(204, f.getString("FoodName") + "超过限购数量", null);
					}
					if (pass == 1) {
						row = row != null ? row : db.add("ordertemps", new JSONObject().put("TempId", db.nextId()).put("CusCompanyId", cus)
								.put("CustomerId", c.getString("CustomerId")).put("CustomerName", c.optString("NickName", c.optString("UserName")))
								.put("FoodId", f.get("FoodId")).put("FoodName", f.get("FoodName")).put("Price", f.getDouble("CompanyPrice")));
						row.put("Count", n).put("Sum", round(n * row.getDouble("Price")));
					}
				}
			}
			return CanteenServer.both(200, "提交成功", Store.array(db.all("ordertemps", "CusCompanyId", cus)));
		});
		s.route("Api/Api/OrderTempList", r -> r.get("CusCompanyId").isEmpty() ? CanteenServer.legacy(201, "请先选择公司", null)
				: CanteenServer.legacy(200, "成功", Store.array(db.all("ordertemps", "CusCompanyId", r.get("CusCompanyId")))));
	}

	/** Why a customer may not order (for the company named, unless null), or null. */
	static JSONObject refused(JSONObject c, String cusCompany) throws Exception {
		if (c == null) {
			return CanteenServer.both(202, "请先登录", null);
		}
		boolean member = !"".equals(cusCompany) && Arrays.asList(c.optString("CusCompanyId").split(",")).contains(cusCompany);
		return cusCompany == null || member ? null : CanteenServer.both(205, "您不是该公司的成员", null);
	}

	/** A dish of the menu the order is made from, by its FoodId. */
	static JSONObject dish(Store db, String canteen, String cusCompany, String foodId) {
		for (JSONObject f : MenuApi.menu(db, canteen, cusCompany)) {
			if (f.optString("FoodId").equals(foodId)) {
				return f;
			}
		}
		return null;
	}

	/** When an item's giveTime delivers ("星期一 11:00:00": that weekday's next date, today included, at that time), else today at 12:00:00. */
	static String day(String giveTime) {
		int days = 0;
		String at = "12:00:00";
		try {
			Calendar w = Calendar.getInstance();
			w.setTime(new SimpleDateFormat("EEEE", Locale.CHINA).parse(giveTime));
			days = (w.get(Calendar.DAY_OF_WEEK) - Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 7) % 7;
			at = giveTime.substring(giveTime.indexOf(' ') + 1);
		} catch (Exception e) {
			// no weekday: the day the order is made
		}
		return CouponApi.time(days).substring(0, 11) + at;
	}

	/** The customer's order the request names. */
	static JSONObject order(Store db, Req r) {
		JSONObject o = db.find("orders", "OrderNum", r.get("OrderNum"));
		return o != null && o.optString("CustomerId").equals(r.get("CustomerId")) ? o : null;
	}

	/** The customer's coupons not used and in their time. */
	static List<JSONObject> usable(Store db, String customer) {
		List<JSONObject> out = new ArrayList<>();
		String now = CouponApi.time(0);
		for (JSONObject t : db.all("coupons", "CustomerId", customer)) {
			if (!t.optBoolean("Used") && t.optString("BeginTime").compareTo(now) <= 0 && t.optString("EndTime").compareTo(now) >= 0) {
				out.add(t);
			}
		}
		return out;
	}

	/** The order's bill with the delivery cost (to an address) and the coupon the request names, or an error reply. */
	static JSONObject bill(Store db, Req r, JSONObject o) throws Exception {
		double food = 0, coupon = 0;
		JSONArray d = o.getJSONArray("Details");
		for (int i = 0; i < d.length(); i++) {
			food += d.getJSONObject(i).getInt("Count") * d.getJSONObject(i).getDouble("Price");
		}
		String addr = r.get("AddressId"), ticket = r.get("CousponIds");
		double other = addr.isEmpty() || addr.equals("0") ? 0 : db.find("companies", "CompanyId", o.getString("CompanyId")).optDouble("DeliveryCost", 0);
		if (!ticket.isEmpty()) {
			JSONObject t = null;
			for (JSONObject u : usable(db, o.getString("CustomerId"))) {
				t = u.optString("Id").equals(ticket) ? u : t;
			}
			if (t == null) {
				return CanteenServer.flat(206, "优惠券不可用", null);
			}
			coupon = Math.min(t.getDouble("FaceValue"), food + other);
		}
		return new JSONObject().put("OrderNum", o.get("OrderNum")).put("FoodSum", round(food)).put("OtherCost", round(other))
				.put("CouponSum", round(coupon)).put("CousponIds", ticket).put("Sum", round(food + other - coupon));
	}

	static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}
}
