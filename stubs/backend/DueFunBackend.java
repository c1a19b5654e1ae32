// Stand-in for the app's backend (the server behind RequestTask's mobile/login.php, ApiClientOld's
// cmd 10066, the avatar upload and the pictures), to run the app and its tests on this machine.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the DueFun backend: an HTTP server on 127.0.0.1 that answers the app's commands
 * ({"state":"1",...} or {"state":"0","msg":...}), keeping its data in memory from seed.json on.
 */
public class DueFunBackend implements HttpHandler {

	private static final Gson GSON = new Gson();
	private static final long DAY = 86400;
	/** User fields never sent back at login. */
	private static final Set<String> HIDDEN = new HashSet<String>(Arrays.asList("password", "secondPwd", "answer", "favs", "follows"));

	private final HttpServer server;
	private final JsonObject db;
	private final JsonArray users, venues, orders, messages, comments, inbox = new JsonArray();
	/** SMS codes by user name: {purpose "1" sign-up / "0" reset / "-" used, code}. */
	private final Map<String, String[]> codes = new HashMap<String, String[]>();
	/** Users who gave the right security answer, until they set a new password. */
	private final Set<Long> answered = new HashSet<Long>();
	/** Pictures by name: the uploads, and a solid-colour one for each picture the seed names. */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Random rnd = new Random();
	/** The version's download file: an empty zip archive, as no real APK is built here. */
	private final byte[] apk = Arrays.copyOf(new byte[] { 0x50, 0x4b, 5, 6 }, 22);
	private long nextId = 1000;
	/** The cmd whose next request fails (failNext), or null. */
	private String failing;
	/** Parameters of the command being handled. */
	private Map<String, String> p;

