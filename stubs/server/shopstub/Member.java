/*
 * The member pages of the shop's stand-in service (see ShopServer): the VIP, points and recharge
 * texts, the notices, and each user's advisory messages with the shop's replies. Nobody answers
 * here, so a new message waits without a reply, with no reply fields; the seeded ones have theirs.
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
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Member {
	private final JSONObject data;
	private final Accounts accounts;
	/** The advisory messages, oldest first. */
	private final List<JSONObject> messages = new ArrayList<JSONObject>();

	Member(JSONObject data, Accounts accounts, Map<String, ShopServer.Method> methods)
			throws JSONException {
		this.data = data;
		this.accounts = accounts;
		JSONArray seeded = data.getJSONArray("messages");
		for (int i = 0; i < seeded.length(); i++) {
			messages.add(seeded.getJSONObject(i));
		}
		methods.put("getVipInfo", request -> ok(new JSONObject().put("vipInfo", data.getString("vipInfo"))));
		methods.put("howtoGetPoints", request -> ok(new JSONObject().put("howGetPoints",
				data.getString("howGetPoints"))));
		methods.put("getChargeInfo", request -> ok(new JSONObject().put("chargeInfo",
				data.getString("chargeInfo"))));
		methods.put("getNotice", this::getNotice);
		methods.put("getMessage", this::getMessage);
		methods.put("leaveMessage", this::leaveMessage);
	}

	/** The notices newest first, in the window beginNo..endNo. */
	private JSONObject getNotice(JSONObject request) throws JSONException {
		List<JSONObject> notices = new ArrayList<JSONObject>();
		JSONArray all = data.getJSONArray("notices");
		for (int i = 0; i < all.length(); i++) {
			notices.add(all.getJSONObject(i));
		}
		notices.sort((a, b) -> b.optString("noticeTime").compareTo(a.optString("noticeTime")));
		return ok(new JSONObject().put("noticeList", window(notices, request)));
	}

	/** The user's messages newest first (position 1 is the newest), in the window asked for. */
	private JSONObject getMessage(JSONObject request) throws JSONException {
		JSONObject user = accounts.byId(request.optString("userId"));
		if (user == null) {
			return fail("用户不存在");
		}
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			if (messages.get(i).getString("userId").equals(user.getString("userId"))) {
				mine.add(new JSONObject(messages.get(i).toString())
						.put("userName", user.optString("userName", user.getString("mobilePhone"))));
			}
		}
		return ok(new JSONObject().put("messagelist", window(mine, request)));
	}

	private JSONObject leaveMessage(JSONObject request) throws JSONException {
		JSONObject user = accounts.byId(request.optString("userId"));
		String message = request.optString("message").trim();
		if (user == null || message.isEmpty()) {
			return fail("请输入留言咨询");
		}
		messages.add(new JSONObject().put("messageId", String.valueOf(messages.size() + 1))
				.put("userId", user.getString("userId")).put("leaveMessage", message)
				.put("leaveTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		return ok(new JSONObject());
	}
}
