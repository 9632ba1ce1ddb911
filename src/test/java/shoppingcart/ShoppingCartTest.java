/*
 * Unit tests of ShoppingCart on new instances rather than the singleton, run under Robolectric:
 * adding merges by goods id and keeps totals, removal, the quantity limit check and export to JSON
 * for an order.
 */
package shoppingcart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartTest {

	/**
	 * Only the goods id, quantity and price vary, and every other constructor argument stays
	 * fixed.
	 */
	static Goods goods(int goodsId, int num, float price) {
		return new Goods(7, goodsId, "红烧肉", num, price, 2, "热菜", 0, 3);
	}

	@Test
	public void addsMergeByGoodsAndKeepTotals() {
		ShoppingCart cart = new ShoppingCart();
		cart.AddToCart(goods(1, 2, 3.5f));
		cart.AddToCart(goods(1, 1, 3.5f));
		cart.AddToCart(goods(2, 1, 10f));
		assertEquals(2, cart.goods.size());
		assertEquals(3, cart.findGoods(1).goodsNum);
		assertEquals(4, cart.totalNum);
		// 2 + 1 of goods 1 at 3.5 plus 1 of goods 2 at 10 gives 4 items and 3 × 3.5 + 10 = 20.5.
		assertEquals(20.5f, cart.totalPrices, 0.001f);

		// Taking out 5 when only 3 are held changes nothing, while taking out exactly 3 removes
		// the entry and the price falls to 10.
		cart.takeOutGoods(goods(1, 5, 3.5f));
		assertEquals(4, cart.totalNum);
		cart.takeOutGoods(goods(1, 3, 3.5f));
		assertEquals(null, cart.findGoods(1));
		assertEquals(10f, cart.totalPrices, 0.001f);
	}

	@Test
	public void limitHoldsOnceTheCountReachesIt() {
		ShoppingCart cart = new ShoppingCart();
		// The check is true once the count equals the limit (3 of 3) and false below it.
		assertFalse(cart.ifTotalNumLimit(2, 3));
		assertTrue(cart.ifTotalNumLimit(3, 3));
	}

	@Test
	public void cartListsItsGoodsForTheOrder() throws Exception {
		ShoppingCart cart = new ShoppingCart();
		assertEquals(0, cart.allGoodsToArray().length());
		cart.AddToCart(goods(1, 2, 3.5f));
		JSONArray all = cart.allGoodsToArray();
		assertEquals(1, all.length());
		assertEquals("红烧肉", all.getJSONObject(0).getString("dish_name"));
		assertEquals(2, all.getJSONObject(0).getInt("dish_num"));
		// The price is exported as the string "3.5".
		assertEquals("3.5", all.getJSONObject(0).getString("dish_price"));
	}
}