	private DueFunBackend(int port) throws IOException {
		db = JsonParser.parseReader(new InputStreamReader(DueFunBackend.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		users = db.getAsJsonArray("users");
		venues = db.getAsJsonArray("venues");
		orders = db.getAsJsonArray("orders");
		messages = db.getAsJsonArray("messages");
		comments = db.getAsJsonArray("comments");
		for (String[] a : new String[][] { { "orders", "dt" }, { "messages", "dt" }, { "comments", "date" } })
			for (JsonElement e : db.getAsJsonArray(a[0]))
				e.getAsJsonObject().addProperty(a[1], now() + e.getAsJsonObject().remove("day").getAsLong() * DAY);
		for (JsonElement u : users)
			init(u.getAsJsonObject());
		pics(db);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Starts a backend on the port (0 = a free one). */
	public static DueFunBackend start(int port) {
		try {
			return new DueFunBackend(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** "http://127.0.0.1:PORT/", the app's HOST. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	/** The last SMS code sent to that phone (user name), or null. */
	public synchronized String lastSmsCode(String phone) {
		String[] c = codes.get(phone);
		return c == null ? null : c[1];
	}

	/** For tests: makes version the current one (file duefun-VERSION.apk), so others are offered it. */
	public synchronized void setVersion(String version) {
		db.getAsJsonObject("version").addProperty("version", version);
		db.getAsJsonObject("version").addProperty("file", "duefun-" + version + ".apk");
	}

	/** For tests: the next request of that cmd is answered 503, as by a server that is down. */
	public synchronized void failNext(String cmd) {
		failing = cmd;
	}

	/** Marks the waiting orders of that user as consumed, as the venue does when the guests came. */
	public synchronized void consumeOrders(String username) {
		for (JsonObject o : mine(orders, byName(username)))
			if (n(o, "status") == 0)
				o.addProperty("status", 1);
	}

	public static void main(String[] args) {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).getBaseUrl());
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			// The raw target: the app's picture URLs have "//", which URI would take for a host
			String uri = ex.getRequestURI().toString().replaceFirst("^\\w+://[^/]+", ""), query = uri.replaceFirst("^[^?]*\\??", "");
			String path = uri.replaceFirst("\\?.*", "").replaceAll("/+", "/");
			byte[] body = ex.getRequestBody().readAllBytes();
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (path.equals("/mobile/login.php")) {
				p = form(query, new HashMap<String, String>());
				if ("POST".equals(ex.getRequestMethod()))
					form(new String(body, StandardCharsets.UTF_8), p);
				if (p("cmd").equals(failing)) {
					failing = null;
					reply(ex, 503, null, null);
				} else
					reply(ex, 200, "application/json; charset=UTF-8", GSON.toJson(command()).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/mobile/upload.php")) {
				reply(ex, 200, "application/json; charset=UTF-8", GSON.toJson(upload(ex.getRequestHeaders().getFirst("Content-Type"), body)).getBytes(StandardCharsets.UTF_8));
			} else if (path.matches("(/uploadpic/(ad|shop|member))?/[^/]+")) {
				byte[] b = files.get(name);
				reply(ex, b == null ? 404 : 200, URLConnection.guessContentTypeFromName(name), b);
			} else if (path.equals("/download/" + s(db.getAsJsonObject("version"), "file"))) {
				reply(ex, 200, "application/vnd.android.package-archive", apk);
			} else {
				reply(ex, 404, null, null);
			}
		} finally {
			ex.close();
		}
	}

	/** Runs the command in p and wraps its answer or refusal. */
	private JsonObject command() {
		JsonObject r = obj("state", "1");
		try {
			run(p("cmd"), r);
		} catch (Refuse e) {
			r = obj("state", "0", "msg", e.getMessage());
		} catch (NumberFormatException e) {
			r = obj("state", "0", "msg", "参数错误");
		} catch (RuntimeException e) {
			e.printStackTrace();
			r = obj("state", "0", "msg", "服务器错误");
		}
		return r;
	}

	/** The dispatcher: one case per cmd of the app, data fields put beside "state" in r. */
	private void run(String cmd, JsonObject r) {
		JsonObject u, v, o;
		JsonArray items = new JsonArray();
		List<JsonObject> l = new ArrayList<JsonObject>();
		switch (cmd) {
		case "10001": // log in
			u = byName(p("username"));
			if (u == null)
				throw new Refuse("用户不存在");
			if (!s(u, "password").equals(p("password")))
				throw new Refuse("密码错误");
			u.addProperty("session", UUID.randomUUID().toString().replace("-", ""));
			for (Map.Entry<String, JsonElement> e : u.entrySet())
				if (!HIDDEN.contains(e.getKey()))
					r.add(e.getKey(), e.getValue().deepCopy());
			r.addProperty("orders", mine(orders, u).size());
			r.addProperty("favorites", u.getAsJsonArray("favs").size());
			r.addProperty("messages", mine(messages, u).size());
			r.addProperty("appraises", mine(comments, u).size());
			r.add("version", db.getAsJsonObject("version").get("version"));
			r.addProperty("downUrl", getBaseUrl() + "download/" + s(db.getAsJsonObject("version"), "file"));
			break;
		case "10002": // reset password by SMS code, change it, or list the security questions
			if (p.containsKey("authCode")) {
				u = byName(p("username"));
				if (u == null)
					throw new Refuse("用户不存在");
				code(p("username"), "0");
				u.addProperty("password", need("newPwd"));
			} else if (p.containsKey("newPwd")) {
				u = me();
				// without oldPwd: a new password after a right security answer
				String pwd = need("newPwd");
				if (p.containsKey("oldPwd") ? !s(u, "password").equals(p("oldPwd")) : !answered.remove(n(u, "userId")))
					throw new Refuse(p.containsKey("oldPwd") ? "原密码错误" : "请先验证密保问题");
				u.addProperty("password", pwd);
			} else {
				r.add("items", db.get("questions"));
			}
			break;
		case "10003": // check the named account's security answer (isTrue 0 = right), or sign up
			if (p.containsKey("questionId")) {
				u = byName(need("username"));
				if (u == null)
					throw new Refuse("用户不存在");
				r.addProperty("isTrue", u.has("answer") && n(u, "questionId") == l("questionId") && s(u, "answer").equals(p("answer")) ? 0 : 1);
				if (n(r, "isTrue") == 0)
					answered.add(n(u, "userId"));
			} else {
				String name = need("username");
				need("password");
				if (byName(name) != null)
					throw new Refuse("该用户名已被注册");
				code(name, "1");
				u = obj("userId", nextId++, "username", name, "password", p("password"), "userType", 1);
				users.add(init(u));
			}
			break;
		case "10004":
			me().addProperty("secondPwd", need("secondPwd"));
			break;
		case "10005":
			me().remove("session");
			break;
		case "10006": // set the security question, or send an SMS code
			if (p.containsKey("questionId")) {
				u = me();
				if (where(db.getAsJsonArray("questions"), "id", l("questionId")).isEmpty())
					throw new Refuse("密保问题不存在");
				u.addProperty("questionId", l("questionId"));
				u.addProperty("answer", need("answer"));
			} else {
				String name = need("username"), c = String.format("%06d", rnd.nextInt(1000000));
				boolean reg = "1".equals(p("register"));
				if (reg != (byName(name) == null))
					throw new Refuse(reg ? "该用户名已被注册" : "用户不存在");
				codes.put(name, new String[] { reg ? "1" : "0", c });
				sms(name, "您的验证码是 " + c);
			}
			break;
		case "10007": // profile
			u = me();
			if (!p("userid").isEmpty() && l("userid") != n(u, "userId"))
				throw new Refuse("用户不匹配");
			need("nickname");
			for (String k : new String[] { "nickname", "sign", "birthday", "province", "city" })
				u.addProperty(k, p(k).trim());
			u.addProperty("sex", l("sex"));
			u.addProperty("age", l("age"));
			if (!p("photo").isEmpty())
				u.addProperty("userThumb", p("photo"));
			break;
		case "10011":
			r.add("items", page(venues(null)));
			break;
		case "10012":
			JsonArray hots = new JsonArray();
			for (JsonElement e : db.getAsJsonArray("cities")) {
				o = e.getAsJsonObject();
				JsonObject c = obj("id", o.get("id"), "name", o.get("name"));
				items.add(c);
				if (n(o, "hot") == 1)
					hots.add(c);
			}
			r.add("items", items);
			r.add("hots", hots);
			break;
		case "10013": // areas of a city with venue counts; sub-area 0 = the whole area
			l = where(db.getAsJsonArray("cities"), "id", l("cityId"));
			if (l.isEmpty())
				throw new Refuse("城市不存在");
			long city = l("cityId"), cat = l("categoryId");
			items.add(obj("id", 0, "name", "全部", "count", count(city, 0, cat, 0)));
			for (JsonElement e : arr(l.get(0), "areas")) {
				o = e.getAsJsonObject();
				JsonArray subs = new JsonArray();
				if (arr(o, "subAreas").size() > 0)
					subs.add(obj("id", 0, "name", "附近"));
				subs.addAll(arr(o, "subAreas"));
				items.add(obj("id", o.get("id"), "name", o.get("name"), "count", count(city, n(o, "id"), cat, 0), "subAreas", subs));
			}
			r.add("items", items);
			break;
		case "10014": // type 1: spa sub-categories as rows; else every category with its subs (in cityId, if given)
			if ("1".equals(p("type"))) {
				items.add(obj("category", 0, "name", "全部", "count", count(0, 0, 1, 0)));
				for (JsonElement e : arr(where(db.getAsJsonArray("categories"), "id", 1).get(0), "subs"))
					items.add(obj("category", n(e.getAsJsonObject(), "id"), "name", e.getAsJsonObject().get("name"), "count", count(0, 0, 1, n(e.getAsJsonObject(), "id"))));
			} else {
				items.add(obj("category", 0, "name", "全部", "count", count(l("cityId"), 0, 0, 0), "subCategories", new JsonArray()));
				for (JsonElement e : db.getAsJsonArray("categories")) {
					o = e.getAsJsonObject();
					JsonArray subs = new JsonArray();
					if (arr(o, "subs").size() > 0)
						subs.add(obj("id", 0, "name", "全部"));
					subs.addAll(arr(o, "subs"));
					items.add(obj("category", n(o, "id"), "name", o.get("name"), "count", count(l("cityId"), 0, n(o, "id"), 0), "subCategories", subs));
				}
			}
			r.add("items", items);
			break;
		case "10015":
			v = venue(l("businessId"));
			v.addProperty("visits", n(v, "visits") + 1);
			put(r, view(v, user()));
			break;
		case "10016": // favourite on/off; without isFavorite the venue's detail
			u = me();
			v = venue(l("businessId"));
			if (p.containsKey("isFavorite")) {
				JsonPrimitive id = new JsonPrimitive(n(v, "id"));
				u.getAsJsonArray("favs").remove(id);
				if (l("isFavorite") == 1)
					u.getAsJsonArray("favs").add(id);
			} else {
				put(r, view(v, u));
			}
			break;
		case "10017": // comment, one per user, venue and day
			u = me();
			v = venue(l("businessId"));
			long star = l("star");
			if (star < 0 || star > 5)
				throw new Refuse("评分不正确");
			for (JsonObject c : mine(comments, u))
				if (n(c, "businessId") == n(v, "id") && (n(c, "date") + 8 * 3600) / DAY == (now() + 8 * 3600) / DAY)
					throw new Refuse("今天已经评论过了");
			comments.add(obj("businessId", n(v, "id"), "userId", n(u, "userId"), "name", s(u, "nickname").isEmpty() ? s(u, "username") : s(u, "nickname"), "date", now(),
					"comment", need("comment"), "stars", star, "price", num(p("price")), "category", l("category", "categoryId")));
			v.addProperty("likes", n(v, "likes") + 1);
			break;
		case "100111":
			l = where(comments, "businessId", venue(l("businessId")).get("id").getAsLong());
			r.addProperty("count", l.size());
			r.add("items", page(desc(l, "date")));
			break;
		case "10018": // booking; 10019 with a manager of the venue
		case "10019":
			u = me();
			v = venue(l("businessId"));
			long mid = l("managerId", "friendId"), people = l("people"), date = l("date");
			if (n(v, "hasBook") != 1)
				throw new Refuse("该商家暂不支持预订");
			if (mid > 0 && where(arr(v, "managers"), "id", mid).isEmpty())
				throw new Refuse("经理不存在");
			if (people < 1 || people > 99)
				throw new Refuse("人数不正确");
			if (date <= now())
				throw new Refuse("请选择以后的时间");
			o = obj("orderId", nextId++, "userId", n(u, "userId"), "businessId", n(v, "id"), "managerId", mid, "people", people, "phone", need("phone"), "status", 0, "dt", date);
			orders.add(o);
			String text = String.format("%s %tF %<tR %d人，订单号%d", s(v, "name"), date * 1000, people, n(o, "orderId"));
			messages.add(obj("id", nextId++, "userId", n(u, "userId"), "title", "预约已收到", "desc", text, "dt", now()));
			sms(s(o, "phone"), "预约已收到：" + text);
			break;
		case "10021":
			r.add("items", page(desc(mine(messages, me()), "dt")));
			break;
		case "10024":
			r.add("items", page(venues(ids(me().getAsJsonArray("favs")))));
			break;
		case "10026": // delete pending evaluations (type 3, venue ids), favourites (type 4) or messages (type 5); with evaluation: evaluate
			u = me();
			if (p.containsKey("evaluation")) {
				v = venue(l("businessId"));
				long ev = l("evaluation"), cnt = n(v, "likes") + n(v, "mediums") + n(v, "dislikes");
				if (ev < 1 || ev > 3)
					throw new Refuse("参数错误");
				if (!p("orderId").isEmpty()) {
					o = order(u);
					if (n(o, "evaluated") == 1 || n(o, "businessId") != n(v, "id"))
						throw new Refuse("该订单不能评价");
					o.addProperty("evaluated", 1);
				}
				for (String[] k : new String[][] { { "environment", "environmentRank" }, { "service", "serviceRank" } })
					v.addProperty(k[1], (f(v, k[1]) * cnt + d(k[0])) / (cnt + 1));
				String key = new String[] { "likes", "mediums", "dislikes" }[(int) ev - 1];
				v.addProperty(key, n(v, key) + 1);
			} else {
				final Set<Long> ids = ids("ids");
				final long me = n(u, "userId");
				if ("3".equals(p("type"))) {
					for (JsonObject x : mine(orders, u))
						if (ids.contains(n(x, "businessId")) && n(x, "status") == 1 && n(x, "evaluated") == 0)
							x.addProperty("evaluated", 2);
				} else if ("4".equals(p("type")))
					u.getAsJsonArray("favs").asList().removeIf(e -> ids.contains(e.getAsLong()));
				else if ("5".equals(p("type")))
					messages.asList().removeIf(e -> n(e.getAsJsonObject(), "userId") == me && ids.contains(n(e.getAsJsonObject(), "id")));
				else
					throw new Refuse("参数错误");
			}
			break;
		case "10027": // venues of finished, not yet evaluated orders
			u = me();
			for (JsonObject x : mine(orders, u))
				if (n(x, "status") == 1 && n(x, "evaluated") == 0) {
					o = view(venue(n(x, "businessId")), u);
					o.addProperty("orderId", n(x, "orderId") + "");
					l.add(o);
				}
			r.add("items", page(l));
			break;
		case "10029":
			need("content");
			file(cmd);
			break;
		case "10041":
			need("name", "callPhone", "fullName", "phone");
			file(cmd);
			r.add("servicePhone", db.get("servicePhone"));
			break;
		case "10042":
			need("name", "category", "city", "hotelPhone", "phone");
			file(cmd);
			r.add("servicePhone", db.get("servicePhone"));
			break;
		case "10031": // orders: type 4 (or 0) all, else one category; dateType 1 = last 3 months
			u = me();
			long type = l("type"), from = "2".equals(p("dateType")) ? Long.MIN_VALUE : now() - 90 * DAY;
			for (JsonObject x : mine(orders, u)) {
				v = venue(n(x, "businessId"));
				if ((type == 4 || type <= 0 || n(v, "type") == type) && n(x, "dt") >= from) {
					o = x.deepCopy();
					o.addProperty("orderId", n(x, "orderId") + "");
					o.addProperty("hotelId", n(v, "id") + "");
					o.add("categoryId", v.get("type"));
					o.addProperty("price", String.format("%.0f", f(v, "price") * n(x, "people")));
					for (String k : new String[] { "thumb", "name", "star" })
						o.add(k, v.get(k));
					o.add("range", v.get("desc"));
					l.add(o);
				}
			}
			r.add("items", page(desc(l, "orderId")));
			break;
		case "10032":
			o = order(me());
			if (n(o, "status") != 0)
				throw new Refuse("该订单不能取消");
			o.addProperty("status", 2);
			break;
		case "10033":
			o = order(me());
			if (n(o, "status") == 2)
				throw new Refuse("该订单已取消");
			sms(s(o, "phone"), String.format("订单%d：%s %tF %<tR %d人", n(o, "orderId"), s(venue(n(o, "businessId")), "name"), n(o, "dt") * 1000, n(o, "people")));
			break;
		case "10034":
		case "10035": {
			final long me = n(me(), "userId");
			final Set<Long> ids = ids("orderIds", "ids");
			orders.asList().removeIf(e -> n(e.getAsJsonObject(), "userId") == me && ("10035".equals(cmd) || ids.contains(n(e.getAsJsonObject(), "orderId"))));
			break;
		}
		case "10063": // remark for a followed manager
			o = me().getAsJsonObject("follows");
			if (!o.has(l("friendId") + ""))
				throw new Refuse("请先关注");
			o.addProperty(l("friendId") + "", need("nickname"));
			break;
		case "10064":
			o = me().getAsJsonObject("follows");
			if (manager(l("friendId")) == null)
				throw new Refuse("经理不存在");
			if (l("isFollow") != 1)
				o.remove(l("friendId") + "");
			else if (!o.has(l("friendId") + ""))
				o.addProperty(l("friendId") + "", "");
			break;
		case "10066": // followed managers of myid (ApiClientOld, GET, no session)
			l = where(users, "userId", l("myid"));
			if (l.isEmpty())
				throw new Refuse("用户不存在");
			for (Map.Entry<String, JsonElement> e : l.get(0).getAsJsonObject("follows").entrySet()) {
				JsonObject[] vm = manager(Long.parseLong(e.getKey()));
				if (vm != null)
					items.add(obj("heid", n(vm[1], "id"), "member_id", n(l.get(0), "userId"), "true_name", vm[1].get("name"), "he_name", e.getValue(), "head_pic", vm[1].get("thumb"),
							"login_name", vm[1].get("phone"), "tel", vm[1].get("phone"), "hotel_name", vm[0].get("name")));
			}
			r.add("list", items);
			break;
		case "100110": // deals of a venue (full picture URLs), or the banners of a city and slot
			if (p.containsKey("businessId")) {
				for (JsonObject x : where(db.getAsJsonArray("deals"), "businessId", venue(l("businessId")).get("id").getAsLong())) {
					o = x.deepCopy();
					o.addProperty("thumb", getBaseUrl() + "uploadpic/shop/" + s(x, "thumb"));
					items.add(o);
				}
			} else {
				for (JsonObject x : where(db.getAsJsonArray("banners"), "type", l("type")))
					if (n(x, "city") == 0 || n(x, "city") == l("cityId"))
						items.add(x);
			}
			r.add("items", items);
			break;
		case "100211":
			me().addProperty("pushOpen", l("isOpen") == 1 ? 1 : 0);
			break;
		case "100212":
			r.add("items", db.get("qa"));
			break;
		case "100213": // hasNew when the client sent a version other than the current one
			o = db.getAsJsonObject("version");
			r.add("version", o.get("version"));
			r.addProperty("downUrl", getBaseUrl() + "download/" + s(o, "file"));
			r.addProperty("hasNew", !p("version").isEmpty() && !p("version").equals(s(o, "version")) ? 1 : 0);
			break;
		default:
			throw new Refuse("未知命令");
		}
	}

	/** Venues that pass the list filters in p (only those in {@code only} if not null), sorted. */
	private List<JsonObject> venues(Set<Long> only) {
		JsonObject u = user();
		double from = d("startPrice"), to = d("endPrice");
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : venues) {
			JsonObject v = e.getAsJsonObject();
			double price = f(v, "price");
			if ((only == null || only.contains(n(v, "id"))) && match(v, "type", l("categoryId")) && match(v, "sub", l("subCategoryId")) && match(v, "city", l("cityId"))
					&& match(v, "area", l("areaId")) && match(v, "subArea", l("subAreaId")) && (from <= 0 || price >= from) && (to <= 0 || price <= to)
					&& (s(v, "name") + s(v, "address") + s(v, "desc")).contains(p("keyword").trim()))
				l.add(view(v, u));
		}
		// 0 smart, 1 best rated, 2 nearest, 3 best environment
		int sort = (int) l("sortId");
		final String k = new String[] { "sysRank", "star", "distance", "environmentRank" }[sort > 0 && sort < 4 ? sort : 0];
		final int sign = sort == 2 ? 1 : -1;
		Comparator<JsonObject> c = Comparator.comparingDouble(o -> sign * f(o, k));
		l.sort(c.thenComparingDouble(o -> -f(o, "visits")));
		return l;
	}

	/** A venue as the app reads it, with the caller's favourite, follows and distance. */
	private JsonObject view(JsonObject v, JsonObject u) {
		JsonObject r = v.deepCopy(), fo = u == null ? new JsonObject() : u.getAsJsonObject("follows");
		JsonArray images = new JsonArray(), ms = new JsonArray();
		long id = n(v, "id");
		double lo = d("longitude"), la = d("latitude");
		r.addProperty("id", id + "");
		r.addProperty("rank", f(v, "star"));
		r.addProperty("hasManager", arr(v, "managers").size() > 0 ? 1 : 0);
		r.addProperty("hasTuan", where(db.getAsJsonArray("deals"), "businessId", id).isEmpty() ? 0 : 1);
		r.addProperty("isFavorite", u != null && ids(u.getAsJsonArray("favs")).contains(id) ? 1 : 0);
		r.addProperty("distance", Math.abs(lo) + Math.abs(la) < 1e-6 ? 0 : Math.round(km(lo, la, f(v, "longitude"), f(v, "latitude")) * 100) / 100.0);
		for (JsonElement e : arr(v, "images"))
			images.add(obj("thumb", e, "original", e));
		for (JsonElement e : arr(v, "managers")) {
			JsonObject m = e.getAsJsonObject().deepCopy();
			String key = n(m, "id") + "";
			m.addProperty("isFollowing", fo.has(key) ? 1 : 0);
			m.addProperty("followStatus", fo.has(key) ? 1 : 0);
			m.addProperty("nickname", fo.has(key) ? fo.get(key).getAsString() : "");
			ms.add(m);
		}
		r.add("images", images);
		r.add("managers", ms);
		return r;
	}

	/** Great-circle distance in km. */
	private static double km(double lo1, double la1, double lo2, double la2) {
		double a = Math.pow(Math.sin(Math.toRadians(la2 - la1) / 2), 2)
				+ Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.pow(Math.sin(Math.toRadians(lo2 - lo1) / 2), 2);
		return 12742 * Math.asin(Math.sqrt(a));
	}

	private int count(long city, long area, long cat, long sub) {
		int c = 0;
		for (JsonElement e : venues)
			if (match(e.getAsJsonObject(), "city", city) && match(e.getAsJsonObject(), "area", area) && match(e.getAsJsonObject(), "type", cat) && match(e.getAsJsonObject(), "sub", sub))
				c++;
		return c;
	}

	private static boolean match(JsonObject o, String k, long x) {
		return x <= 0 || n(o, k) == x;
	}

	/** The page p asks for (1-based; pageSize or size, default 10). */
	private JsonArray page(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		long size = l("pageSize", "size") > 0 ? l("pageSize", "size") : 10;
		for (long i = (Math.max(l("page"), 1) - 1) * size; i < l.size() && a.size() < size; i++)
			a.add(l.get((int) i));
		return a;
	}

	private static List<JsonObject> desc(List<JsonObject> l, String k) {
		l.sort(Comparator.comparingDouble(o -> -f(o, k)));
		return l;
	}

	/** The logged-in user of p (userId and session), or null. */
	private JsonObject user() {
		List<JsonObject> l = where(users, "userId", l("userId"));
		return l.isEmpty() || p("session").isEmpty() || !p("session").equals(s(l.get(0), "session")) ? null : l.get(0);
	}

	private JsonObject me() {
		JsonObject u = user();
		if (u == null)
			throw new Refuse("请先登录");
		return u;
	}

	private JsonObject byName(String name) {
		for (JsonElement e : users)
			if (s(e.getAsJsonObject(), "username").equals(name))
				return e.getAsJsonObject();
		return null;
	}

	private static JsonObject init(JsonObject u) {
		if (!u.has("favs"))
			u.add("favs", new JsonArray());
		if (!u.has("follows"))
			u.add("follows", new JsonObject());
		return u;
	}

	/** Checks and uses up the SMS code in authCode sent to name for the purpose. */
	private void code(String name, String purpose) {
		String[] c = codes.get(name);
		if (c == null || !c[0].equals(purpose) || !c[1].equals(p("authCode").trim()))
			throw new Refuse("验证码错误");
		c[0] = "-";
	}

	private JsonObject venue(long id) {
		List<JsonObject> l = where(venues, "id", id);
		if (l.isEmpty())
			throw new Refuse("商家不存在");
		return l.get(0);
	}

	private JsonObject order(JsonObject u) {
		for (JsonObject o : mine(orders, u))
			if (n(o, "orderId") == l("orderId"))
				return o;
		throw new Refuse("订单不存在");
	}

	/** {venue, manager} of a manager id, or null. */
	private JsonObject[] manager(long id) {
		for (JsonElement e : venues)
			for (JsonObject m : where(arr(e.getAsJsonObject(), "managers"), "id", id))
				return new JsonObject[] { e.getAsJsonObject(), m };
		return null;
	}

	/** Keeps feedback and applications. */
	private void file(String cmd) {
		JsonObject o = GSON.toJsonTree(p).getAsJsonObject(), u = user();
		o.remove("session");
		o.addProperty("userId", u == null ? 0 : n(u, "userId"));
		o.addProperty("dt", now());
		inbox.add(o);
		System.out.println("Received " + o);
	}

	private static void sms(String to, String text) {
		System.out.println("SMS to " + to + ": " + text);
	}

	private static List<JsonObject> mine(JsonArray a, JsonObject u) {
		return where(a, "userId", n(u, "userId"));
	}

	private static List<JsonObject> where(JsonArray a, String k, long x) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : a)
			if (n(e.getAsJsonObject(), k) == x)
				l.add(e.getAsJsonObject());
		return l;
	}

	private static JsonArray arr(JsonObject o, String k) {
		return o.has(k) ? o.getAsJsonArray(k) : new JsonArray();
	}

	private static Set<Long> ids(JsonArray a) {
		Set<Long> s = new HashSet<Long>();
		for (JsonElement e : a)
			s.add(e.getAsLong());
		return s;
	}

	/** A comma-separated id list of p (a trailing comma is fine). */
	private Set<Long> ids(String... keys) {
		Set<Long> s = new HashSet<Long>();
		for (String x : p(keys).split(","))
			if (!x.trim().isEmpty())
				s.add((long) Double.parseDouble(x.trim()));
		return s;
	}

	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
		return o;
	}

