/*
 * The address book part of the shop's stand-in service (see ShopServer): each user's consignee
 * addresses, the seeded ones from stubs/shop-data.json and what the run adds, edits and deletes.
 * A user's first address becomes the default; the default comes first in the list.
 */
package shopstub;

import static shopstub.ShopServer.fail;
import static shopstub.ShopServer.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Addresses {
	private final Accounts accounts;
	private final List<JSONObject> addresses = new ArrayList<JSONObject>();
	private int lastId;

	Addresses(JSONObject data, Accounts accounts, Map<String, ShopServer.Method> methods)
			throws JSONException {
		this.accounts = accounts;
		JSONArray seeded = data.getJSONArray("addresses");
		for (int i = 0; i < seeded.length(); i++) {
			addresses.add(seeded.getJSONObject(i));
			lastId = Math.max(lastId, seeded.getJSONObject(i).getInt("addressId"));
		}
		methods.put("getAddressList", this::getAddressList);
		methods.put("getAddress", this::getAddress);
		methods.put("setAddress", this::setAddress);
		methods.put("delAddress", this::delAddress);
		methods.put("setDefaultAddress", this::setDefaultAddress);
	}

	/** The user's address with this id, or null. */
	JSONObject address(String userId, String addressId) {
		for (JSONObject address : addresses) {
			if (address.optString("userId").equals(userId)
					&& address.optString("addressId").equals(addressId)) {
				return address;
			}
		}
		return null;
	}

	private List<JSONObject> addressesOf(String userId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject address : addresses) {
			if (address.optString("userId").equals(userId)) {
				list.add(address);
			}
		}
		list.sort((a, b) -> b.optString("defaultFlag").compareTo(a.optString("defaultFlag")));
		return list;
	}

	private JSONObject getAddressList(JSONObject request) throws JSONException {
		if (accounts.byId(request.optString("userId")) == null) {
			return fail("用户不存在");
		}
		return ok(new JSONObject().put("addressList",
				new JSONArray(addressesOf(request.optString("userId")))));
	}

	private JSONObject getAddress(JSONObject request) throws JSONException {
		JSONObject address = address(request.optString("userId"), request.optString("addressId"));
		if (address == null) {
			return fail("地址不存在");
		}
		return ok(new JSONObject().put("addressInfo", address));
	}

	/** addressId "" adds an address; any other id edits that address of the user. */
	private JSONObject setAddress(JSONObject request) throws JSONException {
		String userId = request.optString("userId");
		if (accounts.byId(userId) == null) {
			return fail("用户不存在");
		}
		JSONObject address;
		if (request.optString("addressId").isEmpty()) {
			address = new JSONObject().put("addressId", String.valueOf(++lastId))
					.put("userId", userId)
					.put("defaultFlag", addressesOf(userId).isEmpty() ? "1" : "0");
			addresses.add(address);
		} else {
			address = address(userId, request.optString("addressId"));
			if (address == null) {
				return fail("地址不存在");
			}
		}
		address.put("consignee", request.optString("consignee"))
				.put("mobile", request.optString("mobile"))
				.put("address", request.optString("address"));
		return ok(new JSONObject().put("addressId", address.getString("addressId")));
	}

	private JSONObject delAddress(JSONObject request) throws JSONException {
		for (JSONObject address : addresses) {
			if (address.optString("addressId").equals(request.optString("addressId"))) {
				addresses.remove(address);
				return ok(new JSONObject());
			}
		}
		return fail("地址不存在");
	}

	private JSONObject setDefaultAddress(JSONObject request) throws JSONException {
		String userId = request.optString("userId");
		if (address(userId, request.optString("addressId")) == null) {
			return fail("地址不存在");
		}
		for (JSONObject address : addressesOf(userId)) {
			address.put("defaultFlag",
					address.getString("addressId").equals(request.optString("addressId")) ? "1" : "0");
		}
		return ok(new JSONObject());
	}
}
