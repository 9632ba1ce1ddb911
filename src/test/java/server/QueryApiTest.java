/*
 * Runs CanteenServer on its own, without Robolectric, and calls its API with plain URL reads. The
 * capitalised parameter spelling and the older lowercase spelling answer from the same seeded
 * orders, each in its own response shape. A fresh server is started before and stopped after each
 * test.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class QueryApiTest {
	CanteenServer server;

	/**
	 * Fetches Api/Api/ plus the query and parses the UTF-8 body as a JSON object, closing the
	 * stream through try-with-resources.
	 */
	JSONObject get(String query) throws Exception {
		try (InputStream in = new URL(server.url() + "Api/Api/" + query).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Before
	public void start() throws Exception {
		server = CanteenServer.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void eachSpellingGetsItsReadersShapeFromTheSameOrders() throws Exception {
		// CustomerId with paging returns orders under Data, with 201612150002 listed first.
		assertEquals("201612150002", get("OrderList?CustomerId=101&PageIndex=1&PageSize=10").getJSONArray("Data").getJSONObject(0).getString("OrderNum"));
		JSONObject old = get("OrderList?customerId=101&mobile=").getJSONObject("questionResult");
		// The lowercase form wraps the answer in questionResult with a statusCode, and lists the
		// orders under both Results and results.
		assertEquals("200 2026/12/05 12:00:00 4", old.getString("statusCode") + " " + old.getJSONArray("Results").getJSONObject(0).getString("GiveTime")
				+ " " + old.getJSONArray("results").getJSONObject(1).getInt("state"));
		JSONObject none = get("OrderList?customerId=102&mobile=").getJSONObject("questionResult");
		// Customer 102 has no orders, so the reply is status 201 with a message rather than an
		// empty list.
		assertEquals("201 没有找到订单", none.getString("statusCode") + " " + none.getString("message"));

		assertEquals("宫保鸡丁", get("FindByNum?OrderNum=201612150002").getJSONArray("Data").getJSONObject(0).getJSONArray("Details").getJSONObject(0).getString("dish_name"));
		JSONObject sheet = get("FindByNum?orderNum=201612150002");
		// The lowercase FindByNum puts a second JSON document inside the json string, which must
		// be parsed again.
		assertEquals(21, new JSONObject(sheet.getString("json")).getInt("sum"));
		assertEquals("2", sheet.getJSONObject("questionResult").getJSONArray("Results").getJSONObject(0).getJSONArray("Details").getJSONObject(0).getString("foodId"));
		// An unknown order number gets a reply with no json key.
		assertFalse(get("FindByNum?orderNum=1").has("json"));

		// This comment request is answered with status 201, and the comments table stays empty.
		assertEquals("201", new JSONObject(new String(new URL(server.url() + "RestaurantManager/commentact!addComment.action?orderId=5002&foodId=1&score=8")
				.openStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("questionResult").getString("statusCode"));
		assertEquals(0, server.store.table("comments").size());
	}
}