	private static void put(JsonObject r, JsonObject o) {
		for (Map.Entry<String, JsonElement> e : o.entrySet())
			r.add(e.getKey(), e.getValue());
	}

	private static String s(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}

	private static long n(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsLong() : 0;
	}

	private static double f(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsDouble() : 0;
	}

	/** The first non-empty of these parameters, or "". */
	private String p(String... keys) {
		for (String k : keys)
			if (p.get(k) != null && !p.get(k).isEmpty())
				return p.get(k);
		return "";
	}

	/** A required parameter (the last one's value), refused when blank. */
	private String need(String... keys) {
		for (String k : keys)
			if (p(k).trim().isEmpty())
				throw new Refuse("请填写完整信息");
		return p(keys[keys.length - 1]);
	}

	private long l(String... keys) {
		return p(keys).trim().isEmpty() ? 0 : (long) Double.parseDouble(p(keys).trim());
	}

	private double d(String k) {
		return p(k).trim().isEmpty() ? 0 : Double.parseDouble(p(k).trim());
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static Map<String, String> form(String s, Map<String, String> m) {
		for (String kv : s == null ? new String[0] : s.split("&")) {
			int i = kv.indexOf('=');
			if (!kv.isEmpty())
				m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	/** Stores the multipart part named "file" and answers its stored name as thumb. */
	private JsonObject upload(String type, byte[] body) {
		String s = new String(body, StandardCharsets.ISO_8859_1);
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		int i = s.indexOf("name=\"file\""), h = s.indexOf("\r\n\r\n", Math.max(i, 0));
		if (!b.find() || i < 0 || h < 0)
			return obj("state", 0, "msg", "没有上传文件");
		int e = s.indexOf("\r\n--" + b.group(1), h);
		Matcher fn = Pattern.compile("filename=\"[^\"]*?(\\.\\w+)?\"").matcher(s.substring(i, h));
		String name = "u" + nextId++ + (fn.find() && fn.group(1) != null ? fn.group(1).toLowerCase() : ".png");
		files.put(name, Arrays.copyOfRange(body, h + 4, e < 0 ? body.length : e));
		return obj("state", 1, "thumb", name);
	}

	/** Draws the pictures the seed names. */
	private void pics(JsonElement e) throws IOException {
		if (e.isJsonObject())
			for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet())
				pics(x.getValue());
		else if (e.isJsonArray())
			for (JsonElement x : e.getAsJsonArray())
				pics(x);
		else if (e.isJsonPrimitive() && e.getAsString().endsWith(".png"))
			files.put(e.getAsString(), png(e.getAsString().hashCode() & 0xffffff, 120, 90));
	}

	/** A solid-colour RGB PNG. */
	private static byte[] png(int rgb, int w, int h) throws IOException {
		byte[] raw = new byte[h * (w * 3 + 1)];
		for (int i = 0; i < raw.length; i++) {
			int x = i % (w * 3 + 1);
			raw[i] = x == 0 ? 0 : (byte) (rgb >> (8 * (2 - (x - 1) % 3)));
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw);
		}
		DataOutputStream o = new DataOutputStream(out);
		o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		byte[][] chunks = { new byte[] { 0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0 }, z.toByteArray(), new byte[0] };
		String[] types = { "IHDR", "IDAT", "IEND" };
		for (int i = 0; i < 3; i++) {
			CRC32 c = new CRC32();
			c.update(types[i].getBytes(StandardCharsets.US_ASCII));
			c.update(chunks[i]);
			o.writeInt(chunks[i].length);
			o.writeBytes(types[i]);
			o.write(chunks[i]);
			o.writeInt((int) c.getValue());
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		if (type != null)
			ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b == null ? -1 : b.length);
		if (b != null)
			ex.getResponseBody().write(b);
	}

	/** A refusal: answered as state "0" with the message. */
	private static class Refuse extends RuntimeException {
		Refuse(String msg) {
			super(msg, null, false, false);
		}
	}
}
