/*
 * Stand-in for the shop's SOAP web service, kept in stubs/ because the real service can't be had.
 * An HTTP server on 127.0.0.1 that takes the envelope the app posts to /CMWebService/CMWebService,
 * checks p2 = MD5(private key + p3), dispatches on the method name and answers the JSON the screens
 * read ({"status":"1"|"0","errMsg":...,"values":...}). Its catalogue comes from stubs/shop-data.json;
 * what users do is kept as state while it runs. Accounts, Catalogue, Carts, Addresses, Orders,
 * Member and Invitations each hold a part of it with its methods.
 * A multipart POST to .../common/upload stores a photo (see Invitations), which a GET of its path
 * gets back. Any other GET is answered with the placeholder image (stubs/placeholder.png), or
 * with the update apk for a path ending in .apk.
 * Runs reach it through the JVM's proxy settings (see useAsProxy), so no URL in the app changes.
 */
package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class ShopServer {
	public static final String SERVICE_PATH = "/CMWebService/CMWebService";
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** A service method: the request JSON (p3) in, the reply JSON out. */
	interface Method {
		JSONObject call(JSONObject request) throws JSONException;
	}

	/** The data the server answers from; a run may change it while the server runs. */
	public final JSONObject data;
	private final File dataDir;
	private final Map<String, Method> methods = new HashMap<String, Method>();
	/** The users and the account methods. */
	public final Accounts accounts;
	/** The goods and their methods. */
	public final Catalogue catalogue;
	/** The carts and their methods. */
	public final Carts carts;
	/** The address books and their methods. */
	public final Addresses addresses;
	/** The orders and the checkout methods. */
	public final Orders orders;
	/** The member texts, notices and advisory messages. */
	public final Member member;
	/** The invitation cards and their uploaded photos. */
	public final Invitations invitations;
	private HttpServer server;

	public ShopServer(File dataFile) throws IOException, JSONException {
		dataDir = dataFile.getAbsoluteFile().getParentFile();
		data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()),
				StandardCharsets.UTF_8));
		accounts = new Accounts(data, methods);
		catalogue = new Catalogue(data, accounts, methods);
		carts = new Carts(data, accounts, catalogue, methods);
		addresses = new Addresses(data, accounts, methods);
		orders = new Orders(data, accounts, catalogue, carts, addresses, methods);
		member = new Member(data, accounts, methods);
		invitations = new Invitations(data, accounts, methods);
		methods.put("getVersion", this::getVersion);
		methods.put("getStoreInfo", request -> ok(new JSONObject().put("storeList",
				new JSONArray(storesNear(request)))));
		methods.put("getStoreInfoWap", this::getStoreInfoWap);
	}

	/** Starts on 127.0.0.1 at the given port (0 picks a free one) and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Sends every plain-HTTP request of this JVM to the server, so the app's hosts reach it. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		System.setProperty("http.nonProxyHosts", "");
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if ("POST".equals(exchange.getRequestMethod()) && SERVICE_PATH.equals(path)) {
				serviceCall(exchange);
			} else if ("POST".equals(exchange.getRequestMethod()) && path.endsWith("/common/upload")) {
				send(exchange, 200, "application/json", invitations.upload(exchange.getRequestHeaders()
						.getFirst("Content-Type"), exchange.getRequestBody().readAllBytes())
						.getBytes(StandardCharsets.UTF_8));
			} else if (invitations.uploads.containsKey(path.substring(1))) {
				send(exchange, 200, "image/jpeg", invitations.uploads.get(path.substring(1)));
			} else if (path.endsWith(".apk")) {
				send(exchange, 200, "application/vnd.android.package-archive",
						Files.readAllBytes(new File(System.getProperty("shopstub.apk",
								"target/resources.ap_")).toPath()));
			} else {
				send(exchange, 200, "image/png",
						Files.readAllBytes(new File(dataDir, "placeholder.png").toPath()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void serviceCall(HttpExchange exchange) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(exchange.getRequestBody());
		Element call = element(doc.getElementsByTagNameNS(ENV, "Body").item(0).getFirstChild());
		Map<String, String> params = new HashMap<String, String>();
		for (Element p = element(call.getFirstChild()); p != null;
				p = element(p.getNextSibling())) {
			params.put(p.getLocalName(), p.getTextContent());
		}
		String method = call.getLocalName();
		String reply = answer(method, params).toString();
		String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\""
				+ ENV + "\"><soap:Body><" + method + "Response xmlns=\"" + call.getNamespaceURI()
				+ "\"><return>" + reply.replace("&", "&amp;").replace("<", "&lt;")
				+ "</return></" + method + "Response></soap:Body></soap:Envelope>";
		send(exchange, 200, "text/xml;charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
	}

	/** The reply to one call: p2 must sign p3 with the private key, and the method must exist. */
	public JSONObject answer(String methodName, Map<String, String> params) throws JSONException {
		String p3 = params.get("p3");
		if (p3 == null || !md5(data.getString("privateKey") + p3).equals(params.get("p2"))) {
			return fail("签名校验失败");
		}
		Method method = methods.get(methodName);
		if (method == null) {
			return fail("未知接口：" + methodName);
		}
		// Calls with no business data send an empty p3.
		return method.call(new JSONObject(p3.isEmpty() ? "{}" : p3));
	}

	private JSONObject getVersion(JSONObject request) throws JSONException {
		return ok(new JSONObject().put("androidVersion", data.getString("androidVersion")));
	}

	/** The stores, nearest first, each with its distance in metres from the given point. */
	private List<JSONObject> storesNear(JSONObject request) throws JSONException {
		double lat = Double.parseDouble(request.getString("lat"));
		double lng = Double.parseDouble(request.getString("lng"));
		JSONArray stores = data.getJSONArray("stores");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < stores.length(); i++) {
			JSONObject store = new JSONObject(stores.getJSONObject(i).toString());
			store.put("distance", String.valueOf(Math.round(distance(lat, lng,
					store.getDouble("lat"), store.getDouble("lng")))));
			list.add(store);
		}
		list.sort((a, b) -> Long.compare(a.optLong("distance"), b.optLong("distance")));
		return list;
	}

	/** A page of the stores nearest first, with the number of all stores, for a pick-up order. */
	private JSONObject getStoreInfoWap(JSONObject request) throws JSONException {
		List<JSONObject> stores = storesNear(request);
		return ok(new JSONObject().put("storeList", window(stores, request))
				.put("num", String.valueOf(stores.size())));
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	/** The items beginNo..endNo (1-based, both included) of the list; all without a window. */
	static JSONArray window(List<JSONObject> list, JSONObject request) {
		int end = Math.min(list.size(), request.optInt("endNo", list.size()));
		JSONArray page = new JSONArray();
		for (int i = Math.max(1, request.optInt("beginNo", 1)); i <= end; i++) {
			page.put(list.get(i - 1));
		}
		return page;
	}

	static JSONObject ok(Object values) throws JSONException {
		return new JSONObject().put("status", "1").put("errMsg", "OK").put("values", values);
	}

	static JSONObject fail(String errMsg) throws JSONException {
		return new JSONObject().put("status", "0").put("errMsg", errMsg);
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The first element among n and its following siblings, or null. */
	private static Element element(Node n) {
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Runs the server alone: java shopstub.ShopServer [port] [data file]. */
	public static void main(String[] args) throws Exception {
		ShopServer shop = new ShopServer(new File(args.length > 1 ? args[1] : "stubs/shop-data.json"));
		System.out.println("shop stand-in on 127.0.0.1:" + shop.start(args.length > 0
				? Integer.parseInt(args[0]) : 8080));
	}
}
