/*
 * The account part of the shop's stand-in service (see ShopServer): the users, the codes and
 * passwords the shop texts or mails, and the methods that log in, register, change the passwords
 * and the registered phone, read and save the profile with its area, and sign in once a day; the
 * stored-value card and the points, each with its dated history.
 * The SMS and mail gateways can't be had: the last text sent to each phone or address is kept in
 * `sent` and printed, which is how a run or a test reads a code or a new password.
 */
package shopstub;

import static shopstub.ShopServer.fail;
import static shopstub.ShopServer.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Accounts {
	/** The points one daily sign-in adds. */
	public static final int SIGN_POINTS = 5;
	private static final String[] PROFILE = { "userName", "birthday", "email", "linkPhone",
			"province", "city", "district" };

	private final JSONArray areas;
	/** Accounts by mobile phone: the seeded users and those who register while it runs. */
	final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
	/** The last code texted to each phone; the call that takes it uses it up. */
	private final Map<String, String> codes = new HashMap<String, String>();
	/** The last text sent to each phone or mail address. */
	public final Map<String, String> sent = new HashMap<String, String>();
	private final Random random = new SecureRandom();

	Accounts(JSONObject data, Map<String, ShopServer.Method> methods) throws JSONException {
		areas = data.getJSONArray("areas");
		JSONArray seeded = data.getJSONArray("users");
		for (int i = 0; i < seeded.length(); i++) {
			JSONObject user = seeded.getJSONObject(i);
			users.put(user.getString("mobilePhone"), user);
		}
		methods.put("userLogin", this::userLogin);
		methods.put("sendCode", this::sendCode);
		methods.put("userRegist", this::userRegist);
		methods.put("forgetPassword", this::forgetPassword);
		methods.put("getLoginPassword", this::getLoginPassword);
		methods.put("resetPayPassword", this::resetPayPassword);
		methods.put("getPayPassword", this::getPayPassword);
		methods.put("resetPhone", this::resetPhone);
		methods.put("getUserInfo", this::getUserInfo);
		methods.put("setUserInfo", this::setUserInfo);
		methods.put("getAreaList", this::getAreaList);
		methods.put("userSign", this::userSign);
		methods.put("getMyMoney", this::getMyMoney);
		methods.put("getMyPoints", this::getMyPoints);
	}

	/** The account with this id, or null. */
	public JSONObject byId(String userId) {
		for (JSONObject user : users.values()) {
			if (user.optString("userId").equals(userId)) {
				return user;
			}
		}
		return null;
	}

	private JSONObject userLogin(JSONObject request) throws JSONException {
		JSONObject user = users.get(request.optString("mobilePhone"));
		if (user == null) {
			return fail("该手机号未注册");
		}
		if (!user.getString("password").equals(request.optString("password"))) {
			return fail("密码错误");
		}
		return ok(new JSONObject().put("userId", user.getString("userId"))
				.put("cardNo", user.getString("cardNo"))
				.put("mobilePhone", user.getString("mobilePhone")));
	}

	/** checkFlag "0": for a phone not yet registered; "1": for a registered one. */
	private JSONObject sendCode(JSONObject request) throws JSONException {
		String phone = request.optString("mobilePhone");
		boolean registered = users.containsKey(phone);
		if ("0".equals(request.optString("checkFlag")) && registered) {
			return fail("该手机号已注册");
		}
		if (!"0".equals(request.optString("checkFlag")) && !registered) {
			return fail("该手机号未注册");
		}
		String code = sixDigits();
		codes.put(phone, code);
		send(phone, "您的验证码是" + code + "，请勿告诉他人。");
		return ok(new JSONObject());
	}

	/** True, and the code used up, when it is the last one texted to the phone. */
	private boolean takeCode(String phone, String code) {
		if (code.isEmpty() || !code.equals(codes.get(phone))) {
			return false;
		}
		codes.remove(phone);
		return true;
	}

	private JSONObject userRegist(JSONObject request) throws JSONException {
		String phone = request.optString("mobilePhone");
		if (users.containsKey(phone)) {
			return fail("该手机号已注册");
		}
		if (!takeCode(phone, request.optString("validationCode"))) {
			return fail("验证码错误");
		}
		int userId = 0;
		for (JSONObject user : users.values()) {
			userId = Math.max(userId, user.getInt("userId"));
		}
		userId++;
		users.put(phone, new JSONObject().put("userId", String.valueOf(userId))
				.put("mobilePhone", phone).put("password", request.optString("password"))
				.put("payPassword", request.optString("payPassword"))
				.put("cardNo", String.format("6228%012d", userId)));
		return ok(new JSONObject().put("userId", String.valueOf(userId)));
	}

	/** Makes a new login password and texts it to the phone. */
	private JSONObject forgetPassword(JSONObject request) throws JSONException {
		String phone = request.optString("mobilePhone");
		JSONObject user = users.get(phone);
		if (user == null) {
			return fail("该手机号未注册");
		}
		if (!takeCode(phone, request.optString("validationCode"))) {
			return fail("验证码错误");
		}
		String password = sixDigits();
		user.put("password", password);
		send(phone, "您的新登录密码是" + password + "，请登录后及时修改。");
		return ok(new JSONObject());
	}

	private JSONObject getLoginPassword(JSONObject request) throws JSONException {
		JSONObject user = byId(request.optString("userId"));
		if (user == null) {
			return fail("用户不存在");
		}
		if (!user.getString("password").equals(request.optString("password"))) {
			return fail("原密码错误");
		}
		user.put("password", request.optString("newPassword"));
		return ok(new JSONObject());
	}

	private JSONObject resetPayPassword(JSONObject request) throws JSONException {
		JSONObject user = byId(request.optString("userId"));
		if (user == null) {
			return fail("用户不存在");
		}
		if (!user.optString("payPassword").equals(request.optString("payPassword"))) {
			return fail("原支付密码错误");
		}
		user.put("payPassword", request.optString("newPayPassword"));
		return ok(new JSONObject());
	}

	/** Makes a new pay password and mails it to the account's address. */
	private JSONObject getPayPassword(JSONObject request) throws JSONException {
		JSONObject user = byId(request.optString("userId"));
		if (user == null) {
			return fail("用户不存在");
		}
		String email = request.optString("email");
		if (!email.equals(user.optString("email"))) {
			return fail("邮箱与账户绑定的邮箱不一致");
		}
		String payPassword = sixDigits();
		user.put("payPassword", payPassword);
		send(email, "您的新支付密码是" + payPassword + "，请及时修改。");
		return ok(new JSONObject());
	}

	private JSONObject resetPhone(JSONObject request) throws JSONException {
		String phone = request.optString("mobilePhone");
		String newPhone = request.optString("newPhone");
		JSONObject user = byId(request.optString("userId"));
		if (user == null || !user.getString("mobilePhone").equals(phone)) {
			return fail("手机号与账户不符");
		}
		if (!user.getString("password").equals(request.optString("password"))) {
			return fail("密码错误");
		}
		if (users.containsKey(newPhone)) {
			return fail("新手机号已注册");
		}
		if (!takeCode(phone, request.optString("validationCode"))) {
			return fail("验证码错误");
		}
		users.remove(phone);
		users.put(newPhone, user.put("mobilePhone", newPhone));
		return ok(new JSONObject());
	}

	/** The profile, with the area as the names of its province, city and district. */
	private JSONObject getUserInfo(JSONObject request) throws JSONException {
		JSONObject user = byId(request.optString("userId"));
		if (user == null) {
			return fail("用户不存在");
		}
		JSONObject values = new JSONObject().put("sex", user.optString("sex", "0"));
		for (String field : PROFILE) {
			values.put(field, user.optString(field));
		}
		StringBuilder area = new StringBuilder();
		for (String level : new String[] { "province", "city", "district" }) {
			JSONObject a = area(user.optString(level));
			if (a != null) {
				area.append(area.length() > 0 ? " " : "").append(a.getString("areaName"));
			}
		}
		return ok(values.put("area", area.toString()));
	}

	private JSONObject setUserInfo(JSONObject request) throws JSONException {
		JSONObject user = byId(request.optString("userId"));
		if (user == null) {
			return fail("用户不存在");
		}
		JSONObject city = area(request.optString("city"));
		JSONObject district = area(request.optString("district"));
		if (city == null || district == null
				|| !city.getString("parentCode").equals(request.optString("province"))
				|| !district.getString("parentCode").equals(city.getString("areaId"))) {
			return fail("所在地区不正确");
		}
		user.put("sex", request.optString("sex"));
		for (String field : PROFILE) {
			user.put(field, request.optString(field));
		}
		return ok(new JSONObject());
	}

	/** areaType "1": the provinces; "2" and "3": the cities or districts under parentCode. */
	private JSONObject getAreaList(JSONObject request) throws JSONException {
		String type = request.optString("areaType");
		String parent = request.optString("parentCode");
		if (!"1".equals(type) && area(parent) == null) {
			return fail("地区不存在");
		}
		JSONArray list = new JSONArray();
		for (int i = 0; i < areas.length(); i++) {
			JSONObject a = areas.getJSONObject(i);
			if (a.getString("areaType").equals(type)
					&& ("1".equals(type) || a.getString("parentCode").equals(parent))) {
				list.put(new JSONObject().put("areaId", a.getString("areaId"))
						.put("areaName", a.getString("areaName")));
			}
		}
		return ok(new JSONObject().put("arealist", list));
	}

	private JSONObject area(String areaId) throws JSONException {
		for (int i = 0; i < areas.length(); i++) {
			if (areas.getJSONObject(i).getString("areaId").equals(areaId)) {
				return areas.getJSONObject(i);
			}
		}
		return null;
	}

	/** Adds the sign-in points, once a day, with a dated row in the points history. */
	private JSONObject userSign(JSONObject request) throws JSONException {
		JSONObject user = byId(request.optString("userId"));
		if (user == null) {
			return fail("用户不存在");
		}
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		JSONArray history = history(user, "pointsHistory");
		for (int i = 0; i < history.length(); i++) {
			JSONObject row = history.getJSONObject(i);
			if ("签到".equals(row.getString("changeType"))
					&& row.getString("changeTime").startsWith(today)) {
				return fail("今天已经签到过了");
			}
		}
		changePoints(user, SIGN_POINTS, "签到");
		return ok(new JSONObject());
	}

	/** The account's dated history of this name, made empty when it has none yet. */
	private static JSONArray history(JSONObject user, String name) throws JSONException {
		if (!user.has(name)) {
			user.put(name, new JSONArray());
		}
		return user.getJSONArray(name);
	}

	/** Adds points to the account (fewer when negative), with a dated history row. */
	static void changePoints(JSONObject user, int points, String type) throws JSONException {
		history(user, "pointsHistory").put(new JSONObject().put("changeTime", now())
				.put("changeType", type).put("payPoints", String.valueOf(points)));
		user.put("payPointsTotal", user.optInt("payPointsTotal") + points);
	}

	/** Adds money to the stored-value card (less when negative), with a dated history row. */
	static void changeMoney(JSONObject user, double money, String type) throws JSONException {
		history(user, "moneyHistory").put(new JSONObject().put("changeTime", now())
				.put("changeType", type).put("money", String.format("%.2f", money)));
		user.put("money", String.format("%.2f", user.optDouble("money", 0) + money));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The stored-value card: the balance and its dated history, newest first. */
	private JSONObject getMyMoney(JSONObject request) throws JSONException {
		JSONObject user = byId(request.optString("userId"));
		if (user == null) {
			return fail("用户不存在");
		}
		return ok(new JSONObject().put("moneyTotal", user.optString("money", "0.00"))
				.put("moneyList", newestFirst(history(user, "moneyHistory"))));
	}

	/** The points: the total and their dated history, newest first. */
	private JSONObject getMyPoints(JSONObject request) throws JSONException {
		JSONObject user = byId(request.optString("userId"));
		if (user == null) {
			return fail("用户不存在");
		}
		return ok(new JSONObject().put("payPointsTotal", String.valueOf(user.optInt("payPointsTotal")))
				.put("pointslist", newestFirst(history(user, "pointsHistory"))));
	}

	private static JSONArray newestFirst(JSONArray history) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = history.length() - 1; i >= 0; i--) {
			list.put(history.get(i));
		}
		return list;
	}

	private String sixDigits() {
		return String.format("%06d", random.nextInt(1000000));
	}

	private void send(String to, String text) {
		sent.put(to, text);
		System.out.println("shop stand-in sent to " + to + ": " + text);
	}
}
