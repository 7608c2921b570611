/*
 * Replacement of the card server (the real one cannot be had): a small HTTP server for this
 * machine that does the work of each command in the protocol (accounts, cards and sync, card
 * exchange, feedback, version check) and keeps its data in memory while it runs. POST /service
 * takes the request envelope; GET /images/... serves the images it stored and GET /apk/... the
 * update package.
 * Start by hand: java -cp target/classes cardserver.CardServer [port] (see README).
 */
package cardserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CardServer {

	/** Version offered to clients, and the update package served for it. */
	public volatile String version = System.getProperty("cardserver.version", "1.0");
	public volatile String apkFile = System.getProperty("cardserver.apk", "");
	/** "1" makes the offered update a forced one. */
	public volatile String force = System.getProperty("cardserver.force", "0");
	public volatile String feature = "";
	/** How long an exchange request waits for partners, in milliseconds. */
	public volatile long exchangeWindow = Long.getLong("cardserver.exchangeWindow", 3000);

	static class Account {
		String uid, name, password, mobile, email;
	}

	static class Card {
		int id;
		String uid;
		long version;
		boolean deleted;
		Map<String, String> columns = new LinkedHashMap<String, String>();
	}

	static class Exchange {
		String uid;
		int set;
		long time;
		Map<String, String> card;
	}

	private final Map<String, Account> accountsByName = new HashMap<String, Account>();
	private final Map<String, String> uidByAuth = new HashMap<String, String>();
	private final List<Card> cards = new ArrayList<Card>();
	private final List<Exchange> exchanges = new ArrayList<Exchange>();
	public final List<String> feedback = new ArrayList<String>();
	private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
	private long clock = 0;
	private int nextUid = 1, nextCardId = 1;
	private HttpServer http;

	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = new CardServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("card server on http://localhost:" + port);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] reply;
		int status = 200;
		try {
			if ("POST".equals(ex.getRequestMethod())) {
				reply = command(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8))
						.getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/apk/") && !apkFile.isEmpty()) {
				reply = Files.readAllBytes(Paths.get(apkFile));
			} else {
				reply = images.get(path.substring(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = null;
		}
		if (reply == null) {
			status = 404;
			reply = new byte[0];
		}
		ex.sendResponseHeaders(status, reply.length);
		OutputStream os = ex.getResponseBody();
		os.write(reply);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? unescape(m.group(1)) : "";
	}

	static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&amp;", "&");
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String reply(int state, String postScript, String body) {
		return "<IEIN><HEAD><State>" + state + "</State><PostScript>" + escape(postScript)
				+ "</PostScript></HEAD><BODY>" + body + "</BODY></IEIN>";
	}

	public String command(String request) throws Exception {
		String code = tag(request, "Code");
		String body = tag(request, "BODY");
		switch (code) {
		case "00001":
			return register(body);
		case "00002":
			return login(body);
		case "00004":
			return version(body);
		case "00005":
			return exchange(body);
		case "00007":
			return sync(body);
		case "00010":
			synchronized (this) {
				feedback.add(tag(body, "uid") + ":" + tag(body, "Feedback"));
			}
			return reply(0, "感谢您的反馈", "");
		case "00011":
			return changePassword(body);
		case "00012":
			return recoverPassword(body);
		default:
			return reply(1, "未知的命令", "");
		}
	}

	private synchronized String register(String body) {
		String name = tag(body, "UserName");
		if (name.isEmpty() || tag(body, "PassWord").isEmpty()) {
			return reply(1, "用户名和密码不能为空", "");
		}
		if (accountsByName.containsKey(name)) {
			return reply(2, "用户名已存在", "");
		}
		Account a = new Account();
		a.uid = String.valueOf(nextUid++);
		a.name = name;
		a.password = tag(body, "PassWord");
		a.mobile = tag(body, "Mobile");
		a.email = tag(body, "Email");
		accountsByName.put(name, a);
		return reply(0, "注册成功", "<Uid>" + a.uid + "</Uid><Auth>" + newAuth(a) + "</Auth>");
	}

	private String newAuth(Account a) {
		String auth = UUID.randomUUID().toString().replace("-", "");
		uidByAuth.put(auth, a.uid);
		return auth;
	}

	private synchronized String login(String body) {
		Account a = accountsByName.get(tag(body, "UserName"));
		if (a == null || !a.password.equals(tag(body, "PassWord"))) {
			return reply(1, "用户名或密码错误", "");
		}
		return reply(0, "登录成功", "<Uid>" + a.uid + "</Uid><Auth>" + newAuth(a) + "</Auth>");
	}

	private synchronized Account byAuth(String auth) {
		String uid = uidByAuth.get(auth);
		for (Account a : accountsByName.values()) {
			if (a.uid.equals(uid)) {
				return a;
			}
		}
		return null;
	}

	private synchronized String changePassword(String body) {
		Account a = byAuth(tag(body, "Auth"));
		if (a == null) {
			return reply(15, "请先登录", "");
		}
		if (!a.password.equals(tag(body, "OldPassWord"))) {
			return reply(1, "原密码错误", "");
		}
		if (tag(body, "NewPassWord").isEmpty()) {
			return reply(1, "新密码不能为空", "");
		}
		a.password = tag(body, "NewPassWord");
		return reply(0, "密码修改成功", "");
	}

	private synchronized String recoverPassword(String body) {
		Account a = accountsByName.get(tag(body, "UserName"));
		if (a == null) {
			return reply(1, "用户名不存在", "");
		}
		a.password = String.valueOf(100000 + new java.security.SecureRandom().nextInt(900000));
		return reply(0, "您的新密码是：" + a.password, "<NewPassWord>" + a.password + "</NewPassWord>");
	}

	private String version(String body) {
		String url = "apk/supercard-" + version + ".apk";
		long size = 0;
		try {
			size = apkFile.isEmpty() ? 0 : Files.size(Paths.get(apkFile));
		} catch (IOException e) {
			size = 0;
		}
		return reply(0, "", "<NewVersion>" + version + "</NewVersion><Url>" + baseUrl() + url
				+ "</Url><Size>" + size + "</Size><Feature>" + escape(feature)
				+ "</Feature><IsForceUpdate>" + force + "</IsForceUpdate>");
	}

	private String baseUrl() {
		return "http://localhost:" + http.getAddress().getPort() + "/";
	}

	/** Stores a base64 image and returns its server-relative path, or "" when there is none. */
	private String storeImage(String base64) {
		if (base64 == null || base64.trim().isEmpty() || "null".equals(base64.trim())) {
			return "";
		}
		byte[] data = Base64.getMimeDecoder().decode(base64.trim());
		String path = "images/" + UUID.randomUUID() + ".png";
		images.put(path, data);
		return path;
	}

	private String sync(String body) {
		Account a = byAuth(tag(body, "Auth"));
		if (a == null) {
			return reply(15, "请先登录", "");
		}
		String act = tag(body, "Act");
		synchronized (this) {
			if ("down".equals(act)) {
				long since = parseLong(tag(body, "Update_time"));
				StringBuilder list = new StringBuilder();
				int total = 0;
				for (Card c : cards) {
					if (c.uid.equals(a.uid) && c.version > since) {
						list.append(carte(c, true));
						total++;
					}
				}
				return reply(0, "", "<Update_time>" + clock + "</Update_time><carte_list total=\""
						+ total + "\">" + list + "</carte_list>");
			}
			if ("del".equals(act)) {
				for (String id : tag(body, "CidList").split(",")) {
					Card c = find(a, parseLong(id.trim()));
					if (c != null) {
						c.deleted = true;
						c.version = ++clock;
					}
				}
				return reply(0, "", "<Update_time>" + clock + "</Update_time>");
			}
			Map<String, String> columns = Json.parse(tag(body, "Card"));
			Card c;
			if ("mod".equals(act)) {
				c = find(a, parseLong(columns.get("c_id")));
				if (c == null) {
					return reply(1, "名片不存在", "");
				}
			} else if ("add".equals(act)) {
				c = new Card();
				c.id = nextCardId++;
				c.uid = a.uid;
				cards.add(c);
			} else {
				return reply(1, "未知的操作", "");
			}
			String image = c.columns.get("c_image_path"), head = c.columns.get("c_head_image_path");
			c.columns.putAll(columns);
			String newImage = storeImage(tag(body, "Image"));
			String newHead = storeImage(tag(body, "HeadImage"));
			c.columns.put("c_image_path", newImage.isEmpty() ? (image == null ? "" : image) : newImage);
			c.columns.put("c_head_image_path", newHead.isEmpty() ? (head == null ? "" : head) : newHead);
			c.columns.put("c_id", String.valueOf(c.id));
			c.columns.put("c_uid", a.uid);
			c.version = ++clock;
			return reply(0, "", "<Cid>" + c.id + "</Cid><Update_time>" + clock + "</Update_time>");
		}
	}

	private Card find(Account a, long id) {
		for (Card c : cards) {
			if (c.id == id && c.uid.equals(a.uid)) {
				return c;
			}
		}
		return null;
	}

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s == null ? "" : s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String carte(Card c, boolean withState) {
		StringBuilder sb = new StringBuilder("<carte><id>" + c.id + "</id>");
		if (withState) {
			sb.append("<is_delete>").append(c.deleted ? 1 : 0).append("</is_delete>");
		}
		for (Map.Entry<String, String> e : c.columns.entrySet()) {
			if (!"id".equals(e.getKey())) {
				sb.append('<').append(e.getKey()).append('>')
						.append(escape(e.getValue() == null ? "" : e.getValue()))
						.append("</").append(e.getKey()).append('>');
			}
		}
		return sb.append("</carte>").toString();
	}

	private String exchange(String body) throws InterruptedException {
		Account a = byAuth(tag(body, "Auth"));
		if (a == null) {
			return reply(15, "请先登录", "");
		}
		Exchange mine = new Exchange();
		mine.uid = a.uid;
		mine.set = (int) parseLong(tag(body, "ExchangeSet"));
		mine.time = System.currentTimeMillis();
		Card card = new Card();
		card.id = (int) parseLong(tag(body, "Cid"));
		card.columns.putAll(Json.parse(tag(body, "CarteInfo")));
		card.columns.put("c_image_path", storeImage(tag(body, "Image")));
		card.columns.put("c_head_image_path", storeImage(tag(body, "HeadImage")));
		card.columns.put("c_is_me", "0");
		card.columns.put("c_id", String.valueOf(card.id));
		mine.card = card.columns;
		synchronized (this) {
			exchanges.add(mine);
		}
		Thread.sleep(exchangeWindow);
		StringBuilder list = new StringBuilder();
		int total = 0;
		synchronized (this) {
			for (Exchange other : exchanges) {
				if (other != mine && !other.uid.equals(mine.uid) && mine.set != 2 && other.set != 4
						&& Math.abs(other.time - mine.time) <= exchangeWindow) {
					Card c = new Card();
					c.id = (int) parseLong(other.card.get("c_id"));
					c.columns = other.card;
					list.append(carte(c, false));
					total++;
				}
			}
			// requests too old to pair with a newer one are dropped
			exchanges.removeIf(e -> System.currentTimeMillis() - e.time > 3 * exchangeWindow);
		}
		return reply(0, total == 0 ? "没有找到交换的名片" : "交换成功", "<Total>" + total + "</Total>" + list);
	}

	/** Reads the flat JSON object of a card: string, number, boolean and null values. */
	static class Json {
		static Map<String, String> parse(String s) {
			Map<String, String> map = new LinkedHashMap<String, String>();
			Matcher m = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)")
					.matcher(s == null ? "" : s);
			while (m.find()) {
				String value = m.group(3) != null ? unquote(m.group(3)) : m.group(2);
				map.put(unquote(m.group(1)), "null".equals(value) ? "" : value);
			}
			return map;
		}

		static String unquote(String s) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '\\' && i + 1 < s.length()) {
					char n = s.charAt(++i);
					switch (n) {
					case 'n': sb.append('\n'); break;
					case 't': sb.append('\t'); break;
					case 'r': sb.append('\r'); break;
					case 'u': sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
					default: sb.append(n);
					}
				} else {
					sb.append(c);
				}
			}
			return sb.toString();
		}
	}
}
