/*
 * The goods part of the shop's stand-in service (see ShopServer): categories, goods lists with
 * their filters and sorting, product detail, favourites, stock checks and the goods amount of an
 * order, rush buys, adverts and promotions, the company text and the photo wall, all answered
 * from stubs/shop-data.json and what the run changes (favourites, advert clicks).
 */
package shopstub;

import static shopstub.ShopServer.fail;
import static shopstub.ShopServer.ok;
import static shopstub.ShopServer.window;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Catalogue {
	private final JSONObject data;
	private final Accounts accounts;
	/** The users who have favoured each goods item. */
	private final Map<String, Set<String>> favourites = new HashMap<String, Set<String>>();
	/** The clicks on each advert. */
	public final Map<String, Integer> advertClicks = new HashMap<String, Integer>();

	Catalogue(JSONObject data, Accounts accounts, Map<String, ShopServer.Method> methods) {
		this.data = data;
		this.accounts = accounts;
		methods.put("getGoodsCategory", request -> ok(new JSONObject().put("catList",
				data.getJSONArray("categories"))));
		methods.put("getRecommendGoods", this::getRecommendGoods);
		methods.put("getGoodsProperty", this::getGoodsProperty);
		methods.put("getGoodsInfo", this::getGoodsInfo);
		methods.put("getGoodsDetailInfo", this::getGoodsDetailInfo);
		methods.put("getFreeShipping", request -> ok(new JSONObject().put("nopostMoney",
				data.getString("freeShipping"))));
		methods.put("isGood", this::isGood);
		methods.put("checkGoodsNumber", this::checkGoodsNumber);
		methods.put("confirmOrders", this::confirmOrders);
		methods.put("getPanicBuy", this::getPanicBuy);
		methods.put("checkPanic", this::checkPanic);
		methods.put("getAdd", request -> ok(new JSONObject().put("addList", data.getJSONArray("adverts"))));
		methods.put("addClick", this::addClick);
		methods.put("getActivity", this::getActivity);
		methods.put("getCompanyInfo", request -> ok(data.getJSONObject("company")));
		methods.put("getGoodsShow", request -> ok(new JSONObject().put("pictureList",
				window(list(data.getJSONArray("pictures")), request))));
	}

	/** A goods item by id, or null. */
	public JSONObject goods(String goodsId) throws JSONException {
		return find(data.getJSONArray("goods"), "goodsId", goodsId);
	}

	static JSONObject find(JSONArray array, String key, String value) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			if (array.getJSONObject(i).getString(key).equals(value)) {
				return array.getJSONObject(i);
			}
		}
		return null;
	}

	private static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	private JSONObject getRecommendGoods(JSONObject request) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject goods : list(data.getJSONArray("goods"))) {
			if (goods.getBoolean("recommend")) {
				list.put(goods);
			}
		}
		return ok(new JSONObject().put("goodsList", list));
	}

	/** The parent of a category, "" for a top one, or null for an unknown id. */
	private String parentCategory(String catId) throws JSONException {
		for (JSONObject cat : list(data.getJSONArray("categories"))) {
			if (cat.getString("catId").equals(catId)) {
				return "";
			}
			if (find(cat.getJSONArray("childList"), "catId", catId) != null) {
				return cat.getString("catId");
			}
		}
		return null;
	}

	/** The goods of a category and its children; "" is every category. */
	private List<JSONObject> categoryGoods(String catId) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject goods : list(data.getJSONArray("goods"))) {
			String own = goods.getString("catId");
			if (catId.isEmpty() || own.equals(catId) || catId.equals(parentCategory(own))) {
				list.add(goods);
			}
		}
		return list;
	}

	/** The tastes and uses of a category's goods, each once, after "全部"; and the sorts. */
	private JSONObject getGoodsProperty(JSONObject request) throws JSONException {
		String catId = request.optString("catId");
		if (!catId.isEmpty() && parentCategory(catId) == null) {
			return fail("分类不存在");
		}
		Set<String> tastes = new LinkedHashSet<String>();
		Set<String> uses = new LinkedHashSet<String>();
		tastes.add("全部");
		uses.add("全部");
		for (JSONObject goods : categoryGoods(catId)) {
			if (!goods.getString("taste").isEmpty()) {
				tastes.add(goods.getString("taste"));
			}
			uses.add(goods.getString("use"));
		}
		JSONArray tasteList = new JSONArray();
		for (String taste : tastes) {
			tasteList.put(new JSONObject().put("tasteName", taste));
		}
		JSONArray useList = new JSONArray();
		for (String use : uses) {
			useList.put(new JSONObject().put("useName", use));
		}
		return ok(new JSONObject().put("tasteList", tasteList).put("useList", useList)
				.put("sortList", data.getJSONArray("sorts")));
	}

	/**
	 * The category's goods with the taste and use asked for ("" for any), sorted by favourites
	 * (sortId "1") or by time (any other sortId), ascending for sortFlag "1" and descending
	 * otherwise, in the window beginNo..endNo.
	 */
	private JSONObject getGoodsInfo(JSONObject request) throws JSONException {
		String taste = request.optString("tasteName");
		String use = request.optString("useName");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject goods : categoryGoods(request.optString("catId"))) {
			if ((taste.isEmpty() || taste.equals(goods.getString("taste")))
					&& (use.isEmpty() || use.equals(goods.getString("use")))) {
				list.add(goods);
			}
		}
		String sortId = request.optString("sortId");
		if (!sortId.isEmpty()) {
			Comparator<JSONObject> order = "1".equals(sortId)
					? Comparator.comparingInt(g -> g.optInt("isGoodNum"))
					: Comparator.comparing(g -> g.optString("addTime"));
			list.sort("1".equals(request.optString("sortFlag")) ? order : order.reversed());
		}
		JSONArray rows = new JSONArray();
		for (JSONObject goods : list) {
			rows.put(new JSONObject().put("goodsId", goods.getString("goodsId"))
					.put("goodsName", goods.getString("goodsName"))
					.put("goodsThumb", goods.getString("imageAddress"))
					.put("goodsPrice", goods.getString("price"))
					.put("brandName", goods.getString("brandName"))
					.put("isGoodNum", goods.getString("isGoodNum")));
		}
		return ok(new JSONObject().put("goodsList", window(list(rows), request)));
	}

	/** The running or past rush sale of a goods item, or null. */
	JSONObject rushOf(String goodsId) throws JSONException {
		return find(data.getJSONArray("panicBuy"), "goodsId", goodsId);
	}

	private JSONObject getGoodsDetailInfo(JSONObject request) throws JSONException {
		JSONObject goods = goods(request.optString("goodsId"));
		if (goods == null) {
			return fail("商品不存在");
		}
		JSONObject rush = rushOf(goods.getString("goodsId"));
		JSONObject info = new JSONObject().put("goodsName", goods.getString("goodsName"))
				.put("isGoodNum", goods.getString("isGoodNum"))
				.put("goodsPrice", goods.getString("price"))
				.put("promotePrice", rush == null ? goods.getString("price")
						: rush.getString("promotePrice"))
				.put("goodsNum", goods.getString("goodsNum"))
				.put("shippingMethod", data.getString("shippingMethod"))
				.put("goodsDes", goods.optString("goodsDes"));
		JSONArray specs = new JSONArray();
		JSONArray recommends = new JSONArray();
		for (JSONObject other : list(data.getJSONArray("goods"))) {
			if (other == goods || goods.has("series")
					&& goods.getString("series").equals(other.optString("series"))) {
				specs.put(new JSONObject().put("goodsId", other.getString("goodsId"))
						.put("brandName", other.getString("brandName")));
			}
			if (other != goods && other.getBoolean("recommend")) {
				recommends.put(new JSONObject().put("linkGoodsId", other.getString("goodsId"))
						.put("linkGoodsName", other.getString("goodsName"))
						.put("linkGoodsPic", other.getString("imageAddress"))
						.put("linkGoodsPrice", other.getString("price")));
			}
		}
		JSONArray parts = new JSONArray();
		JSONArray partIds = goods.optJSONArray("parts");
		for (int i = 0; partIds != null && i < partIds.length(); i++) {
			JSONObject part = goods(partIds.getString(i));
			parts.put(new JSONObject().put("partsId", part.getString("goodsId"))
					.put("partsName", part.getString("goodsName"))
					.put("partsPrice", part.getString("price"))
					.put("partsThumb", part.getString("imageAddress")));
		}
		JSONArray thumbs = goods.optJSONArray("thumbs");
		if (thumbs == null) {
			thumbs = new JSONArray().put(goods.getString("imageAddress"));
		}
		JSONArray thumbList = new JSONArray();
		for (int i = 0; i < thumbs.length(); i++) {
			thumbList.put(new JSONObject().put("thumb", thumbs.getString(i)));
		}
		return ok(new JSONObject().put("goodsInfo", info).put("goodsList", specs)
				.put("partsList", parts).put("recommendList", recommends)
				.put("thumbList", thumbList));
	}

	/** Each user favours a goods item once; the reply has the new count. */
	private JSONObject isGood(JSONObject request) throws JSONException {
		JSONObject goods = goods(request.optString("goodsId"));
		if (goods == null || accounts.byId(request.optString("userId")) == null) {
			return fail("商品或用户不存在");
		}
		Set<String> users = favourites.computeIfAbsent(goods.getString("goodsId"),
				id -> new HashSet<String>());
		if (!users.add(request.optString("userId"))) {
			return fail("您已经收藏过该商品");
		}
		goods.put("isGoodNum", String.valueOf(goods.getInt("isGoodNum") + 1));
		return ok(new JSONObject().put("isgoodNum", goods.getString("isGoodNum")));
	}

	/** Null when the number of the goods item can be bought, else the reason it can't. */
	String stockProblem(JSONObject goods, int number) throws JSONException {
		if (goods == null) {
			return "商品不存在";
		}
		if (number <= 0) {
			return "购买数量不正确";
		}
		if (number > goods.getInt("goodsNum")) {
			return goods.getString("goodsName") + "库存不足，仅剩" + goods.getString("goodsNum") + "件";
		}
		return null;
	}

	private JSONObject checkGoodsNumber(JSONObject request) throws JSONException {
		JSONArray list = request.optJSONArray("goodsList");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			String problem = stockProblem(goods(item.optString("goodsId")), item.optInt("goodsNum"));
			if (problem != null) {
				return fail(problem);
			}
		}
		return ok(new JSONObject());
	}

	/** The delivery methods and the goods amount, at the rush price when from is 1 or 2. */
	private JSONObject confirmOrders(JSONObject request) throws JSONException {
		if (accounts.byId(request.optString("userId")) == null) {
			return fail("用户不存在");
		}
		boolean rushPrice = "1".equals(request.optString("from"))
				|| "2".equals(request.optString("from"));
		double amount = 0;
		JSONArray list = request.optJSONArray("goodsList");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			JSONObject goods = goods(item.optString("goodsId"));
			if (goods == null) {
				return fail("商品不存在");
			}
			JSONObject rush = rushOf(goods.getString("goodsId"));
			amount += item.optInt("goodsNum") * (rushPrice && rush != null
					? rush.getDouble("promotePrice") : goods.getDouble("price"));
		}
		return ok(new JSONObject().put("shippingList", data.getJSONArray("shippings"))
				.put("goodsAmount", String.format("%.2f", amount)));
	}

	private JSONObject getPanicBuy(JSONObject request) throws JSONException {
		JSONArray rows = new JSONArray();
		for (JSONObject rush : list(data.getJSONArray("panicBuy"))) {
			JSONObject goods = goods(rush.getString("goodsId"));
			rows.put(new JSONObject().put("id", rush.getString("id"))
					.put("goodsId", goods.getString("goodsId"))
					.put("goodsName", goods.getString("goodsName"))
					.put("price", goods.getString("price"))
					.put("promotePrice", rush.getString("promotePrice"))
					.put("brandName", goods.getString("brandName"))
					.put("imageAddress", goods.getString("imageAddress"))
					.put("isKill", rush.getString("isKill")));
		}
		return ok(new JSONObject().put("goodsList", window(list(rows), request)));
	}

	/** A rush sale can be bought while it runs and has goods left. */
	private JSONObject checkPanic(JSONObject request) throws JSONException {
		JSONObject rush = find(data.getJSONArray("panicBuy"), "id", request.optString("id"));
		if (rush == null) {
			return fail("抢购商品不存在");
		}
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		if (rush.getString("endTime").compareTo(now) < 0) {
			return fail("抢购已结束");
		}
		if (rush.getInt("panicNum") <= 0) {
			return fail("已抢光");
		}
		return ok(new JSONObject());
	}

	private JSONObject addClick(JSONObject request) throws JSONException {
		String adId = request.optString("adId");
		if (find(data.getJSONArray("adverts"), "adId", adId) == null) {
			return fail("广告不存在");
		}
		advertClicks.merge(adId, 1, Integer::sum);
		return ok(new JSONObject());
	}

	/** A promotion's description and its goods, in the window beginNo..endNo. */
	private JSONObject getActivity(JSONObject request) throws JSONException {
		JSONObject activity = find(data.getJSONArray("activities"), "actId",
				request.optString("actId"));
		if (activity == null) {
			return fail("活动不存在");
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray ids = activity.getJSONArray("goodsIds");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject goods = goods(ids.getString(i));
			rows.add(new JSONObject().put("goodsId", goods.getString("goodsId"))
					.put("goodsName", goods.getString("goodsName"))
					.put("shopPrice", goods.getString("price"))
					.put("brandName", goods.getString("brandName"))
					.put("goodsThumb", goods.getString("imageAddress")));
		}
		return ok(new JSONObject().put("actDesc", activity.getString("actDesc"))
				.put("goodsList", window(rows, request)));
	}
}
