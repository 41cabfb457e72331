/*
 * The cart part of the shop's stand-in service (see ShopServer): each user's cart, kept while it
 * runs. Adding a goods item again adds up its number, within the stock.
 */
package shopstub;

import static shopstub.ShopServer.fail;
import static shopstub.ShopServer.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Carts {
	private final Accounts accounts;
	private final Catalogue catalogue;
	/** Each user's cart: goodsId to number, in the order the goods were added. */
	public final Map<String, Map<String, Integer>> carts = new HashMap<String, Map<String, Integer>>();

	Carts(Accounts accounts, Catalogue catalogue, Map<String, ShopServer.Method> methods) {
		this.accounts = accounts;
		this.catalogue = catalogue;
		methods.put("setCartGoods", this::setCartGoods);
		methods.put("getCartGoods", this::getCartGoods);
	}

	private JSONObject setCartGoods(JSONObject request) throws JSONException {
		String userId = request.optString("userId");
		if (accounts.byId(userId) == null) {
			return fail("用户不存在");
		}
		String goodsId = request.optString("goodsId");
		Map<String, Integer> cart = carts.computeIfAbsent(userId,
				id -> new LinkedHashMap<String, Integer>());
		int number = cart.getOrDefault(goodsId, 0) + request.optInt("goodsNumber");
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
