/*
 * Server replacement: the account endpoints (sign-in, registration, name checks), answered from
 * the customers table.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONObject;

import server.CanteenServer.Req;

public class AccountApi {

	static void register(CanteenServer s) {
		Store db = s.store;
		s.route("Api/Api/Regist", r -> {
			String phone = r.get("MobilePhone");
			if (phone.isEmpty() || r.get("Password").isEmpty()) {
				return CanteenServer.flat(201, "手机号和密码不能为空", null);
			}
			if (db.find("customers", "MobilePhone", phone) != null) {
				return CanteenServer.flat(211, "该手机号已注册", null);
			}
			JSONObject c = newCustomer(db);
			c.put("MobilePhone", phone);
			c.put("Password", r.get("Password"));
			return CanteenServer.flat(200, "注册成功", data(c));
		});
		s.route("Api/Api/CheckName", r -> {
			String field = field(r.get("Type"));
			if (field == null) {
				return CanteenServer.flat(201, "类型错误", null);
			}
			JSONObject c = db.find("customers", field, r.get("Item"));
			return c == null || r.get("Item").isEmpty() ? CanteenServer.flat(200, "可以使用", null)
					: CanteenServer.flat(211, "已被使用", null);
		});
		s.route("Api/Api/Login", r -> {
			JSONObject c = signIn(db, r);
			if (c == null) {
				return CanteenServer.flat(202, "用户不存在", null);
			}
			if (!c.optString("Password").equals(r.get("Password")) && external(r) == null) {
				return CanteenServer.flat(201, "密码错误", null);
			}
			return CanteenServer.flat(200, "登录成功", data(c));
		});
	}

	/** The customers field a CheckName or ModifyAccount Type names. */
	static String field(String type) {
		switch (type) {
		case "1":
			return "UserName";
		case "2":
			return "MobilePhone";
		case "3":
			return "Wechat";
		case "4":
			return "Weibo";
		case "5":
			return "QQ";
		default:
			return null;
		}
	}

	/** The third-party field a sign-in request names: WeChat, Weibo or QQ. */
	static String external(Req r) {
		for (String f : new String[] { "Openid", "Weibo", "QQ" }) {
			if (!r.get(f).isEmpty()) {
				return f;
			}
		}
		return null;
	}

	/** Finds the customer a sign-in names; a first WeChat, Weibo or QQ id creates one. */
	static JSONObject signIn(Store db, Req r) throws Exception {
		String ext = external(r);
		if (ext != null) {
			String field = ext.equals("Openid") ? "Wechat" : ext;
			JSONObject c = db.find("customers", field, r.get(ext));
			if (c == null) {
				c = newCustomer(db);
				c.put(field, r.get(ext));
				c.put("NickName", r.get("NickName"));
			}
			return c;
		}
		String name = r.any("MobilePhone", "UserName");
		if (name.isEmpty()) {
			return null;
		}
		JSONObject c = db.find("customers", "MobilePhone", name);
		return c != null ? c : db.find("customers", "UserName", name);
	}

	static JSONObject newCustomer(Store db) throws Exception {
		JSONObject c = new JSONObject();
		c.put("CustomerId", db.nextId());
		for (String f : new String[] { "UserName", "MobilePhone", "NickName", "Password", "HeadUrl", "CusCompanyName",
				"CusCompanyId", "Wechat", "QQ", "Weibo" }) {
			c.put(f, "");
		}
		c.put("CusType", "1");
		c.put("CompanyId", db.table("companies").isEmpty() ? "" : db.table("companies").get(0).optString("CompanyId"));
		c.put("IsModified", false);
		return db.add("customers", c);
	}

	/** The customer as the sign-in reply carries it: the password only as the app keeps it. */
	static JSONObject data(JSONObject c) throws Exception {
		JSONObject d = Store.copy(c);
		String pwd = c.optString("Password");
		d.put("Password", pwd.isEmpty() ? "" : encrypt(pwd));
		return d;
	}

	static String encrypt(String text) throws Exception {
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(CanteenServer.KEYS[0].getBytes(StandardCharsets.UTF_8))));
		return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}
}
