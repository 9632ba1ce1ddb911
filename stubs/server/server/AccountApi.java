/*
 * Server replacement: the account endpoints (sign-in, registration, name checks, account changes,
 * the "me" tab's counts), answered from the customers table; and a plain stand-in for the WeChat
 * web API (api.weixin.qq.com, a sign-in service), whose tokens derive from the code and the user from
 * the code's part before "_" (the same for one device).
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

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
			if (external(r) == null && (r.get("Password").isEmpty() || !c.optString("Password").equals(r.get("Password")))) {
				return CanteenServer.flat(201, "密码错误", null);
			}
			return CanteenServer.flat(200, "登录成功", data(c));
		});
		s.route("Api/Api/ModifyAccount", r -> {
			String type = r.get("Type"), item = r.get("Item");
			if (type.equals("2") && !r.get("Password").isEmpty()) {
				JSONObject c = db.find("customers", "MobilePhone", item);
				if (c == null) {
					return CanteenServer.flat(202, "此号码未注册", null);
				}
				c.put("Password", r.get("Password"));
				return CanteenServer.flat(200, "密码已重置", data(c));
			}
			JSONObject c = db.find("customers", "CustomerId", r.get("CustomerId"));
			if (c == null) {
				return CanteenServer.flat(202, "用户不存在", null);
			}
			String field = field(type);
			if (type.equals("6")) {
				c.put("NickName", item);
			} else if (type.equals("7")) {
				byte[] img = r.files.get("image_0");
				if (img == null) {
					return CanteenServer.flat(201, "没有收到图片", null);
				}
				c.put("HeadUrl", r.base + db.putFile("head/" + c.optString("CustomerId") + "_" + db.nextId() + ".jpg", img));
			} else if (type.equals("8")) {
				if (!c.optString("Password").isEmpty() && !c.optString("Password").equals(r.get("Password"))) {
					return CanteenServer.flat(201, "原密码错误", null);
				}
				c.put("Password", item);
			} else if (field == null) {
				return CanteenServer.flat(201, "类型错误", null);
			} else if (type.equals("1") && c.optBoolean("IsModified")) {
				return CanteenServer.flat(201, "每个用户只能修改一次账户名", null);
			} else {
				JSONObject other = item.isEmpty() ? null : db.find("customers", field, item);
				if (other != null && other != c) {
					if (!type.equals("2")) {
						return CanteenServer.flat(211, type.equals("1") ? "该用户名已被使用" : "已被其他账户绑定", null);
					}
					other.put(field, "");
				}
				c.put(field, item);
				c.put("IsModified", c.optBoolean("IsModified") || type.equals("1"));
			}
			return CanteenServer.flat(200, "修改成功", data(c));
		});
		s.route("Api/Api/UserStatus", r -> {
			String id = r.get("CustomerId");
			if (db.find("customers", "CustomerId", id) == null) {
				return CanteenServer.flat(202, "用户不存在", null);
			}
			long last = time(r.get("lastTime"));
			int tickets = 0, msgs = 0;
			for (JSONObject t : db.all("coupons", "CustomerId", id)) {
				tickets += !t.optBoolean("Used") && time(t.optString("EndTime")) > System.currentTimeMillis() ? 1 : 0;
			}
			for (JSONObject m : db.all("messages", "CustomerId", id)) {
				msgs += time(m.optString("CreateTime")) > last ? 1 : 0;
			}
			return CanteenServer.flat(200, "成功", new JSONObject().put("TicketNums", tickets).put("MSGNums", msgs));
		});
		s.route("sns/oauth2/access_token", r -> {
			String code = r.get("code"), user = code.split("_")[0];
			if (!r.get("grant_type").equals("authorization_code") || code.isEmpty() || db.find("wx_tokens", "code", code) != null) {
				return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code");
			}
			return token(db.add("wx_tokens", new JSONObject().put("code", code).put("appid", r.get("appid"))
					.put("access_token", "ACCESS" + code).put("refresh_token", "REFRESH" + code).put("openid", "o" + user)
					.put("unionid", "u" + user).put("expires_in", 7200).put("scope", "snsapi_userinfo")));
		});
		s.route("sns/oauth2/refresh_token", r -> {
			JSONObject t = db.find("wx_tokens", "refresh_token", r.get("refresh_token"));
			return t != null && r.get("grant_type").equals("refresh_token") && t.optString("appid").equals(r.get("appid")) ? token(t)
					: new JSONObject().put("errcode", 40030).put("errmsg", "invalid refresh_token");
		});
		s.route("sns/userinfo", r -> {
			JSONObject t = db.find("wx_tokens", "access_token", r.get("access_token"));
			if (t == null || !t.optString("openid").equals(r.get("openid"))) {
				return new JSONObject().put("errcode", 40001).put("errmsg", "invalid credential, access_token is invalid");
			}
			String code = t.optString("code");
			return new JSONObject().put("openid", t.opt("openid")).put("unionid", t.opt("unionid")).put("sex", 1)
					.put("nickname", "微信用户" + code.substring(0, Math.min(4, code.length()))).put("headimgurl", "");
		});
		weixinTo = s;
	}

	/** A time "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd HH:mm" in ms; 0 when absent or unreadable. */
	static long time(String t) {
		try {
			return new SimpleDateFormat(t.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm").parse(t).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/** The WeChat web API's token reply. */
	static JSONObject token(JSONObject t) throws Exception {
		JSONObject o = Store.copy(t);
		o.remove("code");
		o.remove("appid");
		return o;
	}

	/** The server the way to api.weixin.qq.com leads to: the latest one started. */
	static volatile CanteenServer weixinTo;
	private static SSLContext tls;

	/**
	 * Points api.weixin.qq.com at the server replacement for this run: an HTTPS proxy (CONNECT) on
	 * loopback, set as https.proxyHost/https.proxyPort, ends TLS with the certificate for that name
	 * in data/weixin.p12 (made with keytool) and passes each request to the server; the run's
	 * HTTPS connections trust that certificate.
	 */
	public static synchronized void pointWeixinHere() throws Exception {
		if (tls == null) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			char[] pass = "weixin".toCharArray();
			try (InputStream in = new FileInputStream(Store.DATA + "/weixin.p12")) {
				ks.load(in, pass);
			}
			KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			km.init(ks, pass);
			TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tm.init(ks);
			tls = SSLContext.getInstance("TLS");
			tls.init(km.getKeyManagers(), tm.getTrustManagers(), null);
			ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			Thread accept = new Thread(() -> {
				while (true) {
					try {
						Socket c = proxy.accept();
						new Thread(() -> tunnel(c)).start();
					} catch (IOException e) {
						return;
					}
				}
			});
			accept.setDaemon(true);
			accept.start();
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
		}
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
	}

	private static void tunnel(Socket raw) {
		try (Socket c = raw) {
			head(raw.getInputStream());
			raw.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(raw, "127.0.0.1", raw.getPort(), true);
			ssl.setUseClientMode(false);
			String path = head(ssl.getInputStream()).split(" ")[1];
			HttpURLConnection up = (HttpURLConnection) new URL(weixinTo.url() + path.substring(1)).openConnection();
			byte[] body = CanteenServer.readAll(up.getInputStream());
			OutputStream o = ssl.getOutputStream();
			o.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + body.length
					+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			o.write(body);
			ssl.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Reads a request's head, up to the blank line. */
	private static String head(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int ch; !b.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n") && (ch = in.read()) >= 0;) {
			b.write(ch);
		}
		return b.toString(StandardCharsets.ISO_8859_1);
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
		c.put("InvitationCode", "YQ" + c.getString("CustomerId"));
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
		return Base64.getEncoder().encodeToString(CanteenServer.des(Cipher.ENCRYPT_MODE, CanteenServer.KEYS[0]).doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}
}
