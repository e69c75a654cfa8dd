package com.solrodex.smap.server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A stand-in for the game's server, which can't be had: a small HTTP server on 127.0.0.1 that
 * answers every call the app makes, from the data folder beside it ({@code stubs/server/data}).
 *
 * <p>The app appends the call's path to its server URL (string {@code sgp_api_base_url}, by
 * default {@code http://127.0.0.1:18080/}, so {@link #DEFAULT_PORT}) and posts a form. Served:</p>
 * <ul>
 * <li>{@code r2/meta_data/get/}: {@code data/meta_data.json}, its {@code {base}} placeholders
 * replaced by this server's URL and every block's {@code size} set to the length of the file it
 * names ({@code files/<name>} of its url, else its key_name);</li>
 * <li>GET {@code files/<name>}: the pictures of {@code data/files} (scenario and album databases
 * only through the two calls below);</li>
 * <li>GET {@code pages/<name>.html}: the web pages of {@code data/pages} (the My Page banner
 * {@code banner.html} and the app list {@code apps.html} are opened by URL);</li>
 * <li>{@code r2/user_data/sync/}: keeps what is posted in {@code user_data} (merged into what came
 * before) and returns it, with the purchase flags, the invitation locks and the invite count of
 * this server's own records;</li>
 * <li>{@code r2/bookmark_data/set/} keeps the bookmarks, {@code r2/bookmark_data/get/} returns
 * them;</li>
 * <li>{@code incentive/index/}, {@code still/set/}, {@code scenario/readend/}, {@code status/post/}:
 * answer status 200, result true;</li>
 * <li>{@code invitation/index}: an invite code of {@code data/invite_codes.txt} is taken once per
 * user (status 0), again gives 1, an unknown one 2, and 4 while the user has bought nothing; each
 * taken code counts toward the {@code persons} of the invitation stills, which stay locked
 * (lock_flg 0, as the app reads it: 1 is unlocked, like a still reached in a story) until
 * then;</li>
 * <li>{@code faq/detail/}, {@code news/detail/}, {@code startupguid/detail/}: the page
 * {@code data/pages/<key_name>.html} of the entry, as a JSON array of one string;</li>
 * <li>{@code scenario/get/} ({@code sid}, a scenario's id) and {@code album/get/} ({@code aid}):
 * the scenario's or album's SQLite file, when it is free or bought, else 403;</li>
 * <li>{@code purchase/photo/} ({@code aid}) and {@code purchase/scenario/} ({@code sid}): register
 * a purchase only when the form carries a signature and the store's purchase data
 * ({@code signatureItems}) of that product in the purchased state.</li>
 * </ul>
 * <p>Everything kept lives in memory, per user ({@code authCode}), for the life of the
 * instance.</p>
 */
public class StandInServer {

	/** The port of the app's default server URL ({@code http://127.0.0.1:18080/}). */
	public static final int DEFAULT_PORT = 18080;

	/** The placeholder in meta_data.json that stands for this server's URL. */
	private static final String BASE_PLACEHOLDER = "{base}";

	/** The port asked for (0: any free port). */
	private final int requestedPort;
	/** The data folder: meta_data.json, invite_codes.txt, files/, pages/. */
	private final File dataDir;
	/** The running server, null when stopped. */
	private HttpServer server;
	/** The threads that answer the requests. */
	private ExecutorService executor;
	/** The version to serve in the metadata instead of the data folder's, or null. */
	private String version;

	/** What each user posted to the user data sync, merged. */
	private final Map<String, Map<String, Object>> userData = new HashMap<String, Map<String, Object>>();
	/** The bookmarks each user set. */
	private final Map<String, Map<String, Object>> bookmarks = new HashMap<String, Map<String, Object>>();
	/** The ids of the scenarios and albums each user bought. */
	private final Map<String, Set<String>> purchases = new HashMap<String, Set<String>>();
	/** The invite codes each user entered. */
	private final Map<String, Set<String>> invites = new HashMap<String, Set<String>>();
	/** The form of every request received, by call. */
	private final Map<String, List<Map<String, String>>> requests = new HashMap<String, List<Map<String, String>>>();

	/**
	 * A server on {@link #DEFAULT_PORT} with the data folder {@code stubs/server/data} of the
	 * working directory (the project's folder).
	 */
	public StandInServer() {
		this(DEFAULT_PORT, new File("stubs/server/data"));
	}

	/**
	 * @param port the port to listen on (0: any free port)
	 * @param dataDir the data folder
	 */
	public StandInServer(int port, File dataDir) {
		this.requestedPort = port;
		this.dataDir = dataDir;
	}

	/**
	 * Starts listening on 127.0.0.1.
	 *
	 * @throws IOException when the port can't be had
	 */
	public synchronized void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
		server.createContext("/", this::handle);
		executor = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "stand-in-server");
			thread.setDaemon(true);
			return thread;
		});
		server.setExecutor(executor);
		server.start();
	}

	/**
	 * Stops listening; what was kept is kept until the instance is dropped.
	 */
	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	/**
	 * @return the port listened on (the one asked for, or the free one found for 0)
	 */
	public int getPort() {
		return server != null ? server.getAddress().getPort() : requestedPort;
	}

	/**
	 * @return the URL the app appends its calls to, e.g. {@code http://127.0.0.1:18080/}
	 */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	/**
	 * Serves this version in the metadata instead of the data folder's (a newer one than the
	 * app's versionCode brings the app's new-version dialog).
	 *
	 * @param version the version, or null for the data folder's
	 */
	public synchronized void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Returns the forms received by one call, in order.
	 *
	 * @param call the call's path, e.g. {@code "incentive/index/"}
	 * @return a copy of the forms (empty when none came)
	 */
	public synchronized List<Map<String, String>> getRequests(String call) {
		List<Map<String, String>> list = requests.get(trimSlashes(call));
		return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
	}

	/**
	 * Answers one request; any failure answers 500.
	 */
	private void handle(HttpExchange exchange) throws IOException {
		try {
			String call = trimSlashes(exchange.getRequestURI().getPath());
			Map<String, String> form = readForm(exchange);
			synchronized (this) {
				List<Map<String, String>> list = requests.get(call);
				if (list == null) {
					list = new ArrayList<Map<String, String>>();
					requests.put(call, list);
				}
				list.add(form);
				answer(exchange, call, form);
			}
		} catch (Exception e) {
			sendJson(exchange, 500, result(500, false));
		} finally {
			exchange.close();
		}
	}

	/**
	 * Answers one call by its path.
	 */
	@SuppressWarnings("unchecked")
	private void answer(HttpExchange exchange, String call, Map<String, String> form) throws IOException {
		String user = form.containsKey("authCode") ? form.get("authCode") : "";
		if (call.startsWith("files/")) {
			String name = call.substring("files/".length());
			File file = new File(new File(dataDir, "files"), name);
			if (name.contains("/") || name.startsWith(".") || name.endsWith(".db") || !file.isFile()) {
				sendJson(exchange, 404, result(404, false));
			} else {
				send(exchange, 200, name.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(file.toPath()));
			}
			return;
		}
		if (call.startsWith("pages/")) {
			String name = call.substring("pages/".length());
			File page = new File(new File(dataDir, "pages"), name);
			if (name.contains("/") || name.startsWith(".") || !name.endsWith(".html") || !page.isFile()) {
				sendJson(exchange, 404, result(404, false));
			} else {
				send(exchange, 200, "text/html; charset=utf-8", Files.readAllBytes(page.toPath()));
			}
			return;
		}
		Map<String, Object> meta = readMetadata();
		switch (call) {
		case "r2/meta_data/get":
			sendJson(exchange, 200, meta);
			break;
		case "r2/user_data/sync":
			sendJson(exchange, 200, syncUserData(user, form.get("user_data"), meta));
			break;
		case "r2/bookmark_data/set": {
			Object slots = parseOrNull(form.get("bookmarks"));
			if (!(slots instanceof List)) {
				sendJson(exchange, 400, result(400, false));
				break;
			}
			Map<String, Object> saved = new LinkedHashMap<String, Object>();
			saved.put("termId", form.get("termId"));
			saved.put("bookmark_date", toLong(form.get("bookmark_date")));
			saved.put("bookmarks", slots);
			bookmarks.put(user, saved);
			sendJson(exchange, 200, result(200, true));
			break;
		}
		case "r2/bookmark_data/get":
			sendJson(exchange, 200, bookmarks.containsKey(user) ? bookmarks.get(user) : new LinkedHashMap<String, Object>());
			break;
		case "incentive/index":
		case "still/set":
		case "scenario/readend":
		case "status/post":
			sendJson(exchange, 200, result(200, true));
			break;
		case "invitation/index":
			sendJson(exchange, 200, registerInvitation(user, form.get("invite_id")));
			break;
		case "faq/detail":
			sendPage(exchange, find((List<Object>) meta.get("faq"), form.get("faq_id"), "id"));
			break;
		case "news/detail":
			sendPage(exchange, find((List<Object>) meta.get("news"), form.get("news_id_c"), "id_c"));
			break;
		case "startupguid/detail":
			sendPage(exchange, find((List<Object>) meta.get("startupguid"), form.get("startupguid_id"), "id"));
			break;
		case "scenario/get":
			sendDatabase(exchange, user, find(items(meta, "scenario"), form.get("sid"), "id", "id_c"));
			break;
		case "album/get":
			sendDatabase(exchange, user, find(items(meta, "photo"), form.get("aid"), "id", "id_c"));
			break;
		case "purchase/scenario":
			sendPurchase(exchange, user, form, items(meta, "scenario"), form.get("sid"));
			break;
		case "purchase/photo":
			sendPurchase(exchange, user, form, items(meta, "photo"), form.get("aid"));
			break;
		default:
			sendJson(exchange, 404, result(404, false));
			break;
		}
	}

	/**
	 * @return the metadata as served: the placeholders replaced, the sizes set, the version
	 *         overridden when asked
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> readMetadata() throws IOException {
		String text = new String(Files.readAllBytes(new File(dataDir, "meta_data.json").toPath()), StandardCharsets.UTF_8);
		Map<String, Object> meta = (Map<String, Object>) Json.parse(text.replace(BASE_PLACEHOLDER, getBaseUrl()));
		fillSizes(meta);
		if (version != null) {
			meta.put("version", version);
		}
		return meta;
	}

	/**
	 * Sets the size of every block that has one to the length of the file it names.
	 */
	@SuppressWarnings("unchecked")
	private void fillSizes(Object node) {
		if (node instanceof Map) {
			Map<String, Object> map = (Map<String, Object>) node;
			if (map.containsKey("size")) {
				File file = blockFile(map);
				if (file != null && file.isFile()) {
					map.put("size", file.length());
				}
			}
			for (Object value : map.values()) {
				fillSizes(value);
			}
		} else if (node instanceof List) {
			for (Object value : (List<Object>) node) {
				fillSizes(value);
			}
		}
	}

	/**
	 * @return the data file a block names: {@code files/<name>} of its url, else its key_name
	 */
	private File blockFile(Map<String, Object> block) {
		String prefix = getBaseUrl() + "files/";
		Object url = block.get("url");
		Object keyName = block.get("key_name");
		if (url instanceof String && ((String) url).startsWith(prefix)) {
			return new File(new File(dataDir, "files"), ((String) url).substring(prefix.length()));
		}
		return keyName instanceof String ? new File(new File(dataDir, "files"), (String) keyName) : null;
	}

	/**
	 * Keeps the posted user data and builds the answer from all that was kept.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> syncUserData(String user, String posted, Map<String, Object> meta) {
		Map<String, Object> kept = userData.get(user);
		if (kept == null) {
			kept = new LinkedHashMap<String, Object>();
			userData.put(user, kept);
		}
		Object data = parseOrNull(posted);
		if (data instanceof Map) {
			merge(kept, (Map<String, Object>) data);
		}
		Map<String, Object> reply = (Map<String, Object>) copy(kept);

		// purchased_flg is taken by the app as given, so every scenario and album gets it
		Map<String, Object> scenarios = child(reply, "scenario");
		for (Object episode : items(meta, "scenario")) {
			child(scenarios, String.valueOf(((Map<String, Object>) episode).get("id"))).put("purchased_flg", owns(user, (Map<String, Object>) episode) ? 1 : 0);
		}
		Map<String, Object> photos = child(reply, "photo");
		for (Object album : items(meta, "photo")) {
			child(photos, String.valueOf(((Map<String, Object>) album).get("id"))).put("purchased_flg", owns(user, (Map<String, Object>) album) ? 1 : 0);
		}

		// an invitation still is unlocked (lock_flg 1) once enough invite codes were taken
		int count = invites.containsKey(user) ? invites.get(user).size() : 0;
		Map<String, Object> invitation = child(reply, "invitation");
		invitation.put("invite", count);
		Map<String, Object> basic = child(invitation, "basic");
		Map<String, Object> metaBasic = (Map<String, Object>) ((Map<String, Object>) meta.get("invitation")).get("basic");
		for (String group : Arrays.asList("0", "1")) {
			Map<String, Object> stills = child(basic, group);
			for (Object still : (List<Object>) metaBasic.get(group)) {
				Map<String, Object> info = (Map<String, Object>) still;
				child(stills, String.valueOf(info.get("id"))).put("lock_flg", count >= toLong(info.get("persons")) ? 1 : 0);
			}
		}

		return reply;
	}

	/**
	 * Takes a friend's invite code: 0 taken, 1 already taken by this user, 2 unknown, 4 the user
	 * has bought nothing yet.
	 */
	private Map<String, Object> registerInvitation(String user, String code) throws IOException {
		Set<String> codes = new HashSet<String>();
		for (String line : Files.readAllLines(new File(dataDir, "invite_codes.txt").toPath(), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty()) {
				codes.add(line.trim());
			}
		}
		Set<String> taken = invites.get(user);
		if (taken == null) {
			taken = new HashSet<String>();
			invites.put(user, taken);
		}
		int status;
		if (code == null || !codes.contains(code.trim())) {
			status = 2;
		} else if (!purchases.containsKey(user) || purchases.get(user).isEmpty()) {
			status = 4;
		} else if (!taken.add(code.trim())) {
			status = 1;
		} else {
			status = 0;
		}
		Map<String, Object> reply = result(status, true);
		reply.put("new", status == 0);
		return reply;
	}

	/**
	 * Sends the page of a news, FAQ or startup guide entry as {@code ["<html>"]}, 404 when there
	 * is none.
	 */
	private void sendPage(HttpExchange exchange, Map<String, Object> entry) throws IOException {
		File page = entry == null ? null : new File(new File(dataDir, "pages"), entry.get("key_name") + ".html");
		if (page == null || !page.isFile()) {
			sendJson(exchange, 404, new ArrayList<Object>());
			return;
		}
		List<Object> reply = new ArrayList<Object>();
		reply.add(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
		sendJson(exchange, 200, reply);
	}

	/**
	 * Sends the SQLite file of a scenario or album (its sqlite block's key_name) when the user
	 * owns it: 404 unknown, 403 not owned.
	 */
	@SuppressWarnings("unchecked")
	private void sendDatabase(HttpExchange exchange, String user, Map<String, Object> item) throws IOException {
		if (item == null || !(item.get("sqlite") instanceof Map)) {
			sendJson(exchange, 404, result(404, false));
		} else if (!owns(user, item)) {
			sendJson(exchange, 403, result(403, false));
		} else {
			File file = new File(new File(dataDir, "files"), String.valueOf(((Map<String, Object>) item.get("sqlite")).get("key_name")));
			send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
		}
	}

	/**
	 * Registers a purchase when the form carries what the app sends after a paid purchase: a
	 * signature, and the store's purchase data of this product in the purchased state
	 * (purchaseState 0).
	 */
	@SuppressWarnings("unchecked")
	private void sendPurchase(HttpExchange exchange, String user, Map<String, String> form, List<Object> items, String id) throws IOException {
		Object data = parseOrNull(form.get("signatureItems"));
		Map<String, Object> purchase = data instanceof Map ? (Map<String, Object>) data : null;
		String productId = purchase == null ? null : String.valueOf(purchase.get("productId"));
		Map<String, Object> item = find(items, id, "id", "id_c");
		String signature = form.get("signature");
		boolean paid = item != null && purchase != null && id.equals(productId)
				&& signature != null && !signature.isEmpty()
				&& purchase.containsKey("purchaseState") && toLong(purchase.get("purchaseState")) == 0;
		if (!paid) {
			sendJson(exchange, 400, result(400, false));
			return;
		}
		Set<String> bought = purchases.get(user);
		if (bought == null) {
			bought = new HashSet<String>();
			purchases.put(user, bought);
		}
		bought.add(String.valueOf(item.get("id")));
		sendJson(exchange, 200, result(200, true));
	}

	/**
	 * @return true when the scenario or album is free (type 1 or price 0) or the user bought it
	 */
	private boolean owns(String user, Map<String, Object> item) {
		boolean free = toLong(item.get("type")) == 1 || toDouble(item.get("price")) == 0;
		return free || (purchases.containsKey(user) && purchases.get(user).contains(String.valueOf(item.get("id"))));
	}

	/**
	 * @return every scenario or photo album of every character
	 */
	@SuppressWarnings("unchecked")
	private static List<Object> items(Map<String, Object> meta, String key) {
		List<Object> all = new ArrayList<Object>();
		for (Object character : (List<Object>) meta.get("character")) {
			Object list = ((Map<String, Object>) character).get(key);
			if (list instanceof List) {
				all.addAll((List<Object>) list);
			}
		}
		return all;
	}

	/**
	 * @return the first entry whose value under one of the keys equals the value, or null
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> find(List<Object> entries, String value, String... keys) {
		if (entries == null || value == null) {
			return null;
		}
		for (Object entry : entries) {
			for (String key : keys) {
				if (entry instanceof Map && value.equals(String.valueOf(((Map<String, Object>) entry).get(key)))) {
					return (Map<String, Object>) entry;
				}
			}
		}
		return null;
	}

	/**
	 * @return {@code {"status": status, "result": result}}
	 */
	private static Map<String, Object> result(int status, boolean result) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("status", status);
		reply.put("result", result);
		return reply;
	}

	/**
	 * Merges the posted object into the kept one: objects field by field, other values replaced.
	 */
	@SuppressWarnings("unchecked")
	private static void merge(Map<String, Object> kept, Map<String, Object> posted) {
		for (Map.Entry<String, Object> entry : posted.entrySet()) {
			Object old = kept.get(entry.getKey());
			if (old instanceof Map && entry.getValue() instanceof Map) {
				merge((Map<String, Object>) old, (Map<String, Object>) entry.getValue());
			} else {
				kept.put(entry.getKey(), copy(entry.getValue()));
			}
		}
	}

	/**
	 * @return a deep copy of a parsed JSON value
	 */
	@SuppressWarnings("unchecked")
	private static Object copy(Object value) {
		if (value instanceof Map) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
				map.put(entry.getKey(), copy(entry.getValue()));
			}
			return map;
		}
		if (value instanceof List) {
			List<Object> list = new ArrayList<Object>();
			for (Object item : (List<Object>) value) {
				list.add(copy(item));
			}
			return list;
		}
		return value;
	}

	/**
	 * @return the object under the key, put there (empty) when missing or not an object
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> child(Map<String, Object> parent, String key) {
		Object value = parent.get(key);
		if (!(value instanceof Map)) {
			value = new LinkedHashMap<String, Object>();
			parent.put(key, value);
		}
		return (Map<String, Object>) value;
	}

	/**
	 * @return the parsed JSON text, or null when there is none or it is not JSON
	 */
	private static Object parseOrNull(String text) {
		try {
			return text == null ? null : Json.parse(text);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * @return a number or numeric text as a long, 0 otherwise
	 */
	private static long toLong(Object value) {
		return (long) toDouble(value);
	}

	/**
	 * @return a number or numeric text as a double, 0 otherwise
	 */
	private static double toDouble(Object value) {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		try {
			return value == null ? 0 : Double.parseDouble(value.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * @return the path without its leading and trailing slashes
	 */
	private static String trimSlashes(String path) {
		String trimmed = path == null ? "" : path;
		while (trimmed.startsWith("/")) {
			trimmed = trimmed.substring(1);
		}
		while (trimmed.endsWith("/")) {
			trimmed = trimmed.substring(0, trimmed.length() - 1);
		}
		return trimmed;
	}

	/**
	 * @return the fields of the query and of the url-encoded form body
	 */
	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String query = exchange.getRequestURI().getRawQuery();
		for (String text : new String[] { query, body }) {
			if (text == null || text.isEmpty()) {
				continue;
			}
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				form.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	/**
	 * Sends a JSON value.
	 */
	private static void sendJson(HttpExchange exchange, int status, Object value) throws IOException {
		StringBuilder text = new StringBuilder();
		Json.write(value, text);
		send(exchange, status, "application/json; charset=UTF-8", text.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Sends a body with its exact length.
	 */
	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * The little JSON this server needs: objects become LinkedHashMaps, arrays ArrayLists, numbers
	 * Longs or Doubles, and back.
	 */
	private static final class Json {

		/** The text being read. */
		private final String text;
		/** The read position. */
		private int pos;

		private Json(String text) {
			this.text = text;
		}

		/**
		 * @param text JSON text
		 * @return its value
		 * @throws IllegalArgumentException when the text is not JSON
		 */
		static Object parse(String text) {
			Json json = new Json(text);
			Object value = json.value();
			json.skipSpace();
			if (json.pos != text.length()) {
				throw json.error();
			}
			return value;
		}

		/**
		 * Writes a value as JSON text on one line.
		 */
		@SuppressWarnings("unchecked")
		static void write(Object value, StringBuilder out) {
			if (value instanceof Map) {
				out.append('{');
				boolean first = true;
				for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
					out.append(first ? "" : ",");
					first = false;
					write(entry.getKey(), out);
					out.append(':');
					write(entry.getValue(), out);
				}
				out.append('}');
			} else if (value instanceof List) {
				out.append('[');
				boolean first = true;
				for (Object item : (List<Object>) value) {
					out.append(first ? "" : ",");
					first = false;
					write(item, out);
				}
				out.append(']');
			} else if (value instanceof String) {
				out.append('"');
				for (char c : ((String) value).toCharArray()) {
					if (c == '"' || c == '\\') {
						out.append('\\').append(c);
					} else if (c == '\n') {
						out.append("\\n");
					} else if (c < 0x20) {
						out.append(String.format("\\u%04x", (int) c));
					} else {
						out.append(c);
					}
				}
				out.append('"');
			} else {
				out.append(String.valueOf(value));
			}
		}

		private Object value() {
			skipSpace();
			if (pos >= text.length()) {
				throw error();
			}
			char c = text.charAt(pos);
			if (c == '{') {
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				pos++;
				skipSpace();
				if (peek('}')) {
					return map;
				}
				do {
					skipSpace();
					Object key = value();
					if (!(key instanceof String)) {
						throw error();
					}
					skipSpace();
					expect(':');
					map.put((String) key, value());
					skipSpace();
				} while (peek(','));
				expect('}');
				return map;
			}
			if (c == '[') {
				List<Object> list = new ArrayList<Object>();
				pos++;
				skipSpace();
				if (peek(']')) {
					return list;
				}
				do {
					list.add(value());
					skipSpace();
				} while (peek(','));
				expect(']');
				return list;
			}
			if (c == '"') {
				return string();
			}
			for (String word : new String[] { "true", "false", "null" }) {
				if (text.startsWith(word, pos)) {
					pos += word.length();
					return word.equals("null") ? null : Boolean.valueOf(word);
				}
			}
			int start = pos;
			while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
				pos++;
			}
			String number = text.substring(start, pos);
			try {
				return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
			} catch (NumberFormatException e) {
				throw error();
			}
		}

		private String string() {
			StringBuilder out = new StringBuilder();
			pos++;
			while (pos < text.length()) {
				char c = text.charAt(pos++);
				if (c == '"') {
					return out.toString();
				}
				if (c != '\\') {
					out.append(c);
					continue;
				}
				if (pos >= text.length()) {
					break;
				}
				char e = text.charAt(pos++);
				switch (e) {
				case 'n': out.append('\n'); break;
				case 't': out.append('\t'); break;
				case 'r': out.append('\r'); break;
				case 'b': out.append('\b'); break;
				case 'f': out.append('\f'); break;
				case 'u':
					if (pos + 4 > text.length()) {
						throw error();
					}
					out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
					pos += 4;
					break;
				default: out.append(e); break;
				}
			}
			throw error();
		}

		private void skipSpace() {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
		}

		private boolean peek(char c) {
			if (pos < text.length() && text.charAt(pos) == c) {
				pos++;
				return true;
			}
			return false;
		}

		private void expect(char c) {
			if (!peek(c)) {
				throw error();
			}
		}

		private IllegalArgumentException error() {
			return new IllegalArgumentException("not JSON at " + pos);
		}
	}
}
