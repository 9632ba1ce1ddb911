/*
 * Server replacement: the menu (FoodList) in the shapes its readers ask for, from the foods table:
 * the new POST {CustomerId, CompanyId, CusCompanyId} and the old GETs {companyId, customerType}
 * and {companyId, Id}.
 */
package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import server.CanteenServer.Req;

public class MenuApi {

	static void register(CanteenServer s) {
		Store db = s.store;
		s.route("Api/Api/FoodList", r -> {
			if (r.has("Id")) {
				JSONObject f = db.find("foods", "Id", r.get("Id"));
				return f == null ? CanteenServer.legacy(201, "菜品不存在", null)
						: CanteenServer.legacy(200, "成功", new JSONArray().put(food(r, f)));
			}
			String canteen = r.any("CompanyId", "companyId");
			if (canteen.isEmpty()) {
				canteen = db.table("companies").get(0).getString("CompanyId");
			}
			if (db.find("companies", "CompanyId", canteen) == null) {
				return CanteenServer.both(201, "没有找到该食堂", null);
			}
			JSONArray foods = new JSONArray();
			for (JSONObject f : menu(db, canteen, r.get("CusCompanyId"))) {
				foods.put(food(r, f));
			}
			if (r.has("companyId")) {
				return CanteenServer.legacy(200, "成功", foods);
			}
			JSONObject o = CanteenServer.flat(200, "成功", null);
			o.put("Days", Store.array(db.all("days", "CompanyId", canteen)));
			return o.put("Foods", foods);
		});
	}

	/** The canteen's dishes, and for a company order also the dishes kept for that company. */
	static List<JSONObject> menu(Store db, String canteen, String cusCompany) {
		List<JSONObject> out = new ArrayList<>(db.all("foods", "CompanyId", canteen));
		if (!cusCompany.isEmpty()) {
			out.addAll(db.all("foods", "CompanyId", cusCompany));
		}
		return out;
	}

	/** A dish as the app reads it: its picture as a full address on this server. */
	static JSONObject food(Req r, JSONObject f) throws Exception {
		JSONObject c = Store.copy(f);
		if (!c.optString("PictureUrl").isEmpty()) {
			c.put("PictureUrl", CanteenServer.absolute(r.base, c.optString("PictureUrl")));
		}
		return c;
	}
}
