/*
 * Server replacement: a customer's coupons, and the invitation codes that award them. Rules: a
 * customer enters one friend's code once (not their own); both then get a 5-yuan coupon, and the
 * friend a free-meal coupon (Kind "free") for every 5th customer who entered their code.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponApi {

	static void register(CanteenServer s) {
		Store db = s.store;
		s.route("Api/Api/GetAvailableTickets", r -> {
			if (db.find("customers", "CustomerId", r.get("CustomerId")) == null) {
				return CanteenServer.flat(202, "请先登录", null);
			}
			JSONArray data = new JSONArray();
			for (JSONObject c : db.all("coupons", "CustomerId", r.get("CustomerId"))) {
				if (!c.optBoolean("Used")) {
					JSONObject t = Store.copy(c);
					for (String f : new String[] { "ValidImgUrl", "InvalidImgUrl" }) {
						t.put(f, CanteenServer.absolute(r.base, c.optString(f)));
					}
					data.put(t);
				}
			}
			return CanteenServer.flat(data.length() > 0 ? 200 : 201, data.length() > 0 ? "成功" : "暂无优惠券", data);
		});
		s.route("Api/Api/FriendsInvite", r -> {
			JSONObject me = db.find("customers", "CustomerId", r.get("CustomerId"));
			JSONObject friend = r.get("InputCode").isEmpty() ? null : db.find("customers", "InvitationCode", r.get("InputCode"));
			String id = me == null ? "" : me.getString("CustomerId");
			if (me == null) {
				return CanteenServer.legacy(202, "请先登录", null);
			} else if (friend == null) {
				return CanteenServer.legacy(201, "邀请码不存在", null);
			} else if (friend == me) {
				return CanteenServer.legacy(203, "不能输入自己的邀请码", null);
			} else if (db.find("invitations", "InviteeId", id) != null) {
				return CanteenServer.legacy(204, "您已经输入过邀请码", null);
			}
			String friendId = friend.getString("CustomerId");
			db.add("invitations", new JSONObject().put("Id", db.nextId()).put("InviterId", friendId).put("InviteeId", id)
					.put("InputCode", r.get("InputCode")).put("CreateTime", time(0)));
			me.put("InputCode", r.get("InputCode"));
			award(db, id, "邀请好友优惠券", 5, "输入好友邀请码获得");
			award(db, friendId, "邀请好友优惠券", 5, "好友输入您的邀请码获得");
			if (db.all("invitations", "InviterId", friendId).size() % 5 == 0) {
				award(db, friendId, "免单券", 15, "每邀请5位好友获得，免单一次（最高15元）").put("Kind", "free");
			}
			return CanteenServer.legacy(200, "邀请成功", null);
		});
		s.route("Api/Api/GetAccomplishment", r -> {
			String id = r.get("customerId");
			if (db.find("customers", "CustomerId", id) == null) {
				return CanteenServer.legacy(202, "请先登录", null);
			}
			List<JSONObject> free = db.all("coupons", "CustomerId", id);
			free.removeIf(c -> !"free".equals(c.optString("Kind")));
			return CanteenServer.legacy(200, "成功", new JSONObject()
					.put("ShareCount", db.all("invitations", "InviterId", id).size()).put("CouponSum", free.size()));
		});
	}

	/** Gives a customer a coupon valid from now for 30 days. */
	static JSONObject award(Store db, String customerId, String name, int value, String description) throws Exception {
		return db.add("coupons", new JSONObject().put("Id", db.nextId()).put("CustomerId", customerId).put("TicketName", name)
				.put("FaceValue", value).put("Description", description).put("BeginTime", time(0)).put("EndTime", time(30))
				.put("ValidImgUrl", "files/coupon/valid.png").put("InvalidImgUrl", "files/coupon/invalid.png").put("Used", false));
	}

	/** Now plus the given days, "yyyy-MM-dd HH:mm:ss". */
	static String time(int days) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + days * 86400000L));
	}
}
