/*
 * The invitation card part of the shop's stand-in service (see ShopServer): the music to choose
 * from, each user's card, and the photos the app uploads for it. An upload is the app's
 * multipart POST to its upload address: the file is kept while the server runs, answered with
 * its path, and served back to a GET of that path, as the shop's image host would.
 */
package shopstub;

import static shopstub.ShopServer.fail;
import static shopstub.ShopServer.ok;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Invitations {
	private static final String[] FIELDS = { "cardType", "groomName", "brideName", "babyName",
			"address", "date", "details", "hotelName", "imageId", "musicId", "receivePhone" };

	private final Accounts accounts;
	/** Each user's card, by user id. */
	public final Map<String, JSONObject> cards = new HashMap<String, JSONObject>();
	/** The uploaded files, by the path answered for them. */
	public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	Invitations(JSONObject data, Accounts accounts, Map<String, ShopServer.Method> methods) {
		this.accounts = accounts;
		methods.put("getMusics", request -> ok(data.getJSONArray("musics")));
		methods.put("setInvitation", this::setInvitation);
		methods.put("getInvitation", this::getInvitation);
	}

	/** Keeps the card the user made: type "1" a wedding, "2" a baby's. */
	private JSONObject setInvitation(JSONObject request) throws JSONException {
		String type = request.optString("type");
		if (accounts.byId(request.optString("userId")) == null || !type.matches("[12]")) {
			return fail("喜帖信息不完整");
		}
		JSONObject card = new JSONObject(request.toString()).put("cardType", type)
				.put("imageId", request.optString("imageFileAddress"))
				.put("musicId", request.optString("musicFileAddress"));
		JSONObject kept = new JSONObject();
		for (String field : FIELDS) {
			kept.put(field, card.optString(field));
		}
		cards.put(request.optString("userId"), kept);
		return ok(new JSONObject());
	}

	private JSONObject getInvitation(JSONObject request) throws JSONException {
		JSONObject card = cards.get(request.optString("userId"));
		return card == null ? fail("您还没有制作喜帖") : ok(new JSONObject().put("invitationInfo", card));
	}

	/** Keeps the file part of a multipart body and answers {"filePath": its path}, "" when none. */
	String upload(String contentType, byte[] body) throws JSONException {
		String filePath = "";
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at >= 0) {
			byte[] boundary = ("--" + contentType.substring(at + 9)).getBytes(StandardCharsets.ISO_8859_1);
			byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
			int headers = indexOf(body, boundary, 0);
			int start = headers < 0 ? -1 : indexOf(body, blank, headers);
			int end = start < 0 ? -1 : indexOf(body, ("\r\n" + new String(boundary,
					StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1), start);
			if (end >= 0) {
				String head = new String(body, headers, start - headers, StandardCharsets.UTF_8);
				String name = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
				filePath = "upload/xitie/" + (uploads.size() + 1)
						+ (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
				uploads.put(filePath, Arrays.copyOfRange(body, start + blank.length, end));
			}
		}
		return new JSONObject().put("filePath", filePath).toString();
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = from; i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return -1;
	}
}
