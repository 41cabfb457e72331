/*
 * The checkout and order part of the shop's stand-in service (see ShopServer): delivery methods
 * with their time slots and fees, what points and coupons an order may use, and the orders, the
 * seeded ones and those users make. createOrder checks everything again against the data and the
 * accounts, takes the card money, points and coupon off the account, lowers the stock and empties
 * the ordered goods from the cart; cancelling an unpaid order gives all of that back. Paying
 * (prePay, then modifyOrder when a pay method reports it paid) gives the order its pick-up
 * password and the user a point per yuan; the pick-up coupons are the paid orders not yet picked
 * up.
 */
package shopstub;

import static shopstub.ShopServer.fail;
import static shopstub.ShopServer.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Orders {
	private final JSONObject data;
	private final Accounts accounts;
	private final Catalogue catalogue;
	private final Carts carts;
	private final Addresses addresses;
	/** The orders made while it runs, oldest first. */
	public final List<JSONObject> orders = new ArrayList<JSONObject>();

	Orders(JSONObject data, Accounts accounts, Catalogue catalogue, Carts carts,
			Addresses addresses, Map<String, ShopServer.Method> methods) throws JSONException {
		this.data = data;
		this.accounts = accounts;
		this.catalogue = catalogue;
		this.carts = carts;
		this.addresses = addresses;
		JSONArray seeded = data.getJSONArray("orders");
		for (int i = 0; i < seeded.length(); i++) {
			orders.add(seeded.getJSONObject(i));
		}
		methods.put("chooseShipping", this::chooseShipping);
		methods.put("getPointsChange", this::getPointsChange);
		methods.put("getMyCoupons", this::getMyCoupons);
		methods.put("createOrder", this::createOrder);
		methods.put("getOrderDetail", this::getOrderDetail);
		methods.put("cancelOrder", this::cancelOrder);
		methods.put("prePay", this::prePay);
		methods.put("modifyOrder", this::modifyOrder);
		methods.put("getMyOrder", this::getMyOrder);
		methods.put("getMyGoods", this::getMyGoods);
	}

	private static String today() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/** The delivery fee: none for pick-up or from the free-shipping amount on. */
	private double fee(String shippingId, double goodsAmount) throws JSONException {
		return !"1".equals(shippingId) || goodsAmount >= data.getDouble("freeShipping") ? 0
				: data.getDouble("shippingFee");
	}

	/**
	 * The time slots of the date (yyyyMMdd) that can still be booked the method's hours ahead,
	 * the hours, and the fee for the goods amount.
	 */
	private JSONObject chooseShipping(JSONObject request) throws JSONException {
		String shippingId = request.optString("shippingId");
		String date = request.optString("date");
		if (!data.getJSONObject("beforeTime").has(shippingId)) {
			return fail("配送方式不存在");
		}
		if (!date.matches("\\d{8}") || date.compareTo(today()) < 0) {
			return fail("请选择今天或以后的日期");
		}
		int hours = data.getJSONObject("beforeTime").getInt(shippingId);
		Calendar earliest = Calendar.getInstance();
		earliest.add(Calendar.HOUR_OF_DAY, hours);
		String from = new SimpleDateFormat("yyyyMMddHH:mm").format(earliest.getTime());
		JSONArray slots = new JSONArray();
		JSONArray all = data.getJSONArray("timeSlots");
		for (int i = 0; i < all.length(); i++) {
			if ((date + all.getString(i)).compareTo(from) >= 0) {
				slots.put(all.getString(i));
			}
		}
		double fee = fee(shippingId, request.optDouble("goodsAmount", 0));
		JSONObject reply = ok(new JSONObject().put("shippingTime", slots)
				.put("beforeTime", String.valueOf(hours))
				.put("shippingCost", String.valueOf((int) fee)));
		return slots.length() > 0 ? reply : reply.put("errMsg", "该日期已无可预约的时段，请另选日期");
	}

	/** The most points an order of this goods amount may use: a share of it, within the balance. */
	private int pointsCap(JSONObject user, double goodsAmount) throws JSONException {
		int byAmount = (int) Math.floor(goodsAmount * data.getDouble("pointsLimitRate")
				/ data.getDouble("pointsChange") + 1e-6);
		return Math.min(user.optInt("payPointsTotal"), byAmount);
	}

	private JSONObject getPointsChange(JSONObject request) throws JSONException {
		JSONObject user = accounts.byId(request.optString("userId"));
		if (user == null) {
			return fail("用户不存在");
		}
		return ok(new JSONObject().put("userPoints", String.valueOf(user.optInt("payPointsTotal")))
				.put("finalPoints", String.valueOf(pointsCap(user,
						request.optDouble("goodsAmount", 0))))
				.put("pointsChange", data.getString("pointsChange")));
	}

	/** A coupon that the user holds, has not used, has not expired and fits the goods, or null. */
	private JSONObject usableCoupon(JSONObject coupon, String userId, JSONArray goodsList)
			throws JSONException {
		if (!coupon.getString("userId").equals(userId) || coupon.getBoolean("used")
				|| coupon.getString("endTime").replace("-", "").compareTo(today()) < 0) {
			return null;
		}
		JSONArray only = coupon.optJSONArray("goodsIds");
		if (only == null || goodsList == null || goodsList.length() == 0) {
			return coupon;
		}
		for (int i = 0; i < goodsList.length(); i++) {
			for (int j = 0; j < only.length(); j++) {
				if (only.getString(j).equals(goodsList.getJSONObject(i).optString("goodsId"))) {
					return coupon;
				}
			}
		}
		return null;
	}

	/** The user's usable coupons; with goods, only those that fit them. */
	private JSONObject getMyCoupons(JSONObject request) throws JSONException {
		String userId = request.optString("userId");
		if (accounts.byId(userId) == null) {
			return fail("用户不存在");
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray coupons = data.getJSONArray("coupons");
		for (int i = 0; i < coupons.length(); i++) {
			if (usableCoupon(coupons.getJSONObject(i), userId, request.optJSONArray("goodsIds")) != null) {
				list.add(coupons.getJSONObject(i));
			}
		}
		return ok(new JSONObject().put("couponlist", ShopServer.window(list, request)));
	}

	private static double money(JSONObject request, String name) {
		String value = request.optString(name);
		return value.isEmpty() ? 0 : Double.parseDouble(value);
	}

	private JSONObject createOrder(JSONObject request) throws JSONException {
		String userId = request.optString("userId");
		JSONObject user = accounts.byId(userId);
		JSONArray goodsList = request.optJSONArray("goodsList");
		if (user == null || goodsList == null || goodsList.length() == 0) {
			return fail("订单信息不完整");
		}
		boolean rush = "1".equals(request.optString("fromPanic"))
				|| "2".equals(request.optString("fromPanic"));
		JSONArray lines = new JSONArray();
		double goodsAmount = 0;
		for (int i = 0; i < goodsList.length(); i++) {
			JSONObject item = goodsList.getJSONObject(i);
			JSONObject goods = catalogue.goods(item.optString("goodsId"));
			int number = item.optInt("goodsNum");
			String problem = catalogue.stockProblem(goods, number);
			if (problem != null) {
				return fail(problem);
			}
			JSONObject sale = catalogue.rushOf(goods.getString("goodsId"));
			String price = rush && sale != null ? sale.getString("promotePrice") : goods.getString("price");
			goodsAmount += number * Double.parseDouble(price);
			lines.put(new JSONObject().put("goodsId", goods.getString("goodsId"))
					.put("goodsName", goods.getString("goodsName"))
					.put("brandName", goods.getString("brandName"))
					.put("goodsThumb", goods.getString("imageAddress"))
					.put("goodsPrice", price).put("goodsNumber", String.valueOf(number)));
		}
		JSONObject order = new JSONObject();
		String shippingId = request.optString("shippingId");
		if ("1".equals(shippingId)) {
			JSONObject address = addresses.address(userId, request.optString("addressId"));
			if (address == null) {
				return fail("请选择收货人");
			}
			order.put("consignee", address.getString("consignee"))
					.put("mobile", address.getString("mobile"))
					.put("address", address.getString("address"))
					.put("shippingTime", request.optString("shippingTime"));
		} else if ("2".equals(shippingId)) {
			JSONObject store = Catalogue.find(data.getJSONArray("stores"), "shopId", request.optString("shopId"));
			if (store == null) {
				return fail("请选择门店");
			}
			order.put("shopId", store.getString("shopId"))
					.put("shopAddress", store.getString("shopName") + " " + store.getString("shopAddress"))
					.put("getgoodsTime", request.optString("getgoodsTime"));
		} else {
			return fail("请选择配送方式");
		}
		double fee = fee(shippingId, goodsAmount);
		double due = goodsAmount + fee;
		double surplus = money(request, "surplus");
		double integralMoney = money(request, "integralMoney");
		int points = (int) Math.round(integralMoney / data.getDouble("pointsChange"));
		if (surplus < 0 || surplus > user.optDouble("money", 0) + 1e-9) {
			return fail("储值卡余额不足");
		}
		if (points < 0 || points > pointsCap(user, goodsAmount)) {
			return fail("积分不足或超过本单可用积分");
		}
		JSONObject coupon = null;
		double couponMoney = 0;
		if (!request.optString("couponCode").isEmpty()) {
			coupon = Catalogue.find(data.getJSONArray("coupons"), "couponCode", request.optString("couponCode"));
			if (coupon == null || usableCoupon(coupon, userId, goodsList) == null
					|| money(request, "couponMoney") > coupon.getDouble("theprice")) {
				return fail("优惠券不可用");
			}
			couponMoney = Math.min(coupon.getDouble("theprice"), due);
		}
		double moneyPaid = due - surplus - integralMoney - couponMoney;
		if (moneyPaid < -1e-9) {
			return fail("抵扣金额超过订单金额");
		}
		if (surplus > 0) {
			Accounts.changeMoney(user, -surplus, "订单消费");
		}
		if (points > 0) {
			Accounts.changePoints(user, -points, "订单抵扣");
		}
		if (coupon != null) {
			coupon.put("used", true);
		}
		moveStock(lines, rush, -1);
		if ("0".equals(request.optString("cartFlag"))) {
			carts.remove(userId, goodsList);
		}
		String orderId = String.valueOf(orders.size() + 1);
		Date now = new Date();
		orders.add(order.put("orderId", orderId).put("userId", userId)
				.put("orderSn", new SimpleDateFormat("yyyyMMdd").format(now)
						+ String.format("%04d", orders.size() + 1))
				.put("orderTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now))
				.put("statusCode", "0").put("payName", "").put("points", points)
				.put("fromPanic", rush ? request.optString("fromPanic") : "0")
				.put("goodsList", lines).put("goodsAmount", String.format("%.2f", goodsAmount))
				.put("shippingId", shippingId).put("shippingName", request.optString("shippingName"))
				.put("shippingFee", String.format("%.2f", fee))
				.put("surplus", String.format("%.2f", surplus))
				.put("integralMoney", String.format("%.2f", integralMoney))
				.put("couponMoney", String.format("%.2f", couponMoney))
				.put("couponCode", request.optString("couponCode"))
				.put("moneyPaid", String.format("%.2f", Math.max(0, moneyPaid)))
				.put("adId", request.optString("adId")));
		return ok(new JSONObject().put("orderId", orderId));
	}

	/**
	 * Moves the order lines' numbers into the stock (sign 1) or out of it (-1), and for a rush
	 * order into or out of what its sales have left.
	 */
	private void moveStock(JSONArray lines, boolean rush, int sign) throws JSONException {
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			int number = sign * line.getInt("goodsNumber");
			JSONObject goods = catalogue.goods(line.getString("goodsId"));
			goods.put("goodsNum", String.valueOf(goods.getInt("goodsNum") + number));
			JSONObject sale = catalogue.rushOf(goods.getString("goodsId"));
			if (rush && sale != null) {
				sale.put("panicNum", sale.getInt("panicNum") + number);
			}
		}
	}

	/** An order by id, or null. */
	private JSONObject order(String orderId) {
		for (JSONObject order : orders) {
			if (order.optString("orderId").equals(orderId)) {
				return order;
			}
		}
		return null;
	}

	/** The user's order by id, or null. */
	private JSONObject orderOf(JSONObject request) {
		JSONObject order = order(request.optString("orderId"));
		return order != null && order.optString("userId").equals(request.optString("userId"))
				? order : null;
	}

	private JSONObject getOrderDetail(JSONObject request) throws JSONException {
		JSONObject order = orderOf(request);
		return order == null ? fail("订单不存在") : ok(new JSONObject().put("orderDetail", order));
	}

	/**
	 * Cancels an unpaid order of the user: the stock, the card money, the points and the coupon
	 * that it took go back.
	 */
	private JSONObject cancelOrder(JSONObject request) throws JSONException {
		JSONObject order = orderOf(request);
		if (order == null || !"0".equals(order.getString("statusCode"))) {
			return fail("只能取消未支付的订单");
		}
		JSONArray lines = order.getJSONArray("goodsList");
		moveStock(lines, !"0".equals(order.getString("fromPanic")), 1);
		JSONObject user = accounts.byId(order.getString("userId"));
		if (order.getDouble("surplus") > 0) {
			Accounts.changeMoney(user, order.getDouble("surplus"), "订单取消退回");
		}
		if (order.getInt("points") > 0) {
			Accounts.changePoints(user, order.getInt("points"), "订单取消退回");
		}
		if (!order.getString("couponCode").isEmpty()) {
			Catalogue.find(data.getJSONArray("coupons"), "couponCode", order.getString("couponCode"))
					.put("used", false);
		}
		order.put("statusCode", "2");
		return ok(new JSONObject());
	}

	private static final String[] PAY_NAMES = { "无需支付", "支付宝", "银联", "微信支付" };

	/**
	 * What a pay method needs to pay an unpaid order: payId "0" pays an order of nothing at once;
	 * "1" Alipay's order string, "2" UnionPay's transaction number, "3" WeChat's payment request.
	 */
	private JSONObject prePay(JSONObject request) throws JSONException {
		JSONObject order = order(request.optString("orderId"));
		String payId = request.optString("payId");
		if (order == null || !"0".equals(order.getString("statusCode"))) {
			return fail("订单已支付或已取消");
		}
		String sn = order.getString("orderSn");
		String amount = order.getString("moneyPaid");
		switch (payId) {
		case "0":
			if (order.getDouble("moneyPaid") > 0) {
				return fail("订单需要支付" + amount + "元");
			}
			paid(order, payId);
			return ok(new JSONObject());
		case "1":
			return ok(new JSONObject().put("param", "out_trade_no=\"" + sn + "\"&subject=\""
					+ data.getString("shopName") + "订单\"&total_fee=\"" + amount + "\""));
		case "2":
			return ok(new JSONObject().put("tn", sn + Math.round(order.getDouble("moneyPaid") * 100)));
		case "3":
			String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
			JSONObject req = new JSONObject().put("appid", data.getString("wxAppId"))
					.put("partnerid", data.getString("wxPartnerId")).put("prepayid", "wx" + sn)
					.put("noncestr", ShopServer.md5(sn + timestamp).substring(0, 16))
					.put("timestamp", timestamp).put("package", "Sign=WXPay");
			return ok(req.put("sign", ShopServer.md5(req.toString() + data.getString("privateKey"))));
		default:
			return fail("不支持的支付方式");
		}
	}

	/** A pay method reports the order paid. */
	private JSONObject modifyOrder(JSONObject request) throws JSONException {
		JSONObject order = order(request.optString("orderId"));
		if (order == null || !"0".equals(order.getString("statusCode"))
				|| !request.optString("payId").matches("[0-3]")) {
			return fail("订单已支付或已取消");
		}
		paid(order, request.optString("payId"));
		return ok(new JSONObject());
	}

	/**
	 * Marks the order paid: it gets its pick-up password, and the user a point for each yuan. The
	 * status goes last, so a run that watches it finds the rest in place.
	 */
	private void paid(JSONObject order, String payId) throws JSONException {
		order.put("payName", PAY_NAMES[Integer.parseInt(payId)])
				.put("password", String.format("%06d", new java.security.SecureRandom().nextInt(1000000)))
				.put("statusCode", "1");
		int earned = (int) Math.floor(order.getDouble("moneyPaid"));
		if (earned > 0) {
			Accounts.changePoints(accounts.byId(order.getString("userId")), earned, "订单获得");
		}
	}

	private static final String[] STATUS_NAMES = { "待支付", "待提货", "已取消", "已完成" };

	/** orderStatus "1": unpaid and paid not yet picked up; "2" cancelled; "3" completed. */
	private JSONObject getMyOrder(JSONObject request) throws JSONException {
		String wanted = request.optString("orderStatus");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject order : orders) {
			String code = order.getString("statusCode");
			if (!order.getString("userId").equals(request.optString("userId"))
					|| !(code.equals(wanted) || "1".equals(wanted) && "0".equals(code))) {
				continue;
			}
			JSONArray thumbs = new JSONArray();
			int number = 0;
			JSONArray lines = order.getJSONArray("goodsList");
			for (int i = 0; i < lines.length(); i++) {
				thumbs.put(new JSONObject().put("goodsThumb", lines.getJSONObject(i).getString("goodsThumb")));
				number += lines.getJSONObject(i).getInt("goodsNumber");
			}
			rows.add(new JSONObject().put("orderId", order.getString("orderId"))
					.put("orderSn", order.getString("orderSn")).put("orderTime", order.getString("orderTime"))
					.put("goodsAmount", order.getString("goodsAmount")).put("goodsNum", String.valueOf(number))
					.put("statusCode", code).put("statusName", STATUS_NAMES[Integer.parseInt(code)])
					.put("thumbList", thumbs));
		}
		rows.sort((a, b) -> b.optString("orderTime").compareTo(a.optString("orderTime")));
		return ok(new JSONObject().put("myOrderList", new JSONArray(rows)));
	}

	/** The pick-up coupons: one for each paid order not yet picked up, or for the one asked for. */
	private JSONObject getMyGoods(JSONObject request) throws JSONException {
		String orderId = request.optString("orderId");
		JSONArray list = new JSONArray();
		for (JSONObject order : orders) {
			if (order.getString("userId").equals(request.optString("userId"))
					&& "1".equals(order.getString("statusCode"))
					&& (orderId.isEmpty() || orderId.equals(order.getString("orderId")))) {
				list.put(new JSONObject(order.toString()).put("id", order.getString("orderId"))
						.put("ordersn", order.getString("orderSn"))
						.put("shopAddress", order.optString("shopAddress", order.optString("address"))));
			}
		}
		return ok(new JSONObject().put("myGoodsList", list));
	}
}
