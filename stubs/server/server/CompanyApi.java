/*
 * Server replacement: company groups — finding, creating and joining them, their members,
 * administrators and join requests — kept in the companies, members and applies tables and in
 * each customer's CusCompanyName/CusCompanyId lists.
 */
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyApi {

	static void register(CanteenServer s) {
		Store db = s.store;
		s.route("Api/API/GetCusCompanies", r -> {
			JSONObject c = db.find("customers", "CustomerId", r.get("CustomerId"));
			if (c == null) {
				return CanteenServer.flat(202, "用户不存在", null);
			}
			JSONArray out = new JSONArray();
			for (String id : list(c.optString("CusCompanyId"))) {
				JSONObject co = db.find("companies", "CompanyId", id);
				out.put(new JSONObject().put("CompanyId", id).put("Name", co == null ? "" : co.optString("Name")));
			}
			return CanteenServer.flat(200, "成功", out);
		});
		s.route("Api/Api/SearchCompany", r -> {
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject co : db.table("companies")) {
				if (co.optString("Name").contains(r.get("companyName")) && db.find("members", "CompanyId", co.optString("CompanyId")) != null) {
					found.add(row(co, "0"));
				}
			}
			return found(found);
		});
		s.route("Api/Api/SearchCompany2", r -> {
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject m : db.all("members", "CustomerId", r.get("customerId"))) {
				found.add(row(db.find("companies", "CompanyId", m.optString("CompanyId")), m.optString("IsAdmin")));
			}
			return found(found);
		});
		s.route("Api/Api/JoinCompany", r -> {
			String co = r.get("companyId"), cus = r.get("customerId");
			String error = db.find("customers", "CustomerId", cus) == null ? "请先登录"
					: db.find("companies", "CompanyId", co) == null ? "该公司群不存在"
					: r.get("trueName").isEmpty() ? "姓名不能为空"
					: member(db, co, cus) != null ? "你已经是该群成员"
					: apply(db, co, cus) != null ? "你已经申请过了,请等待审核" : null;
			if (error != null) {
				return CanteenServer.legacy(201, error, null);
			}
			db.add("applies", new JSONObject().put("Id", db.nextId()).put("CompanyId", co).put("CustomerId", cus)
					.put("TrueName", r.get("trueName")).put("State", 0));
			return CanteenServer.legacy(200, "申请成功", null);
		});
		s.route("Api/Api/CreatCusCompany", r -> {
			String name = r.get("companyName");
			JSONObject c = db.find("customers", "CustomerId", r.get("customerId"));
			if (c == null || name.isEmpty() || r.get("code").isEmpty()) {
				return CanteenServer.legacy(201, c == null ? "请先登录" : "公司名称和验证码不能为空", null);
			}
			if (db.find("companies", "Name", name) != null) {
				return CanteenServer.legacy(222, "该公司已存在", null);
			}
			JSONObject co = db.add("companies", new JSONObject().put("CompanyId", db.nextId()).put("Name", name)
					.put("CompanyName", name).put("Address", r.get("companyAddress")).put("Mobile", r.get("mobile"))
					.put("CompanyCode", r.get("code")).put("Contact", r.get("contact")).put("Description", r.get("description")));
			join(db, co, c, r.get("contact"), 1);
			return CanteenServer.legacy(200, "创建成功", new JSONArray().put(Store.copy(co)));
		});
		s.route("Api/Api/CusCompanyList", r -> {
			JSONObject co = db.find("companies", "CompanyId", r.get("CompanyId"));
			return co == null ? CanteenServer.legacy(201, "该公司群不存在", null) : CanteenServer.legacy(200, "成功", Store.copy(co));
		});
		s.route("Api/Api/SearchUser", r -> CanteenServer.legacy(200, "成功", Store.array(db.all("members", "CompanyId", r.get("companyId")))));
		s.route("Api/Api/DelUser", r -> {
			JSONArray who = r.json == null ? null : r.json.optJSONArray("customer");
			if (who == null || who.length() == 0) {
				return CanteenServer.legacy(201, "请选择要删除的成员", null);
			}
			String co = r.get("companyId");
			for (int i = 0; i < who.length(); i++) {
				JSONObject m = member(db, co, who.getJSONObject(i).optString("customerId"));
				if (m != null) {
					leave(db, m);
				}
			}
			return CanteenServer.legacy(200, "删除成功", Store.array(db.all("members", "CompanyId", co)));
		});
		s.route("Api/Api/SortAdmin", r -> {
			String co = r.get("companyId"), type = r.get("type");
			JSONObject m = member(db, co, r.get("customerId"));
			int admins = admins(db, co).size();
			String error = type.equals("1") ? null
					: m == null ? "该用户不是本群成员"
					: type.equals("2") ? (m.optInt("IsAdmin") == 1 ? "该员工已经是管理员" : admins >= 10 ? "管理员最多不能超过10个" : null)
					: type.equals("3") ? (m.optInt("IsAdmin") != 1 ? "该员工不是管理员" : admins <= 1 ? "最后一个管理员不能被删除" : null)
					: "类型错误";
			if (error == null && !type.equals("1")) {
				m.put("IsAdmin", type.equals("2") ? 1 : 0);
			}
			// The readers look at Status and Message with StatusCode 200, and need the admins in Results.
			JSONObject out = CanteenServer.legacy(200, error == null ? "成功" : error, Store.array(admins(db, co)));
			out.getJSONObject("questionResult").put("Status", String.valueOf(error == null));
			return out;
		});
		s.route("Api/Api/FindApplyList", r -> {
			List<JSONObject> open = new ArrayList<>();
			for (JSONObject a : db.all("applies", "CompanyId", r.get("companyId"))) {
				if (a.optInt("State") == 0) {
					open.add(a);
				}
			}
			return CanteenServer.legacy(200, "成功", Store.array(open));
		});
		s.route("Api/Api/DecideApply", r -> {
			String co = r.get("companyId"), cus = r.get("customerId"), state = r.get("state");
			JSONObject a = apply(db, co, cus);
			if (a == null || !(state.equals("1") || state.equals("2"))) {
				return CanteenServer.legacy(201, a == null ? "该申请不存在" : "状态错误", null);
			}
			a.put("State", Integer.parseInt(state));
			if (state.equals("1") && member(db, co, cus) == null) {
				join(db, db.find("companies", "CompanyId", co), db.find("customers", "CustomerId", cus), a.optString("TrueName"), 0);
			}
			return CanteenServer.legacy(200, "处理成功", null);
		});
	}

	/** A company as the group lists show it. */
	static JSONObject row(JSONObject co, String isAdmin) throws JSONException {
		return new JSONObject().put("CompanyId", co.optString("CompanyId")).put("Name", co.optString("Name"))
				.put("Code", co.optString("CompanyCode")).put("IsAdmin", isAdmin);
	}

	static JSONObject found(List<JSONObject> rows) throws JSONException {
		return rows.isEmpty() ? CanteenServer.legacy(200, "没有相关数据", null) : CanteenServer.legacy(200, "成功", Store.array(rows));
	}

	static JSONObject member(Store db, String co, String cus) {
		for (JSONObject m : db.all("members", "CompanyId", co)) {
			if (m.optString("CustomerId").equals(cus)) {
				return m;
			}
		}
		return null;
	}

	/** The open join request of a customer to a company, or null. */
	static JSONObject apply(Store db, String co, String cus) {
		for (JSONObject a : db.all("applies", "CompanyId", co)) {
			if (a.optString("CustomerId").equals(cus) && a.optInt("State") == 0) {
				return a;
			}
		}
		return null;
	}

	static List<JSONObject> admins(Store db, String co) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject m : db.all("members", "CompanyId", co)) {
			if (m.optInt("IsAdmin") == 1) {
				out.add(m);
			}
		}
		return out;
	}

	/** Makes the customer a member, the company last in the customer's lists. */
	static void join(Store db, JSONObject co, JSONObject c, String trueName, int admin) throws JSONException {
		db.add("members", new JSONObject().put("CompanyId", co.optString("CompanyId")).put("CustomerId", c.optString("CustomerId"))
				.put("TrueName", trueName).put("IsAdmin", admin));
		for (String f : new String[] { "CusCompanyName", "CusCompanyId" }) {
			List<String> l = list(c.optString(f));
			l.add(co.optString(f.equals("CusCompanyId") ? "CompanyId" : "Name"));
			c.put(f, String.join(",", l));
		}
	}

	static void leave(Store db, JSONObject m) throws JSONException {
		db.table("members").remove(m);
		JSONObject c = db.find("customers", "CustomerId", m.optString("CustomerId"));
		if (c == null) {
			return;
		}
		List<String> ids = list(c.optString("CusCompanyId")), names = list(c.optString("CusCompanyName"));
		int i = ids.indexOf(m.optString("CompanyId"));
		if (i >= 0) {
			ids.remove(i);
			if (i < names.size()) {
				names.remove(i);
			}
			c.put("CusCompanyId", String.join(",", ids)).put("CusCompanyName", String.join(",", names));
		}
	}

	static List<String> list(String commas) {
		return commas.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(commas.split(",")));
	}
}
