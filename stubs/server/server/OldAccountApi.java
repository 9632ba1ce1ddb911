/*
 * Server replacement: the older sign-in chain's shapes (questionResult) from the customers table.
 * Login and Regist answer a request that carries "name" and hand every other one on; CheckName and
 * UpdatePwd under Api/Out are the older chain's own.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

public class OldAccountApi {

	static void register(CanteenServer s) {
		Store db = s.store;
		CanteenServer.Endpoint login = s.endpoint("Api/Api/Login"), regist = s.endpoint("Api/Api/Regist");
		s.route("Api/Api/Login", r -> {
			if (!r.has("name")) {
				return login.handle(r);
			}
			JSONObject c = customer(db, r.get("name"));
			if (c == null || !c.optString("Password").equals(r.get("password"))) {
				return CanteenServer.legacy(215, c == null ? "用户不存在" : "用户名或密码错误", null);
			}
			JSONObject res = AccountApi.data(c);
			int orders = db.all("orders", "CustomerId", c.optString("CustomerId")).size();
			res.put("OrderCount", orders);
			res.put("IsFirstOrder", orders == 0);
			JSONArray modules = new JSONArray();
			for (JSONObject m : db.all("modules", "CompanyId", c.optString("CompanyId"))) {
				modules.put(new JSONObject().put("TypeId", m.getInt("TypeId")).put("Name", m.getString("Name")));
			}
			res.put("ModuleNames", modules);
			// Senders that add the device (imei, mac) read Results as one object; PhoneLogin adds neither and reads an array.
			return CanteenServer.legacy(200, "登录成功", r.has("imei") || r.has("mac") ? res : new JSONArray().put(res));
		});
		s.route("Api/Api/Regist", r -> {
			if (!r.has("name")) {
				return regist.handle(r);
			}
			String phone = r.get("name");
			if (phone.isEmpty() || r.get("password").isEmpty()) {
				return CanteenServer.legacy(201, "手机号和密码不能为空", null);
			}
			if (customer(db, phone) != null) {
				return CanteenServer.legacy(211, "该手机号已注册", null);
			}
			JSONObject c = AccountApi.newCustomer(db);
			c.put("MobilePhone", phone);
			c.put("Password", r.get("password"));
			return CanteenServer.legacy(200, "注册成功", AccountApi.data(c));
		});
		s.route("Api/Out/CheckName", r -> customer(db, r.get("name")) == null
				? CanteenServer.legacy(200, "该手机号可以注册", null) : CanteenServer.legacy(211, "该手机号已注册", null));
		s.route("Api/Out/UpdatePwd", r -> {
			if (r.has("CustomerId")) {
				JSONObject c = db.find("customers", "CustomerId", r.get("CustomerId"));
				JSONObject owner = db.find("customers", "MobilePhone", r.get("MobilePhone"));
				if (c == null) {
					return CanteenServer.legacy(202, "用户不存在", null);
				}
				if (owner != null && owner != c) {
					return CanteenServer.legacy(211, "该手机号已被绑定", null);
				}
				c.put("MobilePhone", r.get("MobilePhone"));
				return CanteenServer.legacy(200, "手机号已更改", null);
			}
			JSONObject c = customer(db, r.get("name"));
			if (c == null) {
				return CanteenServer.legacy(202, "此号码未注册", null);
			}
			c.put("Password", r.get("password"));
			return CanteenServer.legacy(200, "密码已更改", null);
		});
	}

	/** The customer a name names: a phone number or a user name. */
	static JSONObject customer(Store db, String name) {
		if (name.isEmpty()) {
			return null;
		}
		JSONObject c = db.find("customers", "MobilePhone", name);
		return c != null ? c : db.find("customers", "UserName", name);
	}
}
