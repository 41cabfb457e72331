/*
 * The cart part of the shop's stand-in service (see ShopServer): each user's cart, seeded from
 * stubs/shop-data.json and kept while it runs. Adding a goods item again adds up its number, within the stock; numbers are set and
 * goods removed, and an order made from the cart takes its goods out.
 */
package shopstub;

import static shopstub.ShopServer.fail;
import static shopstub.ShopServer.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Carts {
	private final Accounts accounts;
	private final Catalogue catalogue;
	/** Each user's cart: goodsId to number, in the order the goods were added. */
	public final Map<String, Map<String, Integer>> carts = new HashMap<String, Map<String, Integer>>();

	Carts(JSONObject data, Accounts accounts, Catalogue catalogue,
			Map<String, ShopServer.Method> methods) throws JSONException {
		this.accounts = accounts;
		this.catalogue = catalogue;
		JSONObject seeded = data.getJSONObject("carts");
		for (Iterator<String> users = seeded.keys(); users.hasNext();) {
			String userId = users.next();
			Map<String, Integer> cart = new LinkedHashMap<String, Integer>();
			JSONObject goods = seeded.getJSONObject(userId);
			for (Iterator<String> ids = goods.keys(); ids.hasNext();) {
				String goodsId = ids.next();
				cart.put(goodsId, goods.getInt(goodsId));
			}
			carts.put(userId, cart);
		}
		methods.put("setCartGoods", this::setCartGoods);
		methods.put("getCartGoods", this::getCartGoods);
		methods.put("setGoodsNum", this::setGoodsNum);
		methods.put("delCartGoods", this::delCartGoods);
	}

	/** Sets the number of a goods item that is in the user's cart, within the stock. */
	private JSONObject setGoodsNum(JSONObject request) throws JSONException {
		Map<String, Integer> cart = carts.get(request.optString("userId"));
		String goodsId = request.optString("goodsId");
		if (cart == null || !cart.containsKey(goodsId)) {
			return fail("购物车中没有该商品");
		}
		return put(cart, goodsId, request.optInt("goodsNumber"));
	}

	private JSONObject delCartGoods(JSONObject request) throws JSONException {
		Map<String, Integer> cart = carts.get(request.optString("userId"));
		JSONArray ids = request.optJSONArray("goodsIds");
		if (cart == null || ids == null) {
			return fail("购物车中没有该商品");
		}
		remove(cart, ids);
		return ok(new JSONObject());
	}

	/** Takes the goods of the list ({goodsId} each) out of the user's cart. */
	void remove(String userId, JSONArray goodsList) throws JSONException {
		if (carts.containsKey(userId)) {
			remove(carts.get(userId), goodsList);
		}
	}

	private static void remove(Map<String, Integer> cart, JSONArray goodsList) throws JSONException {
		for (int i = 0; i < goodsList.length(); i++) {
			cart.remove(goodsList.getJSONObject(i).optString("goodsId"));
		}
	}

	private JSONObject setCartGoods(JSONObject request) throws JSONException {
		String userId = request.optString("userId");
		if (accounts.byId(userId) == null) {
			return fail("用户不存在");
		}
		String goodsId = request.optString("goodsId");
		Map<String, Integer> cart = carts.computeIfAbsent(userId,
				id -> new LinkedHashMap<String, Integer>());
		return put(cart, goodsId, cart.getOrDefault(goodsId, 0) + request.optInt("goodsNumber"));
	}

	/** Puts the number of the goods item into the cart, when the stock has that many. */
	private JSONObject put(Map<String, Integer> cart, String goodsId, int number)
			throws JSONException {
		String problem = catalogue.stockProblem(catalogue.goods(goodsId), number);
		if (problem != null) {
			return fail(problem);
		}
		cart.put(goodsId, number);
		return ok(new JSONObject());
	}

	private JSONObject getCartGoods(JSONObject request) throws JSONException {
		Map<String, Integer> cart = carts.get(request.optString("userId"));
		JSONArray list = new JSONArray();
		if (cart != null) {
			for (Map.Entry<String, Integer> item : cart.entrySet()) {
				JSONObject goods = catalogue.goods(item.getKey());
				list.put(new JSONObject().put("goodsId", item.getKey())
						.put("goodsName", goods.getString("goodsName"))
						.put("goodsNum", String.valueOf(item.getValue()))
						.put("goodsThumb", goods.getString("imageAddress"))
						.put("goodsPrice", goods.getString("price"))
						.put("brandName", goods.getString("brandName")));
			}
		}
		return ok(new JSONObject().put("cartList", list));
	}
}
